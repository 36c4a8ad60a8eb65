/*
 * Sends Google Analytics hits (screen views, events, e-commerce items and transactions) through
 * the tracker held by the CFApplication singleton. Each public method checks its string arguments
 * first, then CFApplication.usesGA, then that the tracker is non-null. At the first failed check
 * it logs an error and returns without sending. Numbers arrive as strings and are parsed only
 * after these checks, and optional fields such as label, value and currency are set only when
 * non-empty. No state is kept here, so the only ordering need is that the application's tracker
 * exists before any call.
 */
package at.dalmetix.runtime.analytics;

import android.text.TextUtils;
import android.util.Log;

import at.dalmetix.application.CFApplication;

import com.google.android.gms.analytics.HitBuilders;

import org.androidannotations.annotations.EBean;

/**
 * Instances are obtained through CFAnalytics_.getInstance_, which returns a new object on each
 * call.
 */
@EBean
public class CFAnalytics {

    /**
     * Empty or null names are rejected. The screen name is set on the shared tracker before the
     * screen-view hit is built and sent, since the hit itself carries no name; the name stays on
     * that tracker for later hits.
     */
    public void registerPage(String nAnalyticsPageName) {
        // check proper input
        if (TextUtils.isEmpty(nAnalyticsPageName)) {
            Log.e(getClass().getName(), "Analytics page should have a valid name");
            return;
        }
        // check tracker registered
        if (CFApplication.usesGA) {
            if (CFApplication.getInstance().getTracker() == null) {
                Log.e(getClass().getName(), "Tracker not initialised.");
                return;
            } else {
                // register page now.
                CFApplication.getInstance().getTracker()
                        .setScreenName(nAnalyticsPageName);
                CFApplication.getInstance().getTracker()
                        .send(new HitBuilders.ScreenViewBuilder().build());
                return;
            }
        } else {
            // Sending is off for the whole application, so any hit that passed its argument checks
            // ends here with only a log entry.
            Log.e(getClass().getName(), "Application is not set to use Google Analytics.");
        }

    }

    /**
     * Category and action are required; label and value are optional and added only when
     * non-empty, e.g. value "42" becomes 42L.
     */
    public void sendEvent(String nAnalyticsCategory, String nAnalyticsAction, String nAnalyticsLabel, String nAnalyticsValue) {
        // check proper input
        if (TextUtils.isEmpty(nAnalyticsCategory) || TextUtils.isEmpty(nAnalyticsAction)) {
            Log.e(getClass().getName(), "Analytics event should have valid category and action");
            return;
        }
        // check tracker registered
        if (CFApplication.usesGA) {
            if (CFApplication.getInstance().getTracker() == null) {
                Log.e(getClass().getName(), "Tracker not initialised.");
                return;
            } else {
                // register event now.
                HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder();
                builder.setCategory(nAnalyticsCategory);
                builder.setAction(nAnalyticsAction);
                if (!TextUtils.isEmpty(nAnalyticsLabel)) {
                    builder.setLabel(nAnalyticsLabel);
                }
                // The value is not checked for digits, so text such as "4.5" makes Long.valueOf
                // throw NumberFormatException out of this method.
                if (!TextUtils.isEmpty(nAnalyticsValue)) {
                    builder.setValue(Long.valueOf(nAnalyticsValue));
                }
                CFApplication.getInstance().getTracker()
                        .send(builder.build());
                return;
            }
        } else {
            Log.e(getClass().getName(), "Application is not set to use Google Analytics.");
        }
    }

