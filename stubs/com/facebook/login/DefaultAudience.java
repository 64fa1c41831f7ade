package com.facebook.login;

/** Stand-in for the Facebook SDK's DefaultAudience: who sees what the app posts. */
public enum DefaultAudience {
    NONE, ONLY_ME, FRIENDS, EVERYONE
}
