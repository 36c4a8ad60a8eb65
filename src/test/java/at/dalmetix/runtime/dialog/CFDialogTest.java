/*
 * Drives the page's CFDialog_ bridge through the app's WebView and checks both the Android dialog
 * it opens and the script that carries the result back to the page. openPage starts the app and
 * keeps its WebView in the shared page field, so show and press only work after it has run. show
 * calls the bridge with a fixed title, the BUTTONS definition and callback id 9, then returns the
 * showing AlertDialog. Each test edits the dialog's view, and press clicks a button and parses the
 * result object that the page's callback 9 receives.
 */
package at.dalmetix.runtime.dialog;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.webkit.WebView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TimePicker;

import at.dalmetix.AppTest;
import at.eldanex.R;

import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class CFDialogTest extends AppTest {

    /**
     * Single-quoted JSON, as the page passes it; each button names the page function that the
     * result reports, so pressing negative yields "onCancel".
     */
    private static final String BUTTONS = "{'positive':{'label':'OK','function':'onOk'},'negative':{'label':'Cancel','function':'onCancel'}}";

    private WebView page;

    @Before
    public void openPage() throws Exception {
        page = webView(startApp());
    }

    private AlertDialog show(String type, String data) throws Exception {
        // Arguments are type, title, buttons, data and callback id; press relies on the id staying
        // 9.
        call(page, "CFDialog_", "show", type, "Title", BUTTONS, data, 9);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    /** Presses the button and gives the dialog's result as the page's callback 9 receives it. */
    private JSONObject press(AlertDialog dialog, int button) throws Exception {
        dialog.getButton(button).performClick();
        idle();
        String prefix = "javascript:NativeBridge.resultForCallback(9, [";
        String script = lastJavascript(page);
        assertTrue(script, script.startsWith(prefix));
        // Strips the prefix and the trailing "]);", three characters, so "...(9,
        // [{\"function\":\"onCancel\"}]);" leaves the one result object; this only works when the
        // callback gets a single object.
        return new JSONObject(script.substring(prefix.length(), script.length() - 3));
    }

    @Test
    public void anInfoDialogShowsItsTextAndButtonsAndDeliversThePressedButton() throws Exception {
        AlertDialog dialog = show("info", "{'info':{'label':'Saved'}}");
        assertEquals("Title", shadowOf(dialog).getTitle());
        assertEquals("Saved", shadowOf(dialog).getMessage());
        assertEquals("OK", dialog.getButton(BUTTON_POSITIVE).getText());
        assertEquals("Cancel", dialog.getButton(BUTTON_NEGATIVE).getText());
        // An info dialog has no input, so its result holds only the pressed button's function.
        assertEquals("{\"function\":\"onCancel\"}", press(dialog, BUTTON_NEGATIVE).toString());
    }

    @Test
    public void textCheckAndRadioDialogsDeliverWhatWasEnteredOrChosen() throws Exception {
        // The upper-case type still opens the text dialog; defaultValue fills the field and hint
        // becomes its hint.
        AlertDialog text = show("TEXT", "{'text':{'defaultValue':'Ann','hint':'Name','type':'text'}}");
        EditText input = (EditText) shadowOf(text).getView();
        assertEquals("Ann", input.getText().toString());
        assertEquals("Name", input.getHint());
        input.setText("Bob");
        JSONObject result = press(text, BUTTON_POSITIVE);
        assertEquals("Bob onOk", result.getString("text") + " " + result.getString("function"));

        String rows = "[{'label':'A','id':1,'selected':'true'},{'label':'B','id':2,'selected':'false'}]";
        AlertDialog check = show("check", "{'check':" + rows + "}");
        // Clicking row B toggles it on, while A stays selected from its initial 'true'.
        shadowOf(check).clickOnItem(1);
        result = press(check, BUTTON_POSITIVE);
        // Double quotes are swapped for single ones so the output can be compared with a literal;
        // check rows come back with boolean selected values.
        assertEquals("[{'selected':true,'label':'A','id':1},{'selected':true,'label':'B','id':2}]",
                result.getJSONArray("check").toString().replace('"', '\''));

        AlertDialog radio = show("radio", "{'radio':" + rows + "}");
        shadowOf(radio).clickOnItem(1);
        result = press(radio, BUTTON_POSITIVE);
        // Choosing B in the radio dialog deselects A, and here selected stays the string 'true' or
        // 'false' rather than a boolean.
        assertEquals("[{'selected':'false','label':'A','id':1},{'selected':'true','label':'B','id':2}]",
                result.getJSONArray("radio").toString().replace('"', '\''));
    }

    @Test
    public void dateAndTimeDialogsStartAtTheirDefaultAndDeliverThePickedValue() throws Exception {
        // GregorianCalendar months are zero-based, so 2 is March; the default is handed over as
        // epoch milliseconds in a string.
        String march5 = "{'picker':{'defaultValue':'" + new GregorianCalendar(2024, 2, 5, 14, 5).getTimeInMillis() + "'}}";
        AlertDialog date = show("date", march5);
        DatePicker datePicker = (DatePicker) shadowOf(date).getView();
        // DatePicker months are zero-based too, so "2024 2 5" is 5 March.
        assertEquals("2024 2 5", datePicker.getYear() + " " + datePicker.getMonth() + " " + datePicker.getDayOfMonth());
        datePicker.updateDate(2025, 0, 31);
        // The delivered date uses a one-based, zero-padded month: updateDate(2025, 0, 31) becomes
        // "2025-01-31".
        assertEquals("2025-01-31", press(date, BUTTON_POSITIVE).getString("date"));

        AlertDialog time = show("time", march5);
        // The time dialog's view is a layout, so the picker is looked up by its id inside it.
        TimePicker timePicker = shadowOf(time).getView().findViewById(R.id.time_picker_widget);
        assertEquals("14 5", timePicker.getCurrentHour() + " " + timePicker.getCurrentMinute());
        timePicker.setCurrentMinute(40);
        // Only the minute was changed, so the default hour 14 and the new minute 40 give "14:40".
        assertEquals("14:40", press(time, BUTTON_POSITIVE).getString("time"));

        // +30 counts from now.
        time = show("time", "{}");
        SimpleDateFormat hhmm = new SimpleDateFormat("HH:mm");
        // The expected time is computed once before the click and once after the press, so the
        // check still passes if the clock moves to a new minute in between.
        String before = hhmm.format(System.currentTimeMillis() + 30 * 60000);
        shadowOf(time).getView().findViewById(R.id.plus_thirty).performClick();
        String picked = press(time, BUTTON_POSITIVE).getString("time");
        assertTrue(picked, picked.equals(before) || picked.equals(hhmm.format(System.currentTimeMillis() + 30 * 60000)));
    }

    @Test
    public void anUnknownTypeShowsNothing() throws Exception {
        call(page, "CFDialog_", "show", "slider", "Title", BUTTONS, "{}", 9);
        // An unknown type such as "slider" opens no dialog.
        assertEquals(0, ShadowDialog.getShownDialogs().size());
    }
}