    /**
     * Every argument except currency is required, and price and quantity must be digits only, so a
     * price of "1999" passes while "19.99" or "-1" is rejected and nothing is sent. The item is
     * tied to its order by the transaction ID, which sendTransaction also takes.
     */
    public void sendProduct(String nAnalyticsTransactionID, String nAnalyticsProductName, String nAnalyticsProductCategory, String nAnalyticsProductPrice, String nProductQuantity, String nProductCurrency, String nProductSKU) {
        // check input
        boolean validData = true;
        // Each isEmpty check comes before its isDigitsOnly check, so null never reaches
        // isDigitsOnly and an empty string, which isDigitsOnly would accept, is rejected.
        if (TextUtils.isEmpty(nAnalyticsTransactionID) || TextUtils.isEmpty(nAnalyticsProductName) ||
                TextUtils.isEmpty(nAnalyticsProductCategory) || TextUtils.isEmpty(nAnalyticsProductPrice) || !TextUtils.isDigitsOnly(nAnalyticsProductPrice) ||
                TextUtils.isEmpty(nProductQuantity) || !TextUtils.isDigitsOnly(nProductQuantity) ||
                TextUtils.isEmpty(nProductSKU)) {
            validData = false;
        }
        if (!validData) {
            Log.e(getClass().getName(), "Analytics product has invalid args");
            return;
        }
        // check tracker registered
        if (CFApplication.usesGA) {
            if (CFApplication.getInstance().getTracker() == null) {
                Log.e(getClass().getName(), "Tracker not initialised.");
                return;
            } else {
                // register product now.
                HitBuilders.ItemBuilder builder = new HitBuilders.ItemBuilder();
                // set fields.
                // Order(Transaction)
                builder.setTransactionId(nAnalyticsTransactionID);
                // Product
                builder.setName(nAnalyticsProductName);
                builder.setCategory(nAnalyticsProductCategory);
                builder.setPrice(Double.valueOf(nAnalyticsProductPrice));
                // Quantity "3" becomes 3L; a digit string too long for a long still makes
                // Long.valueOf throw NumberFormatException.
                builder.setQuantity(Long.valueOf(nProductQuantity));
                builder.setSku(nProductSKU);
                if (!TextUtils.isEmpty(nProductCurrency)) {
                    builder.setCurrencyCode(nProductCurrency);
                }
                // send
                CFApplication.getInstance().getTracker()
                        .send(builder.build());
                return;
            }
        } else {
            Log.e(getClass().getName(), "Application is not set to use Google Analytics");
        }
    }

    /**
     * Transaction ID, affiliation, revenue, tax and shipping are required, the last three as
     * digits only, so a zero tax must be passed as "0"; currency is optional.
     */
    public void sendTransaction(String nAnalyticsTransactionID, String nAnalyticsAffiliation, String nAnalyticsRevenue, String nAnalyticsTax, String nAnalyticsShipping, String nAnalyticsCurrency) {
        // check input
        boolean validData = true;
        if (TextUtils.isEmpty(nAnalyticsTransactionID) || TextUtils.isEmpty(nAnalyticsAffiliation) ||
                TextUtils.isEmpty(nAnalyticsRevenue) || !TextUtils.isDigitsOnly(nAnalyticsRevenue) ||
                TextUtils.isEmpty(nAnalyticsTax) || !TextUtils.isDigitsOnly(nAnalyticsTax) ||
                TextUtils.isEmpty(nAnalyticsShipping) || !TextUtils.isDigitsOnly(nAnalyticsShipping)) {
            validData = false;
        }
        if (!validData) {
            Log.e(getClass().getName(), "Analytics transaction has invalid args");
            return;
        }
        // check tracker registered
        if (CFApplication.usesGA) {
            if (CFApplication.getInstance().getTracker() == null) {
                Log.e(getClass().getName(), "Tracker not initialised.");
                return;
            } else {
                // register transaction now.
                HitBuilders.TransactionBuilder builder = new HitBuilders.TransactionBuilder();
                // set fields.
                // Order(Transaction)
                builder.setTransactionId(nAnalyticsTransactionID);
                builder.setAffiliation(nAnalyticsAffiliation);
                // Revenue "2500" becomes 2500.0; as in sendProduct, decimal amounts cannot pass
                // the check above.
                builder.setRevenue(Double.valueOf(nAnalyticsRevenue));
                builder.setTax(Double.valueOf(nAnalyticsTax));
                builder.setShipping(Double.valueOf(nAnalyticsShipping));
                if (!TextUtils.isEmpty(nAnalyticsCurrency)) {
                    builder.setCurrencyCode(nAnalyticsCurrency);
                }
                // send
                CFApplication.getInstance().getTracker()
                        .send(builder.build());
                return;
            }
        } else {
            Log.e(getClass().getName(), "Application is not set to use Google Analytics");
        }
    }
}
