/*
 * Receives broadcasts and does nothing with them, since onReceive is empty.
 */
package com.galnevel.PathAway;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
