/*
 * Builds the model of a sliding-tab page from the runtime's page element: one CFSlidingTabItem per
 * tabitem element and the starting index from the tabview element. Both readers consult static
 * state in CFSlidingTabFragment, so after the first lookup the saved tab position and saved
 * content page override the definition. Instances can also come from Jackson via the tabItems
 * property or from a Parcel; neither path sets the runtime.
 */
package at.dalmetix.gui.slidingtabs;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import at.dalmetix.runtime.CFPage;
import at.dalmetix.runtime.TypedPage;
import at.dalmetix.runtime.interfaces.ICFRuntime;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

@JsonIgnoreProperties( ignoreUnknown = true )
public class CFSlidingTabPage implements TypedPage {

    @JsonProperty("tabItems")
    private List<CFSlidingTabItem> mTabItems;
    @JsonIgnore
    private CFPage mPage;
    @JsonIgnore
    private ICFRuntime mRuntime;
    private static int tabIndexPos;

    public CFSlidingTabPage() {
    }

    public CFSlidingTabPage( final CFPage page, final ICFRuntime runtime ) {
        mPage = page;
        mRuntime = runtime;
        // Items are read once here, so the runtime must already hold the page element for mPage's
        // id.
        mTabItems = readItems();
    }

    @JsonIgnore
    public int getSelectedTabIndex() {
        // Stays 0 when there is no tabview element or parsing fails.
        int selectedTab = 0;
        NodeList nodeList = mRuntime.getPageElement(mPage.getId()).getElementsByTagName("tabview");
        Element tabViewElement = nodeList.getLength() > 0
                ? (Element)nodeList.item(0)
                : null;

        if( tabViewElement != null ) {
            String selectedTabStr = tabViewElement.getAttribute("selectedtab");
            try {
                // While isSlidingPosition is set, the saved position wins: selectedtab="2" gives 2
                // on the first call, but once the last recorded position is 1, later calls return
                // 1.
                if(CFSlidingTabFragment.isSlidingPosition){
                    selectedTab = CFSlidingTabFragment.currentSlidingTabPosition;

                }else {
                    selectedTab = Integer.parseInt(selectedTabStr);
                }
            }
            catch( NumberFormatException e ) {
                Log.e(getClass().getName(), "Failed parsing selected tab: " + selectedTabStr);
            }
            // Set even after a failed parse, so every later call on a page with a tabview uses the
            // saved position.
            CFSlidingTabFragment.isSlidingPosition = true;
        }

        return selectedTab;
    }

    @JsonProperty("tabItems")
    public List<CFSlidingTabItem> getItems() {
        return mTabItems;
    }

    private List<CFSlidingTabItem> readItems() {
        // Items follow the document order of tabitem elements; the 4 is only the list's starting
        // capacity.
        NodeList nodeList = mRuntime.getPageElement(mPage.getId()).getElementsByTagName("tabitem");
        List<CFSlidingTabItem> items = new ArrayList<CFSlidingTabItem>(4);

        for( int i = 0; i < nodeList.getLength(); i++ ) {
            final Element tabitemElement = (Element)nodeList.item(i);
            final String contentPageId = tabitemElement.getAttribute("content");
            String title = tabitemElement.getAttribute("title");
            final String icon = tabitemElement.getAttribute("icon");
            CFPage contentPage = mRuntime.getPage( contentPageId );
            // While isSlidingPosition is set, only the item at tabPosition takes the content page
            // stored by the fragment; the others keep the page named by their content attribute.
            if(CFSlidingTabFragment.isSlidingPosition){
                if(i == CFSlidingTabFragment.tabPosition){
                    contentPage = CFSlidingTabFragment.getCurrentSlidingTabContent();
                }

            }else {
                contentPage = mRuntime.getPage( contentPageId );
            }



            // A missing or empty title falls back to the content page's title.
            if( TextUtils.isEmpty(title)) {
                title = contentPage.getTitle();
            }

            CFSlidingTabItem tabItem = new CFSlidingTabItem(contentPage);
            tabItem.setTitle(title);
            tabItem.setIcon(icon);
            items.add(tabItem);

        }

        return items;
    }

    @Override
    @JsonIgnore
    public CFPage getPage() {
        return mPage;
    }

    /**
     * Reads mPage, then a presence byte: 1 means a list follows, any other value leaves the items
     * null. mRuntime isn't in the Parcel, so it stays null until setRuntime.
     */
    protected CFSlidingTabPage(Parcel in) {
        mPage = (CFPage) in.readValue(CFPage.class.getClassLoader());
        if (in.readByte() == 0x01) {
            mTabItems = new ArrayList<CFSlidingTabItem>();
            in.readList(mTabItems, CFSlidingTabItem.class.getClassLoader());
        } else {
            mTabItems = null;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(mPage);
        // The presence byte lets a null list and an empty one come back distinct.
        if (mTabItems == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(mTabItems);
        }
    }

    public static final Parcelable.Creator<CFSlidingTabPage> CREATOR = new Parcelable.Creator<CFSlidingTabPage>() {
        @Override
        public CFSlidingTabPage createFromParcel(Parcel in) {
            return new CFSlidingTabPage(in);
        }

        @Override
        public CFSlidingTabPage[] newArray(int size) {
            return new CFSlidingTabPage[size];
        }
    };

    @Override
    @JsonIgnore
    public ICFRuntime getRuntime() {
        return mRuntime;
    }

    @Override
    @JsonIgnore
    public void setRuntime( final ICFRuntime runtime ) {
        mRuntime = runtime;
    }

    @Override
    @JsonIgnore
    public void setPage( final CFPage page ) {
        mPage = page;
    }

}
