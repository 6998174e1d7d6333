// A small working replacement of the Firebase JobDispatcher for this project, handing jobs to
// Android's JobScheduler. The back-off of a job that asks to be retried.
package com.firebase.jobdispatcher;

import android.app.job.JobInfo;

public final class RetryStrategy {

    /** Exponential back-off starting at 30 seconds. */
    public static final RetryStrategy DEFAULT_EXPONENTIAL =
            new RetryStrategy(JobInfo.BACKOFF_POLICY_EXPONENTIAL, 30);

    final int policy;
    final int initialBackoffSeconds;

    private RetryStrategy(int policy, int initialBackoffSeconds) {
        this.policy = policy;
        this.initialBackoffSeconds = initialBackoffSeconds;
    }
}
