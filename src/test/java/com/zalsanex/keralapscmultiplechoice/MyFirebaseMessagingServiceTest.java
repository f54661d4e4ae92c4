/*
 * Checks how MyFirebaseMessagingService turns incoming messages into notifications. Firebase is
 * initialised first, as a device does at launch. A message with notification fields must post
 * exactly one notification on its channel: its custom layout holds the title and body, and a tap
 * opens WelcomeActivity. A message with only data fields must post nothing.
 */
package com.zalsanex.keralapscmultiplechoice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.google.firebase.provider.FirebaseInitProvider;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {
    private MyFirebaseMessagingService service;
    private NotificationManager notifications;

    @Before
    public void startLikeADevice() {
        // A device starts the manifest's FirebaseInitProvider at launch; Robolectric does not.
        Robolectric.setupContentProvider(FirebaseInitProvider.class,
                "com.zalsanex.keralapscmultiplechoice.firebaseinitprovider");
        // firebaseToken is static, so it is reset before each test, and one test's token cannot
        // show up in another.
        MyFirebaseMessagingService.firebaseToken = null;
        service = Robolectric.setupService(MyFirebaseMessagingService.class);
        // Notifications are read from the service's own NotificationManager, whose shadow records
        // each post.
        notifications = service.getSystemService(NotificationManager.class);
    }

    @Test
    public void notificationMessageIsPostedInTheCustomLayout() {
        Bundle message = new Bundle();
        // "gcm.n.e" set to "1" marks the bundle as carrying a notification, which the title and
        // body keys then fill.
        message.putString("gcm.n.e", "1");
        message.putString("gcm.n.title", "New questions");
        message.putString("gcm.n.body", "Kerala history quiz is updated");
        // A token is set first, so the final check can show that handling the message did not
        // replace it.
        service.onNewToken("token-1");
        service.onMessageReceived(new RemoteMessage(message));

        List<Notification> posted = shadowOf(notifications).getAllNotifications();
        assertEquals(1, posted.size());
        Notification notification = posted.get(0);
        assertEquals("notification_channel", notification.getChannelId());
        // Inflating the RemoteViews against the service gives real views, so the texts set in the
        // custom layout can be read.
        View content = notification.contentView.apply(service, null);
        assertEquals("New questions", ((TextView) content.findViewById(R.id.title)).getText().toString());
        assertEquals("Kerala history quiz is updated", ((TextView) content.findViewById(R.id.message)).getText().toString());
        assertEquals(WelcomeActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        // No Firebase server here, so no new token comes and the last one stays.
        assertEquals("token-1", MyFirebaseMessagingService.firebaseToken);
    }

    @Test
    public void dataOnlyMessageShowsNothing() {
        Bundle message = new Bundle();
        message.putString("category", "kerala");
        // Only a data key is given, with no "gcm.n." fields, so the message carries no
        // notification.
        service.onMessageReceived(new RemoteMessage(message));
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
    }
}
