/*
 * Base for the table-specific data sources: each owns a DatabaseHelper built from the Context, and
 * subclasses run their queries on the shared database field. open() must be called before any
 * subclass method, since only it fills that field.
 */
package com.privifen.dao;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;

public abstract class DataSource<T> {
    // Database fields
    protected SQLiteDatabase database;
    private DatabaseHelper dbHelper;

    public DataSource(Context context) {
        dbHelper = new DatabaseHelper(context);
    }

    /**
     * Ouvrir la base de donnée
     * @throws SQLException
     */
    public synchronized void open() throws SQLException {
        // Until this runs, database is null.
        database = dbHelper.getWritableDatabase();
    }

    /**
     * Fermer la base de donnée
     */
    public synchronized void close() {
        // Closes the helper, which closes the database handle it gave out.
        if (dbHelper != null)
            dbHelper.close();
    }

    public SQLiteDatabase getDatabase() {
        return database;
    }

    abstract long add(T t);
    abstract T get(int id);
    abstract List<T> getAll();
    abstract int update(T t);
    abstract void delete(T t);
    abstract void deleteAll();
    abstract int getCount();
}
