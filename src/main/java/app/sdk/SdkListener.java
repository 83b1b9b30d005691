package app.sdk;

/**
 * Told when an activity of the app starts or stops.
 */
public interface SdkListener {

    void onStart();

    void onStop();
}
