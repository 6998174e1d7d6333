/*
 * Plain stand-in of React Native, the host that loads this project's modules and does not run here:
 * only the members this project calls, so the modules can run under a test or the example.
 */
package com.facebook.react.bridge;

/** A module that lives on the JavaScript side; the host hands out its implementation. */
public interface JavaScriptModule {
}
