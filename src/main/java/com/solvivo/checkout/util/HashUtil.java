/*
 * Mixes a string's hash code with an offset and a multiplier, using wrapping int arithmetic.
 */
package com.solvivo.checkout.util;

public abstract class HashUtil {

    /**
     * For example, hashCode 10, offset 1 and multiplier 31 give (10+1)*31 = 341; a null str
     * throws.
     */
    public static int mixHash(String str, int offset, int multiplier) {
        return (str.hashCode() + offset) * multiplier;
    }
}
