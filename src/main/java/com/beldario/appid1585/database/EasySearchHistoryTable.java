package com.beldario.appid1585.database;

import android.content.Context;
import android.provider.BaseColumns;

import com.beldario.appid1585.helper.Settings;

/**
 * Same columns as easy_search without is_history. ALL_COLUMNS follows the order of the create
 * statement.
 */
public class EasySearchHistoryTable extends DbManager {

	public final String[] ALL_COLUMNS = {BaseColumns._ID, "name", "address", "server_id", "latitude", "longitude", "map_id"};

	public EasySearchHistoryTable(Context context) {
		// The same version as the other user_db.sqlite tables. Another number would trigger onUpgrade
		// or onDowngrade on the shared file.
		super(context, "user_db.sqlite", Settings.USER_DB_VERSION);
	}

	@Override
	public String getCreateTable() {
		return "CREATE TABLE easy_search_history (_id INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL  UNIQUE , name TEXT NOT NULL , address TEXT NOT NULL, server_id TEXT NOT NULL, latitude TEXT NOT NULL, longitude TEXT NOT NULL, map_id TEXT NOT NULL)";
	}

	@Override
	public String getTableName() {
		return "easy_search_history";
	}
}
