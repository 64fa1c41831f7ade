package com.mivofen.facebook;

import com.mivofen.ane.ResourcesRemapper;

import java.util.List;

/**
 * Sets the ids of the Facebook SDK's R from the app's R, where the SDK's resources are merged.
 */
public class FBResourcesRemapper extends ResourcesRemapper {

    @Override
    protected void addClassesToRemap(List<Class> resourcesClasses) {
        resourcesClasses.add(com.facebook.R.class);
    }

}
