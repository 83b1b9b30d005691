package com.higame.permission;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the permission library (not served). It asks for the permissions that the
 * manifest declares and the app lacks (on a device, only dangerous ones can be missing); when the activity resumes after the system's request
 * has paused it, it reports granted or denied, then onSelectCallback.
 */
public class CppAndpermission {

    private static final int REQUEST_CODE = 7001;

    public static void init(final Activity activity, final AndPermissionInitCallback callback) {
        final List<String> missing = missingPermissions(activity);
        if (missing.isEmpty()) {
            callback.onGranted(activity);
            callback.onSelectCallback(activity);
            return;
        }
        activity.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            private boolean paused;

            @Override
            public void onActivityPaused(Activity a) {
                paused |= a == activity;
            }

            @Override
            public void onActivityResumed(Activity a) {
                if (a != activity || !paused) {
                    return;
                }
                activity.getApplication().unregisterActivityLifecycleCallbacks(this);
                if (missingPermissions(activity).isEmpty()) {
                    callback.onGranted(activity);
                } else {
                    callback.onDenied(activity);
                }
                callback.onSelectCallback(activity);
            }

            @Override
            public void onActivityCreated(Activity a, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity a) {
            }

            @Override
            public void onActivityStopped(Activity a) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity a, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity a) {
            }
        });
        activity.requestPermissions(missing.toArray(new String[0]), REQUEST_CODE);
    }

    private static List<String> missingPermissions(Activity activity) {
        List<String> missing = new ArrayList<String>();
        try {
            PackageManager pm = activity.getPackageManager();
            PackageInfo info = pm.getPackageInfo(activity.getPackageName(), PackageManager.GET_PERMISSIONS);
            for (String permission : info.requestedPermissions) {
                if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    missing.add(permission);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return missing;
    }
}
