package com.belbeza.gs.plugin.core.logger;

import com.belbeza.gs.plugin.core.context.PluginLog;

/**
 * The plugin core's short form of the plugin log: it hands every message to
 * {@link com.belbeza.gsma.utils.Logger}, which sends it to the plugin context when one is set and
 * to the Android log otherwise.
 */
public class Logger {

    public static void debug(String message) {
        com.belbeza.gsma.utils.Logger.log(PluginLog.LogSeverity.DEBUG, message);
    }

    public static void error(String message, Throwable throwable) {
        com.belbeza.gsma.utils.Logger.log(PluginLog.LogSeverity.ERROR, message, throwable);
    }
}
