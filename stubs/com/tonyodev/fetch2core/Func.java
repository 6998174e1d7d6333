/*
 * Small working replacement of the Fetch download library for this project (not served by any
 * registry). Written from this project's callers: only the members they use.
 */
package com.tonyodev.fetch2core;

import org.jetbrains.annotations.NotNull;

/**
 * Callback with a result, delivered on the main thread.
 */
public interface Func<R> {
    void call(@NotNull R result);
}
