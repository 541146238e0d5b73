/*
 * Owns the single SQLiteDatabase connection shared across the app and defines schema version 2,
 * with tables for categories, apps and the app-to-category link. getInstance opens a writable
 * connection lazily and replaces it once it has been closed. closeDatabase closes it and clears
 * the reference. Both are synchronized on the class. Version 1 databases are upgraded by adding
 * the is_shown column.
 */
package com.talrevia.launcher.lib.commons;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * アプリケーション全体で共有するSQLiteDatabaseのヘルパークラス。
 *
 */
public final class DatabaseHelper extends SQLiteOpenHelper {

	/** シングルトンインスタンス */
	private static SQLiteDatabase instance = null;

	/**
	 * Prevent from creating a new instance by user.
	 */
	private DatabaseHelper(Context context) {
		// File name "db2", version 2. Raising the version makes getWritableDatabase run onUpgrade
		// on existing installs.
		super(context, "db2", null, 2);
	}

	/**
	 * データベース接続を提供するインスタンスを取得する。
	 *
	 * Application全体でデータベースへの呼び出しがされた場合は同じインスタンスを返す。
	 *
	 * @param context
	 * @return SQLiteDatabaseインスタンス。
	 */
	public synchronized static SQLiteDatabase getInstance(Context context) {
		// A connection that was closed elsewhere is replaced as well, so callers never get a
		// closed instance from here.
		if (instance == null || !instance.isOpen()) {
			// The helper is discarded once the connection is open; getWritableDatabase runs
			// onCreate or onUpgrade first when needed.
			instance = (new DatabaseHelper(context)).getWritableDatabase();
		}

		return instance;
	}

	/**
	 * データベースをクローズする。
	 *
	 * SQLiteException発生時は最大10回まで再試行する。
	 */
	public synchronized static void closeDatabase() {
		// Retries up to 10 times, 100 ms apart, when close throws SQLiteException. The class lock
		// keeps getInstance from reopening or replacing the connection meanwhile.
		for (int i = 0; i < 10; i++) {
			// A null reference means nothing is open, so the loop ends without retrying.
			try {
				if (instance == null) {
					break;
				}
				
				synchronized(instance) {
					if (instance.isOpen()) {
						instance.close();
					}
					// The reference is cleared even when the connection was already closed, so the
					// next getInstance opens a fresh one.
					instance = null;
				}
				break;
			} catch (SQLiteException e) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e1) {}
			}
		}
	}

	/**
	 * テーブル作成。
	 *
	 */
	@Override
	public final void onCreate(SQLiteDatabase db) {
		// categories
		db.execSQL("create table categories(" +
				"rowid integer primary key," +  // category_id
				"name text not null," +
				"color integer not null," +
				"is_default integer not null," +
				"_order integer not null," +
				"is_shown integer not null default 1" +
				");");
		// apps
		db.execSQL("create table apps(" +
				"hash integer primary key," +	// AppDataQuery#pairHashを参照
				"pakage_name text not null," +
				"class_name text," +
				"label text not null," +
				"initial integer," +
				"launched_count integer not null default 0," +
				"src_dir text," +
				"updated_at integer not null default 0," +
				"version integer," +
				"is_shortcut integer not null," +
				"icon blob," +					// バイナリ
				"intent text," +
				"category_id integer," +
				"is_available integer not null" +
				");");
		// apps_categories
		db.execSQL("create table apps_categories(" +
				"app_hash integer not null," +
				"category_id integer not null" +
				");");
	}

	@Override
	public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	    // Version 1 categories lack is_shown; the default of 1 marks existing rows as shown,
	    // matching the column in onCreate.
	    if (oldVersion < 2) {
	    	db.execSQL("ALTER TABLE categories ADD COLUMN is_shown integer not null default 1");
	    }
	}
}
