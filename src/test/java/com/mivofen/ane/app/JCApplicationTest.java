/*
 * Robolectric tests for the application class that reads listener class names from manifest
 * meta-data, creates those listeners, remaps the resource classes they hand over and then calls
 * their onCreate hooks. The start helper writes the listener list and verbose flag into the
 * shadowed package meta-data. It then attaches a new JCApplication to the Robolectric context and
 * calls onCreate, so one call drives one full startup. The static events list is shared between
 * the listener classes and the test methods. LibR and CardR are resource holders whose static
 * fields the remapper overwrites.
 */
package com.mivofen.ane.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ContextWrapper;
import android.os.Bundle;

import air.com.sgn.cookiejamblast.gp.R;

import com.mivofen.ane.ResourcesRemapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class JCApplicationTest {
    /**
     * Static so that listener instances the application builds from class names can record into
     * it; it keeps its entries across tests, so tests that check it clear it first.
     */
    static final List<String> events = new ArrayList<>();

    /**
     * app_name starts at zero, and the ordering test expects it to hold the application's
     * R.string.app_name by the time First's onCreate reads it.
     */
    public static class LibR {
        public static final class string {
            public static int app_name;
        }
    }

    public static class First extends JCApplicationEventsListener {
        public First() { events.add("new First"); }
        /**
         * Returns a mutable list, so the caller may change it; handing LibR over here is what gets
         * LibR.string.app_name rewritten before any onCreate runs.
         */
        @Override public List<Class> getClassesToRemap() { return new ArrayList<>(Arrays.asList(LibR.class)); }
        @Override public void onCreate(JCApplication application) { events.add("onCreate First " + LibR.string.app_name); }
    }

    public static class Second extends JCApplicationEventsListener {
        public Second() { events.add("new Second"); }
        @Override public void onCreate(JCApplication application) { events.add("onCreate Second"); }
    }

    /**
     * title, body and Card are expected to receive the fixture package's values; missing, absent
     * and Short feed the error count checked at the end of remappingCopiesIdsAndCountsEachMiss.
     */
    public static class CardR {
        public static final class string {
            public static int title, body, missing, absent;
        }
        public static final class styleable {
            public static final int[] Card = new int[2];
            public static final int[] Short = new int[2];
        }
    }

    /**
     * The meta-data Bundle stays changed for the rest of the test, so each call overwrites both
     * keys, and a null listeners value is stored as null. attachBaseContext is protected on
     * ContextWrapper, so it is called reflectively to give the new instance a base context before
     * onCreate reads meta-data through it.
     */
    private static JCApplication start(String listeners, boolean verbose) {
        Bundle metaData = Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).applicationInfo.metaData;
        metaData.putString("JCAppEventsListeners", listeners);
        metaData.putBoolean(ResourcesRemapper.VERBOSE_METADATA_KEY, verbose);
        JCApplication app = new JCApplication();
        ReflectionHelpers.callInstanceMethod(ContextWrapper.class, app, "attachBaseContext",
                ClassParameter.from(android.content.Context.class, RuntimeEnvironment.getApplication()));
        app.onCreate();
        return app;
    }

    /**
     * Matches by substring against every message ShadowLog has captured so far, whatever its tag
     * or level.
     */
    private static boolean logged(String text) {
        return ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains(text));
    }

    @Test
    public void appStartsFromItsManifest() {
        // Uses the application Robolectric built from the test manifest, so this checks the real
        // manifest value and that startup remapping already ran and logged success.
        JCApplication app = (JCApplication) RuntimeEnvironment.getApplication();
        assertEquals("com.belbeza.androidsupport.AppEventsListener", app.metadataReader.get("JCAppEventsListeners"));
        assertTrue(logged("JCApplicationResourcesRemapper resources remapping finished successfully"));
    }

    @Test
    public void listenersAreCreatedRemappedAndNotifiedInOrder() {
        events.clear();
        // Names are joined by a semicolon; the expected list shows that every listener is
        // constructed, in listed order, before any onCreate is called.
        start(First.class.getName() + ";" + Second.class.getName(), true);
        assertEquals(Arrays.asList("new First", "new Second", "onCreate First " + R.string.app_name, "onCreate Second"), events);
        // With verbose set to true, each remapped field is logged by its class and field name.
        assertTrue(logged("Remapped resource: " + LibR.string.class.getName() + ".app_name"));
    }

    @Test
    public void aListenerNameThatIsNoClassStopsStart() {
        // Two failing inputs: a name that resolves to no class, and a real class that is not a
        // listener; both surface as RuntimeException with these exact messages.
        try {
            start("com.example.NoSuchListener", false);
            fail();
        } catch (RuntimeException e) {
            assertEquals("The class com.example.NoSuchListener cannot be found", e.getMessage());
        }
        try {
            start(String.class.getName(), false);
            fail();
        } catch (RuntimeException e) {
            assertEquals("The class java.lang.String doesn't extends from JCApplicationEventsListener", e.getMessage());
        }
    }

    @Test
    public void withoutTheListenersKeyTheAppStartsWithNone() {
        events.clear();
        // A null value under the key counts as no listeners: nothing is created and an
        // informational line is logged.
        start(null, false);
        assertTrue(events.isEmpty());
        assertTrue(logged("There are no JC Application events listeners defined"));
    }

    @Test
    public void remappingCopiesIdsAndCountsEachMiss() {
        // One-element array so the anonymous subclass can pass back the error count it receives.
        final int[] result = new int[1];
        ResourcesRemapper remapper = new JCApplicationResourcesRemapper(Arrays.asList(CardR.class)) {
            @Override protected void onResourcesRemappingFinished(int errors) { result[0] = errors; }
        };
        // Overriding getPackageName makes the lookup resolve names against the fixture package's R
        // instead of the app's own; false turns verbose logging off.
        remapper.remap(new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override public String getPackageName() { return "com.mivofen.ane.fixture"; }
        }, false);
        assertEquals(com.mivofen.ane.fixture.R.string.title, CardR.string.title);
        assertEquals(com.mivofen.ane.fixture.R.string.body, CardR.string.body);
        assertArrayEquals(com.mivofen.ane.fixture.R.styleable.Card, CardR.styleable.Card);
        // two missing names, and an app array shorter than the library's
        assertEquals(3, result[0]);
        assertTrue(logged("resources remapping finished with 3 errors"));
    }
}
