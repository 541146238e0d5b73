/*
 * Models a launcher category and maps it to rows of the categories table, keyed by rowid. The
 * eight built-in categories have fixed ids, preset colours and is_default set, and getCategories
 * creates them when no visible category exists. User categories start with id and order at
 * Integer.MAX_VALUE and get real values from insertOrUpdate. For that reason saveWithApps saves
 * the category first and then its app links and shortcuts. Each multi-step write runs inside one
 * transaction.
 */
package com.talrevia.launcher.lib.category;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;

import com.talrevia.launcher.froyo.R;
import com.talrevia.launcher.lib.commons.CommonUtils;
import com.talrevia.launcher.lib.commons.DatabaseHelper;

import java.util.ArrayList;
import java.util.List;

public final class Category {

	/**
	 * Builds an unsaved user category. The MAX_VALUE id and order tell insertOrUpdate to assign a
	 * new id from 100 upward and the next free order.
	 */
	public Category() {
		this.id = Integer.MAX_VALUE;
		this.name = null;
		this.color = -1;
		this.isDefault = false;
		this.order = Integer.MAX_VALUE;
		this.isShown = true;
	}

	/**
	 * Builds a built-in category with the preset colour for its id; any other id gets -1. isShown
	 * keeps its field default of true.
	 */
	private Category(int id, String name, int order) {
		this.id = id;
		this.name = name;
		this.isDefault = true;
		switch (this.id) {
		case Category.FREQUENCY_ID:
			this.color = Color.parseColor("#F7C200");
			break;
		case Category.UPDATED_ID:
			this.color = Color.parseColor("#DCFE00");
			break;
		case Category.HISTORY_ID:
			this.color = Color.parseColor("#B1F700");
			break;
		case Category.RUNNING_ID:
			this.color = Color.parseColor("#00B1F7");
			break;
		case Category.SERVICES_ID:
			this.color = Color.parseColor("#F700B1");
			break;
		case Category.INITIAL_ID:
			this.color = Color.parseColor("#0043F7");
			break;
		case Category.ALL_APPS_ID:
			this.color = Color.parseColor("#D3F2FA");
			break;
		case Category.NO_LABELS_ID:
			this.color = Color.parseColor("#D15E8A");
			break;
		default:
			this.color = -1;
			break;
		}
		this.order = order;
	}

	/**
	 * Rebuilds a category exactly as read from a table row.
	 */
	private Category(int id, String name, int color, boolean isDefault,
			int order, boolean isShown) {
		this.id = id;
		this.name = name;
		this.color = color;
		this.isDefault = isDefault;
		this.order = order;
		this.isShown = isShown;
	}

	public static int countDefault(SQLiteDatabase db) {
		Cursor cursor = db.query("categories",
				ROWID_COLUMN, "is_default = 1", null, null, null, null);
		int count = cursor.getCount();
		cursor.close();
		return count;
	}

	public static Category create(SQLiteDatabase db, int id, String name,
			int order) {
		Category category = new Category(id, name, order);
		category.insertOrUpdate(db);
		return category;
	}

	/**
	 * If the table is empty or every category is hidden, the defaults are written again through
	 * create. That updates any existing built-in rows, setting is_shown back to 1 and resetting
	 * their names, colours and order, and only those eight are returned.
	 */
	public static List getCategories(Context context, SQLiteDatabase db) {
		List categories = Category.loadCategories(db, true);
		if (categories == null || categories.size() <= 0)
			categories = Category.createDefaults(context, db);
		return categories;
	}

	/**
	 * Reads every row into a Category, and an empty cursor gives an empty list. Column indexes are
	 * looked up by name, so the cursor must include every column in COLUMNS.
	 */
	private static List readCategories(Cursor cursor) {
		List categories = new ArrayList();
		if (cursor.getCount() <= 0)
			return categories;
		int idIndex = cursor.getColumnIndex("rowid");
		int nameIndex = cursor.getColumnIndex("name");
		int colorIndex = cursor.getColumnIndex("color");
		int isDefaultIndex = cursor.getColumnIndex("is_default");
		int orderIndex = cursor.getColumnIndex("_order");
		int isShownIndex = cursor.getColumnIndex("is_shown");
		while (cursor.moveToNext()) {
			int id = cursor.getInt(idIndex);
			String name = cursor.getString(nameIndex);
			int color = cursor.getInt(colorIndex);
			boolean isDefault = CommonUtils
					.toBoolean(cursor.getInt(isDefaultIndex));
			int order = cursor.getInt(orderIndex);
			boolean isShown = CommonUtils.toBoolean(cursor
					.getInt(isShownIndex));
			categories.add(new Category(id, name, color, isDefault, order,
					isShown));
		}
		return categories;
	}

