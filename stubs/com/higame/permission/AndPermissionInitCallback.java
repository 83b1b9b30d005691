package com.higame.permission;

import android.content.Context;

/**
 * Stand-in for the permission library (not served): the answers of CppAndpermission.init.
 */
public interface AndPermissionInitCallback {

    void onSelectCallback(Context context);

    void onGranted(Context context);

    void onDenied(Context context);
}
