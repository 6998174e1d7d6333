/*
 * Plain stand-in of React Native, the host that loads this project's modules and does not run here:
 * only the members this project calls, so the modules can run under a test or the example.
 */
package com.facebook.react.bridge;

/** Told when the host activity resumes, pauses and is destroyed. */
public interface LifecycleEventListener {
    void onHostResume();

    void onHostPause();

    void onHostDestroy();
}
