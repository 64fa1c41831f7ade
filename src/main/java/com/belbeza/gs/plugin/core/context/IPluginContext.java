package com.belbeza.gs.plugin.core.context;

import android.app.Activity;

/**
 * What a plugin gets from the game-side bridge that drives it: the game's activity and the
 * bridge's log.
 */
public interface IPluginContext {
    Activity getActivity();

    void log(PluginLog log);
}
