/*
 * Binds DbManager's helpers to the author table, whose rows carry authorId, author, authorUrl and
 * license columns, in the given file.
 */
package com.beldario.appid1585.database;

import android.content.Context;

public class MarkersLicense extends DbManager {

	public MarkersLicense(Context context, String file) {
		super(context, file);
	}

	@Override
	public String getCreateTable() {
		return "CREATE TABLE author (id INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL  UNIQUE , authorId, author, authorUrl, license)";
	}

	@Override
	public String getTableName() {
		return "author";
	}
}
