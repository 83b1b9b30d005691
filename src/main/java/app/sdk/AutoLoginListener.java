package app.sdk;

/**
 * Passed to a login module's auto-login.
 */
public interface AutoLoginListener {
}
