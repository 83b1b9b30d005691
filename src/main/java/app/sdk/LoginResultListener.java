package app.sdk;

import java.util.Map;

/**
 * The answer of a login module: the provider's user data, an error, or a cancel.
 */
public interface LoginResultListener {

    void onSuccess(Map<String, String> userInfo);

    void onFailure(String error);

    void onCancel();
}
