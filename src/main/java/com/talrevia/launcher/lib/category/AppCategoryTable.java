/*
 * Reads and writes the apps_categories table, where each row links a category id to an app hash.
 * Queries return lists of Integer sorted ascending. updateCategoryApps turns a new selection for
 * one category into the inserts and deletes needed to match it.
 */
package com.talrevia.launcher.lib.category;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class AppCategoryTable {
    
    /**
     * Returns each app hash that belongs to any category, once. The DISTINCT column is aliased C1,
     * so its index is looked up by that alias.
     */
    public static List getAllAppHashes(SQLiteDatabase db) {
        List appHashes = new ArrayList();
        Cursor cursor = db.query("apps_categories",
                DISTINCT_COLUMNS, null, null, null, null, "app_hash ASC");
        int index = cursor.getColumnIndex("C1");
        while (cursor.moveToNext()) {
            appHashes.add(cursor.getInt(index));
        }
        cursor.close();
        return appHashes;
    }

    public static List getCategoryIds(SQLiteDatabase db, int appHashCode) {
        Cursor cursor = db.query("apps_categories",
                CATEGORY_COLUMNS, "app_hash = ?", new String[] { "" + appHashCode }, null, null, "category_id ASC");
        List categoryIds = new ArrayList();
        int index = cursor.getColumnIndex("category_id");
        while (cursor.moveToNext()) { 
            categoryIds.add(new Integer(cursor.getInt(index)));
        }
        cursor.close();
        return categoryIds;
    }

    /**
     * Removes only the link between one category and one app; other categories keep the app.
     */
    public static void removeAppFromCategory(SQLiteDatabase db, int id, int app) {
        db.delete("apps_categories",
                "category_id = ? AND app_hash = ?",
                new String[] { "" + id, "" + app });
    }

    /**
     * Sorts the caller's list in place. Example: stored hashes 3, 5, 9 and a selection of 5, 7
     * insert 7, keep 5 and, in the second loop, delete 3 and 9. Each element must be a non-null
     * Integer, since it is unboxed for the insert.
     */
    public static void updateCategoryApps(SQLiteDatabase db, Category category, List appList) {
        Collections.sort(appList);
        List savedApps = getAppHashes(db, category.id);
        int index = 0;
        for (int size = appList.size(); index < size; index++) {
            Integer app = (Integer)appList.get(index);
            // Because app is an Integer, remove takes it as the value to drop, not as an index; an
            // int here would remove by position.
            if (savedApps.contains(app))
                savedApps.remove(app);
            else
                addAppToCategory(db, category.id, app);
        }

        // Whatever is left was deselected.
        int i = 0;
        for (int size = savedApps.size(); i < size; i++)
            removeAppFromCategory(db, category.id, ((Integer)savedApps.get(i)).intValue());
    }

    /**
     * Deletes every app link of the category in this table only.
     */
    public static void removeCategory(SQLiteDatabase db, int categoryId) {
        db.delete("apps_categories",
                "category_id = ?",
                new String[] { "" + categoryId });
    }
    
    public static void addAppToCategory(SQLiteDatabase db, int categoryId, int app) {
        ContentValues values = new ContentValues();
        values.put("category_id", categoryId);
        values.put("app_hash", app);
        db.insert("apps_categories", null, values);
    }

    /**
     * Drops the app from all categories at once.
     */
    public static void removeApp(SQLiteDatabase db, int app) {
        db.delete("apps_categories",
                "app_hash = ?", new String[] { "" + app });
    }

    public static List getAppHashes(SQLiteDatabase db, int categoryId) {
        List appHashes = new ArrayList();
        Cursor cursor = db.query("apps_categories",
                APP_HASH_COLUMNS, "category_id = ?", new String[] { "" + categoryId }, null, null, "app_hash ASC");
        int index = cursor.getColumnIndex("app_hash");
        while (cursor.moveToNext()) {
            appHashes.add(cursor.getInt(index));
        }
        cursor.close();
        return appHashes;
    }
    
    private static final String APP_HASH_COLUMNS[] = {
        "app_hash"
    };

    private static final String CATEGORY_COLUMNS[] = {
        "category_id"
    };

    private static final String DISTINCT_COLUMNS[] = {
        "DISTINCT app_hash AS C1"
    };
}
