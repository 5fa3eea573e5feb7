/*
 * Keeps statistics logs in one SQLite table until they are sent. Every public method is static and
 * synchronized on the class, opens the database through a new helper, does its work and closes it,
 * so no connection is held between calls. Rows are addressed by their _id and grouped by a state
 * text that callers set with updataStatisticsInfoMore and select with getStatisticsInfo.
 */
package brasaria.android.statistics.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The pending statistics logs: an SQLite table of (row id, log id, key, value, state).
 */
public class Brasaria_StatisticsDb_Option {
	private static final String DB_NAME = "brasaria_statistics.db";
	private static final String TABLE = "statistics_log";

	private static class DbHelper extends SQLiteOpenHelper {
		DbHelper(Context context) {
			// Schema version 1, so the table stays as onCreate made it.
			super(context, DB_NAME, null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Runs only when the database file is first created; AUTOINCREMENT gives each log a
			// row id that later calls pass back as text.
			db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ " log_id TEXT, log_key TEXT, log_val TEXT, state TEXT)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	public static synchronized void addStatisticsInfo(String id, String key, String val, String state, Context context) {
		SQLiteDatabase db = new DbHelper(context).getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("log_id", id);
		values.put("log_key", key);
		values.put("log_val", val);
		values.put("state", state);
		db.insert(TABLE, null, values);
		db.close();
	}

	public static synchronized void updataStatisticsInfoMore(Context context, String[] rowIds, String state) {
		SQLiteDatabase db = new DbHelper(context).getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("state", state);
		// One update per id; an id with no row changes nothing, and an empty array leaves the
		// table as it is.
		for (String rowId : rowIds) {
			db.update(TABLE, values, "_id = ?", new String[] { rowId });
		}
		db.close();
	}

	public static synchronized void deleteStatisticsInfoMore(Context context, String[] rowIds) {
		SQLiteDatabase db = new DbHelper(context).getWritableDatabase();
		for (String rowId : rowIds) {
			db.delete(TABLE, "_id = ?", new String[] { rowId });
		}
		db.close();
	}

	/** The rows in that state, oldest first, each as {row id, log id, key, value}. */
	public static synchronized List<String[]> getStatisticsInfo(Context context, String state) {
		List<String[]> rows = new ArrayList<String[]>();
		SQLiteDatabase db = new DbHelper(context).getWritableDatabase();
		Cursor cursor = db.query(TABLE, new String[] { "_id", "log_id", "log_key", "log_val" }, "state = ?",
				new String[] { state }, null, null, "_id");
		// Columns come back in the projection's order, so index 0 is _id, read here as a string.
		while (cursor.moveToNext()) {
			rows.add(new String[] { cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3) });
		}
		cursor.close();
		db.close();
		return rows;
	}
}
