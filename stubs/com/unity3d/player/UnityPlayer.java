package com.unity3d.player;

import android.app.Activity;

/**
 * Stand-in for the Unity engine's UnityPlayer: only the activity the engine runs in, which the
 * engine (here the caller) sets.
 */
public class UnityPlayer {
    public static Activity currentActivity;
}
