/*
 * Lets the user tick which categories one app component belongs to, saving each change straight to
 * the database. The constructor reduces the component to an int id with AppDataQuery.pairHash, and
 * onCreate wires the list and buttons, then starts a CategoryLoader. The loader hands back the
 * non-default categories and the ids already checked through updateCategories. The dialog and its
 * adapter then share the same checkedIds list.
 */
package com.talrevia.launcher.lib.dialogs.category;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.talrevia.launcher.froyo.R;
import com.talrevia.launcher.lib.category.AppCategoryTable;
import com.talrevia.launcher.lib.category.AppDataQuery;
import com.talrevia.launcher.lib.category.Category;
import com.talrevia.launcher.lib.commons.DatabaseHelper;
import com.talrevia.launcher.lib.commons.VibrationFeedback;
import com.talrevia.launcher.lib.dialogs.BaseDialog;

import java.util.List;

public final class CategoriesDialog extends BaseDialog implements View.OnClickListener, AdapterView.OnItemClickListener, CategoriesUpdateListener
{
	private final Context context;
	private ListView listView;
	private CategoryAdapter adapter;
    /**
     * Null until the loader reports back, so the adapter shows no rows and no item click can
     * arrive before then.
     */
    private List categories;
    /**
     * The same list object the adapter reads, so toggling it here changes which boxes are drawn
     * checked.
     */
    private List checkedIds;
	private final VibrationFeedback clickFeedback;
	/**
	 * Hash of the component's package and class names, used as the app key in the category table.
	 */
	private final int componentId;
	private final Drawable icon;
	private Button addButton;
	private Button closeButton;
	private final CategoryActionListener listener;
	private final SQLiteDatabase database;

	public CategoriesDialog(final Activity activity, final VibrationFeedback clickFeedback, final ComponentName component,
       final Drawable icon, final CategoryActionListener listener)
	{
        super(activity, true);
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.select_categories_dialog);

		context = activity.getApplicationContext();

		this.clickFeedback = clickFeedback;
		this.componentId = AppDataQuery.pairHash(component.getPackageName(), component.getClassName());
		this.icon = icon;
		this.listener = listener;
		database = DatabaseHelper.getInstance(context);
	}

    /**
     * Called when the CategoryLoader finishes; it passes the lists by reference so later toggles
     * in onItemClick show up in the adapter.
     */
    public final void updateCategories(final List categories, final List checkedIds)
    {
        this.categories = categories;
        this.checkedIds = checkedIds;
        adapter.setCategories(this.categories, this.checkedIds);
    }

	public final void onClick(final View view)
	{
		clickFeedback.vibrate();
		if(view == closeButton)
		{
			// Each button dismisses before notifying the listener, so the listener acts with this
			// dialog already closed.
			dismiss();
            listener.onClose();
		}
		else if(view == addButton)
		{
			dismiss();
			listener.onAddCategory();
		}
	}

	protected final void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		((ImageView)findViewById(R.id.img_icon)).setImageDrawable(icon);

		listView = (ListView)findViewById(R.id.lst_categories);
		adapter = new CategoryAdapter(context);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);

		addButton = (Button)findViewById(R.id.btn_add_category);
		addButton.setOnClickListener(this);

		closeButton = (Button)findViewById(R.id.btn_close);
		closeButton.setOnClickListener(this);


		// Loads asynchronously and returns through updateCategories, so the list stays empty until
		// the query finishes.
		new CategoryLoader(context, componentId, this).execute();
	}

	public final void onItemClick(final AdapterView parent, final View view, final int position, final long id)
	{
		clickFeedback.vibrate();
		final Category category = (Category)adapter.getItem(position);
		// Boxing makes remove(Object) below remove the id by value; an int argument would call
		// remove(int) and remove by index.
		final Integer catId = new Integer(category.id);
		if(checkedIds.contains(catId))
		{
			checkedIds.remove(catId);
			AppCategoryTable.removeAppFromCategory(database, category.id, componentId);
		}
		else
		{
			checkedIds.add(catId);
			AppCategoryTable.addAppToCategory(database, category.id, componentId);
		}
		// Redraws the visible rows so the checkbox reflects the toggle just stored.
		listView.invalidateViews();
	}
}
