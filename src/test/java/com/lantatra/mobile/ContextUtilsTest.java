/*
 * Checks ContextUtils against the Robolectric app: manifest properties, device and advertising
 * ids, app facts and first-run flags. Each test starts from a fresh singleton, and restart lets a
 * test rebuild it mid-way so values kept in storage or changed in the package manager are read
 * again.
 */
package com.lantatra.mobile;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import air.com.sgn.cookiejamblast.gp.AppEntry;
import air.com.sgn.cookiejamblast.gp.R;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ContextUtilsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ContextUtils utils;

    @Before
    public void start() {
        utils = restart();
    }

    private ContextUtils restart() {
        // ContextUtils.get returns a cached instance, so the static field is cleared to force a
        // new one.
        ReflectionHelpers.setStaticField(ContextUtils.class, "instance", null);
        return ContextUtils.get(app);
    }

    @Test
    public void manifestProperties() {
        assertEquals("game", utils.getAppID());
        assertEquals("GOOGLE", utils.getProperty("SKProvider"));
        // getProperties hands back the live Bundle, so values added here are seen by the getters.
        Bundle props = utils.getProperties();
        props.putInt("Count", 5);
        props.putString("Padded", "  x ");
        props.putBoolean("Flag", true);
        // An int comes back as its text, strings are trimmed, and an absent key gives the default.
        assertEquals("5", utils.getProperty("Count"));
        assertEquals("x", utils.getProperty("Padded", "d"));
        assertEquals("d", utils.getProperty("Absent", "d"));
        assertTrue(utils.getBooleanProperty("Flag"));
        // A string value is not read as true.
        assertFalse(utils.getBooleanProperty("Padded"));

        // A missing required property returns null and logs its name instead of throwing.
        assertNull(utils.getRequiredProperty("Absent"));
        assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> "Missing property Absent".equals(l.msg)));
    }

    @Test
    public void deviceId() {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "c");
        assertEquals("c", utils.getLegacyDeviceId());
        ShadowTelephonyManager phone = shadowOf(app.getSystemService(TelephonyManager.class));
        phone.setDeviceId("imei");
        phone.setReadPhoneStatePermission(false);
        // No permission: no IMEI, so the serial is hashed with ANDROID_ID; no serial: ANDROID_ID.
        assertNull(utils.getIMEI());
        String serial = Build.SERIAL;
        // Build.SERIAL is static and shared with other tests, so it is restored afterwards.
        ReflectionHelpers.setStaticField(Build.class, "SERIAL", null);
        assertEquals("c", utils.getDeviceId());
        ReflectionHelpers.setStaticField(Build.class, "SERIAL", "ab");
        // A non-null serial gives a 40-character hex digest instead of the raw ANDROID_ID.
        assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", utils.getDeviceId());
        ReflectionHelpers.setStaticField(Build.class, "SERIAL", serial);

        // With permission the IMEI takes part, giving a different digest.
        phone.setReadPhoneStatePermission(true);
        assertEquals("ba23a34a5300da1bc39bddea3bda14d406f62de1", utils.getDeviceId());
    }

    private void preload() throws InterruptedException {
        // The preload finishes through its callback, so the latch waits up to 5 s for it.
        CountDownLatch done = new CountDownLatch(1);
        utils.preloadAdvertisingId(done::countDown);
        assertTrue(done.await(5, TimeUnit.SECONDS));
    }

    @Test
    public void advertisingId() throws Exception {
        // GOOGLE: no Play services here.
        preload();
        assertEquals("", utils.getAdvertisingId());
        assertFalse(utils.isAdvertisingIdEnabled());

        // The provider is switched by writing into the live properties Bundle.
        utils.getProperties().putString("SKProvider", "AMAZON");
        preload(); // settings missing
        assertEquals("", utils.getAdvertisingId());
        assertFalse(utils.isAdvertisingIdEnabled());

        // With tracking not limited and an id present, both the id and the enabled flag come
        // through.
        Settings.Secure.putInt(app.getContentResolver(), "limit_ad_tracking", 0);
        Settings.Secure.putString(app.getContentResolver(), "advertising_id", "ad-1");
        preload();
        assertEquals("ad-1", utils.getAdvertisingId());
        assertTrue(utils.isAdvertisingIdEnabled());
    }

    @Test
    public void appFacts() {
        // Version comes from the package's versionName.
        assertEquals("13.60.200", utils.getInstallVersion());
        assertEquals("Game", utils.getApplicationName());
        // The name is looked up as a drawable resource; an unknown name yields 0.
        assertEquals(R.drawable.ic_notification, utils.getDrawable("NotificationIcon", "ic_notification"));
        assertEquals(0, utils.getDrawable("NotificationIcon", "no_such_icon"));
        assertEquals(AppEntry.class.getName(), utils.getLaunchIntent().getComponent().getClassName());
    }

    @Test
    public void firstRuns() {
        utils.checkFirstRunAfterInstall();
        utils.checkFirstRunAfterUpdate();
        // The first start after install counts as install, not update.
        assertTrue(utils.isFirstRunAfterInstall());
        assertFalse(utils.isFirstRunAfterUpdate());

        // A new instance over the same storage no longer sees a first run.
        utils = restart();
        utils.checkFirstRunAfterInstall();
        utils.checkFirstRunAfterUpdate();
        assertFalse(utils.isFirstRunAfterInstall());
        assertFalse(utils.isFirstRunAfterUpdate());

        // Raising versionName and rebuilding marks the first run after an update.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "13.61.0";
        utils = restart();
        utils.checkFirstRunAfterInstall();
        utils.checkFirstRunAfterUpdate();
        assertFalse(utils.isFirstRunAfterInstall());
        assertTrue(utils.isFirstRunAfterUpdate());
    }
}
