/*
 * Moves data from the old "db1" database into the current connection. Categories, app-to-category
 * links and launch counts are copied, and old shortcuts become app rows. All writes run in one
 * transaction on the new database, which commits only if every step finishes without throwing; the
 * old file is then closed and deleted. The category copy picks its column set from the old schema
 * version, and a no-labels category is created afterwards when countDefault reports fewer than 8.
 */
package com.talrevia.launcher.lib.migration;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.talrevia.launcher.froyo.R;
import com.talrevia.launcher.lib.category.AppDataQuery;
import com.talrevia.launcher.lib.category.Category;

import java.io.File;
import java.net.URISyntaxException;

/**
 * 旧データベースからのマイグレーションを行うクラス
 *
 */
public final class DatabaseMigration {
	
	/**
	 * Category columns of a version 2 old database, including is_shown; read by copyCategories2.
	 */
	private static final String[] categoryColumnsFull = new String[] {
		"rowid", "name", "color", "is_default", "_order", "is_shown"
	};
	
	/**
	 * Category columns of older databases, which have no is_shown; read by copyCategories1.
	 */
	private static final String[] categoryColumns = new String[] {
		"rowid", "name", "color", "is_default", "_order"
	};
	
	private static final String[] appCategoryColumns = new String[] {
		"app_hash", "category_id"
	};
	
	private static final String[] appColumns = new String[] {
		"hash", "launched_count"
	};
	
	/**
	 * Columns of the old shortcuts table that migrateShortcuts turns into app rows.
	 */
	private static final String[] shortcutColumns = new String[] {
		"category_id", "label", "package_name", "intent", "icon", "created_at"
	};
	
	/**
	 * 旧データベースが存在しているかを返す
	 *
	 * @param context
	 * @return
	 */
	public static boolean hasLegacyDatabase(Context context) {
		// getDatabasePath only builds the file location, so this existence check never creates the
		// file.
		final File oldDatabasePath = context.getDatabasePath("db1");
		return oldDatabasePath.exists();
	}
	
	/**
	 * 旧データベースを新データベースへマイグレーションする。
	 *
	 * マイグレーションが成功したらtrueを返す。
	 * 旧データベースが存在していなかった場合falseを返す。
	 *
	 * @param context
	 * @param database
	 */
	public static boolean migrateLegacyDatabase(Context context, SQLiteDatabase database) {
		final File oldDatabasePath = context.getDatabasePath("db1");
		// Returns before opening, because openOrCreateDatabase would otherwise create an empty db1
		// file.
		if (!oldDatabasePath.exists()) {
			return false;
		}
		
		// 旧データベース接続
		final SQLiteDatabase oldDatabase = context.openOrCreateDatabase("db1", Context.MODE_PRIVATE, null);
		
		// マイグレーション
		database.beginTransaction();
		// If any step throws, endTransaction rolls back every write and the exception propagates.
		// The old file is then neither closed nor deleted, so a later attempt can start over.
		try {
			// カテゴリの移行
			if (oldDatabase.getVersion() == 2) {
				// The old database's user version decides whether is_shown can be read or must be
				// defaulted.
				copyCategories2(oldDatabase, database);
			} else {
				copyCategories1(oldDatabase, database);
			}
			
			// デフォルトカテゴリの存在確認
			if (Category.countDefault(database) < 8) {
				// Only the no-labels category is created here, placed at the order returned by
				// Category.nextOrder.
				Category.create(database, Category.NO_LABELS_ID, context.getString(R.string.category_non_labels), Category.nextOrder(database));
			}
			
			// アプリケーションの移行
			copyAppCategories(oldDatabase, database);
			
			// 起動回数のコピー
			copyLaunchCounts(oldDatabase, database);
			
			// シェルショートカットの移行
			migrateShortcuts(oldDatabase, database, context);
			
			// The commit is marked only after every copy; reaching endTransaction without this
			// call rolls everything back.
			database.setTransactionSuccessful();
		} finally {
			database.endTransaction();
		}
		
		// 旧データベースのファイルを削除する
		oldDatabase.close();
		// Deletion is retried up to 5 times, 2 seconds apart, blocking the caller for up to about
		// 10 seconds. If every attempt fails, the method still returns true and the file remains,
		// so hasLegacyDatabase keeps reporting it.
		for (int i = 0; i < 5; i++) {
			if (oldDatabasePath.delete()) {
				break;
			}
			
			try {
				Thread.sleep(2000L);
			} catch (InterruptedException e) {
			}
		}
		return true;
	}
	
