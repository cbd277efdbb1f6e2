package app.core;

public interface AdLifecycleListener {

    void onAdClosed();
    void onAdOpened();
    void onAdFailed();
}
