/*
 * Points DbManager's helpers at the left_menu table in the given file, with no create statement.
 */
package com.beldario.appid1585.database;

import android.content.Context;

public class LeftMenu extends DbManager {

	public LeftMenu(Context context, String file) {
		super(context, file);
	}

	@Override
	public String getCreateTable() {
		return null;
	}

	@Override
	public String getTableName() {
		return "left_menu";
	}
}
