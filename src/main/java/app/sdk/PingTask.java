/*
 * A ping task is just a Runnable that adds no methods.
 */
package app.sdk;

public interface PingTask extends Runnable {
}
