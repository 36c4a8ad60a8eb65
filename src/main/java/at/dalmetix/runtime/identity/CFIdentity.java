package at.dalmetix.runtime.identity;

import android.content.Context;
import android.provider.Settings;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

/**
 * Gives the page an identifier of this device.
 */
@EBean
public class CFIdentity {

    @RootContext
    protected Context mContext;

    /**
     * The device's Settings.Secure.ANDROID_ID.
     */
    public String getAdvertisingIdentifier() {
        return Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
