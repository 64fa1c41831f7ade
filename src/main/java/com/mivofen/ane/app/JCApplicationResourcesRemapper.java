/*
 * Remapper whose class list is fixed at construction; addClassesToRemap copies that list in, so
 * every remap call processes the same classes.
 */
package com.mivofen.ane.app;

import com.mivofen.ane.ResourcesRemapper;

import java.util.List;

public class JCApplicationResourcesRemapper extends ResourcesRemapper {
    private List<Class> classesToRemap;

    public JCApplicationResourcesRemapper(List<Class> classesToRemap) {
        this.classesToRemap = classesToRemap;
    }

    @Override
    protected void addClassesToRemap(List<Class> resourcesClasses) {
        resourcesClasses.addAll(classesToRemap);
    }

}
