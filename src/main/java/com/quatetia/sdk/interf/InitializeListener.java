/*
 * Callbacks reporting that initialization succeeded, or that it failed with a reason.
 */
package com.quatetia.sdk.interf;

public interface InitializeListener {

    void onInitializeSuccess();

    void onInitializeFailure(String reason);
}
