package com.beldario.appid1585.map_module;

import android.content.ContentValues;
import android.view.View;
import android.widget.EditText;

import com.beldario.appid1585.database.DbManager;
import com.beldario.appid1585.database.UserTable;

/**
 * Save handler that writes both fields back to the row given by pointId, then reports RESULT_OK
 * (-1).
 */
class AddUserPointActivity$3
    implements android.view.View.OnClickListener
{

    AddUserPointActivity$3(AddUserPointActivity adduserpointactivity, EditText edittext, EditText edittext1, String s)
    {
        super();
        activity = adduserpointactivity;
        nameEditText = edittext;
        descriptionEditText = edittext1;
        pointId = s;
    }

    final AddUserPointActivity activity;
    final EditText descriptionEditText;
    final EditText nameEditText;
    final String pointId;

    public void onClick(View view)
    {
        activity.tracker.send(com.google.analytics.tracking.android.MapBuilder.createEvent("contact page", "edit point button", "press", null).build());
        DbManager dbmanager = new UserTable(activity);
        ContentValues contentvalues = new ContentValues();
        // Empty fields are stored as empty strings, not null.
        contentvalues.put("name", nameEditText.getText().toString());
        contentvalues.put("description", descriptionEditText.getText().toString());
        dbmanager.update(contentvalues, "id=?", new String[] {
            pointId
        });
        // The database is closed before setResult and finish, so the handle is released before the
        // screen goes away.
        dbmanager.closeDatabase();
        activity.setResult(-1);
        activity.finish();
    }
}
