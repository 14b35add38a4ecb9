/*
 * Lists the map categories stored in the local database file named by Settings, sorted by name,
 * inside the drawer layout from SubActivity. Rows are read once into memory, the table is closed,
 * and the rows are handed to SearchPoiCategoryAdapter. The options menu adds an entry that opens
 * AddYourCompanyActivity; every other item goes to the superclass.
 */
package com.beldario.appid1585.map_module;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.beldario.appid1585.R;
import com.beldario.appid1585.database.MapList;
import com.beldario.appid1585.helper.Settings;
import com.beldario.appid1585.helper.SubActivity;

import java.util.HashMap;

public class CategoriesListActivity extends SubActivity {

    private void loadCategories() {
        ListView listView = (ListView) findViewById(R.id.categories_list_listview);

        Settings settings = new Settings();
        // The file name from Settings decides which database MapList opens.
        String dbName = settings.getDbFileName(this);

        MapList table = new MapList(this, dbName);

        String[] cols = {"map_id", "map_name"};
        // Passes an ascending ordering on map_name, so categories appear alphabetically.
        SparseArray<HashMap<String, String>> objects =
                table.select(cols, "map_name ASC");

        SearchPoiCategoryAdapter adapter = new SearchPoiCategoryAdapter(
                this, objects, false);

        // Closing here is done after the rows were already read into objects, which the adapter
        // holds.
        table.closeDatabase();

        listView.setAdapter(adapter);
    }

    private void openAddCompanyScreen() {
        Intent intent = new Intent(this, AddYourCompanyActivity.class);
        startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View categoriesListLayout = inflater.inflate(R.layout.categories_list, null, false);
        mDrawer.addView(categoriesListLayout, 0);

        // Must run after addView, because loadCategories finds the list view by id and it exists
        // only once the inflated layout is attached.
        loadCategories();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.categories, menu);
        // Returns the superclass result, so whether the menu is shown depends on it.
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consumed = false;
        switch (item.getItemId()) {
            case R.id.categories_add:
                openAddCompanyScreen();
                consumed = true;
                break;
            default:
                // Items other than the add entry are left to the superclass to consume or ignore.
                consumed = super.onOptionsItemSelected(item);
        }
        return consumed;
    }

    @Override
    public void setActionBarTitle() {

    }
}
