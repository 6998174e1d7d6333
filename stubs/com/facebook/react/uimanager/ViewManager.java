/*
 * Plain stand-in of React Native, the host that loads this project's modules and does not run here:
 * only the members this project calls, so the modules can run under a test or the example.
 */
package com.facebook.react.uimanager;

/** A native view type a package offers; this project offers none. */
public abstract class ViewManager {
    public abstract String getName();
}
