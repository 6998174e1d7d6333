package com.ralvetix.Helpers;

import android.content.Context;

import com.ralvetix.database.AppDatabase;
import com.ralvetix.database.Settings;

import java.util.concurrent.Callable;

/**
 * Reads the settings row; null when there is none.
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
