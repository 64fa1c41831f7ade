package com.mivofen.ane.app;

import java.util.ArrayList;
import java.util.List;

/**
 * Base class for all JCApplication events listeners.
 * A listener will be able to listen and handle JCApplication events.
 * Also allows to define and remap custom resources (drawables, config files etc)
 * using custom resources classes (which must be inner classes of the app/library R.java file).
 */
public abstract class JCApplicationEventsListener {

    /**
     * onCreate will be called when the JCApplication onCreate event fires
     * @param application The Application instance
     */
    public void onCreate(JCApplication application) {
        return;
    }

    /**
     * Override this method to return a list of the resources classes
     * that must be remapped before the JCApplication events occur
     *
     * @return List of resources classes to be remapped or
     * an empty list if no additional remap is needed.
     */
    public List<Class> getClassesToRemap() {
        // Returns a new list on every call. The application appends it to one combined list shared
        // by all listeners.
        return new ArrayList<>();
    }

}
