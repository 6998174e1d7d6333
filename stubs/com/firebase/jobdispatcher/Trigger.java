// A small working replacement of the Firebase JobDispatcher for this project, handing jobs to
// Android's JobScheduler. When a job runs: in a window of seconds from now, or on content changes.
package com.firebase.jobdispatcher;

import java.util.List;

public final class Trigger {

    final int windowStart;
    final int windowEnd;
    /** Null for an execution window. */
    final List<ObservedUri> observedUris;

    private Trigger(int windowStart, int windowEnd, List<ObservedUri> observedUris) {
        this.windowStart = windowStart;
        this.windowEnd = windowEnd;
        this.observedUris = observedUris;
    }

    /** Runs between windowStart and windowEnd seconds from now (for a recurring job, every windowEnd seconds). */
    public static Trigger executionWindow(int windowStart, int windowEnd) {
        return new Trigger(windowStart, windowEnd, null);
    }

    /** Runs when the content under any of the URIs changes. */
    public static Trigger contentUriTrigger(List<ObservedUri> uris) {
        return new Trigger(0, 0, uris);
    }
}
