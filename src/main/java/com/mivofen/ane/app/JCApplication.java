/*
 * Application entry point that loads listener classes named in manifest metadata, remaps the
 * resource classes they request, and then tells each listener that the application was created.
 * onCreate runs these steps in that fixed order before calling the superclass, so listeners
 * already see remapped IDs in their own onCreate. The MetadataReader built first is kept in a
 * public field and supplies both the listener list and the verbose remapping flag.
 */
package com.mivofen.ane.app;

import android.support.multidex.MultiDexApplication;

import com.mivofen.ane.Extension;
import com.mivofen.ane.ResourcesRemapper;
import com.mivofen.ane.utils.MetadataReader;

import java.util.ArrayList;
import java.util.List;

//MultiDexApplication is used to provide MultiDex support
public class JCApplication extends MultiDexApplication {

    private static final String JC_APP_EVENTS_LISTENERS_METADATA_KEY = "JCAppEventsListeners";
    private static final String JC_APP_EVENTS_LISTENERS_METADATA_SEPARATOR = ";";

    public MetadataReader metadataReader;
    private List<JCApplicationEventsListener> listeners;

    @Override
    public void onCreate() {
        initJCApplication();
        remapListenersResources();
        notifyJCApplicationCreate();
        super.onCreate();
    }

    private void initJCApplication() {
        metadataReader = new MetadataReader(getApplicationContext());
        processListeners();
    }

    private void remapListenersResources() {
        List<Class> resourcesClassesToRemap = new ArrayList<>();
        for (JCApplicationEventsListener listener : listeners)
            resourcesClassesToRemap.addAll(listener.getClassesToRemap());
        // Remapping runs even with no listeners; the remapper then only logs a start and a
        // successful finish.
        new JCApplicationResourcesRemapper(resourcesClassesToRemap)
                .remap(getApplicationContext(), metadataReader.getBoolean(ResourcesRemapper.VERBOSE_METADATA_KEY));
    }

    private void notifyJCApplicationCreate() {
        for (JCApplicationEventsListener listener : listeners)
            listener.onCreate(this);
    }

    private void processListeners() {
        // The list is created even when the key is absent, so the loops in onCreate never see
        // null.
        listeners = new ArrayList<>();
        String unprocessedListeners =  metadataReader.get(JC_APP_EVENTS_LISTENERS_METADATA_KEY);
        if (unprocessedListeners != null) {
            // A value such as a.B;c.D yields two listeners. Segments are not trimmed, so spaces
            // around a separator stay part of the class name.
            String[] potentialListeners = unprocessedListeners.split(JC_APP_EVENTS_LISTENERS_METADATA_SEPARATOR);
            for (String potentialListener : potentialListeners)
                listeners.add(instantiate(potentialListener));
        } else
            Extension.debug("There are no JC Application events listeners defined");
    }

    /**
     * Each class needs an accessible no-argument constructor, and any failure is rethrown
     * unchecked, which aborts application startup.
     */
    private JCApplicationEventsListener instantiate(String className) {
        try {
            Class<?> cls = Class.forName(className);
            return (JCApplicationEventsListener)cls.newInstance();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            throw new RuntimeException(String.format("The class %s cannot be found", className));
        } catch (ClassCastException e) {
            e.printStackTrace();
            throw new RuntimeException(String.format("The class %s doesn't extends from JCApplicationEventsListener", className));
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }
}
