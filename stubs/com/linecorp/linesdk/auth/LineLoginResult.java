package com.linecorp.linesdk.auth;

/**
 * Stand-in for the LINE SDK (sign-in service, not served): the outcome of one sign-in.
 */
public class LineLoginResult {

    private final LineApiResponseCode responseCode;
    private final String accessToken;
    private final String userId;
    private final String errorData;

    LineLoginResult(LineApiResponseCode responseCode, String accessToken, String userId, String errorData) {
        this.responseCode = responseCode;
        this.accessToken = accessToken;
        this.userId = userId;
        this.errorData = errorData;
    }

    public LineApiResponseCode getResponseCode() {
        return responseCode;
    }

    /**
     * Never null here, even after a cancel or error, unlike the LINE SDK, whose credential and
     * profile are then null.
     */
    public Credential getLineCredential() {
        return new Credential();
    }

    public Profile getLineProfile() {
        return new Profile();
    }

    public String getErrorData() {
        return errorData;
    }

    public class Credential {
        public AccessToken getAccessToken() {
            return new AccessToken();
        }
    }

    public class AccessToken {
        public String getTokenString() {
            return accessToken;
        }
    }

    public class Profile {
        public String getUserId() {
            return userId;
        }
    }
}
