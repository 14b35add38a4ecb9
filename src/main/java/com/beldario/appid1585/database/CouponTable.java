/*
 * Describes the coupons table kept in user_db.sqlite, giving DbManager the table name and create
 * statement, so onCreate builds it when this class is the first to open a fresh file.
 */
package com.beldario.appid1585.database;

import android.content.Context;
import android.provider.BaseColumns;

import com.beldario.appid1585.helper.Settings;

public class CouponTable extends DbManager {

	/**
	 * Lists every column of the create statement in the same order, for passing to select as the
	 * projection; select looks each listed name up with getColumnIndex.
	 */
	public final String[] ALL_COLUMNS = {BaseColumns._ID, "text", "server_id", "pic_url", "phone", "name", "latitude", "longitude", "map_id", "icon_url", "code", "site", "coupon_id", "is_favorite", "coupon_add_date", "type", "pic_url_crop"};

	public CouponTable(Context context) {
		// Opens user_db.sqlite at Settings.USER_DB_VERSION, the same version the other
		// user_db.sqlite table classes pass.
		super(context, "user_db.sqlite", Settings.USER_DB_VERSION);
	}

	@Override
	public String getCreateTable() {
		return "CREATE TABLE coupons (_id INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL  UNIQUE , text TEXT NOT NULL , server_id TEXT NOT NULL , pic_url TEXT NOT NULL, phone TEXT NOT NULL, name TEXT NOT NULL, latitude TEXT NOT NULL, longitude TEXT NOT NULL, map_id TEXT NOT NULL, icon_url TEXT, code TEXT, site TEXT, coupon_id TEXT, is_favorite BOOL, coupon_add_date INTEGER, type TEXT, pic_url_crop TEXT)";
	}

	@Override
	public String getTableName() {
		return "coupons";
	}
}
