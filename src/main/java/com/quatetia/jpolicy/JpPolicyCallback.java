package com.quatetia.jpolicy;

/**
 * The player's answer to the privacy policy dialog.
 */
public interface JpPolicyCallback {

    void OnPolicyAccepted();

    void OnPolicyRejected();
}
