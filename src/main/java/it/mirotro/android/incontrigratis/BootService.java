/*
 * Schedules the recurring job through Util.scheduleJob whenever this receiver gets a broadcast.
 */
package it.mirotro.android.incontrigratis;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootService extends BroadcastReceiver{
    @Override
    public void onReceive(Context context, Intent i) {
        Util.scheduleJob(context);
    }
}
