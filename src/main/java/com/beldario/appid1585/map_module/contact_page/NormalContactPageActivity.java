/*
 * Supplies the contact pages for a map, a single user point or a single server object. The source
 * is chosen from the mapId, id and serverId fields, which ContactRatingActivity.onCreate reads
 * from the intent before it calls queryContacts. It also sets dbVersion from the version table;
 * that value widens the columns read here and is checked later by the rating code.
 */
package com.beldario.appid1585.map_module.contact_page;

import android.util.Log;
import android.util.SparseArray;

import com.beldario.appid1585.database.MarkersTable;
import com.beldario.appid1585.database.UserTable;
import com.beldario.appid1585.database.VersionTable;

import java.util.HashMap;

public class NormalContactPageActivity extends ContactRatingActivity {
    @Override
    public void setActionBarTitle(){

    }

    final String logTag3="NormalContactPageAct";
    @Override
    protected SparseArray<HashMap<String, String>> queryContacts(){

        Log.d(logTag3,"map_id= "+mapId);

        MarkersTable markersTable=new MarkersTable(this,mainDbFileName);
        UserTable userTable=new UserTable(this);
        VersionTable versionTable=new VersionTable(this,mainDbFileName);
        if(versionTable.isTableExists()){
            SparseArray<HashMap<String,String>> versionData=versionTable.select(new String[]{"sqlite"});
            if(versionData!=null)
                if(versionData.size()!=0){
                    // Only the first version row counts, and its "sqlite" value must parse as an
                    // integer or Integer.valueOf throws.
                    dbVersion=Integer.valueOf(versionData.get(0).get("sqlite"));

                }
        }
        versionTable.closeDatabase();
        String[] select_columns=null;
        // A dbVersion of 2 or more adds contact, description and rating columns, 23 in all; 0 or 1
        // keeps the 15 basic ones.
        if(dbVersion>1){
            select_columns=new String[]{"latitude","longitude","name","icon_url","server_id","more_info_url","favorite","id","map_id","author","gallery_author","gallery","user_point","address","description","tel_ext","website","email","opening_hours","descriptionAuthor","descriptionUrl","ratingPlus","ratingMinus"};
        }else {
            select_columns=new String[]{"latitude","longitude","name","icon_url","server_id","more_info_url","favorite","id","map_id","author","gallery_author","gallery","user_point","address","description"};
        }
        String[] basic_columns={"latitude","longitude","name","icon_url","server_id","more_info_url","favorite","id","map_id","author","gallery_author","gallery","user_point","address","description"};
        SparseArray<HashMap<String, String>>  data;
        // Only the map branch uses the chosen columns; the id and server_id branches always read
        // the basic ones.
        if(mapId!=null&&!mapId.equals("")){
            data=markersTable.select(select_columns, "map_id=?", new String[]{mapId}, null, null, "id", null);
        }else if(id!=-1){
            data=userTable.select(basic_columns, "id=?", new String[]{String.valueOf(id)}, null, null, "id", null);
        }else {
            Log.d(logTag3,"server id = "+serverId);
            data=markersTable.select(basic_columns, "server_id=?", new String[]{serverId}, null, null, "id", null);
        }
        markersTable.closeDatabase();
        userTable.closeDatabase();
        Log.d(logTag3,"data.size= "+data.size());
        return data;
    }
}
