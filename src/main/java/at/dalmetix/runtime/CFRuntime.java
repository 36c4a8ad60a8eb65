/*
 * Loads an app definition, from the assets or from a remote base URL, indexes its page elements by
 * id and builds CFPage objects from them on request. Both init methods parse through parse() and
 * hand the root element to setApp, which replaces the page map and the root page id; getPage and
 * getRootPage read from these afterwards and return null until an app is loaded. A remote load
 * first downloads every image the definition names into the files dir, and only then sets the base
 * URL. An orientation set through setAppOrientation is applied by a lifecycle callback to each
 * RuntimeActivity created later.
 */
package at.dalmetix.runtime;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Bundle;

import at.dalmetix.gui.base.RuntimeActivity;
import at.dalmetix.runtime.exceptions.AppLoadException;
import at.dalmetix.runtime.interfaces.ICFFragmentFactory;
import at.dalmetix.runtime.interfaces.ICFRuntime;
import at.eldanex.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Holds the app definition (content/app.xml) of the local app in the assets or of a remote app
 * on a web server, and builds the pages from it. Singleton, so every screen sees the loaded app.
 */
@EBean(scope = EBean.Scope.Singleton)
public class CFRuntime implements ICFRuntime {

    private static final String CONTENT_DIR = "content";
    /**
     * Resolves to "content/app.xml", both as an asset path and relative to a remote base URL.
     */
    private static final String APP_DEFINITION = CONTENT_DIR + "/app.xml";
    /**
     * Appended to the remote base to form mBaseUrl, for example base "x/" gives "x/www/".
     */
    private static final String WWW_DIR = "www/";

    /**
     * Attributes of the definition whose values name an image in the app's content folder.
     */
    private static final String[] IMAGE_ATTRIBUTES = {"icon", "backgroundimage", "titleimage"};

    @RootContext
    Context mContext;

    /**
     * Starts empty, so lookups before any load return null instead of throwing.
     */
    private Map<String, Element> mPages = new HashMap<>();
    private String mRootPageId;
    /**
     * Stays null for a local app; it is set only by a successful remote load.
     */
    private String mBaseUrl;
    private boolean mOverrideRemoteApp;
    private String mOrientation;

    /**
     * Each runtime screen that opens takes the orientation that the app set last.
     */
    @AfterInject
    void init() {
        ((Application) mContext.getApplicationContext()).registerActivityLifecycleCallbacks(new OrientationKeeper());
    }

    @Override
    public void initLocalApplication(AssetManager assets) throws AppLoadException {
        try {
            // A missing asset (IOException) and parser errors are all reported as one
            // AppLoadException.
            setApp(parse(assets.open(APP_DEFINITION)));
        } catch (IOException | ParserConfigurationException | SAXException e) {
            throw new AppLoadException("Could not load " + APP_DEFINITION, e);
        }
    }

    /**
     * Reads the definition below url and copies the images it names into the files dir's content
     * folder, where RuntimeResources reads a remote app's images.
     */
    @Override
    public void initRemoteApplication(Uri url) throws AppLoadException {
        // Paths are joined by plain concatenation, so the URL must end with "/": a base of "x/app"
        // would look for "x/appcontent/app.xml".
        String base = url.toString();
        try {
            Element app = parse(new URL(base + APP_DEFINITION).openStream());
            File contentDir = new File(mContext.getFilesDir(), CONTENT_DIR);
            for (String image : getImageNames(app)) {
                File target = new File(contentDir, image);
                // Creates subfolders for names such as "img/a.png"; a file of the same name
                // already present is overwritten by copy.
                target.getParentFile().mkdirs();
                copy(new URL(base + CONTENT_DIR + "/" + image).openStream(), target);
            }
            // The app is switched only after every image has arrived, so a failed download leaves
            // the previous pages and mBaseUrl in place.
            setApp(app);
            mBaseUrl = base + WWW_DIR;
        } catch (IOException | ParserConfigurationException | SAXException e) {
            throw new AppLoadException("Could not load app from " + base, e);
        }
    }

    private static Element parse(InputStream in) throws IOException, ParserConfigurationException, SAXException {
        try {
            // The stream is closed in the finally block whether parsing succeeds or throws.
            return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
        } finally {
            in.close();
        }
    }

    private static void copy(InputStream in, File target) throws IOException {
        OutputStream out = new FileOutputStream(target);
        try {
            // Copies in 8 KB chunks until read returns -1 at the end of the stream.
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } finally {
            out.close();
            in.close();
        }
    }

    private static Set<String> getImageNames(Element app) {
        Set<String> images = new LinkedHashSet<>();
        // "*" matches every descendant element of the root, but not the root element itself.
        NodeList elements = app.getElementsByTagName("*");
        for (int i = 0; i < elements.getLength(); i++) {
            for (String attribute : IMAGE_ATTRIBUTES) {
                String image = ((Element) elements.item(i)).getAttribute(attribute);
                // DOM getAttribute returns an empty string for a missing attribute, so only
                // attributes actually present are kept; the LinkedHashSet downloads a name used
                // twice only once, in first-seen order.
                if (!image.isEmpty()) {
                    images.add(image);
                }
            }
        }
        return images;
    }

