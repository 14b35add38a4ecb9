/*
 * Points DbManager's helpers at map_list_first in the given file; its create statement is empty.
 */
package com.beldario.appid1585.database;

import android.content.Context;

public class MapListFirst extends DbManager {

	public MapListFirst(Context context, String file) {
		super(context, file);
	}

	@Override
	public String getCreateTable() {
		return "";
	}

	@Override
	public String getTableName() {
		return "map_list_first";
	}
}
