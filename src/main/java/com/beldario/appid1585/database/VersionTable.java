/*
 * Points DbManager's helpers at the version table in the given file, with no create statement.
 */
package com.beldario.appid1585.database;

import android.content.Context;

public class VersionTable extends DbManager {

	public VersionTable(Context context, String file) {
		super(context, file);
	}

	@Override
	public String getCreateTable() {
		return null;
	}

	@Override
	public String getTableName() {
		return "version";
	}
}
