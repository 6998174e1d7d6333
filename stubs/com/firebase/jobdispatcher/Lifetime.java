// A small working replacement of the Firebase JobDispatcher for this project, handing jobs to
// Android's JobScheduler. How long a scheduled job is kept.
package com.firebase.jobdispatcher;

public final class Lifetime {

    /** Dropped on reboot. */
    public static final int UNTIL_NEXT_BOOT = 1;
    /** Kept over reboots; JobInfo.setPersisted(true). */
    public static final int FOREVER = 2;

    private Lifetime() {
    }
}
