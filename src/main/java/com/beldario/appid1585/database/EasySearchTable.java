/*
 * Describes the easy_search table in user_db.sqlite, rows of name, address, server_id, coordinates
 * and map_id, each flagged through is_history.
 */
package com.beldario.appid1585.database;

import android.content.Context;
import android.provider.BaseColumns;

import com.beldario.appid1585.helper.Settings;

public class EasySearchTable extends DbManager {

	/**
	 * Matches the create statement column for column, for use as a select projection.
	 */
	public final String[] ALL_COLUMNS = {BaseColumns._ID, "name", "address", "server_id", "latitude", "longitude", "map_id", "is_history"};

	public EasySearchTable(Context context) {
		// The same version as the other user_db.sqlite tables, since they share one stored version.
		super(context, "user_db.sqlite", Settings.USER_DB_VERSION);
	}

	@Override
	public String getCreateTable() {
		// Coordinates are stored as TEXT, and select returns every value as a string anyway.
		return "CREATE TABLE easy_search (_id INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL  UNIQUE , name TEXT NOT NULL , address TEXT NOT NULL, server_id TEXT NOT NULL, latitude TEXT NOT NULL, longitude TEXT NOT NULL, map_id TEXT NOT NULL, is_history BOOL NOT NULL)";
	}

	@Override
	public String getTableName() {
		return "easy_search";
	}
}
