/*
 * Checks the CFPayPal_ bridge: singlePayment turns item and detail JSON into a PayPalPayment and
 * starts PaymentActivity for a result, and the confirmation that comes back is sent to the page's
 * callback. The test builds the confirmation objects itself through their non-public constructors,
 * then parses the javascript sent to the page. A cancelled payment and an empty item list must
 * both leave the page's last javascript unchanged.
 */
package at.dalmetix.gui.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import at.dalmetix.AppTest;

import com.paypal.android.sdk.payments.PayPalPayment;
import com.paypal.android.sdk.payments.PayPalService;
import com.paypal.android.sdk.payments.PaymentActivity;
import com.paypal.android.sdk.payments.PaymentConfirmation;
import com.paypal.android.sdk.payments.ProofOfPayment;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLog;

/** The page's CFPayPal_ bridge; PaymentActivity's answers are played as the SDK's activity gives them. */
public class PayPalTest extends AppTest {

    /**
     * Two items: 2 Tea at 3.50 and 1 Cup at 4.00, a subtotal of 11.00.
     */
    private static final String ITEMS = "[{\"name\":\"Tea\",\"quantity\":2,\"price\":\"3.50\",\"currency\":\"EUR\",\"sku\":\"T1\"},"
            + "{\"name\":\"Cup\",\"quantity\":1,\"price\":\"4.00\",\"currency\":\"EUR\",\"sku\":\"C1\"}]";
    /**
     * Shipping 1.00 and tax 0.50 are added to the subtotal, so the expected total is 12.50.
     */
    private static final String DETAILS = "{\"invoice\":\"INV-7\",\"shipping\":\"1.00\",\"tax\":\"0.50\",\"currency\":\"EUR\",\"order_description\":\"Tea set\"}";

    /**
     * Root screen and its WebView, rebuilt before each test.
     */
    private Activity screen;
    private WebView page;

    @Before
    public void openThePage() throws Exception {
        screen = startApp();
        page = webView(screen);
    }

    private IntentForResult pay(int callbackId) throws Exception {
        call(page, "CFPayPal_", "singlePayment", ITEMS, DETAILS, callbackId);
        // Takes the launched intent and checks that it targets PaymentActivity before the test
        // answers it.
        IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(PaymentActivity.class.getName(), started.intent.getComponent().getClassName());
        return started;
    }

    @Test
    public void singlePaymentAnswersTheConfirmedPayment() throws Exception {
        IntentForResult started = pay(7);
        PayPalPayment payment = started.intent.getParcelableExtra(PaymentActivity.EXTRA_PAYMENT);
        // Amount 12.50 = subtotal 11.00 + shipping 1.00 + tax 0.50; quantities become strings and
        // order_description becomes short_description.
        assertEquals("{\"amount\":\"12.50\",\"currency_code\":\"EUR\",\"details\":{\"shipping\":\"1.00\",\"subtotal\":\"11.00\",\"tax\":\"0.50\"},"
                + "\"short_description\":\"Tea set\",\"intent\":\"sale\",\"item_list\":{\"items\":["
                + "{\"quantity\":\"2\",\"name\":\"Tea\",\"price\":\"3.50\",\"currency\":\"EUR\",\"sku\":\"T1\"},"
                + "{\"quantity\":\"1\",\"name\":\"Cup\",\"price\":\"4.00\",\"currency\":\"EUR\",\"sku\":\"C1\"}]}}", payment.toJSONObject().toString());
        Method invoice = PayPalPayment.class.getDeclaredMethod("i"); // the SDK's (obfuscated) invoice number getter
        // The invoice number is not part of toJSONObject's output, so it is read through this
        // non-public getter, whose access must be opened first.
        invoice.setAccessible(true);
        assertEquals("INV-7", invoice.invoke(payment));
        // The configuration extra must name the sandbox environment.
        assertTrue(started.intent.getParcelableExtra(PayPalService.EXTRA_PAYPAL_CONFIGURATION).toString()
                .startsWith("PayPalConfiguration: {environment:sandbox, client_id:sandbox-client-id"));

        // PaymentActivity confirms the payment that it was given, with the server's proof of payment.
        Constructor<ProofOfPayment> proof = ProofOfPayment.class.getDeclaredConstructor(String.class, String.class, String.class, String.class, String.class);
        proof.setAccessible(true);
        Constructor<PaymentConfirmation> confirmation = PaymentConfirmation.class.getDeclaredConstructor(String.class, PayPalPayment.class, ProofOfPayment.class);
        confirmation.setAccessible(true);
        // Wraps the same payment the bridge sent, with an approved proof whose id is PAY-1.
        PaymentConfirmation confirmed = confirmation.newInstance("sandbox", payment,
                proof.newInstance("approved", "PAY-1", "2024-05-01T10:00:00Z", "sale", null));
        shadowOf(screen).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra(PaymentActivity.EXTRA_RESULT_CONFIRMATION, confirmed));
        idle();

        String js = lastJavascript(page);
        // The answer is resultForCallback with id 7 and a one-element array; the text between the
        // first [ and the last ] is that element.
        assertTrue(js, js.startsWith("javascript:NativeBridge.resultForCallback(7, [") && js.endsWith("]);"));
        JSONObject result = new JSONObject(js.substring(js.indexOf('[') + 1, js.lastIndexOf(']')));
        assertEquals("PAY-1 approved", result.getJSONObject("payment_details").getJSONObject("response").getString("id")
                + " " + result.getJSONObject("payment_details").getJSONObject("response").getString("state"));
        // payment_items echoes the payment's own JSON unchanged.
        assertEquals(payment.toJSONObject().toString(), result.getJSONObject("payment_items").toString());
    }

    @Test
    public void cancelAnswersNothingAndNoItemsStartNothing() throws Exception {
        // Taken before any payment, this is what both later cases must leave untouched.
        String before = lastJavascript(page);
        shadowOf(screen).receiveResult(pay(8).intent, Activity.RESULT_CANCELED, null);
        idle();
        assertEquals(before, lastJavascript(page));

        // Drops the intent left by the cancelled payment so the next check sees only what the
        // empty-items call starts.
        shadowOf(screen).clearNextStartedActivities();
        call(page, "CFPayPal_", "singlePayment", "", DETAILS, 9);
        assertNull(shadowOf(screen).getNextStartedActivity());
        // An empty item string fails payment construction, which is logged and starts nothing.
        assertTrue(ShadowLog.getLogs().stream().anyMatch(log -> "Payment object failed to construct".equals(log.msg)));
        assertEquals(before, lastJavascript(page));
    }
}
