/*
 * Records a non-fatal Crashlytics report by wrapping the description in a plain Exception; null or
 * empty descriptions are ignored.
 */
package com.belbeza;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class CrashlyticsExtension {

    public static void logNonFatal(String exceptionDescription)
    {

        if(exceptionDescription == null) return;
        if(exceptionDescription.isEmpty()) return;

        final Exception exception = new Exception(exceptionDescription);
        FirebaseCrashlytics.getInstance().recordException(exception);
    }
}
