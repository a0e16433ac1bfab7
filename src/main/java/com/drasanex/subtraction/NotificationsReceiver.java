/*
 * Starts NotificactionsService on every broadcast it receives; if the service is already running,
 * onStartCommand begins another check chain.
 */
package com.drasanex.subtraction;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NotificationsReceiver extends BroadcastReceiver  {

    @Override
    public void onReceive(Context context, Intent intent) {

        Intent startServiceIntent = new Intent(context, NotificactionsService.class);
        context.startService(startServiceIntent);

    }

}
