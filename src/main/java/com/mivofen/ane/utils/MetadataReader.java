/*
 * Wraps the manifest metadata bundle of the given context's package. The bundle stays null if none
 * is declared or the lookup fails, and the getters then return null or false.
 */
package com.mivofen.ane.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.mivofen.ane.Extension;

public class MetadataReader {

    private Bundle metadata;

    public MetadataReader(Context context) {
        PackageManager packageManager = context.getPackageManager();
        String packageName = context.getPackageName();

        try {
            ApplicationInfo ai = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            metadata = ai.metaData;
        } catch (PackageManager.NameNotFoundException e) {
            Extension.fail("Error reading metadata");
        }
    }

    public Bundle getAll() {
        return metadata;
    }

    public String get(String name) {
        Object prop = metadata != null ? metadata.get(name) : null;
        // Any value type becomes trimmed text, so an integer 5 comes back as "5".
        return (prop == null) ? null : String.valueOf(prop).trim();
    }

    public boolean getBoolean(String name) {
        return metadata != null && metadata.getBoolean(name);
    }

}
