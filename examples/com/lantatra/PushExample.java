/*
 * Delivers two ADM intents the way the device would: a registration carrying an id, then a message
 * with title, message and pushid extras. Each intent is broadcast, the main looper is drained so
 * the receiver runs, and the service it started is then built and handed its intent directly.
 * Afterwards the test prints the stored registration id, each posted notification with the screen
 * its tap opens, and app values read through ContextUtils.
 */
package com.lantatra;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import com.amazon.device.messaging.ADMMessageHandlerBase;
import com.lantatra.amazon.ADMMessageHandler;
import com.lantatra.mobile.ContextUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Delivers an ADM registration and a push message through the ADM stand-in, as the device would. */
@RunWith(RobolectricTestRunner.class)
public class PushExample {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The broadcast goes first and the looper drain second, so the receiver has already run before
     * getNextStartedService is read.
     */
    private void deliver(Intent intent) {
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
        // handleIntent runs the service's intent handling on the test thread, so its effects are
        // visible on the next line.
        Robolectric.buildIntentService(ADMMessageHandler.class, shadowOf(app).getNextStartedService())
                .create().handleIntent();
    }

    @Test
    public void run() {
        deliver(new Intent(ADMMessageHandlerBase.ACTION_REGISTRATION)
                .putExtra(ADMMessageHandlerBase.EXTRA_REGISTRATION_ID, "amzn1.adm-registration.v3.example"));
        // Reads the id back from the "GCMInfo" preferences under "AmazonDeviceId", where the
        // registration is expected to have stored it; null prints if it was not stored.
        System.out.println("AmazonDeviceId: " + app.getSharedPreferences("GCMInfo", 0).getString("AmazonDeviceId", null));

        deliver(new Intent(ADMMessageHandlerBase.ACTION_RECEIVE)
                .putExtra("title", "Your lives are full").putExtra("message", "Come back and play!")
                .putExtra("pushid", "push-42"));
        for (Notification n : shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications()) {
            // getSavedIntent unwraps the notification's PendingIntent into the intent a tap would
            // start; its component and pushid extra are printed.
            Intent tap = shadowOf(n.contentIntent).getSavedIntent();
            System.out.println("Notification: " + n.extras.getString(Notification.EXTRA_TITLE) + " / "
                    + n.extras.getString(Notification.EXTRA_TEXT) + " -> " + tap.getComponent().getShortClassName()
                    + " pushid=" + tap.getStringExtra("pushid"));
        }

        ContextUtils utils = ContextUtils.get(app);
        System.out.println("App: " + utils.getApplicationName() + " " + utils.getInstallVersion()
                + ", SGNAppID " + utils.getAppID() + ", SKProvider " + utils.getProperty("SKProvider"));
        System.out.println("Device id: " + utils.getDeviceId());
    }
}
