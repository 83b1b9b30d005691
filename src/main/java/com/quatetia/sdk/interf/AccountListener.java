/*
 * Callbacks for an account logging in, with its user, and for logging out.
 */
package com.quatetia.sdk.interf;

import com.quatetia.sdk.SdkUser;

public interface AccountListener {

    void didLoginSuccess(SdkUser user);

    void didLogout();
}
