/*
 * Binds DbManager's helpers to the orders table in the given file, whose rows hold a product_id,
 * icon_url, amount, product_name, price and a sent flag.
 */
package com.beldario.appid1585.database;

import android.content.Context;

public class Orders extends DbManager {

	public Orders(Context context, String file) {
		super(context, file);
	}

	@Override
	public String getCreateTable() {
		return "CREATE TABLE orders (id INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL  UNIQUE , product_id INTEGER NOT NULL , icon_url  NOT NULL , amount INTEGER, product_name , price , sent BOOL)";
	}

	@Override
	public String getTableName() {
		return "orders";
	}
	
}
