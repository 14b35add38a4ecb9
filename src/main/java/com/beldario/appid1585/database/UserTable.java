/*
 * Describes the markers table as kept in user_db.sqlite, which has six columns beyond
 * MarkersTable's version, tel_ext through descriptionAuthor.
 */
package com.beldario.appid1585.database;

import android.content.Context;

import com.beldario.appid1585.helper.Settings;

public class UserTable extends DbManager {

	/**
	 * Lists every column of the create statement below in order, for use as a select projection;
	 * select copies each named column into the row map.
	 */
	public final static String[] allUserColumns = {"id", "icon_url", "name", "latitude", "longitude", "more_info_url", "description", "favorite", "map_name", "map_id", "recommended", "user_point", "server_id", "country", "city", "address", "gallery", "gallery_author", "author", "updated", "tel_ext", "website", "email", "opening_hours", "descriptionUrl", "descriptionAuthor"};

	public UserTable(Context context) {
		// The same version as the other user_db.sqlite tables, since they share one stored version.
		super(context, "user_db.sqlite", Settings.USER_DB_VERSION);
	}

	@Override
	public String getCreateTable() {
		// Coordinates are FLOAT and descriptionAuthor INTEGER, yet select returns every value as a
		// string.
		return "CREATE TABLE markers (id INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL  UNIQUE , icon_url , name NOT NULL , latitude FLOAT NOT NULL, longitude FLOAT NOT NULL, more_info_url, description,favorite BOOL, map_name TEXT, map_id INTEGER, recommended BOOL, user_point BOOL, server_id INTEGER, country , city , address, gallery, gallery_author TEXT, author TEXT, updated BOOL, tel_ext TEXT, website, email, opening_hours, descriptionUrl TEXT, descriptionAuthor INTEGER)";
	}

	@Override
	public String getTableName() {
		return "markers";
	}
}
