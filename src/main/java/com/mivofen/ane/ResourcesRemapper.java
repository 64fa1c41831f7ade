/*
 * Rewrites the integer resource IDs held in static fields of given resource classes so they match
 * the IDs of same-named fields in the running app's own R classes, using reflection. remap stores
 * the context and verbose flag and asks the subclass for classes through addClassesToRemap. It
 * then walks each class's public member classes field by field, logs a summary and passes the
 * error count to onResourcesRemappingFinished. Lookup and assignment failures are counted in the
 * shared errors field instead of being thrown.
 */
package com.mivofen.ane;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public abstract class ResourcesRemapper {

    //Setting to "true" the next metadata value will enable verbose logs into remap process
    public static final String VERBOSE_METADATA_KEY = "VerboseResourcesRemapper";

    private android.content.Context context;
    private int errors;
    private boolean verbose;

    /**
     * The fields must be set first, because remapClass(Class) reads context and log reads verbose
     * while patching runs.
     */
    public void remap(android.content.Context context, boolean verbose) {
        this.context = context;
        this.verbose = verbose;
        Extension.debug("%s resources remapping started", this.getClass().toString());
        patchResourceIdsAtRuntime(context);
        reportResult();
        onResourcesRemappingFinished(errors);
    }

    /**
     * By overriding this method the implementation
     * can specify a list of resources classes which will be remapped.
     * The classes added to the list must be inner classes of the
     * app/library R.java file
     * @param resourcesClasses The list where the classes which
     *                         will be remapped will be added
     */
    protected void addClassesToRemap(List<Class> resourcesClasses) {
        return;
    }

    protected void patchResourceIdsAtRuntime(android.content.Context context) {
        performRemapping();
    }

    protected void onResourcesRemappingFinished(int errors) {

    }

    /**
     * Each public member class is remapped under its simple name, so a nested class named drawable
     * is matched against the app's R$drawable.
     */
    protected void remapClass(Class resourceClass) {
        Class[] classes = resourceClass.getClasses();
        for (Class cls : classes)
            remapClass(context, cls.getName(), cls.getSimpleName());
    }

    protected void remapClass(android.content.Context context, String fullName, String resourceName) {
        try {
            Class ids = Class.forName(fullName);
            for (Field oneId : ids.getFields()) {
                Object remappedObject = getRemappedId(context, resourceName, oneId.getName(), fullName);
                if (remappedObject != null) {
                    // An Integer replaces the field's value. Anything else is taken as an int
                    // array, such as a styleable, and copied element by element into the existing
                    // array, so code already holding that array sees the new IDs.
                    if (Integer.class.isInstance(remappedObject)) {
                        oneId.set(ids, remappedObject);
                        log(String.format("Remapped resource: %s", getRemapDescription(context, ids, oneId, resourceName)));
                    } else {
                        int[] remappedIds = (int[])remappedObject;
                        int[] originalIds = (int[]) oneId.get(0);
                        // The copy runs over the original length. A shorter remapped array throws,
                        // which the catch below counts as one error and which skips the remaining
                        // fields of this class.
                        for (int i = 0; i < originalIds.length; i++)
                            originalIds[i] = remappedIds[i];
                        log(String.format("Remapped resources array: %s", getRemapDescription(context, ids, oneId, resourceName)));
                    }
                }
            }
        } catch (Exception e) {
            errors++;
            Extension.warn("Remapping error on %s: %s", fullName, e.getMessage());
            e.printStackTrace();
        }
    }

    private Object getRemappedId(android.content.Context context, String resourceName, String oneId, String fullName) {
        // For package com.example.app and resourceName layout, the lookup class is
        // com.example.app.R$layout, and the field with the same name supplies the value.
        String rFullName = context.getPackageName() + ".R$";
        Object remappedId = null;
        try {
            Class<?> rClass = Class.forName(rFullName + resourceName);
            Field field = rClass.getField(oneId);
            remappedId = field.get(0);
        } catch (Exception e) {
            // A missing class or field is counted and yields null, which the caller skips, so one
            // absent resource does not stop the rest.
            Extension.warn("Remapping error on %s: Cannot find %s%s.%s", fullName, rFullName, resourceName, oneId);
            errors++;
        }
        return remappedId;
    }

    private void reportResult() {
        String baseReport = String.format("%s resources remapping finished", this.getClass().toString());
        if (errors == 0)
            Extension.debug("%s successfully", baseReport);
        else {
            Extension.warn("%s with %d errors", baseReport, errors);
        }
    }

    private void performRemapping() {
        List<Class> classesToRemap = new ArrayList<>();
        addClassesToRemap(classesToRemap);
        if (classesToRemap.size() > 0)
            for (Class classToRemap : classesToRemap)
                remapClass(classToRemap);
    }

    private void log(String msg) {
        if (verbose)
            Extension.debug(msg);
    }

    private String getRemapDescription(android.content.Context context, Class cls, Field field, String resourceName) {
        return String.format("%s.%s <- %s.R$%s.%s", cls.getName(), field.getName(), context.getPackageName(), resourceName, field.getName());
    }

}
