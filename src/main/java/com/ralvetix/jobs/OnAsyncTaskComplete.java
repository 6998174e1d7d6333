package com.ralvetix.jobs;

/**
 * Called once a background step of a job has finished; the flag is the step's result.
 */
interface OnAsyncTaskComplete {
    void onTaskComplete(boolean result);
}
