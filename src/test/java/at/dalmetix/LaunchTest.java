package at.dalmetix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import at.dalmetix.gui.base.BaseFragment;
import at.dalmetix.gui.navigation.NavigationActivity_;
import at.dalmetix.gui.splash.SplashActivity_;
import at.eldanex.R;

import org.junit.Test;

public class LaunchTest extends AppTest {

    @Test
    public void launcherOpensTheLocalAppsRootPageThroughTheSplash() throws Exception {
        Activity launcher = launch(new Intent(Intent.ACTION_MAIN).setClassName("at.eldanex", codePush.class.getName()));
        assertEquals("-1", launcher.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getString("app_version", null));
        assertTrue(launcher.isFinishing());

        Activity splash = launch(nextStarted(launcher));
        assertEquals(SplashActivity_.class, splash.getClass());
        assertTrue(splash.isFinishing());

        Activity page = launch(nextStarted(splash));
        assertEquals(NavigationActivity_.class, page.getClass());
        assertEquals("home", ((BaseFragment) fragment(page, R.id.fragment_container)).getTypedPage().getPage().getId());
        assertEquals("file:///android_asset/www/index.html", lastJavascript(webView(page)));
    }
}
