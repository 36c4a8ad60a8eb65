/*
 * Wraps a CFPage to expose its tab items. The runtime/page constructor reads every "tabitem"
 * element of the page's element into CFTabItem objects once, while getSelectedTabIndex reads the
 * "tabview" element on each call. Only the tabItems list goes into JSON; page and runtime are
 * excluded. The Parcel form carries page and items but not the runtime. An instance from the
 * Parcel or no-argument constructor therefore needs setRuntime, and for the latter also setPage,
 * before getSelectedTabIndex, which dereferences both.
 */
package at.dalmetix.gui.tabs;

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

/**
 * Decorator for CFPage to access the tabItems (containing the logic
 * for reading out {@link CFTabItem}s from the SLPXml Page {@link CFPage}.
 *
 * This class also provides a JSON Node for easy serialization. But the mRuntime instance is annotated with
 * {@link JsonIgnore} and therefore not serialized.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CFTabPage implements TypedPage {
    @JsonIgnore
    private CFPage mPage;
    @JsonProperty("tabItems")
    private List<CFTabItem> mTabItems; // This is exactly the JSON structure which needs to be compared
    @JsonIgnore
    private ICFRuntime mRuntime;

    public CFTabPage() {
    }

    public CFTabPage(CFPage page, ICFRuntime runtime) {
        mPage = page;
        mRuntime = runtime;

        mTabItems = readItems();
    }

    @JsonIgnore
    public int getSelectedTabIndex() {
        // Only the first "tabview" in document order counts. A missing or non-numeric
        // "selectedtab" attribute fails parsing and falls back to 0, since getAttribute gives an
        // empty string when the attribute is absent. For example, "2" gives 2, "x" gives 0, and no
        // tabview also gives 0.
        NodeList tabViewList = mRuntime.getPageElement(mPage.getId()).getElementsByTagName("tabview");
        Element tabView = (tabViewList.getLength() > 0 ? (Element)tabViewList.item(0) : null);
        if(tabView != null) {
            String index = tabView.getAttribute("selectedtab");
            try {
                return Integer.parseInt(index);
            } catch (NumberFormatException ex) {
                Log.e(getClass().getName(), "Failed parsing selected tab: " + index);
            }
        }
        return 0;
    }

    @JsonProperty("tabItems")
    public List<CFTabItem> getItems() {
        return mTabItems;
    }

    private List<CFTabItem> readItems() {
        // Matches "tabitem" elements at any depth in document order, so tab order follows the
        // markup; each content page is loaded eagerly through the runtime.
        NodeList tabItems = mRuntime.getPageElement(mPage.getId()).getElementsByTagName("tabitem");
        ArrayList<CFTabItem> tabItemsArray = new ArrayList<>(4);
        for (int i = 0; i < tabItems.getLength(); i++) {
            Element tabItemElement = (Element) tabItems.item(i);
            String contentPageId = tabItemElement.getAttribute("content");
            String title = tabItemElement.getAttribute("title");
            String icon = tabItemElement.getAttribute("icon");

            // Load the page from the Page Element (could be optimized to load the page on selection of a tab item
            CFPage page = mRuntime.getPage(contentPageId);
            // An empty or absent title attribute falls back to the content page's own title.
            if(TextUtils.isEmpty(title))
                title = page.getTitle();

            // Create a CFTab item instance
            CFTabItem item = new CFTabItem(page);
            item.setTitle(title);
            item.setIcon(icon);
            tabItemsArray.add(item);
        }
        return tabItemsArray;
    }

    @JsonIgnore
    @Override
    public CFPage getPage() {
        return mPage;
    }

    protected CFTabPage(Parcel in) {
        mPage = (CFPage) in.readValue(CFPage.class.getClassLoader());
        // The presence byte written by writeToParcel lets a null list come back as null rather
        // than as an empty list.
        if (in.readByte() == 0x01) {
            mTabItems = new ArrayList<CFTabItem>();
            in.readList(mTabItems, CFTabItem.class.getClassLoader());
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
        // The write order (page, flag, list) must match the Parcel constructor's read order.
        dest.writeValue(mPage);
        if (mTabItems == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(mTabItems);
        }
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<CFTabPage> CREATOR = new Parcelable.Creator<CFTabPage>() {
        @Override
        public CFTabPage createFromParcel(Parcel in) {
            return new CFTabPage(in);
        }

        @Override
        public CFTabPage[] newArray(int size) {
            return new CFTabPage[size];
        }
    };

    @JsonIgnore
    @Override
    public ICFRuntime getRuntime() {
        return mRuntime;
    }

    @JsonIgnore
    @Override
    public void setRuntime(ICFRuntime runtime) {
        mRuntime = runtime;
    }

    @JsonIgnore
    @Override
    public void setPage(CFPage page) {
        mPage = page;
    }
}