    private void setApp(Element app) {
        // A new map is filled and then swapped in whole; a later page with an id already seen
        // replaces the earlier one.
        Map<String, Element> pages = new HashMap<>();
        NodeList pageElements = app.getElementsByTagName("page");
        for (int i = 0; i < pageElements.getLength(); i++) {
            Element page = (Element) pageElements.item(i);
            pages.put(page.getAttribute("id"), page);
        }
        mPages = pages;
        mRootPageId = app.getAttribute("rootpage");
    }

    @Override
    public Element getPageElement(String id) {
        return mPages.get(id);
    }

    @Override
    public CFPage getPage(String id) {
        // An unknown id yields null, and so does getRootPage when no app is loaded.
        Element element = getPageElement(id);
        if (element == null) {
            return null;
        }
        CFPage page = new CFPage();
        page.setId(id);
        page.setType(element.getAttribute("type"));
        page.setTitle(element.getAttribute("title"));
        page.setTransition(element.getAttribute("transition"));

        // getElementsByTagName searches at any depth, so the first "header" in document order is
        // used even when it is nested deeper.
        Element header = getFirstElement(element, "header");
        if (header != null) {
            CFPage.CFPageHeader pageHeader = new CFPage.CFPageHeader();
            pageHeader.setBackgroundColorString(header.getAttribute("backgroundcolor"));
            pageHeader.setTitleColorString(header.getAttribute("titlecolor"));
            pageHeader.setBackgroundImage(header.getAttribute("backgroundimage"));
            pageHeader.setTitleImage(header.getAttribute("titleimage"));
            Element leftButton = getFirstElement(header, "leftbutton");
            if (leftButton != null) {
                pageHeader.setLeftButton(readButton(leftButton));
            }
            // The list is always set, and it is empty when the header has no right buttons.
            ArrayList<CFPage.CFHeaderButton> rightButtons = new ArrayList<>();
            NodeList rightButtonElements = header.getElementsByTagName("rightbutton");
            for (int i = 0; i < rightButtonElements.getLength(); i++) {
                rightButtons.add(readButton((Element) rightButtonElements.item(i)));
            }
            pageHeader.setRightButtonList(rightButtons);
            page.setPageHeader(pageHeader);
        }

        Element contentViewElement = getFirstElement(element, "contentview");
        if (contentViewElement != null) {
            CFPage.CFContentView contentView = new CFPage.CFContentView();
            contentView.setType(contentViewElement.getAttribute("type"));
            contentView.setText(contentViewElement.getAttribute("text"));
            contentView.setTextColorString(contentViewElement.getAttribute("textcolor"));
            page.setContentView(contentView);
        }
        return page;
    }

    private static CFPage.CFHeaderButton readButton(Element element) {
        CFPage.CFHeaderButton button = new CFPage.CFHeaderButton();
        button.setText(element.getAttribute("text"));
        button.setIcon(element.getAttribute("icon"));
        button.setFunction(element.getAttribute("function"));
        button.setTextColorString(element.getAttribute("textcolor"));
        return button;
    }

    private static Element getFirstElement(Element parent, String tagName) {
        NodeList elements = parent.getElementsByTagName(tagName);
        // Returns null when the tag does not occur anywhere below the parent.
        return elements.getLength() > 0 ? (Element) elements.item(0) : null;
    }

    @Override
    public CFPage getRootPage() {
        return getPage(mRootPageId);
    }

    @Override
    public String getBaseUrl() {
        return mBaseUrl;
    }

    @Override
    public ICFFragmentFactory getFragmentFactory() {
        // Each call returns the same process-wide factory.
        return CFFragmentFactory_.getInstance_(mContext);
    }

    @Override
    public String getPackageName() {
        return mContext.getPackageName();
    }

    /**
     * True when a page loaded a remote app, or when this build is the remote app player.
     */
    @Override
    public boolean isRemoteApp() {
        // The override can only add remote mode; when the resource flag is true,
        // setOverrideRemoteApp(false) does not turn it off.
        return mOverrideRemoteApp || mContext.getResources().getBoolean(R.bool.RemoteApp);
    }

    @Override
    public void setOverrideRemoteApp(boolean overrideRemoteApp) {
        mOverrideRemoteApp = overrideRemoteApp;
    }

    /**
     * Kept for the screens that open from now on; the calling screen sets its own.
     */
    @Override
    public void setAppOrientation(String orientation) {
        mOrientation = orientation;
    }

    private class OrientationKeeper implements Application.ActivityLifecycleCallbacks {

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            // Only RuntimeActivity screens are touched, and only after an orientation has been
            // set; until then each screen keeps its own orientation.
            if (mOrientation != null && activity instanceof RuntimeActivity) {
                ((RuntimeActivity) activity).setAppOrientation(mOrientation);
            }
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }
}
