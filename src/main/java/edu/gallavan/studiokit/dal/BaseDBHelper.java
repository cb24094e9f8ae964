/*
 * Keeps one process-wide OrmLite SQLite open helper and hands out runtime-exception DAOs for
 * entity classes. getInstance builds the helper on its first call and returns that same object
 * until close clears the static reference; the next call after that builds a new one.
 */
package edu.gallavan.studiokit.dal;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.support.ConnectionSource;

public class BaseDBHelper extends OrmLiteSqliteOpenHelper
{
    private static BaseDBHelper helperInstance;
    protected static String mTAG = BaseDBHelper.class.getSimpleName();

    // new db constructor
    protected BaseDBHelper(Context context, String databaseName, int databaseVersion)
    {
        // Null selects SQLite's default cursor factory.
        super(context, databaseName, null, databaseVersion);
    }

    public static BaseDBHelper getInstance(Context context, String databaseName, int databaseVersion)
    {
        // While an instance exists, later calls return it and their context, name and version are
        // ignored.
        if (helperInstance == null)
            helperInstance = new BaseDBHelper(context, databaseName, databaseVersion);
        return helperInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource,
        int oldVersion, int newVersion) {
    }

    @SuppressWarnings("unchecked")
    public <T, ID> RuntimeExceptionDao<T, ID> getStudioKitDao(Class c)
    {
        // The raw Class is cast to the caller's chosen key types without checking.
        return (RuntimeExceptionDao<T, ID>) getRuntimeExceptionDao(c);
    }

    @Override
    public void close()
    {
        super.close();
        // Clearing the reference lets the next getInstance open a fresh helper instead of
        // returning a closed one.
        helperInstance = null;
    }
}
