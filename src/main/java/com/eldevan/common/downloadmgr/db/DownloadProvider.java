/*
 * Stores download tasks in one SQLite table behind a content provider. Every insert, update and
 * delete notifies observers of URI_FILE_DOWN, and every query cursor is registered on that same
 * URI, so open cursors hear of each change. The uri passed in is never used to route a call: each
 * call works on the single table with the caller's selection. The helper opens the database on
 * first use; when it first creates the table it also adds the two label rows.
 */
package com.eldevan.common.downloadmgr.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.eldevan.common.downloadmgr.DownloadModel;

/**
 * The download tasks, one row each, with the two section label rows (downloading, downloaded)
 * that the download manager sorts its groups under by clsorder.
 */
public class DownloadProvider extends ContentProvider {
	public static final String AUTHORITY = "com.eldevan.common.downloadprovider";
	public static final Uri URI_FILE_DOWN = Uri.parse("content://" + AUTHORITY + "/filedown");
	private static final String TABLE = "filedown";

	private SQLiteOpenHelper mOpenHelper;

	private static class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(Context context) {
			super(context, "download.db", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ " date INTEGER, state INTEGER, progress INTEGER, name TEXT,"
					+ " packagename TEXT, path TEXT, serverid INTEGER, url TEXT, size INTEGER,"
					+ " icon TEXT, clsorder INTEGER)");
			insertLabel(db, DownloadModel.DOWNLOAD_STATE_UI_LABEL_DOWNLOADING);
			insertLabel(db, DownloadModel.DOWNLOAD_STATE_UI_LABEL_DOWNLOADED);
		}

		/**
		 * A label row has only state and clsorder set, both to the label constant, and null in
		 * every other column. It is added once, when the database file is first created.
		 */
		private void insertLabel(SQLiteDatabase db, int state) {
			ContentValues values = new ContentValues();
			values.put("state", state);
			values.put("clsorder", state);
			db.insert(TABLE, null, values);
		}

		/**
		 * The version is 1 and this method does nothing, so onCreate runs only when no database
		 * file exists yet. A schema change made there reaches only fresh installs.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	@Override
	public boolean onCreate() {
		mOpenHelper = new DatabaseHelper(getContext());
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		Cursor cursor = mOpenHelper.getReadableDatabase().query(TABLE, projection, selection,
				selectionArgs, null, null, sortOrder);
		// Registering on URI_FILE_DOWN rather than on the uri passed in means every change
		// notified below reaches this cursor, whatever uri the caller queried with.
		cursor.setNotificationUri(getContext().getContentResolver(), URI_FILE_DOWN);
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long id = mOpenHelper.getWritableDatabase().insert(TABLE, null, values);
		// SQLiteDatabase.insert returns -1 on failure. In that case no change is notified and the
		// caller gets null instead of a row URI.
		if (id < 0) {
			return null;
		}
		notifyChange();
		return ContentUris.withAppendedId(URI_FILE_DOWN, id);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count = mOpenHelper.getWritableDatabase().delete(TABLE, selection, selectionArgs);
		// Observers are notified even when no row matched and count is 0.
		notifyChange();
		return count;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int count = mOpenHelper.getWritableDatabase().update(TABLE, values, selection,
				selectionArgs);
		notifyChange();
		return count;
	}

	private void notifyChange() {
		getContext().getContentResolver().notifyChange(URI_FILE_DOWN, null);
	}
}
