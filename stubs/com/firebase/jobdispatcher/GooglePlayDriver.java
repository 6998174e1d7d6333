// A small working replacement of the Firebase JobDispatcher for this project, handing jobs to
// Android's JobScheduler: each Job becomes a JobInfo whose id is its tag's hash code.
package com.firebase.jobdispatcher;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.os.Bundle;
import android.os.PersistableBundle;

/**
 * Turns each Job into a JobInfo for Android's JobScheduler, using the tag's hash code as the job
 * id, where the library's driver hands jobs to Google Play services; schedule returns
 * JobScheduler's RESULT_SUCCESS or RESULT_FAILURE.
 */
public class GooglePlayDriver {

    private final Context context;

    public GooglePlayDriver(Context context) {
        this.context = context;
    }

    private JobScheduler scheduler() {
        return (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
    }

    int schedule(Job job) {
        JobScheduler scheduler = scheduler();
        int id = job.tag.hashCode();
        if (!job.replaceCurrent && scheduler.getPendingJob(id) != null) {
            return JobScheduler.RESULT_SUCCESS;
        }

        JobInfo.Builder info = new JobInfo.Builder(id, new ComponentName(context, job.service));
        if ((job.constraints & Constraint.ON_ANY_NETWORK) != 0) {
            info.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
        }
        PersistableBundle extras = toPersistableBundle(job.extras);
        Trigger trigger = job.trigger;
        if (trigger.observedUris != null) {
            for (ObservedUri observed : trigger.observedUris) {
                int flags = (observed.flags & ObservedUri.Flags.FLAG_NOTIFY_FOR_DESCENDANTS) != 0
                        ? JobInfo.TriggerContentUri.FLAG_NOTIFY_FOR_DESCENDANTS : 0;
                info.addTriggerContentUri(new JobInfo.TriggerContentUri(observed.uri, flags));
            }
            // JobScheduler runs a content-triggered job once: JobService schedules a recurring one again.
            if (job.recurring) {
                extras.putInt(JobService.RECURRING, 1);
            }
        } else if (job.recurring) {
            info.setPeriodic(trigger.windowEnd * 1000L);
        } else {
            info.setMinimumLatency(trigger.windowStart * 1000L);
            // A deadline makes JobScheduler run the job without its constraints.
            if (job.constraints == 0) {
                info.setOverrideDeadline(trigger.windowEnd * 1000L);
            }
        }
        // JobScheduler keeps no content-triggered job over a reboot.
        info.setPersisted(job.lifetime == Lifetime.FOREVER && trigger.observedUris == null);
        if (job.retryStrategy != null) {
            info.setBackoffCriteria(job.retryStrategy.initialBackoffSeconds * 1000L, job.retryStrategy.policy);
        }
        info.setExtras(extras);
        return scheduler.schedule(info.build());
    }

    void cancel(String tag) {
        scheduler().cancel(tag.hashCode());
    }

    private static PersistableBundle toPersistableBundle(Bundle extras) {
        PersistableBundle persistable = new PersistableBundle();
        if (extras == null) {
            return persistable;
        }
        for (String key : extras.keySet()) {
            Object value = extras.get(key);
            if (value instanceof String) {
                persistable.putString(key, (String) value);
            } else if (value instanceof Integer) {
                persistable.putInt(key, (Integer) value);
            } else if (value instanceof Long) {
                persistable.putLong(key, (Long) value);
            } else if (value instanceof Double) {
                persistable.putDouble(key, (Double) value);
            } else {
                throw new IllegalArgumentException("JobScheduler can't keep extra " + key + ": " + value);
            }
        }
        return persistable;
    }
}
