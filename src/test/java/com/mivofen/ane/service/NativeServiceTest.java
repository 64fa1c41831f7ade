/*
 * Robolectric tests for the service base class, which installs the extension's native logger and a
 * default uncaught-exception handler when created, each switchable off through manifest meta-data.
 * SyncService is a minimal concrete service that records whether cleanup ran. The tests change
 * process-wide state, the default handler and the extension logger, so restore puts both back
 * after every test.
 */
package com.mivofen.ane.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;

import air.com.sgn.cookiejamblast.gp.AppEntry;

import com.adobe.fre.FREContext;
import com.lantatra.cookieJamBlast.CookieJamBlast;
import com.mivofen.ane.Extension;
import com.mivofen.ane.exceptions.ServiceUncaughtExceptionHandler;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NativeServiceTest {
    /**
     * Captured when JUnit constructs the test instance, which it does once per test, so it holds
     * the handler that was current before that test ran.
     */
    private final Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();

    public static class SyncService extends NativeService {
        boolean cleanedUp;
        @Override public IBinder onBind(Intent intent) { return null; }
        @Override public void performCleanUp() { cleanedUp = true; }
    }

    @After
    public void restore() {
        Thread.setDefaultUncaughtExceptionHandler(original);
        // Reinstalls a logger tagged ANE, the tag that the tests read when the service's logger is
        // off.
        Extension.setNativeLogger(new com.mivofen.ane.logging.ServiceLogger("ANE"));
    }

    @Test
    public void uncaughtExceptionsReachTheAs3SideAndTheLog() throws Exception {
        List<String> events = new ArrayList<>();
        // Only the level is kept, because it carries the JSON of the AS3 call that the assertions
        // below parse.
        FREContext.setStatusEventListener((context, code, level) -> events.add(level));
        // The activity and extension context are created before the service, so the context
        // already exists when the handler later reports.
        Robolectric.buildActivity(AppEntry.class).setup();
        FREContext context = new Extension().createContext(CookieJamBlast.class.getName());
        SyncService service = Robolectric.buildService(SyncService.class).create().get();
        Extension.debug("service up");
        // Once the service is up, debug lines are logged under the service's simple class name.
        assertEquals("service up", ShadowLog.getLogsForTag("SyncService").get(0).msg);

        // The installed handler is called directly instead of throwing, so the test thread
        // survives; the main looper is idled before events are read so that any report posted to
        // it is delivered.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        JSONObject call = new JSONObject(events.get(0));
        assertEquals("reportUncaughtException", call.getString("function"));
        JSONObject content = call.getJSONArray("args").getJSONObject(0);
        assertEquals(SyncService.class.getName(), content.getString("source"));
        assertEquals("FAIL", content.getJSONObject("log").getString("severity"));
        assertEquals("Uncaught exception in service " + SyncService.class.getName(), content.getJSONObject("log").getString("message"));
        assertTrue(content.getJSONObject("log").getString("stackTrace").contains("boom"));
        // The same exception is also logged under ANE with the throwable attached, and the
        // service's cleanup has run.
        assertTrue(ShadowLog.getLogsForTag("ANE").stream().anyMatch(l -> l.throwable != null && "boom".equals(l.throwable.getMessage())));
        assertTrue(service.cleanedUp);
        context.dispose();
    }

    @Test
    public void metaDataFlagsDisableTheLoggerAndTheHandler() {
        // Both flags are set before the service is created, because the test expects them to take
        // effect at creation.
        Bundle metaData = Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).applicationInfo.metaData;
        metaData.putBoolean("DisableNativeLogger", true);
        metaData.putBoolean("DisableNativeUncaughtExceptionsHandler", true);
        Robolectric.buildService(SyncService.class).create();
        Extension.debug("still the app's log");
        // The newest ANE entry must be this line, showing that debug output was not moved to the
        // service's tag.
        assertEquals("still the app's log", ShadowLog.getLogsForTag("ANE").get(ShadowLog.getLogsForTag("ANE").size() - 1).msg);
        assertFalse(Thread.getDefaultUncaughtExceptionHandler() instanceof ServiceUncaughtExceptionHandler);
    }

    @Test
    public void withoutMetaDataTheAppAndTheServiceStartWithDefaults() {
        // Null meta-data covers the case where no Bundle is found; the application and the service
        // must still start, and the handler is installed by default.
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).applicationInfo.metaData = null;
        RuntimeEnvironment.getApplication().onCreate();
        Robolectric.buildService(SyncService.class).create();
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof ServiceUncaughtExceptionHandler);
    }
}
