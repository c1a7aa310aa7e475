/*
 * Forwards each broadcast it receives, with its intent, to AfterBootJobService's queue instead of
 * doing the work inside onReceive.
 */
package com.md.notif;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

//после загрузки устройства восстанавливаем уведомления активных заметок
public class BootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        AfterBootJobService.enqueueWork(context, intent);
    }
}
