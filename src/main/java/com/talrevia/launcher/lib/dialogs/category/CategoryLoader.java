/*
 * Loads category data for one component off the main thread and hands it to a
 * CategoriesUpdateListener. doInBackground reads the non-default categories and the category ids
 * linked to ownerId into fields. onPostExecute, which AsyncTask runs on the main thread, passes
 * both lists to the listener.
 */
package com.talrevia.launcher.lib.dialogs.category;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import com.talrevia.launcher.lib.category.AppCategoryTable;
import com.talrevia.launcher.lib.category.Category;
import com.talrevia.launcher.lib.commons.DatabaseHelper;

import java.util.List;

public final class CategoryLoader extends AsyncTask
{
	private final Context context;
	private final int ownerId;
	private List categories;
	private List checkedIds;
	private final CategoriesUpdateListener listener;

	public CategoryLoader(final Context context, final int ownerId, final CategoriesUpdateListener listener)
	{
		this.context = context;
		this.ownerId = ownerId;
		this.listener = listener;
	}

	@Override
	protected final Object doInBackground(final Object... params)
	{
		final SQLiteDatabase database = DatabaseHelper.getInstance(context);
		categories = Category.loadNonDefault(database);
		checkedIds = AppCategoryTable.getCategoryIds(database, ownerId);

		// The result is unused; both lists reach onPostExecute through the fields.
		return null;
	}

	@Override
	protected final void onPostExecute(final Object result)
	{
		listener.updateCategories(categories, checkedIds);
	}
}
