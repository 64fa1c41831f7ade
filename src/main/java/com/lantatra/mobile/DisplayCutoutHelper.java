/*
 * Wraps an activity's window to control how it lays out around a display cutout, while safe-area
 * insets are read from the supplied MobileAdditions.
 */
package com.lantatra.mobile;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

import com.belbeza.gsma.MobileAdditions;

import java.util.Map;

public class DisplayCutoutHelper {

    private MobileAdditions mobileAdditions;
    private Window window;

    public DisplayCutoutHelper(Activity activity, MobileAdditions mobileAdditions){
        window = activity.getWindow();
        this.mobileAdditions = mobileAdditions;
    }

    public Map<String,Object> getSafeAreaInset(){
        return mobileAdditions.getSafeAreaInset();
    }

    @TargetApi(Build.VERSION_CODES.P)
    public void setDisplayCutoutMode(int mode){
        // The cutout mode field exists only from Android P, so on older versions the call does
        // nothing; mode takes the LayoutParams LAYOUT_IN_DISPLAY_CUTOUT_MODE_* values.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.layoutInDisplayCutoutMode = mode;
            window.addFlags(0);
        }
    }
}
