/*
 * Small working replacement of the Fetch download library for this project (not served by any
 * registry). Written from this project's callers: only the members they use.
 */
package com.tonyodev.fetch2core;

import org.jetbrains.annotations.Nullable;

/**
 * Callback with a result that may be null, delivered on the main thread.
 */
public interface Func2<R> {
    void call(@Nullable R result);
}
