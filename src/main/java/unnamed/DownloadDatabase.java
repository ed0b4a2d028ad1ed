/*
 * SQLite helper for the downloads.db file at schema version 1, with one row per download task in
 * the "downloads" table.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The download records' SQLite database.
 */
public class DownloadDatabase extends SQLiteOpenHelper {
	public static final String TABLE = "downloads";

	public DownloadDatabase(Context context) {
		super(context, "downloads.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// _id is AUTOINCREMENT, so SQLite never reuses the id of a deleted task.
		db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, url TEXT,"
				+ " file_path TEXT, title TEXT, type INTEGER, visible INTEGER, range INTEGER,"
				+ " cover INTEGER, delete_db INTEGER, foreground INTEGER, view INTEGER,"
				+ " retry_cnt INTEGER, additional_info TEXT, status INTEGER, error_code INTEGER,"
				+ " current_bytes INTEGER, total_length INTEGER, mime_type TEXT, etag TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
