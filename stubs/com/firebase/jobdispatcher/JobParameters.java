// A small working replacement of the Firebase JobDispatcher for this project, handing jobs to
// Android's JobScheduler. The run of a job, wrapping the platform's android.app.job.JobParameters.
package com.firebase.jobdispatcher;

import android.net.Uri;
import android.os.Bundle;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class JobParameters {

    /** Why the job runs: set only when content changes started it. */
    public static final class TriggerReason {
        private final List<Uri> triggeredUris;

        TriggerReason(List<Uri> triggeredUris) {
            this.triggeredUris = triggeredUris;
        }

        /** Empty when too many URIs changed for JobScheduler to list them. */
        public List<Uri> getTriggeredUris() {
            return triggeredUris;
        }
    }

    final android.app.job.JobParameters params;
    private final Bundle extras;
    private final TriggerReason triggerReason;

    JobParameters(android.app.job.JobParameters params) {
        this.params = params;
        extras = new Bundle(params.getExtras());
        extras.remove(JobService.RECURRING);
        Uri[] uris = params.getTriggeredContentUris();
        triggerReason = uris == null && params.getTriggeredContentAuthorities() == null ? null
                : new TriggerReason(uris == null ? Collections.<Uri>emptyList() : Arrays.asList(uris));
    }

    public Bundle getExtras() {
        return extras;
    }

    public TriggerReason getTriggerReason() {
        return triggerReason;
    }
}
