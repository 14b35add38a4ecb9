/*
 * Points DbManager's helpers at the airport_name table of the given database file and supplies no
 * create statement.
 */
package com.beldario.appid1585.database;

import android.content.Context;

public class AirlineNames extends DbManager {

    public AirlineNames(Context context, String file) {
        super(context, file);
    }

    @Override
    public String getCreateTable() {
        return null;
    }

    @Override
    public String getTableName() {
        return "airport_name";
    }
}
