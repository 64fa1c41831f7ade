package com.adobe.fre;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the AIR runtime's FREArray: an AS3 Array, with the members that the extension calls. */
public class FREArray extends FREObject {
    private final List<FREObject> elements = new ArrayList<FREObject>();

    private FREArray() {
        super(null);
    }

    public static FREArray newArray(int numElements) {
        FREArray array = new FREArray();
        for (int i = 0; i < numElements; i++)
            array.elements.add(null);
        return array;
    }

    public long getLength() {
        return elements.size();
    }

    public FREObject getObjectAt(long index) {
        return elements.get((int) index);
    }

    public void setObjectAt(long index, FREObject value) {
        elements.set((int) index, value);
    }
}
