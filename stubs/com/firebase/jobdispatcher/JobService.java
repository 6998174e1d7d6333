// A small working replacement of the Firebase JobDispatcher for this project, handing jobs to
// Android's JobScheduler. JobScheduler starts this service; it hands each run to the subclass as a
// com.firebase.jobdispatcher.JobParameters.
package com.firebase.jobdispatcher;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;

public abstract class JobService extends android.app.job.JobService {

    /** Extra marking a recurring content-triggered job, which is scheduled again after each run. */
    static final String RECURRING = "com.firebase.jobdispatcher.RECURRING";

    /** Returns true while work goes on; it then ends with jobFinished. */
    public abstract boolean onStartJob(JobParameters job);

    /** Returns true to run the job again later. */
    public abstract boolean onStopJob(JobParameters job);

    @Override
    public final boolean onStartJob(android.app.job.JobParameters params) {
        boolean running = onStartJob(new JobParameters(params));
        if (!running) {
            scheduleAgain(recurringJob(params));
        }
        return running;
    }

    @Override
    public final boolean onStopJob(android.app.job.JobParameters params) {
        boolean retry = onStopJob(new JobParameters(params));
        if (!retry) {
            scheduleAgain(recurringJob(params));
        }
        return retry;
    }

    public final void jobFinished(JobParameters job, boolean needsReschedule) {
        JobInfo again = needsReschedule ? null : recurringJob(job.params);
        jobFinished(job.params, needsReschedule);
        scheduleAgain(again);
    }

    /** The still scheduled JobInfo of a recurring content-triggered run; null once cancelled. */
    private JobInfo recurringJob(android.app.job.JobParameters params) {
        if (!params.getExtras().containsKey(RECURRING)) {
            return null;
        }
        return scheduler().getPendingJob(params.getJobId());
    }

    private void scheduleAgain(JobInfo job) {
        if (job != null) {
            scheduler().schedule(job);
        }
    }

    private JobScheduler scheduler() {
        return (JobScheduler) getSystemService(JOB_SCHEDULER_SERVICE);
    }
}
