package com.reactlibrary;

import android.content.Context;
import android.os.AsyncTask;

import com.ralvetix.database.AppDatabase;
import com.ralvetix.database.FileUploads;

/**
 * updates status of file upload model. {@link FileUploads}.
 */
class UpdateDatabaseAsyncTask extends AsyncTask<Void, Void, Void> {
    private FileUploads fileUploads;
    private AppDatabase appDatabase;

    UpdateDatabaseAsyncTask(Context context, FileUploads fileUploads) {
        this.fileUploads = fileUploads;
        this.appDatabase = AppDatabase.getAppDatabase(context);
    }

    @Override
    protected Void doInBackground(Void... voids) {
        // Runs on a background thread. Callers set the status on the same FileUploads object just
        // before executing, and need a new instance for each update.
        appDatabase.getFileUploadDAO().updateFileUploads(fileUploads);
        return null;
    }
}
