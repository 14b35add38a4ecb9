/*
 * Supplies the contact pages with rows from the user table whose favorite column is "1", ordered
 * by id. It reads the 15 basic columns and closes the table before returning the rows.
 */
package com.beldario.appid1585.map_module.contact_page;

import android.util.SparseArray;

import com.beldario.appid1585.database.UserTable;

import java.util.HashMap;

public class FavoriteContactPageActivity extends ContactRatingActivity {

    @Override
    public void setActionBarTitle(){

    }
    @Override
    protected SparseArray<HashMap<String, String>> queryContacts(){

        UserTable userTable=new UserTable(this);
        SparseArray<HashMap<String, String>> data=userTable.select(new String[]{"latitude","longitude","name","icon_url","server_id","more_info_url","favorite","id","map_id","author","gallery_author","gallery","user_point","address","description"},"favorite=?",new String[]{"1"},null,null,"id",null);
        userTable.closeDatabase();

        return data;
    }
}
