/*
 * Describes an app page that Jackson fills from JSON and that Android passes between components as
 * a Parcelable. A page holds an id, a type, a title, a transition, a header and a content view.
 * The header holds images, a left button, a list of right buttons and two colours; each button and
 * the content view hold a text colour. Colours are kept as ints, but JSON reads and writes them as
 * strings through paired string accessors, while the int accessors are hidden from Jackson. Each
 * class writes its fields to a Parcel and reads them back in the same order, so the two methods
 * must always be changed together.
 */
package at.dalmetix.runtime;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

/**
 * Unknown JSON keys are skipped instead of failing the parse, and the nested classes do the same.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CFPage implements Parcelable {

    @JsonProperty("uniqueId")
    private String mId;

    @JsonProperty("type")
    private String mType;

    @JsonProperty("title")
    private String mTitle;

    @JsonProperty("transition")
    private String transition;

    @JsonProperty("pageHeader")
    private CFPageHeader mPageHeader;

    /**
     * Has no annotation, so Jackson binds it through its public getter and setter under the name
     * "contentView".
     */
    private CFContentView mContentView;

    public CFPage(){}

    /**
     * Used only by CREATOR to rebuild a page from a Parcel.
     */
    protected CFPage(Parcel in) {
        readFromParcel(in);
    }

    public String getTransition() {
        return transition;
    }

    public void setTransition(String transition) {
        this.transition = transition;
    }

    public String getId(){
        return mId;
    }

    void setId(String mId){
        this.mId=mId;
    }

    public String getType() {
        return mType;
    }

    void setType(String mType) {
        this.mType = mType;
    }

    void setTitle(String mTitle){
        this.mTitle=mTitle;
    }

    public String getTitle(){
        return mTitle;
    }

    public void setPageHeader(CFPageHeader mHeader){
        this.mPageHeader=mHeader;
    }

    public CFPageHeader getPageHeader(){
        return mPageHeader;
    }

    public CFContentView getContentView() {
        return mContentView;
    }

    public void setContentView(CFContentView mContentView) {
        this.mContentView = mContentView;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Reads exactly what writeToParcel wrote and in the same order: four strings, then the header,
     * then the content view. Each nested object is read with its own class loader, and a null
     * written for it comes back as null.
     */
    private void readFromParcel(Parcel in){
        mId = in.readString();
        mType=in.readString();
        mTitle=in.readString();
        transition=in.readString();
        mPageHeader=in.readParcelable(CFPageHeader.class.getClassLoader());
        mContentView=in.readParcelable(CFContentView.class.getClassLoader());

    }
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mId);
        dest.writeString(mType);
        dest.writeString(mTitle);
        dest.writeString(transition);
        // Passes 0 as the flags for nested objects rather than the flags this method received.
        dest.writeParcelable(mPageHeader,0);
        dest.writeParcelable(mContentView,0);

    }

    /**
     * Android finds this field by name when it unparcels a page, so it must stay public, static
     * and named CREATOR.
     */
    public static final Parcelable.Creator<CFPage> CREATOR = new Parcelable.Creator<CFPage>() {
        @Override
        public CFPage createFromParcel(Parcel in) {
            return new CFPage(in);
        }

        @Override
        public CFPage[] newArray(int size) {
            return new CFPage[size];
        }
    };

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class CFPageHeader implements Parcelable {

        /**
         * Opaque colours drop alpha, e.g. 0xFF336699 gives "#336699". Others keep it, so
         * "#80336699" and the empty colour 0 ("#00000000") read back as the same colour.
         */
        private static String toColorString(int color) {
            return Color.alpha(color) == 0xFF ? String.format("#%06X", (0xFFFFFF & color)) : String.format("#%08X", color);
        }

        /**
         * Jackson writes "backgroundColor" from the int colour, using the format that
         * toColorString picks.
         */
        @JsonProperty("backgroundColor")
        public String getBackgroundColorString() {
            return toColorString(getBackgroundColor());
        }

        /**
         * A null or empty string stores 0. Otherwise Color.parseColor reads "#RRGGBB" or
         * "#AARRGGBB", so "#336699" becomes 0xFF336699 and is written back as "#336699". A string
         * it cannot parse throws IllegalArgumentException and stops the JSON read.
         */
        @JsonProperty("backgroundColor")
        public void setBackgroundColorString(final String colorString) {
            setBackgroundColor(TextUtils.isEmpty(colorString)?0: Color.parseColor(colorString));
        }
        @JsonProperty("titleColor")
        public String getTitleColorString() {
            return toColorString(getTitleColor());
        }

        /**
         * Works the same way as the background colour setter, but for the "titleColor" key.
         */
        @JsonProperty("titleColor")
        public void setTitleColorString(final String colorString) {
            setTitleColor(TextUtils.isEmpty(colorString)?0: Color.parseColor(colorString));
        }
        @JsonProperty("backgroundImage")
        private String mBackgroundImage;

        @JsonProperty("titleImage")
        private String mTitleImage;

        @JsonProperty("leftButton")
        private CFHeaderButton mLeftButton;

        /**
         * The JSON key "rightButton" holds an array of buttons, not a single button.
         */
        @JsonProperty("rightButton")
        private ArrayList<CFHeaderButton> mRightButtonList;

        /**
         * The int colours are hidden from JSON; the string accessors above are the only JSON path
         * to them.
         */
        @JsonIgnore
        private int mBackgroundColor;

        @JsonIgnore
        private int mTitleColor;

        @JsonIgnore
        public int getBackgroundColor() {
            return mBackgroundColor;
        }

        @JsonIgnore
        public void setBackgroundColor(int mBackgroundColor) {
            this.mBackgroundColor = mBackgroundColor;
        }

        @JsonIgnore
        public int getTitleColor() {
            return mTitleColor;
        }

        @JsonIgnore
        public void setTitleColor(int mTitleColor) {
            this.mTitleColor = mTitleColor;
        }

        public String getBackgroundImage() {
            return mBackgroundImage;
        }

        public void setBackgroundImage(String mBackgroundImage) {
            this.mBackgroundImage = mBackgroundImage;
        }

        public String getTitleImage() {
            return mTitleImage;
        }

        public void setTitleImage(String mTitleImage) {
            this.mTitleImage = mTitleImage;
        }

        public CFHeaderButton getLeftButton() {
            return mLeftButton;
        }

        public void setLeftButton(CFHeaderButton mLeftButton) {
            this.mLeftButton = mLeftButton;
        }

        public ArrayList<CFHeaderButton> getRightButtonList() {
            return mRightButtonList;
        }

        public void setRightButtonList(ArrayList<CFHeaderButton> mRightButtonList) {
            this.mRightButtonList = mRightButtonList;
        }

        public CFPageHeader(Parcel in){
            readFromParcel(in);
        }
        public CFPageHeader(){

        }

        /**
         * The order must match writeToParcel: two ints, two strings, the left button, then the
         * list. A null list written by writeList comes back as null from readArrayList.
         */
        private void readFromParcel(Parcel in){
            mBackgroundColor=in.readInt();
            mTitleColor=in.readInt();
            mBackgroundImage=in.readString();
            mTitleImage=in.readString();
            mLeftButton=in.readParcelable(CFHeaderButton.class.getClassLoader());
            mRightButtonList=in.readArrayList(CFHeaderButton.class.getClassLoader());

        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(mBackgroundColor);
            dest.writeInt(mTitleColor);
            dest.writeString(mBackgroundImage);
            dest.writeString(mTitleImage);
            dest.writeParcelable(mLeftButton,0);
            // writeList writes each element together with its type, so each CFHeaderButton is
            // written through its own writeToParcel.
            dest.writeList(mRightButtonList);

        }

        /**
         * Must stay public, static and named CREATOR so that readParcelable and readArrayList can
         * rebuild headers.
         */
        public static final Parcelable.Creator<CFPageHeader> CREATOR = new Parcelable.Creator<CFPageHeader>() {
            @Override
            public CFPageHeader createFromParcel(Parcel in) {
                return new CFPageHeader(in);
            }

            @Override
            public CFPageHeader[] newArray(int size) {
                return new CFPageHeader[size];
            }
        };

    }

    /**
     * Content shown in the page body: a type, a text and a text colour. It is parcelled in the
     * same field order that it is read.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class CFContentView implements Parcelable{

        @JsonProperty("type")
        private String mType;

        @JsonProperty("text")
        private String mText;

        /**
         * Hidden from JSON and carried under "textColor" by the string accessors below.
         */
        @JsonIgnore
        private int mTextColor;

        public CFContentView(){

        }

        public CFContentView(Parcel in){
            readFromParcel(in);
        }

        /**
         * The order must match writeToParcel: type, text, then the colour int.
         */
        private void readFromParcel(Parcel in){
            mType=in.readString();
            mText=in.readString();
            mTextColor=in.readInt();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(mType);
            dest.writeString(mText);
            dest.writeInt(mTextColor);
        }

        public static final Parcelable.Creator<CFContentView> CREATOR = new Parcelable.Creator<CFContentView>() {
            @Override
            public CFContentView createFromParcel(Parcel in) {
                return new CFContentView(in);
            }

            @Override
            public CFContentView[] newArray(int size) {
                return new CFContentView[size];
            }
        };

        public int getTextColor() {
            return mTextColor;
        }

        public void setTextColor(int mTextColor) {
            this.mTextColor = mTextColor;
        }

        public String getType() {
            return mType;
        }

        public void setType(String mType) {
            this.mType = mType;
        }

        public String getText() {
            return mText;
        }

        public void setText(String mText) {
            this.mText = mText;
        }

        /**
         * A null or empty string gives 0; anything else goes through Color.parseColor, which
         * throws on a string it cannot parse.
         */
        @JsonProperty("textColor")
        public void setTextColorString(final String colorString) {
            setTextColor(TextUtils.isEmpty(colorString)?0: Color.parseColor(colorString));
        }

        /**
         * Always writes six hex digits and drops the alpha byte. For example, 0x80336699 gives
         * "#336699" and 0 gives "#000000", unlike the header colours, which keep the alpha when it
         * is not opaque.
         */
        @JsonProperty("textColor")
        public String getTextColorString() {
            return String.format("#%06X", (0xFFFFFF & getTextColor()));
        }



    }

    /**
     * Header button. Its text color is bound to the "textColor" key.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class CFHeaderButton implements Parcelable {

        @JsonProperty("text")
        private String mText;

        /**
         * Hidden from JSON and reached only through the "textColor" string accessors.
         */
        @JsonIgnore
        private int mTextColor;

        @JsonProperty("icon")
        private String mIcon;

        @JsonProperty("function")
        private String mFunction;

        /**
         * Used by CREATOR and by the header's readParcelable and readArrayList calls.
         */
        public CFHeaderButton(Parcel in){
            readFromParcel(in);
        }
        public CFHeaderButton(){

        }

        public String getText() {
            return mText;
        }

        public void setText(String mText) {
            this.mText = mText;
        }

        @JsonIgnore
        public int getTextColor() {
            return mTextColor;
        }

        @JsonIgnore
        public void setTextColor(int mTextColor) {
            this.mTextColor = mTextColor;
        }

        /**
         * Uses the same six-digit format as the content view, so alpha is dropped: 0xFF112233
         * gives "#112233".
         */
        @JsonProperty("textColor")
        public String getTextColorString() {
            return String.format("#%06X", (0xFFFFFF & getTextColor()));
        }

        /**
         * A null or empty string stores 0; otherwise Color.parseColor must accept the string or it
         * throws.
         */
        @JsonProperty("textColor")
        public void setTextColorString(final String colorString) {
            setTextColor(TextUtils.isEmpty(colorString)?0: Color.parseColor(colorString));
        }

        public String getIcon() {
            return mIcon;
        }

        public void setIcon(String mIcon) {
            this.mIcon = mIcon;
        }

        public String getFunction() {
            return mFunction;
        }

        public void setFunction(String mFunction) {
            this.mFunction = mFunction;
        }

        /**
         * The order must match writeToParcel: text, icon, function, then the colour int last.
         */
        private void readFromParcel(Parcel in){

            mText=in.readString();
            mIcon=in.readString();
            mFunction=in.readString();
            mTextColor=in.readInt();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(mText);
            dest.writeString(mIcon);
            dest.writeString(mFunction);
            dest.writeInt(mTextColor);

        }

        /**
         * Must stay public, static and named CREATOR so that the header can rebuild its left
         * button and its right-button list.
         */
        public static final Parcelable.Creator<CFHeaderButton> CREATOR = new Parcelable.Creator<CFHeaderButton>() {
            @Override
            public CFHeaderButton createFromParcel(Parcel in) {
                return new CFHeaderButton(in);
            }

            @Override
            public CFHeaderButton[] newArray(int size) {
                return new CFHeaderButton[size];
            }
        };
    }
}
