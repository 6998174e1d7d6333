package com.reactlibrary;

import android.content.Context;
import android.os.AsyncTask;

import com.ralvetix.database.AppDatabase;
import com.ralvetix.database.FileUploads;

/**
 * inserts file uploads model {@link FileUploads} into the database.
 */
class DatabaseAsyncTask extends AsyncTask<Void, Void, Void> {
    private FileUploads fileUploads;
    private AppDatabase appDatabase;

    DatabaseAsyncTask(Context context, FileUploads fileUploads) {
        this.fileUploads = fileUploads;
        this.appDatabase = AppDatabase.getAppDatabase(context);
    }

    /**
     * Runs on a background thread. An AsyncTask executes only once, so callers create a new one
     * for each insert.
     */
    @Override
    protected Void doInBackground(Void... voids) {
        appDatabase.getFileUploadDAO().insertFileUploads(fileUploads);
        return null;
    }
}
