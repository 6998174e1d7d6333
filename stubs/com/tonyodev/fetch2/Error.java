/*
 * Small working replacement of the Fetch download library for this project (not served by any
 * registry). Written from this project's callers: only the members they use.
 */
package com.tonyodev.fetch2;

import org.jetbrains.annotations.Nullable;

/**
 * Why a request or a download failed, with the exception behind it.
 */
public final class Error {
    private final String name;
    private final Throwable throwable;

    Error(String name, @Nullable Throwable throwable) {
        this.name = name;
        this.throwable = throwable;
    }

    @Nullable
    public Throwable getThrowable() {
        return throwable;
    }

    @Override
    public String toString() {
        return name;
    }
}
