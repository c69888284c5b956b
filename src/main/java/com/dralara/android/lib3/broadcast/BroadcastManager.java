package com.dralara.android.lib3.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * In-app broadcasts between the gallery and the screens that open it, over LocalBroadcastManager.
 */
public class BroadcastManager {

    private final LocalBroadcastManager localBroadcastManager;

    private BroadcastManager(Context context) {
        localBroadcastManager = LocalBroadcastManager.getInstance(context.getApplicationContext());
    }

    public static BroadcastManager getInstance(Context context) {
        return new BroadcastManager(context);
    }

    /**
     * Removes the receiver. LocalBroadcastManager drops it from every action at once, so the
     * action names need no lookup; a receiver that was never registered is ignored.
     */
    public void unregisterReceiver(BroadcastReceiver receiver, String... actions) {
        localBroadcastManager.unregisterReceiver(receiver);
    }
}
