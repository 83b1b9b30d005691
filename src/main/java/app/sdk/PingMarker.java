/*
 * Declares a marker interface with no methods.
 */
package app.sdk;

public interface PingMarker {
}
