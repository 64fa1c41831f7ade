/*
 * Supplies the host framework's application-events listener with the R resource classes of the
 * Android support libraries the extension bundles, returned from getClassesToRemap whenever the
 * superclass asks for them.
 */
package com.belbeza.androidsupport;

import com.mivofen.ane.app.JCApplicationEventsListener;

import java.util.ArrayList;
import java.util.List;

public class AppEventsListener extends JCApplicationEventsListener {
    @Override
    public List<Class> getClassesToRemap() {
        // A new list is built on each call, holding thirteen classes in the order they are added
        // below.
        List<Class> classes = new ArrayList<>();
        classes.add(android.support.compat.R.class);
        classes.add(android.support.coreui.R.class);
        classes.add(android.support.coreutils.R.class);
        classes.add(android.support.customtabs.R.class);
        classes.add(android.support.design.R.class);
        classes.add(android.support.fragment.R.class);
        classes.add(android.support.graphics.drawable.R.class);
        classes.add(android.support.mediacompat.R.class);
        classes.add(android.support.transition.R.class);
        classes.add(android.support.v4.R.class);
        classes.add(android.support.v7.appcompat.R.class);
        classes.add(android.support.v7.cardview.R.class);
        classes.add(android.support.v7.recyclerview.R.class);

        return classes;
    }
}