	public static List loadCategories(SQLiteDatabase db, boolean onlyVisible) {
		String selection = onlyVisible ? "is_shown = 1" : null;
		Cursor cursor = db.query("categories",
				COLUMNS, selection, null, null, null,
				"_order ASC");
		List categories = readCategories(cursor);
		cursor.close();
		return categories;
	}

	/**
	 * Rewrites the stored names of built-in rows with strings from the current resources, inside
	 * one transaction. A default row whose id matches no built-in constant keeps its name.
	 */
	public static void localizeDefaultNames(Context context) {
		SQLiteDatabase db = DatabaseHelper.getInstance(context);
		db.beginTransaction();
		String name;
		try {
			Cursor cursor = db.query("categories",
					ROWID_COLUMN, "is_default = 1", null, null,
					null, null);
			int idIndex = cursor.getColumnIndex("rowid");
			while (cursor.moveToNext()) {
				int id = cursor.getInt(idIndex);
				switch (id) {
				default:
					name = null;
					break;
				case Category.FREQUENCY_ID:
					name = context
							.getString(R.string.category_frequency);
					break;
				case Category.UPDATED_ID:
					name = context
							.getString(R.string.category_updated);
					break;
				case Category.HISTORY_ID:
					name = context
							.getString(R.string.category_history);
					break;
				case Category.RUNNING_ID:
					name = context
							.getString(R.string.category_running);
					break;
				case Category.SERVICES_ID:
					name = context
							.getString(R.string.category_services);
					break;
				case Category.INITIAL_ID:
					name = context
							.getString(R.string.category_initial);
					break;
				case Category.ALL_APPS_ID:
					name = context
							.getString(R.string.category_all_apps);
					break;
				case Category.NO_LABELS_ID:
					name = context
							.getString(R.string.category_non_labels);
					break;
				}
				if (name != null) {
					ContentValues values = new ContentValues();
					values.put("name", name);
					db.update("categories",
							values, "rowid = ?",
							new String[] { "" + id });
				}
			}
			cursor.close();
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Stores each category's list position as its order, so the first gets 0, and updates the
	 * in-memory order too. All updates commit together or not at all.
	 */
	public static void saveOrder(Context context, List categories) {
		SQLiteDatabase db = DatabaseHelper.getInstance(context);
		db.beginTransaction();
		try {
			int orderIndex = 0;
			for (int size = categories.size(); orderIndex < size; orderIndex++) {
				Category category = (Category) categories
						.get(orderIndex);
				category.order = orderIndex;
				ContentValues values = new ContentValues();
				values.put("_order", category.order);
				db.update("categories",
						values, "rowid = ?",
						new String[] { "" + category.id });
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	public static int countNonDefault(SQLiteDatabase db) {
		Cursor cursor = db.query("categories",
				ROWID_COLUMN, "is_default = 0", null, null, null, null);
		int count = cursor.getCount();
		cursor.close();
		return count;
	}

	/**
	 * Inserts the eight built-ins in one transaction, with orders 0 to 7 in the listed sequence.
	 */
	private static List createDefaults(Context context, SQLiteDatabase db) {
		List categories;
		categories = new ArrayList();
		db.beginTransaction();
		try {
			categories.add(create(db, Category.HISTORY_ID, context.getString(R.string.category_history), 0));
			categories.add(create(db, Category.RUNNING_ID, context.getString(R.string.category_running), 1));
			categories.add(create(db, Category.SERVICES_ID, context.getString(R.string.category_services), 2));
			categories.add(create(db, Category.FREQUENCY_ID, context.getString(R.string.category_frequency), 3));
			categories.add(create(db, Category.UPDATED_ID, context.getString(R.string.category_updated), 4));
			categories.add(create(db, Category.INITIAL_ID, context.getString(R.string.category_initial), 5));
			categories.add(create(db, Category.ALL_APPS_ID, context.getString(R.string.category_all_apps), 6));
			categories.add(create(db, Category.NO_LABELS_ID,
					context.getString(R.string.category_non_labels), 7));
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		return categories;
	}

	public static List loadNonDefault(SQLiteDatabase db) {
		Cursor cursor = db.query("categories",
				COLUMNS, "is_default = 0", null, null, null,
				"_order ASC");
		List categories = readCategories(cursor);
		cursor.close();
		return categories;
	}

	/**
	 * Returns one more than the highest stored order, or 0 for an empty table. Example: orders 0
	 * to 7 give 8.
	 */
	public static int nextOrder(SQLiteDatabase db) {
		Cursor cursor = db.query("categories",
				ORDER_COLUMN, null, null, null, null,
				"_order DESC", "1");
		int order = 0;
		if (cursor.moveToFirst()) {
			int orderIndex = cursor.getColumnIndex("_order");
			order = 1 + cursor.getInt(orderIndex);
		}
		cursor.close();
		return order;
	}

	/**
	 * insertOrUpdate runs first because it may assign a new id, which the app links and shortcuts
	 * then use. One transaction keeps the three writes together.
	 */
	public final void saveWithApps(Context context, SQLiteDatabase db,
			List appHashCodes, List sortedApps) {
		db.beginTransaction();
		try {
			insertOrUpdate(db);
			AppCategoryTable.updateCategoryApps(db, this, appHashCodes);
			AppDataQuery.insertShortcuts(context, db, id, sortedApps);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Updates the row with this id if it exists, otherwise inserts it. A missing built-in keeps
	 * its fixed id, while a new user category takes 1 plus the highest rowid of at least 100, or
	 * 100 if there is none. Example: with user ids 100 and 103 stored, the new one gets 104 and
	 * this object's id changes to it.
	 */
	public final void insertOrUpdate(SQLiteDatabase db) {
		ContentValues values = new ContentValues();
		values.put("name", name);
		values.put("color", color);
		if (isDefault)
			values.put("is_default", 1);
		else
			values.put("is_default", 0);
		// An unassigned order is replaced by the next one and kept in this object.
		if (order == Integer.MAX_VALUE)
			order = nextOrder(db);
		values.put("_order", order);
		if (isShown)
			values.put("is_shown", 1);
		else
			values.put("is_shown", 0);
		boolean containsInTable = false;
		Cursor cursor = db.query("categories",
				ROWID_COLUMN, "rowid = ?",
				new String[] { "" + id }, null, null, null,
				"1");
		if (cursor.getCount() > 0)
			containsInTable = true;
		cursor.close();
		if (containsInTable) {
			db.update("categories", values,
					"rowid = ?", new String[] { "" + id });
			return;
		}
		// User categories get ids from 100 upward.
		if (!isDefault) {
			int newId = 100;
			cursor = db.query("categories",
					ROWID_COLUMN, "? <= rowid",
					new String[] { "100" }, null, null,
					"rowid DESC", "1");
			if (cursor.moveToFirst()) {
				int rowIdIndex = cursor.getColumnIndex("rowid");
				newId = 1 + cursor.getInt(rowIdIndex);
			}
			cursor.close();
			id = newId;
		}

		values.put("rowid", id);
		db.insert("categories", null, values);
	}

	/**
	 * Removes the category's shortcuts and app links before its row, all in one transaction.
	 */
	public final void delete(SQLiteDatabase db) {
		db.beginTransaction();
		try {
			AppDataQuery.deleteShortcuts(db, id);
			AppCategoryTable.removeCategory(db, id);
			db.delete("categories", "rowid = ?", new String[] { "" + id });
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}
	
	/**
	 * Every column readCategories looks up.
	 */
	private static final String COLUMNS[] = {
			"rowid",
			"name",
			"color",
			"is_default",
			"_order",
			"is_shown"
	};

	private static final String ORDER_COLUMN[] = { "_order" };

	private static final String ROWID_COLUMN[] = { "rowid" };

	/**
	 * Row ids of the built-in categories. They are stored in the table, so they must not change.
	 */
	public static final int FREQUENCY_ID = 1;
	public static final int HISTORY_ID = 3;
	public static final int INITIAL_ID = 6;
	public static final int NO_LABELS_ID = 8;
	public static final int RUNNING_ID = 4;
	public static final int SERVICES_ID = 5;
	public static final int UPDATED_ID = 2;
	public static final int ALL_APPS_ID = 7;

	/**
	 * Integer.MAX_VALUE until the category is saved; insertOrUpdate replaces it for a new user
	 * category.
	 */
	public int id = Integer.MAX_VALUE;
	public String name;
	public int color = -1;
	
	public boolean isDefault = false;
	private int order = Integer.MAX_VALUE;
	public boolean isShown = true;
}
