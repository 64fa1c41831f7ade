package com.belbeza.gsma.utils;

import com.belbeza.gs.plugin.core.popup.PopupActivity;

import java.util.Map;

/**
 * The answers that MobileAdditions gives the game: the app a share went to, the button that
 * closed a dialog, and whether each requested permission was granted.
 */
public interface IMobileAdditionsCallback {
    void shareCallback(String packageShared, String labelShared);

    void dialogCallback(PopupActivity.PopupResponse result);

    void requestPermissionCallback(Map<String, Boolean> permissionsGrant);
}
