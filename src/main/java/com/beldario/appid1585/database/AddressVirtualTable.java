/*
 * Points DbManager's query, insert, update and delete helpers at the addr_search_virtual table in
 * the given database file, supplying no create statement.
 */
package com.beldario.appid1585.database;

import android.content.Context;

public class AddressVirtualTable extends DbManager {

    public AddressVirtualTable(Context context, String file)
    {
        super(context, file);
    }

    @Override
    public String getCreateTable()
    {
        return null;
    }

    @Override
    public String getTableName()
    {
        return "addr_search_virtual";
    }
}
