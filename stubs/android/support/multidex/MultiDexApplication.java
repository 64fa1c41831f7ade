package android.support.multidex;

import android.app.Application;

/**
 * Stand-in for the support library's MultiDexApplication (served only as an AAR). The host runs
 * every class from one dex, so there is nothing to install.
 */
public class MultiDexApplication extends Application {
}
