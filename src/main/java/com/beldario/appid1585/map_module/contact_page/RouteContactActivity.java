/*
 * Supplies the contact pages with all user columns of the route points whose map_id equals the
 * intent's map_id, closing the table before returning them.
 */
package com.beldario.appid1585.map_module.contact_page;

import android.util.SparseArray;

import com.beldario.appid1585.database.RoutePointsTable;

import java.util.HashMap;

public class RouteContactActivity extends ContactRatingActivity {
    @Override
    public void setActionBarTitle(){

    }
    @Override
    protected SparseArray<HashMap<String, String>> queryContacts(){

        RoutePointsTable routePointsTable=new RoutePointsTable(this);
        SparseArray<HashMap<String, String>> data=routePointsTable.select(RoutePointsTable.allUserColumns, "map_id=?", new String[]{mapId});
        routePointsTable.closeDatabase();
        return data;
    }
}
