/*
 * Recreates a notification for each note the repository returns as active, as queued background
 * work. enqueueWork schedules the work under a fixed job id, and onHandleWork hands each note to
 * one NotifManager.
 */
package com.md.notif;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.app.JobIntentService;

import com.md.notif.Model.NoteItem;
import com.md.notif.Model.NoteRepositary;

import java.util.List;

public class AfterBootJobService extends JobIntentService {
    /**
     * Every enqueueWork call uses this id, so all requests for this service share one job queue.
     */
    public static final int JOB_ID = 1007;

    public static void enqueueWork(@NonNull Context context, @NonNull Intent intent) {
        enqueueWork(context, AfterBootJobService.class, JOB_ID, intent);
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        // восстанавливаем уведомления для всех активных заметок
        NotifManager notifManager = new NotifManager(this);
        List<NoteItem> noteItems = NoteRepositary.getNotesActive(this);
        for (NoteItem note : noteItems) {
            notifManager.addNotification(note);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
