package com.mivatro.horoscope.services;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.widget.Toast;

import com.mivatro.horoscope.MainActivity;
import com.mivatro.horoscope.R;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.orhanobut.logger.Logger;

/**
 * Data payloads show their message value in a toast, and notification payloads are logged. The
 * tray notification is built only for notification payloads from the updates topic.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {


    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        // Most logging here uses the tag GifHeaderParser, so filter on that tag when debugging
        // messages.
        Logger.d("GifHeaderParser", "From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Logger.d("GifHeaderParser", "Message data payload: " + remoteMessage.getData());
            // Any non-empty data map shows its message key, if it has one, in a toast.
            showForegroundNotification(remoteMessage.getData().get("message"), this);
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Logger.d("GifHeaderParser", "Message Notification Body: " + remoteMessage.getNotification().getBody());
            Logger.d("From: " + remoteMessage.getFrom());
            if (remoteMessage.getFrom().equals("/topics/updates")) {
                Logger.e("From: " + remoteMessage.getFrom());
                Logger.e("Notification Message Body: " +
                        remoteMessage.getNotification().getBody());
                sendNotification(remoteMessage.getNotification().getTitle(), remoteMessage.getNotification().getBody());
                showForegroundNotification(remoteMessage.getData().get("message"), this);
            }
        }
    }

    /**
     * Create and show a simple notification containing the received FCM message.
     *
     * @param messageBody FCM message body received.
     */
    private void sendNotification(String messageTitle, String messageBody) {
        // CLEAR_TOP brings an existing MainActivity forward and closes the activities above it,
        // rather than stacking a new copy.
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // With FLAG_ONE_SHOT the pending intent fires only once. Request code 0 is shared by every
        // call.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.mipmap.iconapp_notification)
                .setLargeIcon(BitmapFactory.decodeResource(this.getResources(),
                        R.mipmap.iconapp_notification))
                .setContentTitle(messageTitle)
                .setContentText(messageBody)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Because the ID is always 0, each new notification replaces the previous one instead of
        // adding another.
        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
    }

    /**
     * Only messageBody shows, in a toast: a service has no window for a dialog, and messages
     * arrive on a worker thread, so the toast is posted to the main thread. A null body shows
     * nothing.
     */
    private void showForegroundNotification(final String messageBody, final Context context) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (messageBody != null) {
                    Toast.makeText(context, messageBody, Toast.LENGTH_LONG).show();
                }
            }
        });
    }
}
