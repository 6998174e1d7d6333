package com.ralvetix.Helpers;

/**
 * Called once background work, such as a database write, has finished.
 */
public interface OnAsyncTaskComplete {
    void onTaskComplete();
}