	/**
	 * カテゴリを移行する。
	 *
	 */
	private static void copyCategories1(SQLiteDatabase oldDatabase, SQLiteDatabase database) {
		// カテゴリの移行
		final Cursor categories = oldDatabase.query("categories", categoryColumns, null, null, null, null, null);
		final int idxId = categories.getColumnIndex("rowid");
		final int idxName = categories.getColumnIndex("name");
		final int idxColor = categories.getColumnIndex("color");
		final int idxIsDefault = categories.getColumnIndex("is_default");
		final int idxOrder = categories.getColumnIndex("_order");
		while (categories.moveToNext()) {
			final String categoryId = categories.getString(idxId);
			final ContentValues categoryValues = new ContentValues();
			categoryValues.put("name", categories.getString(idxName));
			categoryValues.put("color", categories.getInt(idxColor));
			categoryValues.put("is_default", categories.getInt(idxIsDefault));
			categoryValues.put("_order", categories.getInt(idxOrder));
			// Old databases without is_shown get every category shown; true is stored as 1.
			categoryValues.put("is_shown", true);
			// Updates first and inserts only when no row has that rowid, so running the migration
			// again overwrites categories instead of duplicating them.
			if (database.update("categories", categoryValues, "rowid = ?", new String[] { categoryId }) == 0) {
				// Keeping the old rowid means the copied app-to-category links still point at the
				// same categories.
				categoryValues.put("rowid", categoryId);
				database.insert("categories", null, categoryValues);
			}
		}
		categories.close();
	}
	
	/**
	 * カテゴリを移行する。
	 *
	 */
	private static void copyCategories2(SQLiteDatabase oldDatabase, SQLiteDatabase database) {
		// カテゴリの移行
		final Cursor categories = oldDatabase.query("categories", categoryColumnsFull, null, null, null, null, null);
		final int idxId = categories.getColumnIndex("rowid");
		final int idxName = categories.getColumnIndex("name");
		final int idxColor = categories.getColumnIndex("color");
		final int idxIsDefault = categories.getColumnIndex("is_default");
		final int idxOrder = categories.getColumnIndex("_order");
		final int idxIsShown = categories.getColumnIndex("is_shown");
		while (categories.moveToNext()) {
			final String categoryId = categories.getString(idxId);
			final ContentValues categoryValues = new ContentValues();
			categoryValues.put("name", categories.getString(idxName));
			categoryValues.put("color", categories.getInt(idxColor));
			categoryValues.put("is_default", categories.getInt(idxIsDefault));
			categoryValues.put("_order", categories.getInt(idxOrder));
			// Copies the stored visibility as is, unlike copyCategories1, which forces it to
			// shown.
			categoryValues.put("is_shown", categories.getInt(idxIsShown));
			if (database.update("categories", categoryValues, "rowid = ?", new String[] { categoryId }) == 0) {
				categoryValues.put("rowid", categoryId);
				database.insert("categories", null, categoryValues);
			}
		}
		categories.close();
	}
	
	/**
	 * アプリとカテゴリの関連情報を移行する。
	 *
	 */
	private static void copyAppCategories(SQLiteDatabase oldDatabase, SQLiteDatabase database) {
		final Cursor appsCategories = oldDatabase.query("apps_categories", appCategoryColumns, null, null, null, null, null);
		final int idxAppHash = appsCategories.getColumnIndex("app_hash");
		final int idxCategoryId = appsCategories.getColumnIndex("category_id");
		while (appsCategories.moveToNext()) {
			final ContentValues acValues = new ContentValues();
			acValues.put("app_hash", appsCategories.getInt(idxAppHash));
			acValues.put("category_id", appsCategories.getInt(idxCategoryId));
			// Links are inserted without checking for existing rows, so each run adds every old
			// pair.
			database.insert("apps_categories", null, acValues);
		}
		appsCategories.close();
	}

