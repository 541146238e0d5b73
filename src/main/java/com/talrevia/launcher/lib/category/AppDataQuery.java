/*
 * Keeps an SQLite "apps" table in step with the launcher activities the package manager reports,
 * and hands out cursors and key arrays read from that table. Installed activities are keyed by
 * pairHash of package and class, while shortcut rows are keyed by computeHash of category, time,
 * package and batch index. syncApps loads the stored rows sorted by hash and binary-searches them
 * for each reported activity to insert or update it. It then deletes, or flags unavailable, the
 * rows no longer reported, all in one transaction. The ActivityManager methods wrap task and
 * service components in instances of this class; the two task lists skip this package and a fixed
 * set of system activities.
 */
package com.talrevia.launcher.lib.category;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Environment;
import android.os.Parcelable;

import com.talrevia.launcher.froyo.R;
import com.talrevia.launcher.lib.commons.CommonUtils;
import com.talrevia.launcher.lib.commons.DatabaseHelper;
import com.talrevia.launcher.lib.commons.SdkInfo;

import java.io.File;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A row of the running, recent or service lists: the pairHash key, the component, whether it is
 * running, and a shortcut flag that the constructor always starts as false. The static methods read
 * and write the "apps" table.
 */
public final class AppDataQuery {

    /**
     * Single-column projection used where only the key matters: existence checks, emptiness checks
     * and key arrays.
     */
    private static final String[] hashColumns = new String[] { "hash" };
    private static final String[] allColumns = new String[] { "hash", "pakage_name", "class_name", "label", "updated_at", "is_shortcut", "icon" };
    /**
     * DISTINCT yields one row per initial, and the alias means callers must look the column up as
     * "C1", not "initial".
     */
    private static final String[] initialColumns = new String[] { "DISTINCT initial AS C1" };
    private static final String[] launchedCountColumns = new String[] { "launched_count" };
    /**
     * Read by syncApps, which stores version in CategoryRow.position and is_available in
     * CategoryRow.selected.
     */
    private static final String[] availabilityColumns = new String[] { "hash", "version", "is_available" };
    /**
     * Aliased as "C1" like initialColumns, so restoreAvailability reads the package name through
     * that alias.
     */
    private static final String[] packageNameColumns = new String[] { "DISTINCT pakage_name AS C1" };

    /**
     * Holds the pairHash of the component's package and class, the same key the apps table uses
     * for installed activities.
     */
    public int id;
    public ComponentName componentName;
    /**
     * fromComponent always sets this to true; recentComponents sets it from whether the recent
     * task id is above -1.
     */
    public boolean running;
    public boolean shortcut;

    /**
     * Exact class names; isExcluded compares with equals, so a subclass or a differently named
     * activity is not filtered.
     */
    private static final String[] excludedActivities = new String[] {
            "com.android.internal.app.ResolverActivity",
            "com.android.settings.InstalledAppDetails",
            "com.android.phone.InCallScreen"
    };
    /**
     * Cached length so isExcluded does not reread the array length on every pass.
     */
    private static final int excludedCount = excludedActivities.length;

    /**
     * Constructs an AppDataQuery.
     */
    private AppDataQuery(int hash, ComponentName component, boolean visible) {
        this.id = hash;
        this.componentName = component;
        this.running = visible;
        this.shortcut = false;
    }

    /**
     * Computes a hashcode.
     */
    public static int computeHash(int categoryId, long updatedAt, String packageName, int index) {
        // The key for shortcut rows is the String hashCode of "category/time/package/index"; for
        // example categoryId 3, updatedAt 1000, package "p" and index 0 hash the text
        // "3/1000/p/0". The index keeps shortcuts of one batch apart when they share category,
        // time and package, but different texts can still share a hashCode.
        return new StringBuilder()
                .append(categoryId)
                .append("/")
                .append(updatedAt)
                .append("/")
                .append(packageName)
                .append("/")
                .append(index)
                .toString()
                .hashCode();
    }

    /**
     * Updates the label and the initial character of an application.
     */
    public static int updateLabel(SQLiteDatabase db, int hash, String label, String initial) {
        // Changes only the label and, when initial is non-null, the upper-cased initial of the row
        // with this key; the result is the number of rows db.update changed, 0 when no row has the
        // key.
        ContentValues values = new ContentValues();
        values.put("label", label);
        if (initial != null) values.put("initial", initial.toUpperCase());
        return db.update("apps", values, "hash =  ?", new String[] { String.valueOf(hash) });
    }

