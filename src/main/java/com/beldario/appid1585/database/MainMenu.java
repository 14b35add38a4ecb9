/*
 * Maps main_menu, whose rows hold icon_url, title, type, url, buttons_order, button_id and an
 * updated flag, onto DbManager's shared helpers.
 */
package com.beldario.appid1585.database;

import android.content.Context;

public class MainMenu extends DbManager {

	public MainMenu(Context context, String file) {
		super(context, file);
	}

	@Override
	public String getCreateTable() {
		return "CREATE TABLE main_menu (id INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL  UNIQUE , icon_url, title, type, url, buttons_order INTEGER, button_id INTEGER, updated BOOL)";
	}

	@Override
	public String getTableName() {
		return "main_menu";
	}
}
