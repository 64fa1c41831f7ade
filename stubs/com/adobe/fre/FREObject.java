package com.adobe.fre;

/**
 * Stand-in for the AIR runtime's FREObject: one AS3 value as the runtime hands it across, held as
 * null, Boolean, Number, String, List (an AS3 Array) or Map (an AS3 Object).
 */
public class FREObject {
    private final Object value;

    private FREObject(Object value) {
        this.value = value;
    }

    public static FREObject newObject(Object value) {
        return new FREObject(value);
    }

    public Object getValue() {
        return value;
    }
}
