/*
 * Plain stand-in of React Native, the host that loads this project's modules and does not run here:
 * only the members this project calls, so the modules can run under a test or the example.
 */
package com.facebook.react.bridge;

/** The answer to a JavaScript call that returned a promise. */
public interface Promise {
    void resolve(Object value);

    void reject(Throwable reason);
}
