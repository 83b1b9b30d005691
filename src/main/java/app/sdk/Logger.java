package app.sdk;

import android.util.Log;

/**
 * SDK debug log, silent until the secret code turns it on.
 */
public class Logger {

    private static boolean debug = false;

    public static void log(String message) {
        if (debug) {
            Log.d("QuatetiaSDK", message);
        }
    }

    public static void onSecretCode() {
        debug = true;
        log("debug logging on");
    }
}
