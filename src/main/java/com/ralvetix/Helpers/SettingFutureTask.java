package com.ralvetix.Helpers;

import android.content.Context;

import com.ralvetix.database.AppDatabase;
import com.ralvetix.database.Settings;

import java.util.concurrent.Callable;

/**
 * Reads the Settings row (id 1), or null when there is none. CaseHandler runs it in a FutureTask
 * off the caller's thread.
 */
public class SettingFutureTask implements Callable<Settings> {
    private final Context context;

    public SettingFutureTask(Context context) {
        this.context = context;
    }

    @Override
    public Settings call() {
        return AppDatabase.getAppDatabase(context).getSettingDAO().getAllSetting();
    }
}
