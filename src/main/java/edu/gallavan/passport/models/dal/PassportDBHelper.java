package edu.gallavan.passport.models.dal;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.support.ConnectionSource;

import edu.gallavan.passport.PassportApplication;
import edu.gallavan.studiokit.dal.BaseDBHelper;

public class PassportDBHelper extends BaseDBHelper {

	private static final String TAG = PassportDBHelper.class.getSimpleName();

	private static PassportDBHelper helperInstance;

	/**
	 * Returns the Singleton instance of this class.
	 *
	 * @param context
	 *            the instance of the application class
	 * @return the singleton instance of PassportDBHelper
	 */
	public static PassportDBHelper getInstance(PassportApplication context) {

		// Not synchronized, so the first call must not race with another thread.
		if (helperInstance == null) {
			helperInstance = new PassportDBHelper(context);
		}

		return helperInstance;
	}

	/**
	 * Constructor. Private to prevent accidental instantiation; use
	 * getInstance() instead.
	 *
	 * @param context
	 *            the instance of passport application class
	 */
	private PassportDBHelper(Context context) {
		// Schema version 1. Raising it triggers onUpgrade, which drops the tables and so discards
		// stored data.
		super(context, PassportApplication.Database.Passport.name(), 1);
	}

	@Override
	public void onCreate(SQLiteDatabase database, ConnectionSource source) {
		this.createTables();

	}

	@Override
	public void onUpgrade(SQLiteDatabase database, ConnectionSource source, int oldVersion,
			int newVersion) {
		// onCreate is not called again here, so tables must be recreated separately after an
		// upgrade.
		this.dropTables();
	}

	/**
	 * Clear data located in Passport DB
	 */
	public void resetDB() {
		this.clearTables();
	}

	/**
	 * Creates the tables.
	 */
	private void createTables() {
	}

	/**
	 * Clears the tables.
	 */
	private void clearTables() {

	}

	/**
	 * Destroys the tables.
	 */
	private void dropTables() {

	}

}
