package com.beldario.appid1585.database;

import android.content.Context;
import android.provider.BaseColumns;

/**
 * Lives in user_db.sqlite. ALL_COLUMNS follows the create statement, including the required
 * is_history flag.
 */
public class EasySearchTable extends DbManager {

	public final String[] ALL_COLUMNS = {BaseColumns._ID, "name", "address", "server_id", "latitude", "longitude", "map_id", "is_history"};

	public EasySearchTable(Context context) {
		// Must stay 4 like the other user_db.sqlite tables, since they share one stored version.
		super(context, "user_db.sqlite", 4);
	}

	@Override
	public String getCreateTable() {
		return "CREATE TABLE easy_search (_id INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL  UNIQUE , name TEXT NOT NULL , address TEXT NOT NULL, server_id TEXT NOT NULL, latitude TEXT NOT NULL, longitude TEXT NOT NULL, map_id TEXT NOT NULL, is_history BOOL NOT NULL)";
	}

	@Override
	public String getTableName() {
		return "easy_search";
	}
}