    /**
     * Updates the information of an application.
     */
    public static int updateApp(SQLiteDatabase db, int hash, String packageName, String className, String label, String initial, String srcDir, long updatedAt, int version, Drawable icon) {
        // Rewrites a component row in place and never inserts, so 0 is returned when the key is
        // absent. launched_count, is_available, intent and category_id are left as stored, which
        // keeps launch statistics and availability across version changes.
        ContentValues values = new ContentValues();
        values.put("hash", hash);
        values.put("pakage_name", packageName);
        values.put("class_name", className);
        values.put("label", label);
        // Stored upper-cased so that queryByInitial and initials group labels such as "apple" and
        // "Apple" under "A".
        if (initial != null) values.put("initial", initial.toUpperCase());
        // A null srcDir leaves the stored src_dir unchanged rather than clearing it.
        if (srcDir != null) values.put("src_dir", srcDir);
        values.put("updated_at", updatedAt);
        values.put("version", version);
        values.put("is_shortcut", false);
        // Only bitmap drawables are converted to bytes; any other drawable type leaves the stored
        // icon column unchanged.
        if (icon != null && icon instanceof BitmapDrawable) values.put("icon", CommonUtils.toIconBytes((BitmapDrawable)icon));
        return db.update("apps", values, "hash =  ?", new String[] { String.valueOf(hash) });
    }

    /**
     * Generates a key for internal use.
     */
    public static int pairHash(String packageName, String className) {
        // The String hashCode of "package/class"; the same pair always gives the same int. This
        // lets syncApps and recentComponents match live activities against stored rows with
        // integer comparisons alone.
        return new StringBuilder()
                .append(packageName)
                .append("/")
                .append(className)
                .toString()
                .hashCode();
    }

    /**
     * Queries application data from a category ID.
     * @return Cursor
     */
    public static Cursor queryByCategory(Context context, int categoryId) {
        // Category membership comes from AppCategoryTable as a list of app keys, which is inlined
        // as numbers into an IN clause. Shortcut rows instead belong to a category through their
        // own category_id column.
        SQLiteDatabase db = DatabaseHelper.getInstance(context);
        List appHashes = AppCategoryTable.getAppHashes(db, categoryId);
        // With linked apps, the filter selects available, non-shortcut rows among those keys plus
        // this category's shortcuts. With none, only the shortcuts are selected, because an empty
        // IN list cannot be built from joinHashes.
        String where = (appHashes != null && 0 < appHashes.size()) ?
                new StringBuilder()
                    .append("(is_shortcut = 0 AND hash IN (")
                    .append(joinHashes(appHashes))
                    .append(") AND is_available = 1) OR (is_shortcut = 1 AND category_id = ?)")
                    .toString() : "is_shortcut = 1 AND category_id = ?";
        // Both filters contain exactly one placeholder, the category id; the inlined keys need no
        // binding.
        String[] selectionArgs = new String[] { String.valueOf(categoryId) };
        return db.query("apps", allColumns, where, selectionArgs, null, null, "UPPER(label) ASC");
    }

    /**
     * Queries applications beginning with an initial character.
     * @return Cursor
     */
    public static Cursor queryByInitial(Context context, String initial) {
        SQLiteDatabase db = DatabaseHelper.getInstance(context);
        String where = "initial = ? AND is_available = 1";
        String[] selectionArgs = new String[] { initial };
        // Matches the stored initial exactly, and insertApp and updateApp upper-case it before
        // storing, so the argument must be upper case to match.
        return db.query("apps", allColumns, where, selectionArgs, null, null, "UPPER(label) ASC");
    }

    /**
     * Returns information of applications.
     * @return Cursor
     */
    public static Cursor queryByHashes(Context context, List hashes) {
        SQLiteDatabase db = DatabaseHelper.getInstance(context);
        // A null or empty list still produces a cursor with the usual columns and ordering,
        // filtered on hash IS NULL, so callers need not handle a missing cursor.
        if (hashes == null || hashes.size() <= 0)
            return db.query("apps", allColumns, "hash IS NULL", null, null, null, "UPPER(label) ASC");
        // Shortcut rows are excluded here, but availability is not checked, so unavailable apps in
        // the list are returned too.
        return db.query("apps", allColumns, "is_shortcut = 0 AND hash IN (" + joinHashes(hashes) + ")", null, null, null, "UPPER(label) ASC");
    }

    /**
     * Returns an icon image from intent
     */
    private static Drawable iconFromIntent(Intent intent, Context context) {
        // Try to use the bitmap image of the intent
        Bitmap bitmap = (Bitmap)intent.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON);
        // A bitmap carried in the shortcut intent takes priority over any icon resource reference.
        if (bitmap != null)
            return new BitmapDrawable(bitmap);

