/*
 * Checks that a boot-completed broadcast leads to a notification for each note that is still
 * active and none for one marked not active. The test stores three notes, deactivates one, sends
 * the broadcast, finds the job it scheduled by AfterBootJobService.JOB_ID, and runs that job's
 * work itself. Notifications are looked up by the note id returned from addNote.
 */
package com.md.notif;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;

import com.md.notif.Model.NoteItem;
import com.md.notif.Model.NoteRepositary;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class BootTest {
    @Test
    public void bootCompletedPostsEveryActiveNoteAgain() throws Exception {
        Context app = AppRunner.app();
        int first = (int) NoteRepositary.addNote(app, new NoteItem(-1, Consts.NOTE_TYPE_ACTIVE, "", "one", "", 0));
        int second = (int) NoteRepositary.addNote(app, new NoteItem(-1, Consts.NOTE_TYPE_ACTIVE, "", "two", "", 0));
        int dismissed = (int) NoteRepositary.addNote(app, new NoteItem(-1, Consts.NOTE_TYPE_ACTIVE, "", "gone", "", 0));
        // This leaves exactly two active notes, which is where the expected count of 2 below comes
        // from.
        NoteRepositary.updateNote(app, dismissed, Consts.NOTE_TYPE_NOT_ACTIVE);

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Idling the main looper lets the broadcast reach its receiver, so the job is pending
        // before it is looked up.
        AppRunner.idle();

        JobInfo job = ((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE))
                .getPendingJob(AfterBootJobService.JOB_ID);
        // The service class comes from the pending job's component, so the cast fails if the job
        // names another service.
        AfterBootJobService service = (AfterBootJobService) Robolectric
                .buildService(Class.forName(job.getService().getClassName()).asSubclass(android.app.Service.class))
                .create().get();
        // Calling onHandleWork directly runs the job's work without waiting for the scheduler.
        service.onHandleWork(new Intent(Intent.ACTION_BOOT_COMPLETED));

        ShadowNotificationManager notifications =
                shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        assertEquals(2, notifications.size());
        assertEquals("one", text(notifications.getNotification(first)));
        assertEquals("two", text(notifications.getNotification(second)));
    }

    /**
     * Reads the text shown in the notification body. NoteJobsTest also uses this helper.
     */
    static String text(Notification notification) {
        return notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }
}
