/*
 * Checks the page's CFPrivacy_ bridge against a contacts provider that the test fills through
 * SqlProvider: listing contacts, reading full records by id, and checking and requesting
 * permissions. Each call carries a callback id, and resultFor reads the page's answer for that id.
 * Without the contacts permission, neither contact call reaches the page and an error is logged
 * instead.
 */
package at.dalmetix.runtime.privacy;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.webkit.WebView;

import at.dalmetix.AppTest;
import at.dalmetix.SqlProvider;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** The page's CFPrivacy_ bridge on the device's contacts provider, which the test plays. */
public class PrivacyBridgeTest extends AppTest {

    /**
     * One Data row per call: raw contact id, display name, has-phone flag, mimetype and
     * DATA1/DATA2, where DATA2 holds the type code of a phone, email or website (such as
     * TYPE_MOBILE) and 0 for the other kinds.
     */
    private static void row(String rawId, String name, int hasPhone, String mimetype, String data1, int data2) {
        ContentValues values = new ContentValues();
        values.put(ContactsContract.Data.RAW_CONTACT_ID, rawId);
        values.put(ContactsContract.Data.DISPLAY_NAME, name);
        values.put(ContactsContract.Contacts.HAS_PHONE_NUMBER, hasPhone);
        values.put(ContactsContract.Data.MIMETYPE, mimetype);
        values.put(ContactsContract.Data.DATA1, data1);
        values.put(ContactsContract.Data.DATA2, data2);
        RuntimeEnvironment.getApplication().getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);
    }

    @Before
    public void contactsProvider() {
        // SqlProvider must be registered under the contacts authority before any row is inserted,
        // so that the inserts below and the app's queries both reach it.
        Robolectric.setupContentProvider(SqlProvider.class, ContactsContract.AUTHORITY);
        // Bea's rows go in before Anna's, yet getContacts answers Anna then Bea. Carl's has-phone
        // flag is 0 and he is missing from that list, so the expectations show that contacts
        // without a phone number are left out.
        row("2", "Bea", 1, CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE, "Bea", 0);
        row("2", "Bea", 1, CommonDataKinds.Phone.CONTENT_ITEM_TYPE, "+43 1 2345", CommonDataKinds.Phone.TYPE_MOBILE);
        row("2", "Bea", 1, CommonDataKinds.Email.CONTENT_ITEM_TYPE, "bea@example.org", CommonDataKinds.Email.TYPE_WORK);
        row("2", "Bea", 1, CommonDataKinds.Note.CONTENT_ITEM_TYPE, "met in Graz", 0);
        row("1", "Anna", 1, CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE, "Anna", 0);
        row("1", "Anna", 1, CommonDataKinds.Website.CONTENT_ITEM_TYPE, "https://anna.example.org", CommonDataKinds.Website.TYPE_BLOG);
        row("3", "Carl", 0, CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE, "Carl", 0);
    }

    @Test
    public void privacyBridge() throws Exception {
        // Only contacts and accounts are granted, before the app starts; camera stays denied,
        // which the checks further down rely on.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.GET_ACCOUNTS);
        Activity screen = startApp();
        WebView webView = webView(screen);
        call(webView, "CFPrivacy_", "getContacts", 1);
        // The list holds only raw_id and name for each contact.
        assertEquals("[{\"raw_id\":\"1\",\"name\":\"Anna\"},{\"raw_id\":\"2\",\"name\":\"Bea\"}]",
                resultFor(webView, 1).getJSONArray(0).toString());
        // The ids come as one comma list with a space, "2, 1", and the records come back in that
        // order. Type codes become labels (TYPE_MOBILE gives "Mobile", TYPE_WORK "Work", TYPE_BLOG
        // "Blog"). A note appears only when one exists, absent kinds give empty arrays, and JSON
        // escapes the slashes of the URL.
        call(webView, "CFPrivacy_", "getContactsDataByIds", "2, 1", 2);
        assertEquals("[{\"raw_id\":\"2\",\"name\":\"Bea\",\"note\":\"met in Graz\",\"websites\":[],\"phones\":[{\"Mobile\":\"+43 1 2345\"}],"
                + "\"addresses\":[],\"emails\":[{\"Work\":\"bea@example.org\"}],\"organizations\":[]},{\"raw_id\":\"1\",\"name\":\"Anna\","
                + "\"websites\":[{\"Blog\":\"https:\\/\\/anna.example.org\"}],\"phones\":[],\"addresses\":[],\"emails\":[],\"organizations\":[]}]",
                resultFor(webView, 2).getJSONArray(0).toString());

        call(webView, "CFPrivacy_", "checkPermission", 3, "contacts");
        assertEquals("[true]", resultFor(webView, 3).toString());
        // "Camera" answers false because that permission was never granted, while "contacts" above
        // answered true.
        call(webView, "CFPrivacy_", "checkPermission", 4, "Camera");
        assertEquals("[false]", resultFor(webView, 4).toString());

        // Asking for "camera" makes the activity request the CAMERA permission, which the test
        // then reads back and answers as the system dialog would.
        call(webView, "CFPrivacy_", "requestPermission", 5, "camera");
        // The system's permission dialog: the user allows.
        ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, request.requestedPermissions);
        // The grant is fed into the activity's own result callback; the page's answer for id 5 is
        // read only after idle().
        screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        idle();
        assertEquals("[true]", resultFor(webView, 5).toString());
    }

    @Test
    public void withoutPermissionNoContactsAreAnswered() throws Exception {
        WebView webView = webView(startApp());
        // The last script is captured before the calls; finding it unchanged afterwards shows that
        // neither contact call sent the page a result.
        String page = lastJavascript(webView);
        call(webView, "CFPrivacy_", "getContacts", 1);
        call(webView, "CFPrivacy_", "getContactsDataByIds", "1", 2);
        assertEquals(page, lastJavascript(webView));
        assertTrue(loggedError("Contacts permission required!"));
    }
}
