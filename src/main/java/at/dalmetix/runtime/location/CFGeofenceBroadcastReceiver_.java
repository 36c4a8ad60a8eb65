/*
 * Fills the receiver's location fencer before each broadcast: onReceive first sets mLocationFencer
 * from CFLocationFencer_.getInstance_(context), then passes the intent to the superclass.
 */
package at.dalmetix.runtime.location;

import android.content.Context;
import android.content.Intent;

public final class CFGeofenceBroadcastReceiver_
        extends CFGeofenceBroadcastReceiver
{

    private void init_(Context context) {
        mLocationFencer = CFLocationFencer_.getInstance_(context);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        init_(context);
        super.onReceive(context, intent);
    }

}
