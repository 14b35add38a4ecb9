/*
 * Save handler for AddUserPointActivity. It logs the tap and opens a fresh UserTable. It updates
 * the name and description of the row keyed by pointId, closes the table, and returns RESULT_OK
 * before finishing.
 */
package com.beldario.appid1585.map_module;

import android.app.Activity;
import android.content.ContentValues;
import android.view.View;
import android.widget.EditText;

import com.beldario.appid1585.database.DbManager;
import com.beldario.appid1585.database.UserTable;

/**
 * Save handler that writes both fields back to the row given by pointId, then reports RESULT_OK.
 */
class PointSaveClickListener
    implements View.OnClickListener
{

    PointSaveClickListener(AddUserPointActivity activity, EditText nameEditText, EditText descriptionEditText, String pointId)
    {
        super();
        this.activity = activity;
        this.nameEditText = nameEditText;
        this.descriptionEditText = descriptionEditText;
        this.pointId = pointId;
    }

    final AddUserPointActivity activity;
    final EditText descriptionEditText;
    final EditText nameEditText;
    final String pointId;

    public void onClick(View view)
    {
        activity.tracker.send(com.google.analytics.tracking.android.MapBuilder.createEvent("contact page", "edit point button", "press", null).build());
        // A new connection is needed because the activity closed its table right after prefilling
        // the fields.
        DbManager userTable = new UserTable(activity);
        ContentValues values = new ContentValues();
        values.put("name", nameEditText.getText().toString());
        values.put("description", descriptionEditText.getText().toString());
        // If no row matches pointId, nothing changes, yet RESULT_OK is still returned.
        userTable.update(values, "id=?", new String[] {
            pointId
        });
        userTable.closeDatabase();
        // The result must be set before finish to reach the caller.
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
    }
}
