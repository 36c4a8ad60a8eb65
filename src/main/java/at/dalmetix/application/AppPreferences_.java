/*
 * Typed access to a fixed set of keys in the app's default SharedPreferences. Each getter returns
 * a field that reads one key with its own default. edit() returns an editor whose methods write
 * the same keys, so one chain of calls can set several values. CFApplication uses pushToken and
 * appVersion together to decide whether a push registration must be redone.
 */
package at.dalmetix.application;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.androidannotations.api.sharedpreferences.EditorHelper;
import org.androidannotations.api.sharedpreferences.IntPrefEditorField;
import org.androidannotations.api.sharedpreferences.IntPrefField;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;
import org.androidannotations.api.sharedpreferences.StringPrefEditorField;
import org.androidannotations.api.sharedpreferences.StringPrefField;

public final class AppPreferences_
    extends SharedPreferencesHelper
{

    public AppPreferences_(Context context) {
        // All keys share the default preferences file, so any other code that uses
        // PreferenceManager defaults sees and can overwrite them.
        super(PreferenceManager.getDefaultSharedPreferences(context));
    }

    public AppPreferences_.AppPreferencesEditor_ edit() {
        return new AppPreferences_.AppPreferencesEditor_(getSharedPreferences());
    }

    public StringPrefField pushToken() {
        // An unset token reads as "", which CFApplication treats as missing through
        // TextUtils.isEmpty.
        return stringField("pushToken", "");
    }

    public IntPrefField appVersion() {
        // 0x80000000 as an int is Integer.MIN_VALUE. CFApplication compares the stored value with
        // the package versionCode only when a token is present.
        return intField("appVersion", 0x80000000);
    }

    public StringPrefField monitoredRegions() {
        return stringField("monitoredRegions", "");
    }

    public StringPrefField fencingUrl() {
        return stringField("fencingUrl", "");
    }

    public IntPrefField badgeCount() {
        return intField("badgeCount", 0);
    }

    public StringPrefField payPalClientId() {
        return stringField("payPalClientId", "");
    }

    /**
     * The editor's key strings must match the getters' key strings exactly, or writes land under
     * keys the getters never read.
     */
    public static final class AppPreferencesEditor_
        extends EditorHelper<AppPreferences_.AppPreferencesEditor_>
    {

        AppPreferencesEditor_(SharedPreferences sharedPreferences) {
            super(sharedPreferences);
        }

        public StringPrefEditorField<AppPreferences_.AppPreferencesEditor_> pushToken() {
            return stringField("pushToken");
        }

        public IntPrefEditorField<AppPreferences_.AppPreferencesEditor_> appVersion() {
            return intField("appVersion");
        }

        public StringPrefEditorField<AppPreferences_.AppPreferencesEditor_> monitoredRegions() {
            return stringField("monitoredRegions");
        }

        public StringPrefEditorField<AppPreferences_.AppPreferencesEditor_> fencingUrl() {
            return stringField("fencingUrl");
        }

        public IntPrefEditorField<AppPreferences_.AppPreferencesEditor_> badgeCount() {
            return intField("badgeCount");
        }

        public StringPrefEditorField<AppPreferences_.AppPreferencesEditor_> payPalClientId() {
            return stringField("payPalClientId");
        }

    }

}
