package com.facebook;

/** Stand-in for the Facebook SDK's generated R class: its ids are set from the app's R at run time. */
public final class R {
    public static final class string {
        public static int com_facebook_loading;
    }
}
