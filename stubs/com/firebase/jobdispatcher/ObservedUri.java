// A small working replacement of the Firebase JobDispatcher for this project, handing jobs to
// Android's JobScheduler. A content URI whose changes start a job.
package com.firebase.jobdispatcher;

import android.net.Uri;

public final class ObservedUri {

    public static final class Flags {
        /** Changes under the URI count too; JobInfo.TriggerContentUri.FLAG_NOTIFY_FOR_DESCENDANTS. */
        public static final int FLAG_NOTIFY_FOR_DESCENDANTS = 1;

        private Flags() {
        }
    }

    final Uri uri;
    final int flags;

    public ObservedUri(Uri uri, int flags) {
        this.uri = uri;
        this.flags = flags;
    }
}
