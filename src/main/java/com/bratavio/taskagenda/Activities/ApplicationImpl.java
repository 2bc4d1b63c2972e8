/*
 * Process-wide Application object that stores itself in a static field and creates shared objects
 * on first use: the preference store, analytics, and the SQLite helper. The instance is set before
 * super.onCreate and AppInitializer run, so code called during initialization can already reach
 * getInstance.
 */
package com.bratavio.taskagenda.Activities;

import app.reminder.PreferenceStore;

import setup.AppInitializer;

import setup.DeviceUtils;

import analytics.Analytics;

import android.app.Application;
import android.database.sqlite.SQLiteOpenHelper;

import com.bratavio.taskagenda.BancoDados.DatabaseHelper;

public class ApplicationImpl extends Application {

    private static ApplicationImpl instance;
    private PreferenceStore settingsStore;
    private DatabaseHelper databaseHelper;
    private Analytics analytics;

    public static ApplicationImpl getInstance() {
        return instance;
    }

    public Analytics getAnalytics() {
        if (analytics == null) {
            analytics = new Analytics(this);
        }
        return analytics;
    }

    public PreferenceStore getSettingsStore() {
        if (settingsStore == null) {
            settingsStore = new PreferenceStore();
        }
        return settingsStore;
    }

    /**
     * Created once with the database name and schema version 6. SQLiteOpenHelper compares that
     * version with the stored one to decide whether to run its create or upgrade path.
     */
    public synchronized SQLiteOpenHelper getDatabaseHelper() {
        if (databaseHelper == null) {
            databaseHelper = new DatabaseHelper(this, "taskagenda.db",
                    null,
                    6);
        }
        return databaseHelper;
    }

    @Override
    public void onCreate() {
        instance = this;
        super.onCreate();
        AppInitializer.initialize(this);
        DeviceUtils.init();
    }
}
