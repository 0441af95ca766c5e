/*
 * Reacts to every broadcast it gets, whatever the intent holds, by starting the shared
 * CallStateListener with the receiving context.
 */
package com.ixvoza.onm.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import unnamed.CallStateListener;

public class CallsStateReceiver extends BroadcastReceiver {

    protected final String logTag;

    public CallsStateReceiver() {
        logTag = getClass().getSimpleName();
    }

    @Override
    public void onReceive( Context context, Intent intent ) {
        CallStateListener.getInstance().start( context );
    }
}
