/*
 * Send handler for AddObjectToMapActivity. It collects the two name fields, the selected employee
 * and the coordinates as form pairs. It then posts them through MyTaskPost under the tag
 * "AddObjectToMapActivity", without checking for empty fields.
 */
package com.beldario.appid1585.map_module;

import android.view.View;

import com.beldario.appid1585.helper.MyTaskPost;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

class ObjectSendClickListener
    implements View.OnClickListener
{

    ObjectSendClickListener(AddObjectToMapActivity activity)
    {
        super();
        this.activity = activity;
    }
    final AddObjectToMapActivity activity;

    public void onClick(View view)
    {
        String factName = activity.factNameEditText.getText().toString();
        String yurName = activity.yurNameEditText.getText().toString();
        // Never null here, since onCreate always puts two entries in the spinner.
        String employeeName = activity.employeeSpinner.getSelectedItem().toString();
        List list = new ArrayList();
        list.add(new BasicNameValuePair("factName", factName));
        list.add(new BasicNameValuePair("yurName", yurName));
        list.add(new BasicNameValuePair("employeeName", employeeName));
        list.add(new BasicNameValuePair("app_id", "YOUR_APP_ID"));
        // Double.toString gives, for example, "55.75"; a coordinate missing from the intent is
        // sent as "0.0".
        list.add(new BasicNameValuePair("latitude", activity.latitude.toString()));
        list.add(new BasicNameValuePair("longitude", activity.longitude.toString()));
        (new MyTaskPost(activity, "AddObjectToMapActivity", list, null)).execute(new String[] {
            "http://mt.mapservice.example/map/api/saveDataFromApp"
        });
    }
}
