package com.google.firebase;

import java.util.Date;

/**
 * Stand-in of Firebase's Timestamp value: a point in time as whole seconds since the epoch and the
 * nanoseconds within that second (always 0 to 999999999, also before the epoch).
 */
public final class Timestamp {
    private final long seconds;
    private final int nanoseconds;

    public Timestamp(Date date) {
        long millis = date.getTime();
        long wholeSeconds = millis / 1000;
        int restMillis = (int) (millis % 1000);
        if (restMillis < 0) {
            wholeSeconds--;
            restMillis += 1000;
        }
        this.seconds = wholeSeconds;
        this.nanoseconds = restMillis * 1000000;
    }

    public long getSeconds() {
        return seconds;
    }

    public int getNanoseconds() {
        return nanoseconds;
    }
}
