/*
 * Maps DownloadTask objects to rows of DownloadDatabase.TABLE and back, with toValues and
 * fromCursor naming the same columns so that a task survives a round trip. Every read goes through
 * query, which returns tasks ordered by _id. The write methods and query are synchronized on the
 * store, so calls through one store reach the database one at a time.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

/**
 * Download records in SQLite; every value goes in as a parameter.
 */
public class TaskStore {
	private final DownloadDatabase database;

	public TaskStore(DownloadDatabase database) {
		this.database = database;
	}

	private SQLiteDatabase db() {
		return database.getWritableDatabase();
	}

	/**
	 * Leaves out _id, so insert lets SQLite assign a new id and update never changes a row's id;
	 * each boolean is stored as 1 or 0.
	 */
	private static ContentValues toValues(DownloadTask t) {
		ContentValues v = new ContentValues();
		v.put("url", t.getUrl());
		v.put("file_path", t.getFilePath());
		v.put("title", t.getTitle());
		v.put("type", t.getType());
		v.put("visible", t.isVisible() ? 1 : 0);
		v.put("range", t.isRange() ? 1 : 0);
		v.put("cover", t.isCover() ? 1 : 0);
		v.put("delete_db", t.isDeleteDb() ? 1 : 0);
		v.put("foreground", t.isForeground() ? 1 : 0);
		v.put("view", t.isView() ? 1 : 0);
		v.put("retry_cnt", t.getRetryCount());
		v.put("additional_info", t.getAdditionalInfo());
		v.put("status", t.getStatus());
		v.put("error_code", t.getErrorCode());
		v.put("current_bytes", t.getDownloadedSize());
		v.put("total_length", t.getTotalLength());
		v.put("mime_type", t.getMimeType());
		v.put("etag", t.getETag());
		return v;
	}

	/**
	 * Reads any nonzero integer as true; getColumnIndexOrThrow throws IllegalArgumentException if
	 * a named column is absent from the cursor.
	 */
	private static DownloadTask fromCursor(Cursor c) {
		DownloadTask t = new DownloadTask();
		t.setId(c.getLong(c.getColumnIndexOrThrow("_id")));
		t.setUrl(c.getString(c.getColumnIndexOrThrow("url")));
		t.setFilePath(c.getString(c.getColumnIndexOrThrow("file_path")));
		t.setTitle(c.getString(c.getColumnIndexOrThrow("title")));
		t.setType(c.getInt(c.getColumnIndexOrThrow("type")));
		t.setVisible(c.getInt(c.getColumnIndexOrThrow("visible")) != 0);
		t.setRange(c.getInt(c.getColumnIndexOrThrow("range")) != 0);
		t.setCover(c.getInt(c.getColumnIndexOrThrow("cover")) != 0);
		t.setDeleteDb(c.getInt(c.getColumnIndexOrThrow("delete_db")) != 0);
		t.setForeground(c.getInt(c.getColumnIndexOrThrow("foreground")) != 0);
		t.setView(c.getInt(c.getColumnIndexOrThrow("view")) != 0);
		t.setRetryCount(c.getInt(c.getColumnIndexOrThrow("retry_cnt")));
		t.setAdditionalInfo(c.getString(c.getColumnIndexOrThrow("additional_info")));
		t.setStatus(c.getInt(c.getColumnIndexOrThrow("status")));
		t.setErrorCode(c.getInt(c.getColumnIndexOrThrow("error_code")));
		t.setCurrentBytes(c.getLong(c.getColumnIndexOrThrow("current_bytes")));
		t.setTotalLength(c.getLong(c.getColumnIndexOrThrow("total_length")));
		t.setMimeType(c.getString(c.getColumnIndexOrThrow("mime_type")));
		t.setETag(c.getString(c.getColumnIndexOrThrow("etag")));
		return t;
	}

	private synchronized ArrayList<DownloadTask> query(String where, String[] args) {
		ArrayList<DownloadTask> tasks = new ArrayList<DownloadTask>();
		// Null columns select every column, and ordering by _id puts rows with lower ids first.
		Cursor c = db().query(DownloadDatabase.TABLE, null, where, args, null, null, "_id");
		try {
			while (c.moveToNext())
				tasks.add(fromCursor(c));
		} finally {
			// Closing in finally keeps the cursor from leaking when fromCursor throws part-way
			// through.
			c.close();
		}
		return tasks;
	}

	public ArrayList<DownloadTask> getAllTasks() {
		return query(null, null);
	}

	public DownloadTask getTask(long id) {
		ArrayList<DownloadTask> tasks = query("_id = ?", new String[] { String.valueOf(id) });
		return tasks.isEmpty() ? null : tasks.get(0);
	}

	public DownloadTask getTaskByUrl(String url) {
		ArrayList<DownloadTask> tasks = query("url = ?", new String[] { url });
		// Several rows may share a URL; the one with the highest _id is returned, and no match
		// gives null.
		return tasks.isEmpty() ? null : tasks.get(tasks.size() - 1);
	}

	public synchronized long insert(DownloadTask task) {
		// Returns the new row id, or -1 when SQLite reports a failure.
		return db().insert(DownloadDatabase.TABLE, null, toValues(task));
	}

	public synchronized void update(DownloadTask task) {
		// Overwrites every stored column of the row with the task's id; if no row has that id,
		// nothing changes.
		db().update(DownloadDatabase.TABLE, toValues(task), "_id = ?",
				new String[] { String.valueOf(task.getId()) });
	}

	public synchronized void removeTask(long id) {
		db().delete(DownloadDatabase.TABLE, "_id = ?", new String[] { String.valueOf(id) });
	}

	public synchronized void clearAll() {
		// A null where clause deletes every row.
		db().delete(DownloadDatabase.TABLE, null, null);
	}

	public synchronized void close() {
		database.close();
	}
}
