/*
 * Receives push messages and turns each notification payload into a system notification with a
 * custom layout that opens WelcomeActivity when tapped. onMessageReceived builds it through
 * showNotification and getCustomDesign, then fetches the Firebase installation token and passes it
 * to onNewToken. onNewToken stores it in the static firebaseToken field, which is also set when
 * the platform itself calls onNewToken with a new messaging token.
 */
package com.zalsanex.keralapscmultiplechoice;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import com.google.firebase.installations.FirebaseInstallations;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    private static final String TAG = "FCM Service Token";
    /**
     * Last token passed to onNewToken. It is null until the first token arrives and is shared
     * across instances.
     */
    public static String firebaseToken;

    @Override
    public void onMessageReceived(@NonNull RemoteMessage remoteMessage) {
        // Data-only messages have no notification part and show nothing, though the token fetch
        // below still runs.
        if (remoteMessage.getNotification() != null) {
            showNotification(remoteMessage.getNotification().getTitle(), remoteMessage.getNotification().getBody());
        }
        // getToken(false) does not force a refresh, so a still-valid cached installation token can
        // be returned.
        FirebaseInstallations.getInstance().getToken(false)
                .addOnSuccessListener(result -> onNewToken(result.getToken()));
    }

    /**
     * Fills the notifications layout with the title and message; the icon is always the launcher
     * icon.
     */
    private RemoteViews getCustomDesign(String title, String message) {
        RemoteViews remoteViews = new RemoteViews(getApplicationContext().getPackageName(), R.layout.notifications);
        remoteViews.setTextViewText(R.id.title, title);
        remoteViews.setTextViewText(R.id.message, message);
        remoteViews.setImageViewResource(R.id.icon, R.mipmap.ic_launcher);
        return remoteViews;
    }

    public void showNotification(String title, String message) {
        String channelID = "notification_channel";

        Intent intent = new Intent(this, WelcomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_IMMUTABLE);

        // The vibrate pattern alternates off and on times in ms, starting with a 1000 ms wait.
        // autoCancel removes the notification when it is tapped.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), channelID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setAutoCancel(true)
                .setVibrate(new long[]{1000, 1000, 1000, 1000, 1000})
                .setOnlyAlertOnce(true)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setContentIntent(pendingIntent);
        builder = builder.setContent(getCustomDesign(title, message));

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from Android O, where every notification must name one. Creating a
        // channel whose id already exists does not add a second one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(channelID, "web_app", NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(notificationChannel);
        }
        // Uses the fixed id 0, so each new notification replaces the previous one instead of
        // stacking.
        notificationManager.notify(0, builder.build());
    }

    @Override
    public void onNewToken(@NonNull String token) {
        Log.d(TAG, "Refreshed token received");
        firebaseToken = token;
    }
}
