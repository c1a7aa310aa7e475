/*
 * Posts one system notification per NoteItem, keyed by the note id, so a later post with the same
 * id replaces the earlier one. The constructor gets the NotificationManager and registers a
 * low-importance channel on Android O and newer, and addNotification passes that channel id to
 * every builder. Tapping a notification opens ActivityMain in a fresh task, and dismissing it
 * sends the note id to DismissedNoteReceiver. When the grouping preference is on, each post also
 * refreshes one summary notification that gathers the group.
 */
package com.md.notif;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.md.notif.Model.NoteItem;

public class NotifManager {
    Context context;
    private NotificationManager notificationManager;
    private String channelId;
    private String channelName;

    public NotifManager(Context context) {
        this.context = context;
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        initChannel();
    }

    private void initChannel() {
        channelId = "channel-md-notif-id";
        channelName = "Notifications";

        // Channels exist only from API 26; on older releases NotificationCompat ignores the
        // channel id given to the builder.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_LOW);
            notificationManager.createNotificationChannel(channel);
        }
    }

    public void addNotification(NoteItem noteItem) {
        boolean isGrouping = Utils.readPreferenceBoolean(context, R.string.pref_key_is_grouping, false);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId);

        // KitKat gets a title and no large icon, later versions up to Marshmallow get both, and
        // newer versions get only the large icon with no title set.
        if(Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT)
            builder.setContentTitle(context.getString(R.string.app_name));
        else if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            builder.setContentTitle(context.getString(R.string.app_name));
            builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_192));
        } else
            builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_192));

        builder.setSmallIcon(R.drawable.ic_stat_icon_notif_192);
        builder.setContentText(noteItem.getText());
        builder.setStyle(new NotificationCompat.BigTextStyle().bigText(noteItem.getText()));
        if(isGrouping)
            builder.setGroup("group-md-notif");

        Intent intentMain = new Intent(context, ActivityMain.class);
        intentMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        builder.setContentIntent(PendingIntent.getActivity(context, 0, intentMain, 0));

        Intent intentCancel = new Intent(context, DismissedNoteReceiver.class);
        intentCancel.putExtra("id", noteItem.getId());
        // The note id as request code gives each note its own delete PendingIntent. Extras are not
        // part of PendingIntent matching, so with a shared code and flags 0 the system would
        // return the first intent with its old id extra.
        builder.setDeleteIntent(PendingIntent.getBroadcast(context, noteItem.getId(), intentCancel, 0));

        notificationManager.notify(noteItem.getId(), builder.build());


        if(isGrouping) {
            NotificationCompat.Builder summaryBuilder = new NotificationCompat.Builder(context, channelId);
            summaryBuilder.setContentTitle("summary");
            summaryBuilder.setContentText("notic");
            summaryBuilder.setSmallIcon(R.drawable.ic_stat_icon_notif_192);
            summaryBuilder.setGroup("group-md-notif");
            summaryBuilder.setGroupSummary(true);
            // The summary always uses id 0, so each grouped post replaces the same summary instead
            // of adding a new one.
            notificationManager.notify(0, summaryBuilder.build());
        }
    }
}
