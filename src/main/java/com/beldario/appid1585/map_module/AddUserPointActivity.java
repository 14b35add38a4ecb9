/*
 * Edit screen for one saved user point. It loads the row whose id came in the "id" extra and
 * prefills the name and description. It then attaches save and cancel listeners that either write
 * the fields back or discard them, each setting the activity result before finishing. tracker is
 * package-visible because both listeners send their events through it.
 */
package com.beldario.appid1585.map_module;

import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.widget.Button;
import android.widget.EditText;

import com.beldario.appid1585.R;
import com.beldario.appid1585.database.UserTable;
import com.beldario.appid1585.helper.SubActivity;

import java.util.HashMap;

public class AddUserPointActivity extends SubActivity {

    com.google.analytics.tracking.android.EasyTracker tracker;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.map_add_user_point);
        super.loadLeftMenu();
        tracker = com.google.analytics.tracking.android.EasyTracker.getInstance(this);
        tracker.send(com.google.analytics.tracking.android.MapBuilder.createEvent("favorites", "edit point", "load", null).build());

        Intent intent = getIntent();
        // pointId is both the only query argument here and the update key later used by the save
        // listener.
        final String pointId = intent.getStringExtra("id");

        final EditText nameEditText = (EditText) findViewById(R.id.map_add_user_point_name_edittext);
        nameEditText.setOnEditorActionListener(new PointNameEditorActionListener(this));

        final EditText descriptionEditText = (EditText) findViewById(R.id.map_add_user_point_description_edittext);
        descriptionEditText.setOnEditorActionListener(new PointDescriptionEditorActionListener(this));

        Button add = (Button) findViewById(R.id.map_add_user_point_add);
        Button cancel = (Button) findViewById(R.id.map_add_user_point_cancel);

        UserTable table = new UserTable(AddUserPointActivity.this);
        // This array also supplies the keys used to read the result map below: index 0 is the name
        // and index 1 is the description, so the order must match.
        String[] columns = {"name", "description"};
        SparseArray<HashMap<String, String>> data =
                table.select(columns, "id=?", new String[]{pointId});
        // The table is closed right after the read, and the save listener opens its own UserTable.
        table.closeDatabase();

        // With no matching row the fields stay blank. SparseArray.get takes a key, not a position,
        // so this reads the entry stored under key 0.
        if (data.size() > 0) {
            HashMap<String, String> item = data.get(0);
            nameEditText.setText(item.get(columns[0]));
            descriptionEditText.setText(item.get(columns[1]));
        }

        add.setOnClickListener(new PointSaveClickListener(this, nameEditText, descriptionEditText, pointId));

        cancel.setOnClickListener(new PointCancelClickListener(this));
    }

    @Override
    public void setActionBarTitle() {

    }
}
