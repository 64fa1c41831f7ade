package com.adobe.fre;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the AIR runtime's FREObject: one AS3 value as the runtime hands it across, with the
 * runtime's members that the extension calls. A value of another type than the one asked for
 * throws, as the runtime's type mismatch does.
 */
public class FREObject {
    private final Object value;
    private final Map<String, FREObject> properties = new HashMap<String, FREObject>();

    FREObject(Object value) {
        this.value = value;
    }

    public static FREObject newObject(int value) {
        return new FREObject(value);
    }

    public static FREObject newObject(double value) {
        return new FREObject(value);
    }

    public static FREObject newObject(boolean value) {
        return new FREObject(value);
    }

    public static FREObject newObject(String value) {
        return new FREObject(value);
    }

    /** A new AS3 object of the class; this stand-in makes plain Objects only, with no arguments. */
    public static FREObject newObject(String className, FREObject[] constructorArgs) {
        if (!"Object".equals(className))
            throw new IllegalArgumentException("No such class: " + className);
        return new FREObject(null);
    }

    public int getAsInt() {
        return as(Number.class).intValue();
    }

    public double getAsDouble() {
        return as(Number.class).doubleValue();
    }

    public boolean getAsBool() {
        return as(Boolean.class);
    }

    public String getAsString() {
        return as(String.class);
    }

    public FREObject getProperty(String name) {
        return properties.get(name);
    }

    public void setProperty(String name, FREObject value) {
        properties.put(name, value);
    }

    private <T> T as(Class<T> type) {
        if (!type.isInstance(value))
            throw new IllegalStateException("Type mismatch: " + value + " is no " + type.getSimpleName());
        return type.cast(value);
    }
}
