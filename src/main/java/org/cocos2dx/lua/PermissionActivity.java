/*
 * Gates app launch: when this activity is the task root, it shows a layout looked up by name. On
 * API 21 and above it hands control to CppAndpermission.init and starts AppActivity only when that
 * callback's onSelectCallback fires. Older devices go straight to AppActivity.
 */
package org.cocos2dx.lua;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.higame.permission.AndPermissionInitCallback;
import com.higame.permission.CppAndpermission;

public class PermissionActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 不是任务栈的根 Activity 时直接结束
        if (!isTaskRoot()){
            finish();
            return;
        }

        // The layout id is resolved by resource name at runtime rather than through a generated R
        // constant.
        setContentView(getResources().getIdentifier("higame_permission_activity", "layout", getPackageName()));

        // API 21 及以上先走权限初始化流程，否则直接进入
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CppAndpermission.init(this, new AndPermissionInitCallback() {
                @Override
                public void onSelectCallback(final Context context) {
                    // Only this callback moves on to AppActivity; onGranted and onDenied are
                    // empty, so startup depends on init invoking onSelectCallback.
                    Intent intent = new Intent(PermissionActivity.this, AppActivity.class);
                    startActivity(intent);
                    // Finishing removes this screen from the back stack, so Back from AppActivity
                    // does not return here.
                    finish();
                }

                @Override
                public void onGranted(Context context) {
                }

                @Override
                public void onDenied(Context context) {
                }
            });
        }else {
            startActivity(new Intent(this, AppActivity.class));
            this.finish();
        }
    }

}
