package com.linecorp.linesdk.auth;

/**
 * Stand-in for the LINE SDK (sign-in service, not served): how a sign-in ended.
 */
public enum LineApiResponseCode {
    SUCCESS, CANCEL, AUTHENTICATION_AGENT_ERROR
}
