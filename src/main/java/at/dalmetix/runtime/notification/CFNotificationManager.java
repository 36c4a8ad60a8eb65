/*
 * Lets callers register integer callback ids under notification names and passes in-process
 * broadcasts on to them. The first time an id is added for a name, that name is registered with
 * LocalBroadcastManager. Posting sends an Intent whose action is the name. The single shared
 * receiver then looks up that name's ids and passes each one to the one CFNotificationCallback.
 * init must have created the map before any observer call, and the callback must be set before a
 * broadcast is delivered.
 */
package at.dalmetix.runtime.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

@EBean
public class CFNotificationManager
{
    @RootContext
    Context mContext;

    public static interface CFNotificationCallback
    {
        void onReceive(String notificationName, int callbackId);

    }

    private CFNotificationCallback mNotificationCallback;

    /**
     * Maps each name to its callback ids in insertion order; an id added twice for a name stays
     * twice and is reported twice per broadcast.
     */
    private HashMap<String, ArrayList<Integer>> mCallbackIds;


    @AfterInject
    void init()
    {
        // The map survives when init runs again through rebind, as the receiver stays registered
        // for its names.
        if (mCallbackIds == null) {
            mCallbackIds = new HashMap<String, ArrayList<Integer>>();
        }
    }


    public void addObserverForName(String notificationName, int callbackId)
    {
        // Only a new name gets a filter, so the receiver is registered once per name however many
        // ids share it.
        if ( mCallbackIds.containsKey( notificationName ) == false )
        {
            mCallbackIds.put( notificationName, new ArrayList<Integer>() );
            LocalBroadcastManager.getInstance( mContext) .registerReceiver( mNotificationReceiver,
                                                    new IntentFilter( notificationName ) );
        }

        mCallbackIds.get( notificationName ).add( callbackId );
    }


    public void removeObserverForName( String notificationName )
    {
        // unregisterReceiver drops every filter of the shared receiver, so each remaining name is
        // registered again below; removing a name that is not in the map still runs this full
        // cycle.
        LocalBroadcastManager.getInstance( mContext) .unregisterReceiver( mNotificationReceiver );
        mCallbackIds.remove( notificationName );
        for ( String name : mCallbackIds.keySet() )
        {
            LocalBroadcastManager.getInstance( mContext) .registerReceiver( mNotificationReceiver, new IntentFilter( name ) );
        }
    }


    public void postNotificationWithName( String notificationName )
    {
        final Intent intent = new Intent( notificationName );

        // sendBroadcast queues delivery to the main thread, so the receiver runs after this call
        // returns, not inside it.
        LocalBroadcastManager.getInstance( mContext) .sendBroadcast( intent);
    }


    public void setNotificationCallback(CFNotificationCallback notificationCallback )
    {
        mNotificationCallback = notificationCallback;
    }

    public void removeAllObservers()
    {
        // Iterates over a copy because removeObserverForName removes entries from mCallbackIds
        // while the loop runs.
        for( Iterator<Map.Entry<String,ArrayList<Integer>>> it = new HashMap<String,ArrayList<Integer>>( mCallbackIds ).entrySet().iterator(); it.hasNext(); )
        {
            Map.Entry<String,ArrayList<Integer>> pair = it.next();
            removeObserverForName( pair.getKey() );
            Log.d( getClass().getName(),  "removed observer for name: " + pair.getKey() );
        }
    }



    private final BroadcastReceiver mNotificationReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive( final Context context, final Intent intent )
        {
            // The action is the notification name, so it selects the list of ids to report.
            final String notificationName = intent.getAction();

            for ( int callbackId : mCallbackIds.get( notificationName ) )
            {
                mNotificationCallback.onReceive( notificationName, callbackId );
            }
        }
    };

}
