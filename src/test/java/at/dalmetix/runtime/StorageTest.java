/*
 * Checks the page storage bridges. Persistent values are expected to survive newProcess and
 * variables are not, while both are visible from every page of one run. The second test writes the
 * keys app_id and app_hash_url, which also land in the MyPreferences file. It then follows the
 * restart that the first hash URL triggers.
 */
package at.dalmetix.runtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.webkit.WebView;

import at.dalmetix.AppTest;
import at.dalmetix.codePush;

import org.junit.Test;

public class StorageTest extends AppTest {

    @Test
    public void persistentValuesOutliveARestartAndVariablesAreSharedBetweenPages() throws Exception {
        Activity home = startApp();
        WebView page = webView(home);
        call(page, "CFPersistentStorage", "writeValue", "name", "Ada");
        call(page, "CFVariableStorage", "writeValue", "visits", "3");
        // Reading on the next page shows that values are not tied to the page that wrote them.
        call(page, "CFNavigation", "navigate", "second", "from home");
        WebView second = webView(follow(home));
        assertEquals("3", call(second, "CFVariableStorage", "readValue", "visits"));
        assertEquals("Ada", call(second, "CFPersistentStorage", "readValue", "name"));
        // valueExists answers a Boolean false, and reading a missing variable gives null rather
        // than an empty string.
        assertEquals(false, call(second, "CFPersistentStorage", "valueExists", "missing"));
        assertNull(call(second, "CFVariableStorage", "readValue", "missing"));

        // After the simulated restart, the persistent value is still there and the variable is
        // gone.
        newProcess();
        WebView restarted = webView(startApp());
        assertEquals("Ada", call(restarted, "CFPersistentStorage", "readValue", "name"));
        assertEquals(false, call(restarted, "CFVariableStorage", "valueExists", "visits"));
    }

    @Test
    public void appIdAndAppHashUrlGoToMyPreferencesAndOnlyTheFirstHashRestartsTheApp() throws Exception {
        Activity home = startApp();
        WebView page = webView(home);
        call(page, "CFPersistentStorage", "writeValue", "app_id", "42");
        call(page, "CFPersistentStorage", "writeValue", "app_hash_url", "http://localhost/app/1");
        SharedPreferences prefs = home.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
        assertEquals("42", prefs.getString("app_id", null));
        assertEquals("http://localhost/app/1", prefs.getString("app_hash_url", null));
        // Writing a hash URL also stores app_version as -2 in the same file.
        assertEquals("-2", prefs.getString("app_version", null));
        assertEquals("http://localhost/app/1", call(page, "CFPersistentStorage", "readValue", "app_hash_url"));
        Intent restart = nextStarted(home);
        assertEquals(codePush.class.getName(), restart.getComponent().getClassName());
        // Only the CLEAR_TOP bit is checked, so other flags may be set as well.
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(home.isFinishing());

        // Once a hash URL is stored, a new one is saved without another restart.
        call(page, "CFPersistentStorage", "writeValue", "app_hash_url", "http://localhost/app/2");
        assertEquals("http://localhost/app/2", prefs.getString("app_hash_url", null));
        assertNull(nextStarted(home));
        // Launching the restart intent leads, through the screen it starts, to the navigation
        // screen.
        assertEquals("NavigationActivity_", follow(launch(restart)).getClass().getSimpleName());
    }
}
