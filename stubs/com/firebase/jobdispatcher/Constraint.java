// A small working replacement of the Firebase JobDispatcher for this project, handing jobs to
// Android's JobScheduler. Constraints a job can require, as bits.
package com.firebase.jobdispatcher;

public final class Constraint {

    /** Any connected network; JobInfo.NETWORK_TYPE_ANY. */
    public static final int ON_ANY_NETWORK = 1;

    private Constraint() {
    }
}
