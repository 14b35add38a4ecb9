/*
 * Binds DbManager's helpers to the markers table of the given file, one row per point with
 * coordinates, map fields and gallery details.
 */
package com.beldario.appid1585.database;

import android.content.Context;

public class MarkersTable extends DbManager {

	public MarkersTable(Context context, String file) {
		super(context, file);
	}

	@Override
	public String getCreateTable() {
		// UserTable declares a markers table too, inside user_db.sqlite, with six more columns
		// from tel_ext to descriptionAuthor.
		return "CREATE TABLE markers (id INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL  UNIQUE , icon_url , name NOT NULL , latitude FLOAT NOT NULL, longitude FLOAT NOT NULL, more_info_url, description,favorite BOOL, map_name TEXT, map_id INTEGER, recommended BOOL, user_point BOOL, server_id INTEGER, country , city , address, gallery, gallery_author TEXT, author TEXT, updated BOOL)";
	}

	@Override
	public String getTableName() {
		return "markers";
	}
}
