/*
 * Wraps a page and a runtime so that a navigation-drawer page can find its two child pages. It
 * reads the first "drawer" element of the page's XML and resolves its "mainpage" and "drawerpage"
 * attributes through the runtime. Only the page is written to a Parcel, and the runtime comes back
 * null after unparcelling. setRuntime must therefore be called before getMainPage or
 * getDrawerPage. Jackson skips the accessors marked @JsonIgnore and ignores unknown properties.
 */
package at.dalmetix.gui.navdrawer;

import android.os.Parcel;
import android.os.Parcelable;

import at.dalmetix.runtime.CFPage;
import at.dalmetix.runtime.TypedPage;
import at.dalmetix.runtime.interfaces.ICFRuntime;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import org.w3c.dom.Element;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CFNavDrawerPage implements TypedPage {
	
	private CFPage mPage;
	private ICFRuntime mRuntime;
	
	/**
	 * Leaves both fields null, so setPage and setRuntime must both be called before either drawer
	 * lookup is used.
	 */
	public CFNavDrawerPage() {
		
	}
	
	public CFNavDrawerPage(CFPage p, ICFRuntime r) {
		mPage = p;
		mRuntime = r;
	}

	@JsonIgnore
	public CFPage getMainPage() {
		// If the page XML has no "drawer" element, item(0) returns null and the getAttribute call
		// throws a NullPointerException.
		Element drawer = (Element)mRuntime.getPageElement(mPage.getId()).getElementsByTagName("drawer").item(0);
		return mRuntime.getPage(drawer.getAttribute("mainpage"));
	}
	
	@JsonIgnore
	public CFPage getDrawerPage() {
		Element drawer = (Element)mRuntime.getPageElement(mPage.getId()).getElementsByTagName("drawer").item(0);
		return mRuntime.getPage(drawer.getAttribute("drawerpage"));
	}

	protected CFNavDrawerPage(Parcel in) {
		mPage = in.readParcelable(CFPage.class.getClassLoader());
		// The runtime is not part of the parcelled state.
		mRuntime = null;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeParcelable(mPage, 0);
	}

	public static final Parcelable.Creator<CFNavDrawerPage> CREATOR = new Parcelable.Creator<CFNavDrawerPage>() {
		@Override
		public CFNavDrawerPage createFromParcel(Parcel in) {
			return new CFNavDrawerPage(in);
		}

		@Override
		public CFNavDrawerPage[] newArray(int size) {
			return new CFNavDrawerPage[size];
		}
	};

	@Override
	@JsonIgnore
	public CFPage getPage() {
		return mPage;
	}

	@Override
	@JsonIgnore
	public ICFRuntime getRuntime() {
		return mRuntime;
	}

	@Override
	@JsonIgnore
	public void setRuntime(ICFRuntime r) {
		mRuntime = r;

	}

	@Override
	@JsonIgnore
	public void setPage(CFPage p) {
		mPage = p;
	}
}
