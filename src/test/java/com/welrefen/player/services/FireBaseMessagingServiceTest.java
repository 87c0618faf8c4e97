/*
 * Robolectric tests that feed FireBaseMessagingService data messages and check what it leaves
 * behind. Custom and update messages are checked through the notifications posted to the shadow
 * notification manager, and redirect messages through a value stored in the default preferences.
 * Each message carries a type key plus further key-value pairs.
 */
package com.welrefen.player.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.preference.PreferenceManager;

import com.google.firebase.messaging.RemoteMessage;
import com.welrefen.player.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FireBaseMessagingServiceTest {
    private FireBaseMessagingService service;
    private ShadowNotificationManager notifications;

    @Before
    public void setUp() {
        service = Robolectric.buildService(FireBaseMessagingService.class).create().get();
        notifications = shadowOf((NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    private void receive(String type, String... data) {
        RemoteMessage.Builder message = new RemoteMessage.Builder("sender@fcm.googleapis.com").addData("type", type);
        // data alternates keys and values, so it must have an even length; an odd length would
        // throw on data[i + 1].
        for (int i = 0; i < data.length; i += 2) {
            message.addData(data[i], data[i + 1]);
        }
        service.onMessageReceived(message.build());
    }

    private String onlyNotificationText() {
        List<Notification> all = notifications.getAllNotifications();
        // Exactly one notification is required, so a later message must replace the earlier
        // notification rather than add another.
        assertEquals(1, all.size());
        return all.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    @Test
    public void customPostsItsTextThatOpensItsLink() {
        receive("custom", "text", "New songs this week", "site", "https://example.org/news");
        assertEquals("New songs this week", onlyNotificationText());
        Notification notification = notifications.getAllNotifications().get(0);
        // The notification's content intent must carry the site value as its data Uri.
        assertEquals("https://example.org/news",
                shadowOf(notification.contentIntent).getSavedIntent().getData().toString());
        // This message has no site, yet it must still post its text and leave a single
        // notification.
        receive("custom", "text", "No link this time");
        assertEquals("No link this time", onlyNotificationText());
    }

    @Test
    public void updateNotifiesOnlyForAnotherVersion() {
        // No notification is expected for an update without a version or with version 1.0; only
        // the message with 2.0 must post one.
        receive("update", "site", "https://example.org/app");
        assertTrue(notifications.getAllNotifications().isEmpty());
        receive("update", "version", "1.0", "site", "https://example.org/app");
        assertTrue(notifications.getAllNotifications().isEmpty());
        receive("update", "version", "2.0", "site", "https://example.org/app");
        // The expected text is the downloadFor string formatted with the app name and the store
        // name.
        assertEquals(service.getString(R.string.downloadFor, service.getString(R.string.app_name), "Google Play"),
                onlyNotificationText());
    }

    @Test
    public void redirectStoresTheWebsite() {
        receive("redirect", "site", "https://example.org/mirror");
        // The site value must end up in the default preferences under the key website.
        assertEquals("https://example.org/mirror",
                PreferenceManager.getDefaultSharedPreferences(service).getString("website", null));
    }
}
