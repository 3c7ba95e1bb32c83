/*
 * Creates the three tables and, for each grouping, a step-sum view and a sleep-stage view.
 * onUpgrade drops all of them and rebuilds from scratch. Readers close their cursor in finally and
 * return a default or empty result when no row matches. Distance and calories are never stored:
 * they are computed from the step count each time a result is built.
 */
package com.lanratra.ibraceletplus.dup.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lanratra.ibraceletplus.dup.BleFragmentActivity;

/**
 * The app database: a key to text store (running_data), the one stored band (device_info) and the
 * band's 10-minute history records (sport_history) with statistic views over them. The methods
 * are static and take the helper first. Table and view names come from the callers; every value
 * is bound as a parameter.
 */
public class IBraceletplusSQLiteHelper extends SQLiteOpenHelper {
    private static final String TABLE_RUNNING_DATA = "running_data";
    private static final String TABLE_DEVICE_INFO = "device_info";
    private static final String TABLE_SPORT_HISTORY = "sport_history";

    /**
     * Each view groups sport_history by type and a prefix of date ("yyyy-MM-dd HH:mm"): 13
     * characters give the hour, 10 the day and 7 the month.
     */
    private static final String[][] STATISTIC_VIEWS = {
            {"hour", "13"},
            {"day", "10"},
            {"month", "7"},
    };

    public IBraceletplusSQLiteHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // key is the primary key, so addRunningData's replace overwrites the earlier value instead
        // of adding a second row.
        db.execSQL("CREATE TABLE " + TABLE_RUNNING_DATA + " (key TEXT PRIMARY KEY, value TEXT)");
        db.execSQL("CREATE TABLE " + TABLE_DEVICE_INFO + " (address TEXT PRIMARY KEY, name TEXT)");
        // UNIQUE (type, date) makes the replace in insertSportHistory overwrite a record that is
        // synced twice. Without it the view sums would count that record twice.
        db.execSQL("CREATE TABLE " + TABLE_SPORT_HISTORY
                + " (type INTEGER, date TEXT, step INTEGER, UNIQUE (type, date))");
        for (String[] view : STATISTIC_VIEWS) {
            // With a date such as "yyyy-MM-dd HH:mm", substr with length 10 keeps "yyyy-MM-dd", so
            // all records of that day fall into one group.
            String key = "substr(date, 1, " + view[1] + ")";
            // The names are built as sport_history_statistic_ plus hour, day or month.
            // getSportHistoryByDate and the callers of getSportHistory refer to the views by those
            // names.
            db.execSQL("CREATE VIEW sport_history_statistic_" + view[0]
                    + " AS SELECT type, " + key + " AS date, sum(step) AS step FROM " + TABLE_SPORT_HISTORY
                    + " GROUP BY type, " + key);
            // A record counts 600 s in the stage its step count gives: above sleep_awake awake,
            // above sleep_extremely_light extremely light, above sleep_light light, else deep.
            db.execSQL("CREATE VIEW sleep_history_statistic_" + view[0]
                    + " AS SELECT type, " + key + " AS date,"
                    + " sum(CASE WHEN step > " + CommonAttributes.sleep_awake + " THEN 600 ELSE 0 END) AS awake,"
                    + " sum(CASE WHEN step > " + CommonAttributes.sleep_extremely_light
                    + " AND step <= " + CommonAttributes.sleep_awake + " THEN 600 ELSE 0 END) AS extremely_light,"
                    + " sum(CASE WHEN step > " + CommonAttributes.sleep_light
                    + " AND step <= " + CommonAttributes.sleep_extremely_light + " THEN 600 ELSE 0 END) AS light,"
                    + " sum(CASE WHEN step <= " + CommonAttributes.sleep_light + " THEN 600 ELSE 0 END) AS deep"
                    + " FROM " + TABLE_SPORT_HISTORY + " GROUP BY type, " + key);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The views must go before onCreate runs again: its CREATE VIEW statements have no IF NOT
        // EXISTS and would fail on a view that is still there. Every version change deletes all
        // stored data.
        for (String[] view : STATISTIC_VIEWS) {
            db.execSQL("DROP VIEW IF EXISTS sport_history_statistic_" + view[0]);
            db.execSQL("DROP VIEW IF EXISTS sleep_history_statistic_" + view[0]);
        }
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_RUNNING_DATA);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_DEVICE_INFO);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_SPORT_HISTORY);
        onCreate(db);
    }

    /**
     * Returns the text stored under key, or def when the key is absent.
     */
    public static String getRunningData(IBraceletplusSQLiteHelper helper, String key, String def) {
        // def is returned only when no row exists. A row whose value is NULL returns null.
        String value = def;
        Cursor cursor = helper.getReadableDatabase().query(TABLE_RUNNING_DATA, new String[]{"value"},
                "key = ?", new String[]{key}, null, null, null);
        try {
            if (cursor.moveToFirst()) {
                value = cursor.getString(0);
            }
        } finally {
            cursor.close();
        }
        return value;
    }

    /**
     * Stores value under key, replacing any earlier value.
     */
    public static void addRunningData(IBraceletplusSQLiteHelper helper, String key, String value) {
        ContentValues values = new ContentValues();
        values.put("key", key);
        values.put("value", value);
        // replace inserts or overwrites by the primary key "key".
        helper.getWritableDatabase().replace(TABLE_RUNNING_DATA, null, values);
    }

    /**
     * Returns the stored band. Its address is null when no band is stored.
     */
    public static BleDeviceItem getBleDeviceInfo(IBraceletplusSQLiteHelper helper) {
        String name = null;
        String address = null;
        Cursor cursor = helper.getReadableDatabase().query(TABLE_DEVICE_INFO, new String[]{"name", "address"},
                null, null, null, null, null);
        try {
            // Only the first row is read. insertDeviceInfoData keeps at most one row.
            if (cursor.moveToFirst()) {
                name = cursor.getString(0);
                address = cursor.getString(1);
            }
        } finally {
            cursor.close();
        }
        // nickname, extra and rssi are not stored, so they come back as "", "" and 0.
        return new BleDeviceItem(name, address, "", "", 0);
    }

    /**
     * Stores the band, replacing whichever band was stored before.
     */
    public static void insertDeviceInfoData(IBraceletplusSQLiteHelper helper, String name, String address) {
        SQLiteDatabase db = helper.getWritableDatabase();
        // The delete and the insert share one transaction. An exception before
        // setTransactionSuccessful makes endTransaction roll both back, so the old band stays
        // stored.
        db.beginTransaction();
        try {
            db.delete(TABLE_DEVICE_INFO, null, null);
            ContentValues values = new ContentValues();
            values.put("name", name);
            values.put("address", address);
            db.insert(TABLE_DEVICE_INFO, null, values);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Forgets the band with this address; "" forgets whichever band is stored.
     */
    public static void deleteDeviceInfoData(IBraceletplusSQLiteHelper helper, String address) {
        SQLiteDatabase db = helper.getWritableDatabase();
        // address must not be null, because length() is called on it.
        if (address.length() == 0) {
            db.delete(TABLE_DEVICE_INFO, null, null);
        } else {
            db.delete(TABLE_DEVICE_INFO, "address = ?", new String[]{address});
        }
    }

    /**
     * Stores one history record; a record of the same type and date replaces the earlier one.
     * date is "yyyy-MM-dd HH:mm".
     */
    public static void insertSportHistory(IBraceletplusSQLiteHelper helper, int type, String date, int step) {
        ContentValues values = new ContentValues();
        values.put("type", type);
        values.put("date", date);
        values.put("step", step);
        helper.getWritableDatabase().replace(TABLE_SPORT_HISTORY, null, values);
    }

    /**
     * Reads the step sums of table (sport_history or a sport_history_statistic_* view) for type
     * with a date key from start to end inclusive, compared as text.
     */
    public static SportHistory getSportHistory(IBraceletplusSQLiteHelper helper, String table, int type,
                                               String start, String end) {
        SportHistory history = new SportHistory();
        // table is joined into the SQL text, so it must be one of the names built in onCreate. The
        // query has no ORDER BY, so it does not fix the row order.
        Cursor cursor = helper.getReadableDatabase().rawQuery("SELECT date, step FROM " + table
                        + " WHERE type = ? AND date >= ? AND date <= ?",
                new String[]{String.valueOf(type), start, end});
        try {
            while (cursor.moveToNext()) {
                history.addHistoryItem(cursor.getString(0), newSportHistoryItem(cursor.getInt(1)));
            }
        } finally {
            cursor.close();
        }
        return history;
    }

    /**
     * Reads the seconds per sleep stage of a sleep_history_statistic_* view for type with a date
     * key from start to end inclusive, compared as text.
     */
    public static SleepHistory getSleepHistory(IBraceletplusSQLiteHelper helper, String table, int type,
                                               String start, String end) {
        SleepHistory history = new SleepHistory();
        Cursor cursor = helper.getReadableDatabase().rawQuery("SELECT date, awake, extremely_light, light, deep FROM "
                        + table + " WHERE type = ? AND date >= ? AND date <= ?",
                new String[]{String.valueOf(type), start, end});
        try {
            while (cursor.moveToNext()) {
                // The four stage totals are passed in the view's column order: awake,
                // extremely_light, light, deep.
                history.addHistoryItem(cursor.getString(0), new SleepHistoryItem(cursor.getInt(1),
                        cursor.getInt(2), cursor.getInt(3), cursor.getInt(4)));
            }
        } finally {
            cursor.close();
        }
        return history;
    }

    /**
     * Returns the totals of one day ("yyyy-MM-dd") for type, zeros when there is no record.
     */
    public static SportHistoryItem getSportHistoryByDate(IBraceletplusSQLiteHelper helper, String day, int type) {
        int step = 0;
        // The day view groups by type and day, so at most one row matches.
        Cursor cursor = helper.getReadableDatabase().rawQuery(
                "SELECT step FROM sport_history_statistic_day WHERE type = ? AND date = ?",
                new String[]{String.valueOf(type), day});
        try {
            if (cursor.moveToFirst()) {
                step = cursor.getInt(0);
            }
        } finally {
            cursor.close();
        }
        // With no row, step stays 0, and the distance and calories are computed from 0.
        return newSportHistoryItem(step);
    }

    private static SportHistoryItem newSportHistoryItem(int step) {
        // Distance and calories are derived from the step count by BleFragmentActivity each time
        // an item is built.
        return new SportHistoryItem(step, BleFragmentActivity.calcDistance(step),
                BleFragmentActivity.calcCalorie(step));
    }
}
