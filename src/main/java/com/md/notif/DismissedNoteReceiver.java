/*
 * Handles the intent for a dismissed notification. It marks the note with the id extra as not
 * active, then sends a local broadcast with the action and DO value that ActivityMain's receiver
 * reloads the recent page on; the broadcast is dropped when no such receiver is registered.
 */
package com.md.notif;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.md.notif.Model.NoteRepositary;

public class DismissedNoteReceiver extends BroadcastReceiver {
    private static final String TAG = "myLog_DismissReceive";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null && intent.getExtras() != null) {
            // The id extra must be present as an Integer, which the cast unboxes; an intent
            // without extras is ignored.
            int id = (int)intent.getExtras().get("id");
            //при смахивании уведомления, меняем тип заметки на неактивную
            NoteRepositary.updateNote(context, id, Consts.NOTE_TYPE_NOT_ACTIVE);

            //рассылаем сообщение, что нужно перезагрузить страницу списка активных заметок
            Intent intentUpdate = new Intent(ActivityMain.BROADCAST_ACTION);
            intentUpdate.putExtra("DO", ActivityMain.ACTION_UPDATE_PAGE1);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intentUpdate);

        }
    }
}
