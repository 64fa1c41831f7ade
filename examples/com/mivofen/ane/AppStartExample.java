/*
 * Boots the app as its manifest declares it, builds AppEntry, and then plays the script side of
 * the extension. Extension is initialized, contexts are created by type name, and their function
 * tables are printed. A status listener prints every status event. The FacebookLib context also
 * has a few functions called through the shared static call helper, and the main looper is drained
 * before dispose.
 */
package com.mivofen.ane;

import android.app.Activity;
import android.os.Looper;

import air.com.sgn.cookiejamblast.gp.AppEntry;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/**
 * Starts the app from its manifest and plays the AS3 side: creates the extension contexts through
 * Extension, calls their functions through the runtime's FREObject members and prints what comes
 * back and the status events.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartExample {

    @Test
    public void start() {
        // RuntimeEnvironment's application is the one the manifest names, so its class shows which
        // Application subclass starts the app.
        System.out.println("Application: " + RuntimeEnvironment.getApplication().getClass().getName());
        Activity entry = Robolectric.buildActivity(AppEntry.class).setup().get();
        System.out.println("Activity: " + entry.getClass().getName());
        FREContext.setStatusEventListener((context, code, level) ->
                System.out.println("Status event from " + context.getClass().getSimpleName() + ": " + code + " " + level));

        Extension extension = new Extension();
        extension.initialize();
        // These two contexts are only created and listed, not called.
        for (String type : new String[] {"com.belbeza.androidarch.AndroidArch", "com.lantatra.cookieJamBlast.CookieJamBlast"}) {
            FREContext context = extension.createContext(type);
            System.out.println(type + " functions: " + context.getFunctions().keySet());
        }
        FREContext facebook = extension.createContext("com.mivofen.facebook.FacebookLib");
        System.out.println("FacebookLib functions: " + facebook.getFunctions().keySet());
        call(facebook, "applicationId");
        call(facebook, "isSessionValid");
        call(facebook, "getGraphApiVersion");
        call(facebook, "logout");
        // Drains the main looper before dispose, so work the calls posted runs while the contexts
        // still exist.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        extension.dispose();
    }

    /**
     * Calls one function by name through As3 and prints either its result or the value of the
     * response's "error" property. It returns the result in both cases, so an error shows only in
     * the printed line.
     */
    public static Object call(FREContext context, String name, Object... args) {
        FREObject response = As3.call(context, name, args);
        Object result = As3.result(response);
        FREObject error = response.getProperty("error");
        System.out.println(name + " -> " + (error != null ? "error " + As3.value(error) : result));
        return result;
    }
}
