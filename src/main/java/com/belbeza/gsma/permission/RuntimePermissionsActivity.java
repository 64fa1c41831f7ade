/*
 * Both branches end in onRequestPermissionsResult. On API 23 and up the system calls it after its
 * dialog; below that, onCreate calls it itself with the current grants. That method builds the
 * map, hands it to the registered callbacks and finishes the activity.
 */
package com.belbeza.gsma.permission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import com.belbeza.gsma.MobileAdditions;
import com.belbeza.gsma.utils.IMobileAdditionsCallback;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Asks for the permissions in the "permissions" extra and reports each one's grant to
 * MobileAdditions' callbacks. Below API 23 permissions are granted at install, so it reports
 * them as they stand.
 */
public class RuntimePermissionsActivity extends Activity {

    private static final int REQUEST_CODE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The starter must supply this extra; below API 23 a missing array fails at
        // permissions.length.
        String[] permissions = getIntent().getStringArrayExtra("permissions");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(permissions, REQUEST_CODE);
        } else {
            int[] grants = new int[permissions.length];
            for (int i = 0; i < permissions.length; i++)
                grants[i] = RuntimePermissions.hasPlatformPermission(this, permissions[i]);
            onRequestPermissionsResult(REQUEST_CODE, permissions, grants);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Insertion order keeps the map in the order the permissions were requested.
        Map<String, Boolean> grant = new LinkedHashMap<>();
        for (int i = 0; i < permissions.length; i++)
            grant.put(permissions[i], grantResults[i] == PackageManager.PERMISSION_GRANTED);
        IMobileAdditionsCallback callbacks = MobileAdditions.getCallbacks();
        if (callbacks != null)
            callbacks.requestPermissionCallback(grant);
        // Finishing here ends the activity as soon as the answer is handed on, whether or not a
        // callback was registered.
        finish();
    }
}
