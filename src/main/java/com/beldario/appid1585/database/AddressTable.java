/*
 * Points DbManager's query, insert, update and delete helpers at the addr_search table and
 * supplies no create statement.
 */
package com.beldario.appid1585.database;

import android.content.Context;

public class AddressTable extends DbManager {

    public AddressTable(Context context, String file) {
        super(context, file);
    }

    @Override
    public String getCreateTable() {
        return null;
    }

    @Override
    public String getTableName() {
        return "addr_search";
    }
}
