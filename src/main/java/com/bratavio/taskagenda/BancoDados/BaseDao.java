/*
 * Gives data access subclasses a database handle: openDatabase stores the application's shared
 * writable database in db, which subclass methods then query.
 */
package com.bratavio.taskagenda.BancoDados;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.bratavio.taskagenda.Activities.ApplicationImpl;

public abstract class BaseDao {
    private Context context;

    protected SQLiteDatabase db;

    public BaseDao(Context context) {
        this.context = context;
    }

    public void openDatabase() {
        db = ApplicationImpl.getInstance().getDatabaseHelper().getWritableDatabase();
    }

    public void closeDatabase() {
    }
}
