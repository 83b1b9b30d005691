/*
 * Declares callbacks for a ping result, an error message and status text.
 */
package app.sdk;

public interface PingCallback {
    void onResult(NetStateInfo result);

    void onError(String str);

    void onStatus(String str);
}