	/**
	 * 起動回数をコピーする。
	 *
	 */
	private static void copyLaunchCounts(SQLiteDatabase oldDatabase, SQLiteDatabase database) {
		// Only rows with a nonzero count are read, since zero already matches the new table's
		// default.
		final Cursor apps = oldDatabase.query("apps", appColumns, "launched_count != 0", null, null, null, null);
		
		final int idxHash = apps.getColumnIndex("hash");
		final int idxLaunchedCount = apps.getColumnIndex("launched_count");
		
		while (apps.moveToNext()) {
			final ContentValues values = new ContentValues();
			values.put("launched_count", apps.getLong(idxLaunchedCount));
			// Matches on hash alone. Apps not yet present in the new apps table are skipped,
			// because the update affects zero rows and nothing is inserted.
			database.update("apps", values, "hash =  ?", new String[] { apps.getString(idxHash) });
		}
		apps.close();
	}
	
	/**
	 * シェルショートカットを移行する。
	 *
	 */
	private static void migrateShortcuts(SQLiteDatabase oldDatabase, SQLiteDatabase database, Context context) {
		final PackageManager packageManager = context.getPackageManager();
		final Cursor shortcuts = oldDatabase.query("shortcuts", shortcutColumns, null, null, null, null, null);
		
		final int idxCategoryId = shortcuts.getColumnIndex("category_id");
		final int idxPackageName = shortcuts.getColumnIndex("package_name");
		final int idxCreatedAt = shortcuts.getColumnIndex("created_at");
		final int idxLabel = shortcuts.getColumnIndex("label");
		final int idxIcon = shortcuts.getColumnIndex("icon");
		final int idxIntent = shortcuts.getColumnIndex("intent");
		
		while (shortcuts.moveToNext()) {
			try {
				final int categoryId = shortcuts.getInt(idxCategoryId);
				final long createdAt = shortcuts.getLong(idxCreatedAt);
				final String packageName = shortcuts.getString(idxPackageName);
				final String label = shortcuts.getString(idxLabel);
				// A malformed stored intent throws URISyntaxException; the catch below skips that
				// shortcut and moves on to the next row.
				final Intent intent = Intent.getIntent(shortcuts.getString(idxIntent));
				final byte[] iconBytes = shortcuts.getBlob(idxIcon);
				
				// マイグレーション
				final int hash = AppDataQuery.computeHash(categoryId, createdAt, packageName, 0);
				// The hash from AppDataQuery.computeHash becomes the row's primary key, built from
				// category, creation time, the stored package name and 0.
				final ContentValues values = new ContentValues();
				values.put("hash", hash);
				// When no package name was stored, it is taken from the activity that resolves the
				// intent. If nothing resolves, the shortcut is dropped.
				if (packageName == null || packageName.length() == 0) {
					final ResolveInfo resolvedInfo = packageManager.resolveActivity(intent, 0);
					if (resolvedInfo != null) {
						values.put("pakage_name", resolvedInfo.activityInfo.packageName);
					} else {
						continue;
					}
				} else {
					// The new apps table names this column pakage_name, so the old package_name
					// value is written under that name.
					values.put("pakage_name", packageName);
				}
				values.put("label", label);
				values.put("updated_at", createdAt);
				values.put("is_shortcut", true);
				// A null or empty icon blob leaves the icon column NULL.
				if (iconBytes != null && iconBytes.length != 0) {
					values.put("icon", iconBytes);
				}
				// The parsed intent is re-serialized, so the stored string uses the format toURI
				// produces.
				values.put("intent", intent.toURI());
				values.put("category_id", categoryId);
				values.put("is_available", true);
				// insert returns -1 instead of throwing when the hash already exists, so a
				// repeated shortcut adds no second row.
				database.insert("apps", null, values);
			} catch (URISyntaxException e) {
			}
		}
		shortcuts.close();
	}
}
