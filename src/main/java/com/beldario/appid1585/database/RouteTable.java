/*
 * Describes the route table in user_db.sqlite, rows of name, type and app_id, and replaces
 * DbManager's upgrade step with one that adds app_id.
 */
package com.beldario.appid1585.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.beldario.appid1585.helper.Settings;

public class RouteTable extends DbManager {

	public RouteTable(Context context) {
		super(context, "user_db.sqlite", Settings.USER_DB_VERSION);
	}

	@Override
	public String getCreateTable() {
		return "CREATE TABLE route (id INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL  UNIQUE , name TEXT NOT NULL , type TEXT NOT NULL, app_id INTEGER NOT NULL)";
	}

	@Override
	public String getTableName() {
		return "route";
	}
	
	/**
	 * SQLiteOpenHelper calls this only when this class is the first to open user_db.sqlite at a
	 * higher version; in that case DbManager's coupons drop is skipped and only app_id is added,
	 * defaulting to 0 on existing rows.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) 
	{   // добавляем колонку app_id в существующую таблицу
		Log.d(LOG_TAG, "onUpgrade() called. Old version = " + oldVersion + ", new version = " + newVersion);
		if (newVersion > oldVersion)
		{
			database.execSQL("ALTER TABLE " + getTableName() + " ADD COLUMN app_id INTEGER DEFAULT 0");
		}
	}
}
