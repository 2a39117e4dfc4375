/*
 * Schema version 1 creates one table keyed by widget id, and an upgrade drops it and recreates it
 * empty, so every stored setting is lost. loadWidgetSettings reads all rows into a map, and
 * saveWidgetSetting writes a single row.
 */
package com.valletro.dzh.appwidget;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * Widget database: table AAWidgetDBTable keeps, per widget id, whether the widget shows HSI (set on
 * the configure screen).
 */
public class WidgetDatabaseHelper extends SQLiteOpenHelper {

	public WidgetDatabaseHelper(Context context) {
		super(context, "AAWidget.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table AAWidgetDBTable (id integer primary key, ishsi integer not null)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("drop table if exists AAWidgetDBTable");
		onCreate(db);
	}

	// Widget id -> HSI flag, one entry per stored row.
	public Map<Integer, Boolean> loadWidgetSettings() {
		Map<Integer, Boolean> result = new HashMap<Integer, Boolean>();
		Cursor cursor = getReadableDatabase().query("AAWidgetDBTable", new String[] { "id", "ishsi" }, null, null, null, null, null);
		try {
			while (cursor.moveToNext()) {
				// Any non-zero ishsi reads as true, while saves only ever write 0 or 1.
				result.put(cursor.getInt(0), cursor.getInt(1) != 0);
			}
		} finally {
			cursor.close();
		}
		return result;
	}

	public void saveWidgetSetting(int appWidgetId, boolean isHsi) {
		ContentValues values = new ContentValues();
		values.put("id", appWidgetId);
		values.put("ishsi", isHsi ? 1 : 0);
		// CONFLICT_REPLACE on the id primary key means a second save for the same widget
		// overwrites the first instead of failing.
		getWritableDatabase().insertWithOnConflict("AAWidgetDBTable", null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}
}
