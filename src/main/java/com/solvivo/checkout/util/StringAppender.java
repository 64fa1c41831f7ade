/*
 * Appends a string and a one-character suffix to a caller's builder, then returns the builder's
 * whole contents.
 */
package com.solvivo.checkout.util;

public abstract class StringAppender {

    /**
     * The builder keeps the text, so results accumulate: "a" then "b" with ',' return "a," and
     * then "a,b,".
     */
    public static String appendWithSuffix(StringBuilder builder, String str, char suffix) {
        return builder.append(str).append(suffix).toString();
    }
}