        try {
            Parcelable extra = intent.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);
            // The resource route asks the package manager for the owning app's resources and
            // resolves the fully qualified resource name, which is why type and package are passed
            // as null.
            if (extra != null && extra instanceof Intent.ShortcutIconResource) {
                Intent.ShortcutIconResource iconResource = (Intent.ShortcutIconResource) extra;
                PackageManager packageManager = context.getPackageManager();
                Resources resources = packageManager.getResourcesForApplication(iconResource.packageName);
                int id = resources.getIdentifier(iconResource.resourceName, null, null);
                return resources.getDrawable(id);
            }
        } catch (PackageManager.NameNotFoundException e) {
            // A package that is no longer installed is only logged, and control falls through to
            // the default activity icon.
            e.printStackTrace();
        }

        // Otherwise, use the default icon
        return context.getPackageManager().getDefaultActivityIcon();
    }

    /**
     * Lets recentComponents pass its own running flag, unlike fromComponent, which always marks
     * the entry running.
     */
    private static AppDataQuery create(int hash, ComponentName component, boolean visible) {
        return new AppDataQuery(hash, component, visible);
    }

    private static AppDataQuery fromComponent(ComponentName component) {
        // The key matches the one syncApps stores for the same component, so callers can look such
        // entries up in the apps table.
        return new AppDataQuery(pairHash(component.getPackageName(), component.getClassName()), component, true);
    }

    /**
     * Creates a comma delimited string from a list of numbers.
     */
    private static String joinHashes(List hashes) {
        // Joins the elements' string forms with commas, so [5, -7, 12] becomes "5,-7,12". An empty
        // list gives an empty string, which is why every caller checks for an empty list first.
        int size = hashes.size();
        StringBuffer output = new StringBuffer();
        for (int i = 0; i < size; i++) {
            if (0 < output.length()) output.append(",");
            output.append(hashes.get(i));
        }
        return output.toString();
    }

    /**
     * Returns the list of launcher activities installed to this machine.
     */
    public static List queryLauncherActivities(PackageManager pm) {
        // Resolves every activity that answers MAIN with the LAUNCHER category, the same set a
        // home screen shows; flags 0 apply no extra filtering.
        final Intent mainIntent = new Intent(Intent.ACTION_MAIN);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        return pm.queryIntentActivities(mainIntent, 0);
    }

    /**
     * Starts an application from its hash code.
     */
    public static void launchByHash(Activity context, int hash) {
        SQLiteDatabase db = DatabaseHelper.getInstance(context);
        // Looks up the stored intent URI for one key; within this class only insertShortcuts
        // writes the intent column.
        Cursor cursor = db.query("apps", new String[] { "intent" }, "hash =  ?", new String[] { String.valueOf(hash) }, null, null, null, "1");
        Intent intent = null;
        if (cursor.moveToFirst()) {
            try {
                // A URI that cannot be parsed is swallowed, leaving intent null so the warning
                // toast is shown below.
                intent = Intent.getIntent(cursor.getString(cursor.getColumnIndex("intent")));
            } catch (URISyntaxException e) {
            }
        }
        cursor.close();
        // intent stays null when no row has the key or parsing failed; both cases end in the same
        // toast.
        if (intent == null) {
            CommonUtils.showToast(context, R.string.warning_failed_to_start_activity);
        } else {
            // NEW_TASK makes the target start in its own task rather than inside the launcher's.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
            context.startActivity(intent);
        }
    }

    /**
     * Synchronizes information to the database concerning applications.
     */
    public static void syncApps(Context context, SQLiteDatabase db) {
        // The flow has two passes: reported activities are inserted, refreshed or re-enabled, and
        // then stored rows missing from the report are removed or flagged unavailable.
        PackageManager packageManager = context.getPackageManager();
        String packageName = context.getPackageName();
        String externalStorageState = null;

        // Every non-shortcut row is loaded in ascending key order; that ordering is what makes the
        // binary search over availables valid.
        Cursor c = db.query("apps", availabilityColumns, "is_shortcut = 0", null, null, null, "hash ASC");
        int availableApps = c.getCount();
        // CategoryRow serves as a plain holder here: id is the key, position the stored version,
        // and selected the availability flag.
        CategoryRow[] availables = new CategoryRow[availableApps];

        if (0 < availableApps) {
            int i = 0;
            int hashIndex = c.getColumnIndex("hash");
            int versionIndex = c.getColumnIndex("version");
            int availabilityIndex = c.getColumnIndex("is_available");
            while (c.moveToNext()) {
                CategoryRow item = new CategoryRow();
                item.id = c.getInt(hashIndex);
                item.position = c.getInt(versionIndex);
                item.selected = (c.getInt(availabilityIndex) == 1);
                availables[i++] = item;
            }
        }

        c.close();

        List activities = AppDataQuery.queryLauncherActivities(packageManager);
        int numActivities = activities.size();
        // One key per reported activity, filled in report order and sorted later for the removal
        // pass.
        int[] hashes = new int[numActivities];

        // When the database is closed, the write phase is skipped entirely and nothing is changed.
        if (db.isOpen()) {
            // The storage state is only read from API Lv.8 on
            if (Build.VERSION_CODES.FROYO <= SdkInfo.sdkVersion) {
                // Below FROYO the state stays null, which is harmless because enableDelete ignores
                // it on those versions.
                externalStorageState = Environment.getExternalStorageState();
            }

            // Inserts, updates and removals commit together only if setTransactionSuccessful is
            // reached; an exception escaping the loop rolls them all back.
            db.beginTransaction();

            try {

                for (int i = 0; i < numActivities; i++) {
                    ActivityInfo activityInfo = ((ResolveInfo) activities.get(i)).activityInfo;
                    String applicationName = activityInfo.packageName;
                    String className = activityInfo.name;
                    int appHash = AppDataQuery.pairHash(applicationName, className);

                    // This launcher's own activities are never written to the table, though their
                    // keys are still recorded below.
                    if (!packageName.equals(applicationName)) {
                        // Binary search
                        CategoryRow row = null;
                        // Searches availables by key; for ids [-40, 3, 17] and appHash 17, mid 1
                        // holds 3, so lo becomes 2, and mid 2 matches. A null row afterwards means
                        // the activity is new.
                        int lo = 0;
                        int hi = availables.length-1;
                        while (lo <= hi) {
                            int mid = (lo + hi) / 2;
                            if (availables[mid].id < appHash) {
                                lo = mid + 1;
                            } else if (appHash < availables[mid].id) {
                                hi = mid - 1;
                            } else {
                                row = availables[mid];
                                break;
                            }
                        }

                        if (row == null) {
                            // Data doesn't exist because this is a new application

                            try {
                                CharSequence cs = activityInfo.loadLabel(packageManager);
                                // An empty or missing label falls back to the package name, so
                                // substring(0, 1) has at least one character to take whenever the
                                // package name is non-empty.
                                String label = (cs == null || cs.length() == 0) ? applicationName : cs.toString();
                                String initial = label.substring(0, 1);
                                String srcDir = activityInfo.applicationInfo.publicSourceDir;
                                // updated_at is the modification time of the public source file;
                                // File.lastModified returns 0 when the file cannot be read.
                                AppDataQuery.insertApp(
                                        db,
                                        appHash,
                                        applicationName,
                                        className,
                                        label,
                                        initial,
                                        srcDir,
                                        (new File(srcDir)).lastModified(),
                                        packageManager.getPackageInfo(applicationName, 0).versionCode,
                                        activityInfo.loadIcon(packageManager));
                            } catch (PackageManager.NameNotFoundException e) {
                                // A package that vanished between the activity query and
                                // getPackageInfo is skipped, since its key was never stored and
                                // the removal pass leaves it alone.
                                e.printStackTrace();
                            }

                        } else {
                            // Known application: information is updated when its version changed

                            try {
                                int version = packageManager.getPackageInfo(applicationName, 0).versionCode;
                                // Label, icon, source path and time are rewritten only when the
                                // installed version differs from the stored one, so a label set
                                // through updateLabel survives until the app's version changes.
                                if (version != row.position) {
                                    CharSequence cs = activityInfo.loadLabel(packageManager);
                                    String label = (cs == null || cs.length() == 0) ? applicationName : cs.toString();
                                    String initial = label.substring(0, 1);
                                    String srcDir = activityInfo.applicationInfo.publicSourceDir;
                                    AppDataQuery.updateApp(
                                            db,
                                            appHash,
                                            applicationName,
                                            className,
                                            label,
                                            initial,
                                            srcDir,
                                            (new File(srcDir)).lastModified(),
                                            version,
                                            activityInfo.loadIcon(packageManager));
                                }
                            } catch (PackageManager.NameNotFoundException e) {
                                e.printStackTrace();
                            }

                            // When it was set as unavailable
                            if (!row.selected) {
                                // A row flagged unavailable during an earlier sync is re-enabled
                                // once its activity is reported again, whether or not its version
                                // changed.
                                AppDataQuery.setAvailable(db, appHash, true);
                            }
                        }
                    }

                    // Recorded for every reported activity, own package included, so the removal
                    // pass below only touches rows whose activity is absent.
                    hashes[i] = appHash;
                }

                // Below API 8, rows for activities no longer reported are deleted. From API 8 on
                // they are deleted only while external storage is mounted; otherwise they are
                // kept and flagged unavailable, with their category links intact.
                boolean enableDelete = (SdkInfo.sdkVersion < Build.VERSION_CODES.FROYO) ? true : (Environment.MEDIA_MOUNTED.equals(externalStorageState));

                // Sorting enables Arrays.binarySearch, which returns a negative index for a stored
                // key that no reported activity produced.
                Arrays.sort(hashes);
                for (CategoryRow row : availables) {
                    int appHash = row.id;
                    if (!(0 <= Arrays.binarySearch(hashes, appHash))) {
                        if (enableDelete) {
                            // deleteByHash also removes the app's category links, whereas
                            // setAvailable keeps the row and its links so it can come back later.
                            deleteByHash(db, appHash);
                        } else {
                            setAvailable(db, appHash, false);
                        }
                    }
                }

                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }

    }

    /**
     * Inserts shortcuts into a category.
     */
    public static void insertShortcuts(Context context, SQLiteDatabase db, int categoryId, List shortcuts) {
        // Each list element must be an Intent carrying EXTRA_SHORTCUT_NAME and
        // EXTRA_SHORTCUT_INTENT. One timestamp covers the whole batch, and the loop index keeps
        // the computed keys apart.
        int size = shortcuts.size();
        long time = System.currentTimeMillis();
        for (int i = 0; i < size; i++) {
            Intent data = (Intent) shortcuts.get(i);
            String name = data.getStringExtra(Intent.EXTRA_SHORTCUT_NAME);
            Intent intent = (Intent) data.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
            // Shortcuts whose target intent resolves to no activity are skipped without any row
            // being written.
            ResolveInfo info = context.getPackageManager().resolveActivity(intent, 0);
            if (info != null) {
                String packageName = info.activityInfo.packageName;
                int applicationId = computeHash(categoryId, time, packageName, i);
                Drawable icon = iconFromIntent(data, context);
                ContentValues values = new ContentValues();
                values.put("hash", applicationId);
                values.put("pakage_name", packageName);
                values.put("label", name);
                values.put("updated_at", time);
                values.put("is_shortcut", true);
                if (icon != null && icon instanceof BitmapDrawable) values.put("icon", CommonUtils.toIconBytes((BitmapDrawable)icon));
                // Saved as a URI string; launchByHash parses it back with Intent.getIntent to
                // start the shortcut.
                values.put("intent", intent.toURI());
                // category_id ties the shortcut to one category; queryByCategory and
                // deleteShortcuts both filter on it.
                values.put("category_id", categoryId);
                values.put("is_available", true);
                db.insert("apps", null, values);
            }
        }


    }

    /**
     * Removes only this category's shortcut rows; component rows and the category links kept in
     * AppCategoryTable are not touched.
     */
    public static void deleteShortcuts(SQLiteDatabase db, int categoryId) {
        String where = "is_shortcut = 1 AND category_id = ?";
        String[] selectionArgs = new String[] { String.valueOf(categoryId) };
        db.delete("apps", where, selectionArgs);
    }

    /**
     * Sets availability of the application.
     */
    private static void setAvailable(SQLiteDatabase db, int appHash, boolean value) {
        ContentValues values = new ContentValues();
        values.put("is_available", value);
        // Targets the row with this key, so it can affect component rows and shortcut rows alike.
        db.update("apps", values, "hash =  ?", new String[] { String.valueOf(appHash) });
    }

    /**
     * Marks unavailable packages as available again once they are installed.
     */
    public static void restoreAvailability(SQLiteDatabase db, Context context) {
        // For each distinct package that has unavailable rows, getApplicationInfo throws for a
        // package that is still missing, and such a package keeps its flag. A package that
        // resolves has every one of its rows set available.
        if (db != null && db.isOpen()) {
            Cursor c = db.query("apps", packageNameColumns, "is_available = 0", null, null, null, null);
            if (0 < c.getCount()) {
                PackageManager pm = context.getPackageManager();
                int index = c.getColumnIndex("C1");
                while (c.moveToNext()) {
                    String packageName = c.getString(index);
                    try {
                        pm.getApplicationInfo(packageName, 0);
                        setAvailableByPackage(db, packageName, true);
                    } catch (PackageManager.NameNotFoundException e) {
                    }
                }
            }
            c.close();
        }
    }

    /**
     * Sets availability of all applications of a package.
     */
    public static void setAvailableByPackage(SQLiteDatabase db, String packageName, boolean value) {
        // Matches on package name alone, so one call flips every activity row of that package and
        // any shortcut rows stored with it.
        ContentValues values = new ContentValues();
        values.put("is_available", value);
        db.update("apps", values, "pakage_name = ?", new String[] { packageName });
    }

    /**
     * Checks if the application by specified package name and class name exists in the database.
     */
    public static boolean exists(Context context, String packageName, String className) {
        SQLiteDatabase db = DatabaseHelper.getInstance(context);
        String where = "pakage_name = ? AND class_name = ?";
        String selectionArgs[] = new String[] { packageName, className };
        // The limit of 1 caps the count at 0 or 1, so the result means at least one matching row
        // exists.
        Cursor c = db.query("apps", hashColumns, where, selectionArgs, null, null, null, "1");
        int count = c.getCount();
        c.close();
        return (count == 1);
    }

    /**
     * Checks there is data in table?
     */
    public static boolean isEmpty(SQLiteDatabase db) {
        // The limit of 1 means the check reads at most one row, however large the table is.
        Cursor c = db.query("apps", hashColumns, null, null, null, null, null, "1");
        int count = c.getCount();
        c.close();
        return (count == 0);
    }

    /**
     * Linear scan of the fixed exclusion list; the class name must match an entry exactly.
     */
    private static boolean isExcluded(String className) {
        for (int i = 0; i < excludedCount; i++) {
            if (excludedActivities[i].equals(className)) return true;
        }
        return false;
    }

    /**
     * Returns array of hashcodes from package name.
     */
    public static int[] hashesByPackage(SQLiteDatabase db, String packageName) {
        // Keys come back in ascending order, so callers can binary-search the array; shortcut rows
        // of the package are included.
        Cursor c = db.query("apps", hashColumns, "pakage_name = ?", new String[] { packageName }, null, null, "hash ASC");
        int[] hashes = new int[c.getCount()];
        int hashIndex = c.getColumnIndex("hash");
        int i = 0;
        while (c.moveToNext()) {
            int appHash = c.getInt(hashIndex);
            hashes[i++] = appHash;
        }
        c.close();
        return hashes;
    }

    /**
     * Returns the distinct initial characters of applications.
     */
    public static String[] initials(Context context) {
        SQLiteDatabase db = DatabaseHelper.getInstance(context);

        // Only non-shortcut rows count, and availability is not filtered, so initials of
        // unavailable apps are included too.
        Cursor c = db.query("apps", initialColumns, "is_shortcut = 0", null, null, null, "initial ASC");
        int count = c.getCount();
        int index = c.getColumnIndex("C1");
        String[] initials = new String[count];
        int i = 0;
        while (c.moveToNext()) {
            String initial = c.getString(index);
            initials[i++] = initial;
        }
        c.close();

        return initials;
    }

    /**
     * Returns Cursor of all visible applications.
     * @return Cursor
     */
    public static Cursor queryAllVisible(Context context) {
        SQLiteDatabase db = DatabaseHelper.getInstance(context);
        // The keys of every app linked to some category are excluded below, leaving the available
        // apps that no category contains.
        List hashes = AppCategoryTable.getAllAppHashes(db);
        return queryNotInHashes(context, hashes);
    }

    public static Cursor queryNotInHashes(Context context, List hashes) {
        Cursor cursor = null;

        // A null or empty key list means nothing is excluded, so every available app is returned
        // through queryAvailable.
        if (hashes != null && 0 < hashes.size()) {
            // Get a list of applications available without being registered in a category
            String selection = "is_shortcut = 0 AND hash NOT IN (" + joinHashes(hashes) + ") AND is_available = 1";
            SQLiteDatabase db = DatabaseHelper.getInstance(context);
            cursor = db.query("apps", allColumns, selection, null, null, null, "UPPER(label) ASC");
        } else {
            cursor = queryAvailable(context);
        }

        return cursor;
    }

    /**
     * Increment the launch count.
     */
    public static void incrementLaunchCount(SQLiteDatabase db, int hash) {
        String[] args = new String[] { String.valueOf(hash) };
        // Reads the current count for one key; a missing row leaves nothing to update.
        Cursor c = db.query("apps", launchedCountColumns, "hash =  ?", args, null, null, null, "1");
        if (c.moveToFirst()) {
            long count = c.getLong(c.getColumnIndex("launched_count"));
            // Stops at Long.MAX_VALUE, so the increment never wraps to a negative count.
            if (count < Long.MAX_VALUE) {
                ContentValues values = new ContentValues();
                values.put("launched_count", ++count);
                db.update("apps", values, "hash =  ?", args);
            }
        }
        c.close();
    }

    /**
     * Insert to the apps table. 
     */
    public static void insertApp(SQLiteDatabase db, int hash, String packageName, String className, String label, String initial, String srcDir, long updatedAt, int version, Drawable icon) {
        // A new row starts available with a launch count of 0. The value db.insert returns, -1 on
        // failure, is ignored, so a failed insert goes unnoticed by the caller.
        ContentValues values = new ContentValues();
        values.put("hash", hash);
        values.put("pakage_name", packageName);
        values.put("class_name", className);
        values.put("label", label);
        if (initial != null) values.put("initial", initial.toUpperCase());
        values.put("launched_count", 0L);
        if (srcDir != null) values.put("src_dir", srcDir);
        values.put("updated_at", updatedAt);
        values.put("version", version);
        values.put("is_shortcut", false);
        values.put("is_available", true);
        if (icon != null && icon instanceof BitmapDrawable) values.put("icon", CommonUtils.toIconBytes((BitmapDrawable)icon));
        db.insert("apps", null, values);
    }

    /**
     * Deletes all applications of a package.
     */
    public static void deleteByPackage(SQLiteDatabase db, String packageName) {
        // Category links are removed first, because the keys needed to find them are read from the
        // rows deleted afterwards.
        String[] where = new String[] { packageName };

        // First, remove applications from all categories.
        Cursor c = db.query("apps", hashColumns, "pakage_name = ?", where, null, null, null);
        int hashIndex = c.getColumnIndex("hash");
        while (c.moveToNext()) {
            AppCategoryTable.removeApp(db, c.getInt(hashIndex));
        }
        c.close();

        // Remove applications from the database.
        db.delete("apps", "pakage_name = ?", where);
    }

    /**
     * Returns array of hashcodes from the available apps.
     */
    private static int[] availableHashes(SQLiteDatabase db) {
        // Returns keys of available, non-shortcut rows in ascending order, ready for the binary
        // search in recentComponents.
        Cursor c = db.query("apps", hashColumns, "is_shortcut = 0 AND is_available = 1", null, null, null, "hash ASC");
        int[] hashes = new int[c.getCount()];

        int i = 0;
        int hashIndex = c.getColumnIndex("hash");
        while (c.moveToNext()) {
            int appHash = c.getInt(hashIndex);
            hashes[i++] = appHash;
        }
        c.close();

        return hashes;
    }

    /**
     * Query by launched count.
     */
    public static Cursor queryMostLaunched(Context context) {
        SQLiteDatabase db = DatabaseHelper.getInstance(context);
        // Returns at most 20 available apps that were launched at least once, with the most
        // launched first.
        return db.query("apps", allColumns, "is_shortcut = 0 AND 0 < launched_count AND is_available = 1", null, null, null, "launched_count DESC", "20");
    }

    /**
     * Delete by the hash value.
     */
    public static void deleteByHash(SQLiteDatabase db, int hash) {
        // The category links go first, so no category keeps a reference to the deleted key.
        AppCategoryTable.removeApp(db, hash);
        db.delete("apps", "hash =  ?", new String[] { String.valueOf(hash) });
    }

    /**
     * Query by the updated at.
     */
    public static Cursor queryRecentlyUpdated(Context context) {
        SQLiteDatabase db = DatabaseHelper.getInstance(context);
        // Returns at most 20 entries, newest first; for installed apps updated_at is the source
        // file time set in syncApps.
        return db.query("apps", allColumns, "is_shortcut = 0 AND is_available = 1", null, null, null, "updated_at DESC", "20");
    }

    /**
     * Returns a list of available applications.
     * @return Cursor
     */
    public static Cursor queryAvailable(Context context) {
        SQLiteDatabase db = DatabaseHelper.getInstance(context);
        // Returns every available non-shortcut row, sorted case-insensitively by label.
        return db.query("apps", allColumns, "is_shortcut = 0 AND is_available = 1", null, null, null, "UPPER(label) ASC");
    }

    /**
     * Get current running task.
     */
    public static String[] runningPackages(Context context) {
        // Collects the base activity package of up to 999 running tasks and sorts them so callers
        // can binary-search; a package appears once per task it owns.
        ActivityManager manager = (ActivityManager)context.getSystemService(Activity.ACTIVITY_SERVICE);
        List tasks = manager.getRunningTasks(999);
        int numTasks = tasks.size();
        String[] packages = new String[numTasks];
        for (int i = 0; i < numTasks; i++) {
            ActivityManager.RunningTaskInfo task = (ActivityManager.RunningTaskInfo) tasks.get(i);
            packages[i] = task.baseActivity.getPackageName();
        }
        Arrays.sort(packages);
        return packages;
    }

    /**
     * Get current running services.
     */
    public static AppDataQuery[] runningServices(Context context) {
        ActivityManager manager = (ActivityManager)context.getSystemService(Activity.ACTIVITY_SERVICE);
        // Every running service is wrapped unfiltered, so one app's several services yield several
        // entries.
        List services = manager.getRunningServices(999);
        int numServices = services.size();
        List items = new ArrayList();
        for (int i = 0; i < numServices; i++) {
            ActivityManager.RunningServiceInfo service = (ActivityManager.RunningServiceInfo) services.get(i);
            items.add(AppDataQuery.fromComponent(service.service));
        }
        return (AppDataQuery[]) items.toArray(new AppDataQuery[0]);
    }

    /**
     * Return list of component of running tasks.
     */
    public static AppDataQuery[] runningTaskComponents(Context context) {
        // Uses each task's top activity, skipping this launcher's own tasks and the excluded
        // system activities.
        ActivityManager manager = (ActivityManager)context.getSystemService(Activity.ACTIVITY_SERVICE);
        List tasks = manager.getRunningTasks(999);
        int numTasks = tasks.size();
        List items = new ArrayList();
        String packageName = context.getPackageName();

        for (int i = 0; i < numTasks; i++) {
            ActivityManager.RunningTaskInfo task = (ActivityManager.RunningTaskInfo) tasks.get(i);
            ComponentName component = task.topActivity;

            if (packageName.equals(component.getPackageName())) continue;
            if (isExcluded(component.getClassName())) continue;

            items.add(AppDataQuery.fromComponent(component));
        }
        return (AppDataQuery[]) items.toArray(new AppDataQuery[0]);
    }

    /**
     * Returns list of component of recent tasks.
     */
    public static AppDataQuery[] recentComponents(Context context) {
        ActivityManager manager = (ActivityManager)context.getSystemService(Activity.ACTIVITY_SERVICE);
        PackageManager packageManager = context.getPackageManager();

        // RECENT_WITH_EXCLUDED also returns tasks that asked to stay out of the recents list.
        List tasks = manager.getRecentTasks(999, ActivityManager.RECENT_WITH_EXCLUDED);
        int numTasks = tasks.size();
        List items = new ArrayList();
        String packageName = context.getPackageName();
        int[] hashes = availableHashes(DatabaseHelper.getInstance(context));

        for (int i = 0; i < numTasks; i++) {
            ActivityManager.RecentTaskInfo task = (ActivityManager.RecentTaskInfo) tasks.get(i);
            ComponentName component = task.baseIntent.getComponent();
            String applicationName = component.getPackageName();
            String className = component.getClassName();

            if (packageName.equals(applicationName)) continue;
            if (AppDataQuery.isExcluded(className)) continue;
            // Tasks started by a call action are skipped, along with this package and the excluded
            // classes.
            if (Intent.ACTION_CALL.equals(task.baseIntent.getAction())) continue;

            // A recent task that is not currently running reports an id of -1, so visible marks
            // the live tasks.
            boolean visible = (-1 < task.id);

            int appHash = AppDataQuery.pairHash(applicationName, className);

            // A key found among the available rows is accepted without asking the package manager.
            if (-1 < Arrays.binarySearch(hashes, appHash)) {
                // Registered if the same application is available
                items.add(AppDataQuery.create(appHash, component, visible));
            } else {
                // Otherwise check that the activity still exists
                try {
                    // Otherwise getActivityInfo throws NameNotFoundException for a component that
                    // no longer exists, which drops stale recent entries.
                    if (packageManager.getActivityInfo(component, 0) != null) {
                        items.add(AppDataQuery.create(appHash, component, visible));
                    }
                } catch (PackageManager.NameNotFoundException e) { }
            }
        }
        return (AppDataQuery[]) items.toArray(new AppDataQuery[0]);
    }

}
