/*
 * Covers the debug tools. Switches on the download screen are stored in the "SavedData"
 * preferences and read back on the next open. A corner button moves NavigationActivity's overlay,
 * but the corner is kept only in static fields. Page console messages enter the static
 * WebViewFragment.debugLog with a level number and raise the overlay's warning and error counters.
 * The log dialog, opened from the overlay or the download screen, filters rows by the switches,
 * toggles timestamps, copies, clears the log, clears the cache, reloads or stops. All the static
 * state is reset before each test, and again mid-test to act out a new process.
 */
package at.dalmetix.gui.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.ConsoleMessage.MessageLevel;
import android.webkit.WebChromeClient;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import at.dalmetix.AppTest;
import at.dalmetix.gui.appdownload.DownloadAppActivity;
import at.dalmetix.gui.appdownload.DownloadAppActivity_;
import at.dalmetix.gui.splash.SplashActivity_;
import at.dalmetix.gui.webview.WebViewFragment;
import at.dalmetix.runtime.RemoteAppTest;
import at.dalmetix.runtime.debuglog.DebugLog;
import at.eldanex.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The debug settings of the download screen, the overlay of NavigationActivity and the log dialog. */
public class NavigationActivityDebugTest extends AppTest {

    private static final String URL = "http://localhost:8080/app/";

    @Before
    public void freshStatics() {
        // These fields are static and outlive a test, so each one is reset before the next test
        // runs.
        WebViewFragment.debugLog.clear();
        NavigationActivity.integerErrorsNumberMenu = 0;
        NavigationActivity.integerWarningsNumberMenu = 0;
        // The counter views are dropped so no view from an earlier activity gets updated.
        NavigationActivity.textErrorsNumberMenu = NavigationActivity.textWarningsNumberMenu = null;
        DownloadAppActivity.isButtonBottomLeftMenuClicked = false;
        DownloadAppActivity.isButtonBottomRightMenuClicked = false;
        DownloadAppActivity.isButtonTopLeftMenu = false;
        DownloadAppActivity.isButtonTopRightMenu = false;
        // Timestamps start shown, which is why the dialog's toggle first reads "HideTimes".
        DownloadAppActivity.isShowTimesClicked = true;
        DownloadAppActivity.isReloadAppClicked = false;
    }

    /** The download screen, as a remote player's splash opens it; its first open stores the settings' defaults. */
    private static Activity downloadScreen() throws Exception {
        return launch(DownloadAppActivity_.intent(RuntimeEnvironment.getApplication()).get());
    }

    private static boolean checked(Activity screen, int id) {
        return ((CompoundButton) screen.findViewById(id)).isChecked();
    }

    private static String text(Object holder, int id) {
        // The holder must be a Dialog or an Activity; anything else throws ClassCastException.
        View view = holder instanceof Dialog ? ((Dialog) holder).findViewById(id) : ((Activity) holder).findViewById(id);
        return ((TextView) view).getText().toString();
    }

