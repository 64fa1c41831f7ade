package com.mivofen.ane;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;
import com.mivofen.ane.logging.LogSeverity;
import com.mivofen.ane.logging.ServiceLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * The FREExtension that the AIR runtime loads. The context type names the Context class to create.
 * It keeps the live contexts and the logger that every part of the extension writes to.
 */
public class Extension implements FREExtension {
    private static final List<Context> contexts = new ArrayList<Context>();
    private static ServiceLogger nativeLogger = new ServiceLogger("ANE");

    @Override
    public void initialize() {
    }

    @Override
    public FREContext createContext(String contextType) {
        try {
            Context context = (Context) Class.forName(contextType).newInstance();
            context.init();
            contexts.add(context);
            return context;
        } catch (Exception e) {
            fail(e, "Unable to create context %s", contextType);
            return null;
        }
    }

    @Override
    public void dispose() {
        for (Context context : new ArrayList<Context>(contexts))
            context.dispose();
    }

    static void removeContext(Context context) {
        contexts.remove(context);
    }

    /**
     * The most recently created context that is still live, or null.
     */
    public static Context getCurrentContext() {
        return contexts.isEmpty() ? null : contexts.get(contexts.size() - 1);
    }

    public static void setNativeLogger(ServiceLogger logger) {
        nativeLogger = logger;
    }

    public static void debug(String format, Object... args) {
        log(LogSeverity.DEBUG, null, format, args);
    }

    public static void warn(String format, Object... args) {
        log(LogSeverity.WARN, null, format, args);
    }

    public static void fail(String format, Object... args) {
        log(LogSeverity.FAIL, null, format, args);
    }

    public static void fail(Throwable throwable, String format, Object... args) {
        log(LogSeverity.FAIL, throwable, format, args);
    }

    private static void log(LogSeverity severity, Throwable throwable, String format, Object... args) {
        // Messages built by concatenation may hold a '%', so only a call with arguments is formatted.
        String message = args.length > 0 ? String.format(format, args) : format;
        nativeLogger.log(severity, message, throwable);
    }
}
