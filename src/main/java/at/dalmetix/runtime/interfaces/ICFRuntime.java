package at.dalmetix.runtime.interfaces;

import android.content.res.AssetManager;
import android.net.Uri;

import at.dalmetix.runtime.CFPage;
import at.dalmetix.runtime.exceptions.AppLoadException;

import org.w3c.dom.Element;

/**
 * The loaded app definition (content/app.xml) and the app-wide settings of the runtime.
 */
public interface ICFRuntime {

    void initLocalApplication(AssetManager assets) throws AppLoadException;

    void initRemoteApplication(Uri url) throws AppLoadException;

    /**
     * A new CFPage built from the page element on each call, or null for an unknown id.
     */
    CFPage getPage(String id);

    Element getPageElement(String id);

    CFPage getRootPage();

    /**
     * The remote app's www folder, which its page sources are relative to.
     */
    String getBaseUrl();

    ICFFragmentFactory getFragmentFactory();

    String getPackageName();

    boolean isRemoteApp();

    void setOverrideRemoteApp(boolean overrideRemoteApp);

    void setAppOrientation(String orientation);
}
