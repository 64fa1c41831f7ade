/*
 * Checks the AIR native extension layer: Extension builds contexts from class names and tracks the
 * current one, Context routes named functions to methods with arguments converted from AS3 values,
 * and async calls and logs reach the AS3 side or the Android log. Status events are recorded
 * through a listener on FREContext, and the async ones appear after the main looper runs.
 */
package com.mivofen.ane;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.Looper;

import air.com.sgn.cookiejamblast.gp.AppEntry;

import com.adobe.fre.FREContext;
import com.belbeza.androidarch.AndroidArch;
import com.lantatra.cookieJamBlast.CookieJamBlast;
import com.mivofen.ane.logging.ServiceLogger;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class ExtensionTest {
    private final List<String> events = new ArrayList<>();

    /**
     * A V2 context registering sum as the AS3 name of add, and describe and broken under their own
     * names.
     */
    public static class SampleContext extends Context {
        final List<String> calls = new ArrayList<>();

        public SampleContext() {
            super(ContextVersion.V2);
            // Results come back wrapped in a response object, read with As3.result or its error
            // property.
            generateResponseObject = true;
            registerFunction("sum", "add");
            registerFunction("describe");
            registerFunction("broken");
        }

        @Override protected ResourcesRemapper getResourcesRemapper() {
            return new ResourcesRemapper() {
                @Override protected void onResourcesRemappingFinished(int errors) { calls.add("remap"); }
            };
        }

        @Override protected void initContext() { calls.add("init"); }

        /**
         * A null Double counts as absent; the test shows a null int arriving as 0.
         */
        public double add(int a, Double b) { return b == null ? a : a + b; }

        /**
         * The list arrives as String[], the map as a Bundle and the string "c7" as a closure.
         */
        public List<Object> describe(String[] names, Bundle params, Closure callback) {
            callback.asyncInvoke("done", 1);
            return Arrays.asList(names.length, params.getString("k"), new Date(5));
        }

        public void broken() { throw new IllegalStateException("no way"); }
    }

    public static class FailingContext extends Context {
        /**
         * Failing in initContext makes createContext return null.
         */
        @Override protected void initContext() { throw new IllegalStateException("no activity"); }
    }

    @Before
    public void openAppEntry() {
        // An AppEntry activity must exist so contexts can find AppEntry.getCurrent().
        Robolectric.buildActivity(AppEntry.class).setup();
        // Records each status event as code, space, level.
        FREContext.setStatusEventListener((context, code, level) -> events.add(code + " " + level));
    }

    @Test
    public void extensionCreatesContextsByType() {
        Extension extension = new Extension();
        assertTrue(extension.createContext(AndroidArch.class.getName()) instanceof AndroidArch);
        FREContext context = extension.createContext(CookieJamBlast.class.getName());
        assertSame(AppEntry.getCurrent(), context.getActivity());
        assertSame(context, Extension.getCurrentContext());
        // Unknown classes and failing contexts give null and leave the current context as it was.
        assertNull(extension.createContext("com.example.NoContext"));
        assertNull(extension.createContext(FailingContext.class.getName()));
        assertSame(context, Extension.getCurrentContext());
        extension.dispose();
        assertNull(Extension.getCurrentContext());
    }

    @Test
    public void functionsCallTheirMethodsWithConvertedArguments() {
        SampleContext context = (SampleContext) new Extension().createContext(SampleContext.class.getName());
        // Resource remapping finishes before initContext runs.
        assertEquals(Arrays.asList("remap", "init"), context.calls);
        assertEquals(5.5, As3.result(As3.call(context, "sum", 2, 3.5)));
        // Null arguments become 0 for the int and null for the Double, so the sum is 0.0.
        assertEquals(0.0, As3.result(As3.call(context, "sum", null, null)));
        // Numbers come back as doubles and the Date as its 5 ms.
        assertEquals(Arrays.asList(2.0, "v", 5.0), As3.result(As3.call(context, "describe", Arrays.asList("a", "b"), Collections.singletonMap("k", "v"), "c7")));
        // An exception's message is returned in the error property rather than thrown.
        assertEquals("no way", As3.value(As3.call(context, "broken").getProperty("error")));
        context.dispose();
        assertTrue(context.getFunctions().isEmpty());
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // The closure call arrives as a status event coded "closure" whose level is JSON naming
        // the closure id and its arguments.
        assertEquals(Arrays.asList("closure {\"closure\":\"c7\",\"args\":[\"done\",1]}"), events);
    }

    @Test
    public void callsReachTheAs3SideAsStatusEvents() throws Exception {
        Context context = (Context) new Extension().createContext(CookieJamBlast.class.getName());
        context.asyncFlashCall(null, null, "onReady", Collections.singletonMap("n", 1));
        context.dispatchStatusEventAsync("LOGOUT", "SESSION");
        // Both calls are queued, so nothing is dispatched until the looper runs.
        assertTrue(events.isEmpty());
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // The level is JSON with the function name and its arguments, the map becoming an object.
        JSONObject call = new JSONObject(events.get(0).substring("asyncFlashCall ".length()));
        assertEquals("onReady", call.getString("function"));
        assertEquals(1, call.getJSONArray("args").getJSONObject(0).getInt("n"));
        assertEquals("LOGOUT SESSION", events.get(1));
        context.dispose();
    }

    @Test
    public void logsAreFormattedForTheNativeLogger() {
        // Arguments are applied as with String.format, while a literal % with no arguments passes
        // unchanged.
        Extension.warn("remap %s: %d", "x", 2);
        Extension.debug("100% done");
        assertTrue(ShadowLog.getLogsForTag("ANE").stream().map(l -> l.msg).collect(Collectors.toList())
                .containsAll(Arrays.asList("remap x: 2", "100% done")));
        Extension.setNativeLogger(new ServiceLogger("Other"));
        Extension.fail(new RuntimeException("x"), "failed %s", "here");
        // The default logger is put back before asserting, so a failed check cannot leave the tag
        // changed for later tests.
        Extension.setNativeLogger(new ServiceLogger("ANE"));
        assertEquals("failed here", ShadowLog.getLogsForTag("Other").get(0).msg);
    }
}