    private static List<String> rows(Dialog log) {
        // Each child of the list is one TextView per log entry that passed the filter.
        LinearLayout list = (LinearLayout) log.findViewById(R.id.linearLayoutInScrollView);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(((TextView) list.getChildAt(i)).getText().toString());
        }
        return rows;
    }

    private static Dialog tap(Activity screen, int button) {
        screen.findViewById(button).performClick();
        // The latest dialog is the one the click just showed.
        return ShadowDialog.getLatestDialog();
    }

    /** The page's console messages, one of each level, as the WebView hands them to its WebChromeClient. */
    private static void console(Activity screen, MessageLevel... levels) {
        WebChromeClient chrome = shadowOf(webView(screen)).getWebChromeClient();
        for (MessageLevel level : levels) {
            chrome.onConsoleMessage(new ConsoleMessage(level.name().toLowerCase(), "index.html", 7, level));
        }
    }

    @Test
    public void switchesAreStoredReadBackAndTheCornerPlacesTheOverlayWithinTheProcess() throws Exception {
        // The first open stores the switches' defaults before any page reads them.
        downloadScreen();
        RelativeLayout.LayoutParams corner = (RelativeLayout.LayoutParams) startApp().findViewById(R.id.layoutMenuOverlay).getLayoutParams();
        // No corner chosen: top right, below the toolbar.
        assertEquals(RelativeLayout.TRUE, corner.getRules()[RelativeLayout.ALIGN_PARENT_RIGHT]);
        assertEquals(110, corner.topMargin);

        Activity settings = downloadScreen();
        settings.findViewById(R.id.switchDebug).performClick();
        settings.findViewById(R.id.switchWarnings).performClick();
        // The switch clicks turn debug and warnings off, since their defaults are on, and
        // bottomLeftButton picks a corner.
        settings.findViewById(R.id.bottomLeftButton).performClick();
        // TreeMap sorts the keys so the string is stable. The map holds the five switches and no
        // corner.
        assertEquals("{enableDebugOverlay=true, showSwitchDebug=false, showSwitchError=true, showSwitchInformation=true, showSwitchWarnings=false}",
                new TreeMap<>(settings.getSharedPreferences("SavedData", Context.MODE_PRIVATE).getAll()).toString());
        View overlay = startApp().findViewById(R.id.layoutMenuOverlay);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        int[] rules = ((RelativeLayout.LayoutParams) overlay.getLayoutParams()).getRules();
        assertEquals(RelativeLayout.TRUE, rules[RelativeLayout.ALIGN_PARENT_LEFT]);
        assertEquals(RelativeLayout.TRUE, rules[RelativeLayout.ALIGN_PARENT_BOTTOM]);

        freshStatics(); // a new process reads the switches back; the corner lives only in the process
        settings = downloadScreen();
        assertTrue(checked(settings, R.id.switchEnableDebugOverlay));
        assertFalse(checked(settings, R.id.switchDebug));
        assertFalse(checked(settings, R.id.switchWarnings));
        assertTrue(checked(settings, R.id.switchError) && checked(settings, R.id.switchInformation));
        rules = ((RelativeLayout.LayoutParams) startApp().findViewById(R.id.layoutMenuOverlay).getLayoutParams()).getRules();
        // After the reset the overlay is back on the right, because the corner was never stored.
        assertEquals(RelativeLayout.TRUE, rules[RelativeLayout.ALIGN_PARENT_RIGHT]);

        downloadScreen().findViewById(R.id.switchEnableDebugOverlay).performClick();
        // Turning the overlay switch off hides the overlay with INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, startApp().findViewById(R.id.layoutMenuOverlay).getVisibility());
    }

    @Test
    public void consoleMessagesGoIntoTheLogThatTheOverlayShowsFiltered() throws Exception {
        // Only the debug switch is turned off.
        downloadScreen().findViewById(R.id.switchDebug).performClick();
        Activity screen = startApp();
        console(screen, MessageLevel.LOG, MessageLevel.WARNING, MessageLevel.ERROR, MessageLevel.DEBUG, MessageLevel.TIP);
        List<Integer> levels = new ArrayList<>();
        for (DebugLog entry : WebViewFragment.debugLog) {
            levels.add(entry.getDebugLevel());
        }
        // The levels follow the message order: LOG 4, WARNING 3, ERROR 2, DEBUG 5 and TIP 4.
        assertEquals("[4, 3, 2, 5, 4]", levels.toString());
        // Only the one warning and the one error are counted.
        assertEquals("1 1", text(screen, R.id.textWarningsNumberMenu) + " " + text(screen, R.id.textErrorsNumberMenu));

        Dialog log = tap(screen, R.id.menuButtonInsideNavigation);
        List<String> rows = rows(log);
        assertEquals(4, rows.size()); // the debug entry is switched off
        // The row's text is also the failure message. The timestamp must be eight digits, a space,
        // then hours, minutes, seconds and milliseconds.
        assertTrue(rows.get(3), rows.get(3).matches("\\d{8} \\d\\d:\\d\\d:\\d\\d\\.\\d{3}: JS Log: index.html at line 7: tip"));
        assertEquals("HideTimes", text(log, R.id.showtimes));
        log.findViewById(R.id.showtimes).performClick();
        assertEquals("ShowTimes", text(log, R.id.showtimes));
        // With times hidden, each row is just the message.
        assertEquals("[JS Log: index.html at line 7: log, JS Log: index.html at line 7: warning, JS Log: index.html at line 7: error, "
                + "JS Log: index.html at line 7: tip]", rows(log).toString());

        log.findViewById(R.id.copylog).performClick();
        ClipboardManager clipboard = (ClipboardManager) screen.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied text joins the shown rows with no separator inside a single font tag, and
        // carries no timestamps once they are hidden.
        assertEquals("<font color=#00AA00>JS Log: index.html at line 7: logJS Log: index.html at line 7: warning"
                + "JS Log: index.html at line 7: errorJS Log: index.html at line 7: tip</font>",
                clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        log.findViewById(R.id.clearlog).performClick();
        assertTrue(rows(log).isEmpty() && WebViewFragment.debugLog.isEmpty());
        // Clearing also resets the overlay's two counters to 0.
        assertEquals("0 0", text(screen, R.id.textWarningsNumberMenu) + " " + text(screen, R.id.textErrorsNumberMenu));
    }

    @Test
    public void reloadSubmitsTheLastUrlAgainThroughTheSplashAndStopReturnsThere() throws Exception {
        Activity download = downloadScreen();
        ((TextView) download.findViewById(R.id.txt_url)).setText(URL);
        // Submitting the URL makes it the last URL that reload reuses.
        download.findViewById(R.id.btn_ok).performClick();
        Activity screen = startApp();
        File cached = new File(screen.getCacheDir(), "page.cache");
        assertTrue(cached.createNewFile());
        tap(screen, R.id.menuButtonInsideNavigation).findViewById(R.id.clearcache).performClick();
        // clearcache removes the file that was placed in the cache directory.
        assertFalse(cached.exists());

        tap(screen, R.id.menuButtonInsideNavigation).findViewById(R.id.reloadapp).performClick();
        assertTrue(screen.isFinishing());
        // Reload finishes the page with the last URL as its result data.
        assertEquals(URL, shadowOf(screen).getResultIntent().getDataString());
        Intent splash = nextStarted(screen);
        assertEquals(SplashActivity_.class.getName(), splash.getComponent().getClassName());
        // Masking checks that FLAG_ACTIVITY_CLEAR_TOP is set, whatever other flags the intent
        // carries.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, splash.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The shipped build's splash loads the bundled app again; a remote player's opens the download screen,
        // which submits the last URL at once.
        assertEquals(NavigationActivity_.class, follow(launch(splash)).getClass());
        download = downloadScreen();
        assertTrue(download.isFinishing());
        // Opened after reload, the download screen finishes at once and returns the stored URL.
        assertEquals(URL, shadowOf(download).getResultIntent().getDataString());

        screen = startApp();
        tap(screen, R.id.menuButtonInsideNavigation).findViewById(R.id.stopapp).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(SplashActivity_.class.getName(), nextStarted(screen).getComponent().getClassName());
        // After stop, the download screen opens and waits instead of submitting.
        assertFalse(downloadScreen().isFinishing());
    }

    @Test
    public void viewLogOnTheDownloadScreenListsTheLogFilteredAndClearsIt() throws Exception {
        // Only the error switch is turned off.
        downloadScreen().findViewById(R.id.switchError).performClick();
        Activity screen = startApp();
        console(screen, MessageLevel.LOG, MessageLevel.ERROR, MessageLevel.WARNING);

        Activity download = downloadScreen();
        Dialog log = tap(download, R.id.btn_viewlog);
        assertEquals(2, rows(log).size()); // the error is switched off
        // The warning is the second row, because the error between the two rows is filtered out.
        assertTrue(rows(log).get(1).matches("\\d{8} .*: JS Log: index.html at line 7: warning"));
        log.findViewById(R.id.showtimes).performClick();
        assertEquals("[JS Log: index.html at line 7: log, JS Log: index.html at line 7: warning]", rows(log).toString());

        log.findViewById(R.id.clearlog).performClick();
        assertTrue(WebViewFragment.debugLog.isEmpty());
        // Clearing from the download screen also zeroes the static counters and the text of the
        // navigation screen's overlay.
        assertEquals(0, NavigationActivity.integerErrorsNumberMenu + NavigationActivity.integerWarningsNumberMenu);
        assertEquals("0", text(screen, R.id.textWarningsNumberMenu));
    }

    /**
     * The RemotePlayerBuild shadow makes a cold start end on the download screen.
     */
    @Test
    @Config(shadows = RemoteAppTest.RemotePlayerBuild.class)
    public void clearOnTheDownloadScreenWorksBeforeAnyPageHasBuiltTheOverlay() throws Exception {
        Activity download = startApp(); // a cold start of the remote player
        assertEquals(DownloadAppActivity_.class, download.getClass());
        // No page has run yet, so one log entry and one warning are put in directly.
        WebViewFragment.debugLog.add(new DebugLog("JS Log: start", 4));
        NavigationActivity.integerWarningsNumberMenu = 1;
        Dialog log = tap(download, R.id.btn_viewlog);
        log.findViewById(R.id.clearlog).performClick();
        assertTrue(WebViewFragment.debugLog.isEmpty());
        assertEquals(0, NavigationActivity.integerWarningsNumberMenu);
        // Here clearing also closes the dialog.
        assertFalse(log.isShowing());
    }
}
