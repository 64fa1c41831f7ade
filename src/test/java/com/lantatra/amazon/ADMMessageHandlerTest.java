/*
 * Pushes broadcasts through the registered receiver into ADMMessageHandler and checks its two
 * jobs: keeping the registration id and turning messages into notifications. deliver runs the
 * whole hop in the test thread: broadcast, main looper, then the service intent the receiver
 * started is handed straight to the service.
 */
package com.lantatra.amazon;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import air.com.sgn.cookiejamblast.gp.AppEntry;
import air.com.sgn.cookiejamblast.gp.R;
import com.lantatra.mobile.ContextUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ADMMessageHandlerTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private void deliver(String action, String key, String value) {
        deliver(new Intent(action).putExtra(key, value));
    }

    private void deliver(Intent intent) {
        app.sendBroadcast(intent);
        // The receiver runs on the main looper and starts the service; its intent is then handled
        // here rather than on a worker thread.
        shadowOf(Looper.getMainLooper()).idle();
        Intent forwarded = shadowOf(app).getNextStartedService();
        Robolectric.buildIntentService(ADMMessageHandler.class, forwarded).create().handleIntent();
    }

    @Test
    public void registrationIsStoredAndOnlyLoggedOtherwise() {
        String registration = "com.amazon.device.messaging.intent.REGISTRATION";
        deliver(registration, "registration_id", "amzn1.reg.1");
        // The id is kept in the "GCMInfo" preferences under AmazonDeviceId.
        SharedPreferences prefs = app.getSharedPreferences("GCMInfo", 0);
        assertEquals("amzn1.reg.1", prefs.getString("AmazonDeviceId", null));

        // Unregistering and an error leave the stored id unchanged.
        deliver(registration, "unregistered", "amzn1.reg.1");
        deliver(registration, "error", "SERVICE_NOT_AVAILABLE");
        assertEquals("amzn1.reg.1", prefs.getString("AmazonDeviceId", null));
    }

    @Test
    public void messageBecomesNotification() {
        // Clears the ContextUtils singleton so it is rebuilt for this application.
        ReflectionHelpers.setStaticField(ContextUtils.class, "instance", null);
        Intent message = new Intent("com.amazon.device.messaging.intent.RECEIVE")
                .putExtra("title", "Sweet!").putExtra("message", "Lives refilled").putExtra("pushid", "p1");
        deliver(message);
        deliver("com.amazon.device.messaging.intent.RECEIVE", "message", "No title");

        NotificationManager manager = app.getSystemService(NotificationManager.class);
        // The notification's tag is the pushid and its id 0.
        Notification shown = shadowOf(manager).getNotification("p1", 0);
        assertEquals("Sweet!", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Lives refilled", shown.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(R.drawable.ic_notification, shown.getSmallIcon().getResId());
        // Tapping opens AppEntry with the pushid carried along.
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(AppEntry.class.getName(), tap.getComponent().getClassName());
        assertEquals("p1", tap.getStringExtra("pushid"));

        // Without a pushid the tag is null, and a missing title falls back to "Game".
        Notification untitled = shadowOf(manager).getNotification(null, 0);
        assertEquals("Game", untitled.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("No title", untitled.extras.getString(Notification.EXTRA_TEXT));
    }
}
