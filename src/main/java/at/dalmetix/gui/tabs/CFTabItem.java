/*
 * Holds one tab's title, icon name and content page. Title and icon map to the JSON keys "title"
 * and "icon". The content page is left out of JSON and travels only through the Parcel form.
 */
package at.dalmetix.gui.tabs;

import android.os.Parcel;
import android.os.Parcelable;

import at.dalmetix.runtime.CFPage;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Tab Item of TabView Control
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CFTabItem implements Parcelable {

    @JsonProperty("title")
    private String mTitle;

    @JsonProperty("icon")
    private String mIcon;

    /**
     * Set only by the CFPage constructor or by unparcelling; the no-argument constructor used for
     * JSON leaves it null.
     */
    @JsonIgnore
    private CFPage mContentPage;

    public CFTabItem() {
    }

    public CFTabItem(CFPage contentPage) {
        mContentPage = contentPage;
    }

    @JsonIgnore
    public CFPage getContentPage() {
        return mContentPage;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setIcon(String icon) {
        mIcon = icon;
    }

    public String getIcon() {
        return mIcon;
    }

    /**
     * Reads fields in the same order that writeToParcel writes them (title, icon, page). Changing
     * one order without the other mixes up the values.
     */
    protected CFTabItem(Parcel in) {
        mTitle = in.readString();
        mIcon = in.readString();
        mContentPage = in.readParcelable(CFPage.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mTitle);
        dest.writeString(mIcon);
        dest.writeParcelable(mContentPage, 0);
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<CFTabItem> CREATOR = new Parcelable.Creator<CFTabItem>() {
        @Override
        public CFTabItem createFromParcel(Parcel in) {
            return new CFTabItem(in);
        }

        @Override
        public CFTabItem[] newArray(int size) {
            return new CFTabItem[size];
        }
    };
}
