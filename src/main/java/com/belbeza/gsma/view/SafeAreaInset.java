package com.belbeza.gsma.view;

import android.os.Build;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;

import com.belbeza.gs.plugin.core.context.IPluginContext;

import java.util.HashMap;
import java.util.Map;

/**
 * The display cutout insets of the plugin context's activity window, in pixels. They are 0 below
 * API 28, and while the window has no cutout or is not attached.
 */
public class SafeAreaInset {

    private final IPluginContext context;

    public SafeAreaInset(IPluginContext context) {
        this.context = context;
    }

    public Map<String, Object> toMap() {
        int top = 0, bottom = 0, left = 0, right = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            View decor = context.getActivity().getWindow().getDecorView();
            WindowInsets insets = decor.getRootWindowInsets();
            DisplayCutout cutout = insets == null ? null : insets.getDisplayCutout();
            if (cutout != null) {
                top = cutout.getSafeInsetTop();
                bottom = cutout.getSafeInsetBottom();
                left = cutout.getSafeInsetLeft();
                right = cutout.getSafeInsetRight();
            }
        }
        Map<String, Object> map = new HashMap<>();
        map.put("top", top);
        map.put("bottom", bottom);
        map.put("left", left);
        map.put("right", right);
        return map;
    }
}
