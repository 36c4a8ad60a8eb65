/*
 * Checks the cold start of the bundled app and one failure on that path. The launcher activity
 * leaves "-1" under app_version and finishes. The splash it starts also finishes, and the next
 * activity, NavigationActivity_, shows the "home" page with the packaged www/index.html. Each
 * activity is built from the intent its predecessor started, so the steps must run in this order.
 * The second test hides content/app.xml from the asset manager: the splash then shows an error
 * dialog, and its OK button finishes the splash without starting anything.
 */
package at.dalmetix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;

import at.dalmetix.gui.base.BaseFragment;
import at.dalmetix.gui.navigation.NavigationActivity_;
import at.dalmetix.gui.splash.SplashActivity_;
import at.eldanex.R;

import java.io.FileNotFoundException;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowArscAssetManager14;

public class LaunchTest extends AppTest {

    @Test
    public void launcherOpensTheLocalAppsRootPageThroughTheSplash() throws Exception {
        // The intent is what a home-screen tap sends: ACTION_MAIN aimed at the codePush class in
        // the at.eldanex package.
        Activity launcher = launch(new Intent(Intent.ACTION_MAIN).setClassName("at.eldanex", codePush.class.getName()));
        // The null default makes a missing key fail this check rather than match.
        assertEquals("-1", launcher.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getString("app_version", null));
        assertTrue(launcher.isFinishing());

        // nextStarted gives the intent the finished launcher started, so the splash is reached
        // only through the launcher.
        Activity splash = launch(nextStarted(launcher));
        assertEquals(SplashActivity_.class, splash.getClass());
        assertTrue(splash.isFinishing());

        Activity page = launch(nextStarted(splash));
        assertEquals(NavigationActivity_.class, page.getClass());
        assertEquals("home", ((BaseFragment) fragment(page, R.id.fragment_container)).getTypedPage().getPage().getId());
        // The page's WebView was last given the asset URL of the packaged index.html, not a remote
        // address.
        assertEquals("file:///android_asset/www/index.html", lastJavascript(webView(page)));
    }

    /**
     * The Config shadow replaces AssetManager's native open for this test only, and the splash is
     * started directly without the launcher.
     */
    @Test
    @Config(shadows = AssetsWithoutTheDefinition.class)
    public void aLocalAppThatFailsToLoadShowsTheErrorAndOkClosesTheSplash() throws Exception {
        Activity splash = launch(new Intent().setClassName("at.eldanex", SplashActivity_.class.getName()));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Failed to load App", shadowOf(dialog).getMessage());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(splash.isFinishing());
        // Null means nothing was started after OK, so the app stops at the splash instead of going
        // on to a page.
        assertNull(nextStarted(splash));
    }

    /** The APK's assets without content/app.xml; every other asset opens as built. */
    @Implements(AssetManager.class)
    public static class AssetsWithoutTheDefinition extends ShadowArscAssetManager14 {
        @Implementation
        protected static long nativeOpenAsset(long ptr, String fileName, int accessMode) throws FileNotFoundException {
            // The name is compared exactly, so content/app.xml is the only path that fails. Any
            // other spelling of a path still reaches the real asset table.
            if (fileName.equals("content/app.xml")) {
                throw new FileNotFoundException(fileName);
            }
            return ShadowArscAssetManager14.nativeOpenAsset(ptr, fileName, accessMode);
        }
    }
}
