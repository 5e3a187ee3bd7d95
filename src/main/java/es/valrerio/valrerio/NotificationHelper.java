/*
 * Posts one notification per message, each opening MainActivity with the message's link, or a
 * fixed fallback page when the link is null or empty. On Android O and later every post goes
 * through a single channel, which is set up before the loop with lights and, if asked for,
 * vibration. Only the last message gets sound and vibration, so a batch alerts once.
 */
package es.valrerio.valrerio;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import java.util.ArrayList;

public class NotificationHelper {

    public static void showNotification(Context context, boolean sound, boolean vibrate, ArrayList<Message> messages) {

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder;

        // Oreo+ Notification Channels
        NotificationChannel notificationChannel = null;
        // The system fixes channel settings such as vibration when the channel is first created,
        // and later createNotificationChannel calls with the same id leave them unchanged. So the
        // vibrate flag only shapes the channel on the first run.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationChannel = new NotificationChannel("valrerio.channel.id", "valrerio.channel", NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.MAGENTA);
            if (vibrate) {
                notificationChannel.enableVibration(true);
                notificationChannel.setVibrationPattern(new long[]{350, 350, 350, 350, 350});
            }
        }

        // Go through the array
        for (int i = 0; i < messages.size(); i++) {
            Message message = messages.get(i);

            // -------------
            // Intent
            // -------------
            Intent intent = new Intent(context, MainActivity.class);

            String link = "https://www.site.example/1correor.php";
            if (message.getLink() != null && !message.getLink().isEmpty()) {
                link = message.getLink();
            }

            intent.putExtra("link", link);
            // NEW_TASK is required to start an activity from a non-activity context such as a
            // service, and CLEAR_TASK replaces any existing task with a fresh MainActivity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

            // The notification id is the request code, so each notification has its own
            // PendingIntent, and FLAG_UPDATE_CURRENT gives it this message's link.
            int notificationId = message.getSenderId() != 0 ? message.getSenderId() : 1001;
            // A sender id of 0 falls back to 1001. Messages with equal ids share one notification,
            // so a later one in the list replaces an earlier one.
            PendingIntent pendingIntent = PendingIntent.getActivity(context,
                    notificationId /* Request code */,
                    intent,
                    PendingIntent.FLAG_UPDATE_CURRENT
            );

            // -------------
            // Build notification
            // -------------
            builder = new NotificationCompat.Builder(context, "valrerio.channel");
            builder.setSmallIcon(R.drawable.ic_notification_logo)
                    .setContentTitle(message.getSender() + ": " + message.getTitle())
                    .setContentText(message.getMessage())
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(message.getMessage()))
                    .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                    .setContentIntent(pendingIntent)
                    .setAutoCancel(true);

            if (message.getThumbBitmap() != null)
                builder.setLargeIcon(message.getThumbBitmap());

            // With three messages, only index 2 gets sound and vibration.
            if (i == messages.size() - 1) {
                if (sound) builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
                if (vibrate) builder.setVibrate(new long[]{350, 350, 350, 350, 350});
            }

            // Oreo+ notification
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                builder.setChannelId("valrerio.channel.id");
                manager.createNotificationChannel(notificationChannel);
            }

            // Display notification
            manager.notify(notificationId, builder.build());
        }

    }
}
