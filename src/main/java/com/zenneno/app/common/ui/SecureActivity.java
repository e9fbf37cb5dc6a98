package com.zenneno.app.common.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import java.util.HashMap;

/**
 * Finishes registered activities when the in-process local broadcast
 * "com.zenneno.app.ACTION_DELETE" arrives.
 */
public class SecureActivity {
    /**
     * One receiver per activity, reused so that registering and unregistering use the same
     * instance. LocalBroadcastManager matches receivers by identity.
     */
    private static HashMap<Activity,BroadcastReceiver> broadcastMap = new HashMap();

    private static BroadcastReceiver getReceiverForActivity(final Activity activity){
        if(!broadcastMap.containsKey(activity)){
            Log.d("onReceive", "Creating broadcast listner");
            BroadcastReceiver receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Close the activity
                    Log.d("onReceive","Logout in progress");
                    if(activity != null) {
                        Log.d("onReceive", "Activity not null so finishing it");
                        activity.finish();
                    }
                }
            };
            broadcastMap.put(activity,receiver);
            return receiver;
        }else{
            Log.d("onReceive","already exists");
            return broadcastMap.get(activity);
        }
    }

   public static void makeActivitySecure(final Activity activity){
       Log.d("onReceive", "making activity secure");
       IntentFilter filter = new IntentFilter();
       // Must match the sender's action string exactly.
       filter.addAction("com.zenneno.app.ACTION_DELETE");
       // Finish this activity when the logout broadcast arrives
       LocalBroadcastManager.getInstance(activity).registerReceiver(getReceiverForActivity(activity), filter);
    }

   /**
    * Unregisters the activity's stored receiver and drops its map entry.
    */
   public static void needNotToBeSecured(Activity activity){
       LocalBroadcastManager.getInstance(activity).unregisterReceiver(getReceiverForActivity(activity));
       broadcastMap.remove(activity);
    }

    /**
     * Entries are removed here and when an activity is no longer secured. After clearing, receivers that are still registered can no
     * longer be looked up to unregister them.
     */
    public static void clearMap(){
       broadcastMap.clear();
    }
}
