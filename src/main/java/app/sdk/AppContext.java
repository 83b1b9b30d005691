/*
 * Holds the application and the activity currently in front so that SDK code without a context of
 * its own can reach them. The holder is filled by init, which registers activity lifecycle
 * callbacks, and those callbacks also forward each activity start and stop to SdkManager's
 * listeners.
 */
package app.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;

/**
 * The application, and the activity now in front, followed with activity lifecycle callbacks.
 * Started activities are also reported to SdkManager's listeners.
 */
public class AppContext {

    private static Application application;
    /**
     * The last resumed activity. It is null from init until the first resume, and again after that
     * same activity is destroyed.
     */
    private static Activity activity;

    public static void init(Application app) {
        application = app;
        activity = null;
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity a, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity a) {
                // This fires on every activity start, not once per app foreground, so moving
                // between two activities gives listeners a stop and a start.
                SdkManager.getInstance().dispatchActivityState(true);
            }

            @Override
            public void onActivityResumed(Activity a) {
                activity = a;
            }

            @Override
            public void onActivityPaused(Activity a) {
            }

            @Override
            public void onActivityStopped(Activity a) {
                SdkManager.getInstance().dispatchActivityState(false);
            }

            @Override
            public void onActivitySaveInstanceState(Activity a, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity a) {
                // The check matters because a newly resumed activity may already have replaced the
                // field before the old one is destroyed; clearing it without the check would drop
                // the live activity.
                if (activity == a) {
                    activity = null;
                }
            }
        });
    }

    public static Context getContext() {
        return application;
    }

    public static Resources getResources() {
        return application.getResources();
    }

    public static Activity getActivity() {
        return activity;
    }
}
