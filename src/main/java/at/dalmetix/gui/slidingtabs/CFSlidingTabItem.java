/*
 * Holds one tab's title and icon name, which Jackson maps from JSON, and the content page shown in
 * that tab, which Jackson skips but the Parcel form carries.
 */
package at.dalmetix.gui.slidingtabs;

import android.os.Parcel;
import android.os.Parcelable;

import at.dalmetix.runtime.CFPage;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties( ignoreUnknown = true)
public class CFSlidingTabItem implements Parcelable {

    public CFSlidingTabItem() {
    }

    /**
     * Title and icon stay null until their setters run, as readItems does right after this.
     */
    public CFSlidingTabItem( CFPage page ) {
        mContentPage = page;
    }
    @JsonProperty("title")
    private String mTitle;
    @JsonProperty("icon")
    private String mIcon;


    @JsonIgnore
    private CFPage mContentPage;


    @JsonIgnore
    public CFPage getContentPage(){
        return mContentPage;
    }

    public void setTitle( String title ) {
        mTitle = title;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setIcon(final String icon) { this.mIcon = icon; }

    public String getIcon() { return this.mIcon; }


    /**
     * Reads in the order writeToParcel writes: title, icon, then content page; both sides must
     * change together.
     */
    protected CFSlidingTabItem(Parcel in) {
        mTitle = in.readString();
        mIcon = in.readString();
        mContentPage = in.readParcelable(CFPage.class.getClassLoader());

    }

    @Override
    public int describeContents(){
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mTitle);
        dest.writeString(mIcon);
        dest.writeParcelable(mContentPage, 0);
    }

    public static final Parcelable.Creator<CFSlidingTabItem> CREATOR = new Parcelable.Creator<CFSlidingTabItem>() {
        @Override
        public CFSlidingTabItem createFromParcel(Parcel in) {
            return new CFSlidingTabItem(in);
        }

        @Override
        public CFSlidingTabItem[] newArray(int size) {
            return new CFSlidingTabItem[size];
        }
    };
}
