/*
 * PersistenceManager is an ORMLite SQLite helper for library.db. It creates the folio and
 * subscription tables when the database file is first made. Folio and Subscription get their DAOs
 * from this singleton through the application graph.
 */
package com.gardevo.pcnetandroid.persistence;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.gardevo.pcnetandroid.model.Folio;
import com.gardevo.pcnetandroid.model.Subscription;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The library database: a table of folios and one of subscriptions.
 */
@Singleton
public class PersistenceManager extends OrmLiteSqliteOpenHelper {
    private static final String DATABASE_NAME = "library.db";
    /**
     * SQLiteOpenHelper compares this number with the version stored in the file. A higher number
     * leads it to call onUpgrade rather than onCreate.
     */
    private static final int DATABASE_VERSION = 1;

    @Inject
    public PersistenceManager(Context context) {
        // The null cursor factory makes SQLite use its default cursors.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            TableUtils.createTable(connectionSource, Folio.class);
            TableUtils.createTable(connectionSource, Subscription.class);
        } catch (SQLException e) {
            // onCreate cannot throw a checked exception, so a failed table creation is rethrown
            // unchecked. It then surfaces from the call that opened the database.
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
    }

    public Dao<Folio, String> getFolioDao() throws SQLException {
        return getDao(Folio.class);
    }

    public Dao<Subscription, String> getSubscriptionDao() throws SQLException {
        return getDao(Subscription.class);
    }
}
