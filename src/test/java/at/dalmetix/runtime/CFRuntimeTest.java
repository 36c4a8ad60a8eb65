/*
 * Loads the bundled sample app through the runtime singleton and reads its page model. It checks
 * the root page's fields and header, the html page's source, and one page each of the tab, sliding
 * tab and navigation drawer types built with the runtime. It also checks that pages are found by
 * id, as a distinct object on each lookup, and that an unknown id gives null.
 */
package at.dalmetix.runtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;

import android.content.Context;

import at.dalmetix.AppTest;
import at.dalmetix.gui.navdrawer.CFNavDrawerPage;
import at.dalmetix.gui.slidingtabs.CFSlidingTabPage;
import at.dalmetix.gui.tabs.CFTabPage;
import at.dalmetix.gui.webview.CFHtmlPage;
import at.dalmetix.runtime.interfaces.ICFRuntime;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class CFRuntimeTest extends AppTest {

    @Test
    public void loadsTheSampleAppWithOnePageOfEachType() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ICFRuntime runtime = CFRuntime_.getInstance_(app);
        // Runs before any page lookup and reads the app description from the bundled assets, so
        // the app counts as local, not remote.
        runtime.initLocalApplication(app.getAssets());
        assertFalse(runtime.isRemoteApp());

        CFPage root = runtime.getRootPage();
        // Joins four fields with spaces, so one assertion shows every mismatch at once.
        assertEquals("home html Home fadein", root.getId() + " " + root.getType() + " " + root.getTitle() + " " + root.getTransition());
        assertEquals("#336699", root.getPageHeader().getBackgroundColorString());
        assertEquals("back.png", root.getPageHeader().getLeftButton().getIcon());
        assertEquals("onAdd", root.getPageHeader().getRightButtonList().get(0).getFunction());
        assertEquals("index.html", new CFHtmlPage(root, runtime).getSource());
        assertEquals("toggle", runtime.getPage("second").getContentView().getType());

        CFTabPage tabs = new CFTabPage(runtime.getPage("tabs"), runtime);
        assertEquals("tab", tabs.getPage().getType());
        // An empty tab title falls back to the content page's title.
        assertEquals("Second", tabs.getItems().get(1).getTitle());

        CFSlidingTabPage slides = new CFSlidingTabPage(runtime.getPage("slides"), runtime);
        // Of the two sliding tabs, the second, index 1, is the selected one.
        assertEquals(1, slides.getSelectedTabIndex());
        assertEquals(2, slides.getItems().size());

        CFNavDrawerPage drawer = new CFNavDrawerPage(runtime.getPage("drawer"), runtime);
        assertEquals("home", drawer.getMainPage().getId());
        assertEquals("menu", drawer.getDrawerPage().getId());

        // Each lookup of the same id gives a distinct object.
        assertNotSame(runtime.getPage("home"), runtime.getPage("home"));
        assertNull(runtime.getPage("missing"));
    }
}
