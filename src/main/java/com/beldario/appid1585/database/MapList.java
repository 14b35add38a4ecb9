/*
 * Binds DbManager's helpers to map_list, whose rows pair a map_id with a map_name and map_icon, in
 * the given database file.
 */
package com.beldario.appid1585.database;

import android.content.Context;

public class MapList extends DbManager {

	public MapList(Context context, String file) {
		super(context, file);
	}

	@Override
	public String getCreateTable() {
		return "CREATE TABLE map_list (id INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL  UNIQUE , map_id INTEGER , map_name TEXT, map_icon TEXT)";
	}

	@Override
	public String getTableName() {
		return "map_list";
	}
}
