/*
 * Turns each login-server operation into an HttpRequest made of a path and a parameter map. Every
 * public method passes alternating keys and values to one private builder, which drops pairs whose
 * value is null, so optional fields simply vanish from the request.
 */
package app.sdk;

import com.quatetia.sdk.network.HttpRequest;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Builds the login server's requests: a path and its parameters. Null values are left out.
 */
public class LoginRequestFactory {

    private static HttpRequest request(String path, String... keysAndValues) {
        // A LinkedHashMap keeps the parameters in the order the caller listed them.
        Map<String, String> params = new LinkedHashMap<String, String>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            if (keysAndValues[i + 1] != null) {
                params.put(keysAndValues[i], keysAndValues[i + 1]);
            }
        }
        return new HttpRequest(path, params);
    }

    public static HttpRequest emailLogin(String email, String password) {
        return request("email-login", "email", email, "password", password);
    }

    public static HttpRequest register(String email, String password) {
        return request("register", "email", email, "password", password);
    }

    public static HttpRequest bindEmail(String accountId, String token, String email, String password) {
        return request("bind-email", "accountId", accountId, "token", token, "email", email, "password", password);
    }

    public static HttpRequest bindEmail(String accountId, String email, String token) {
        return bindEmail(accountId, token, email, null);
    }

    public static HttpRequest thirdPartyLogin(String type, String token, String refreshToken, String thirdId,
                                              String idToken, String secret) {
        return request("third-party-login", "type", type, "token", token, "refreshToken", refreshToken,
                "thirdId", thirdId, "idToken", idToken, "secret", secret);
    }

    public static HttpRequest guestLogin() {
        // No pairs are passed, so the request carries an empty parameter map.
        return request("guest-login");
    }

    public static HttpRequest tokenLogin(String accountId, String token) {
        return request("token-login", "accountId", accountId, "token", token);
    }

    public static HttpRequest codeLogin(String code) {
        return request("code-login", "code", code);
    }

    public static HttpRequest bindThirdParty(String accountId, String token, String thirdId, String secret,
                                             String thirdToken, String type) {
        return request("bind-third-party", "accountId", accountId, "token", token, "thirdId", thirdId,
                "secret", secret, "thirdToken", thirdToken, "type", type);
    }

    public static HttpRequest resetPassword(String email) {
        return request("password-reset-request", "email", email);
    }
}
