/*
 * Wraps a CFPage and a runtime to read the first webview element of that page's definition,
 * exposing its source attribute and fullscreen flag. Only the page travels through a Parcel, and
 * both fields are excluded from Jackson output. After unparcelling, the runtime must be supplied
 * again through setRuntime before either getter can succeed.
 */
package at.dalmetix.gui.webview;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import at.dalmetix.runtime.CFPage;
import at.dalmetix.runtime.TypedPage;
import at.dalmetix.runtime.interfaces.ICFRuntime;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import org.w3c.dom.Element;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CFHtmlPage  implements TypedPage {
    @JsonIgnore CFPage mPage;
    @JsonIgnore
    ICFRuntime mRuntime;
    public CFHtmlPage() {

    }

    public CFHtmlPage(CFPage page, ICFRuntime runtime) {
        mPage = page;
        mRuntime = runtime;
    }
    /**
     * Any failure is logged and yields the empty string, such as a null runtime or page, or a page
     * with no webview element.
     */
    @JsonIgnore
    public String getSource() {
        String source = "";
        try {
            Element element = (Element) mRuntime.getPageElement(mPage.getId()).getElementsByTagName("webview").item(0);
            source = element.getAttribute("source");
        } catch (Exception e) {
            Log.d("CFLOG", "returnException " + e);
        }
        return source;
    }

    /**
     * Stays true only when the lookup throws. If the element exists but lacks the attribute,
     * getAttribute returns an empty string, and parseBoolean turns that into false, as it does any
     * value other than a case-insensitive true.
     */
    @JsonIgnore
    public boolean isFullScreen() {
        boolean isFullScreen = true;

        try {
            Element el = ( Element) mRuntime.getPageElement(mPage.getId()).getElementsByTagName("webview").item(0);
            isFullScreen = Boolean.parseBoolean( el.getAttribute( "fullscreen" ));

        } catch (Exception e) {
            Log.d("CFLMLOG","Exception e");
        }

        return isFullScreen;
    }

    @Override
    @JsonIgnore
    public CFPage getPage() {
        return mPage;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    protected CFHtmlPage(Parcel in) {
        readFromParcel(in);
    }
    private void readFromParcel(Parcel in) {
        mPage = in.readParcelable(CFPage.class.getClassLoader());
    }


    /**
     * Writes only mPage, with flags 0; mRuntime is not written, so readFromParcel leaves it null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(mPage, 0);

    }

    public static final Parcelable.Creator<CFHtmlPage> CREATOR
            = new Parcelable.Creator<CFHtmlPage>() {
        @Override
        public CFHtmlPage createFromParcel(Parcel in) {
            return new CFHtmlPage(in);
        }

        @Override
        public CFHtmlPage[] newArray(int size) {
            return new CFHtmlPage[size];
        }
    };

    @Override
    @JsonIgnore
    public ICFRuntime getRuntime() {
        return mRuntime;
    }

    @Override
    @JsonIgnore
    public void setRuntime(ICFRuntime runtime) {
        this.mRuntime = runtime;
    }

    @Override
    @JsonIgnore
    public void setPage(CFPage page) {
        mPage = page;
    }
}
