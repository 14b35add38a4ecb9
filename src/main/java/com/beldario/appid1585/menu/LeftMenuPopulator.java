/*
 * Fills the activity's left drawer list from the LeftMenu table, ordered by button_index. It then
 * styles the list with a dark background and one-pixel gray dividers.
 */
package com.beldario.appid1585.menu;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.SparseArray;
import android.widget.ListView;

import com.beldario.appid1585.R;
import com.beldario.appid1585.database.LeftMenu;
import com.beldario.appid1585.helper.Settings;

import java.util.HashMap;

public class LeftMenuPopulator {
    /**
     * Loaded on the first populate call and reused afterwards, so later calls do not see changes
     * to the table.
     */
    SparseArray<HashMap<String, String>> cachedItems;
    public LeftMenuPopulator() {

    }

    public void populate(Context context){
        // The context must be an Activity; nothing happens when the layout has no left_drawer
        // view.
        ListView drawerListView = (ListView) ((Activity)context).findViewById(R.id.left_drawer);
        if (drawerListView != null) {
            Settings settings = new Settings();

            LeftMenu dbTable = new LeftMenu(context, settings.getDbFileName(context));
            if (dbTable.isTableExists()) {
                if (cachedItems == null) {
                    String[] columns = {"item_name", "item_type", "item_url", "button_id"};
                    cachedItems = dbTable.select(columns, "button_index ASC");
                }

                // With no rows, the list keeps whatever adapter it had.
                if ((cachedItems != null) && (cachedItems.size() != 0))
                    drawerListView.setAdapter(new LeftMenuAdapter(context, cachedItems));
            }
            dbTable.closeDatabase();

            int color = Color.argb(255, 48, 58, 65);
            drawerListView.setBackgroundColor(color);

            drawerListView.setDivider(new ColorDrawable(Color.GRAY));
            drawerListView.setDividerHeight(1);
        }

    }

}
