// A small working replacement of the Firebase JobDispatcher for this project, handing jobs to
// Android's JobScheduler through its driver.
package com.firebase.jobdispatcher;

public class FirebaseJobDispatcher {

    private final GooglePlayDriver driver;

    public FirebaseJobDispatcher(GooglePlayDriver driver) {
        this.driver = driver;
    }

    public Job.Builder newJobBuilder() {
        return new Job.Builder();
    }

    /** Returns JobScheduler.RESULT_SUCCESS or JobScheduler.RESULT_FAILURE. */
    public int schedule(Job job) {
        return driver.schedule(job);
    }

    public void cancel(String tag) {
        driver.cancel(tag);
    }
}
