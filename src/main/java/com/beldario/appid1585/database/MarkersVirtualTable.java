/*
 * Manages markers_virtual, an SQLite FTS4 full-text table over marker names, coordinates and
 * server_id, and fills it by copying from the markers table in the same file.
 */
package com.beldario.appid1585.database;

import android.content.Context;

public class MarkersVirtualTable extends DbManager {

	public MarkersVirtualTable(Context context, String file) {
		super(context, file);
	}

	@Override
	public String getCreateTable() {
		// IF NOT EXISTS lets createTable run again without error, unlike the plain CREATE TABLE
		// statements of the other classes.
		return "CREATE VIRTUAL TABLE IF NOT EXISTS markers_virtual USING fts4 (name NOT NULL, latitude FLOAT NOT NULL, longitude FLOAT NOT NULL, server_id INTEGER, tokenize=unicode61)";
	}

	@Override
	public String getTableName() {
		return "markers_virtual";
	}
	
	public void insertDataToVirtualTable()
	{
		// Appends a copy of every markers row without clearing first, so a second call duplicates
		// each entry.
		db.execSQL("INSERT INTO markers_virtual (name, latitude, longitude, server_id) SELECT name, latitude, longitude, server_id FROM markers");
	}
}
