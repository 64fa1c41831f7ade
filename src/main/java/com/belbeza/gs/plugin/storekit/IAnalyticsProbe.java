package com.belbeza.gs.plugin.storekit;

import java.util.function.Consumer;

/**
 * The bridge's analytics probe, handed in with the billing manager: work runs inside a named
 * context, and values set while it runs are recorded with that context.
 */
public interface IAnalyticsProbe {
    void enterContext(String name, Runnable work);

    /**
     * Runs the work; anything it throws goes to the error handler.
     */
    void enterContext(String name, Runnable work, Consumer<Throwable> errorHandler);

    void set(String key, Object value);
}
