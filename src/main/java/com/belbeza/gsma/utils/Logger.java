/*
 * Routes plugin log messages: once setContext has stored a plugin context, messages go to it as
 * PluginLog objects, and until then they go to Android's Log under a fixed tag, at the level
 * matching the severity.
 */
package com.belbeza.gsma.utils;

import android.util.Log;

import com.belbeza.gs.plugin.core.context.IPluginContext;
import com.belbeza.gs.plugin.core.context.PluginLog;

public class Logger {

	private static final String TAG = "GS Plugin Core";
	private static IPluginContext _context;

	public static void setContext(IPluginContext ctx) {
		_context = ctx;
	}
	
	/**
	 * Messages without a severity are logged at DEBUG with no throwable.
	 */
	public static void log(String message) {
		log(PluginLog.LogSeverity.DEBUG, message);
	}
	
	public static void log(PluginLog.LogSeverity severity, String message) {
		log(severity, message, null);
	}
	
	public static void log(PluginLog.LogSeverity severity, String message, Throwable throwable) {
		// Null messages are replaced here, before either destination receives them.
		message = (message == null)?"NULL":message;
		if (_context != null)
			_context.log(new PluginLog(severity, message, throwable));
		else
			nativeLog(severity, message, throwable);
	}
	
	private static void nativeLog(PluginLog.LogSeverity severity, String message, Throwable throwable) {
		switch (severity) {
		case ASSSERT:
			Log.wtf(TAG, message, throwable);
			break;
		case DEBUG:
			Log.d(TAG, message, throwable);
			break;
		case ERROR:
			Log.e(TAG, message, throwable);
			break;
		case INFO:
			Log.i(TAG, message, throwable);
			break;
		case WARN:
			Log.w(TAG, message, throwable);
			break;
		default:
			break;
		}
		// This runs after the switch for every severity, so each native message is also written a
		// second time at verbose level.
		Log.v(TAG, message, throwable);
	}
}
