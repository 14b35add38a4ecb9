package com.beldario.appid1585.map_module;

import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.util.Locale;

/**
 * Sends the contact request off the main thread. It yields false whenever the request throws, and
 * otherwise passes on the response's result.
 */
class AddYourCompanyActivity$4 extends AsyncTask<Void, Void, Boolean>
{

    AddYourCompanyActivity$4(AddYourCompanyActivity addyourcompanyactivity, String s, String s1, String s2)
    {
        super();
        activity = addyourcompanyactivity;
        name = s;
        email = s1;
        appId = s2;
    }

    protected Boolean doInBackground(Void avoid[])
    {
        com.b.a.ad client = new com.b.a.ad();
        com.b.a.ai requestBody = (new com.b.a.u()).a("name", name).a("email", email).a("app_id", appId).a("lang", Locale.getDefault().getLanguage()).a();
        com.b.a.ag request = (new com.b.a.ah()).a("http://mt.mapservice.example/contactUs/api/contactSender").a(requestBody).a();
        try
        {
            com.b.a.aj response = client.a(request).a();
            Log.d("AddYourCompanyActivity", (new StringBuilder()).append("response.message() = ").append(response.e()).toString());
            Log.d("AddYourCompanyActivity", (new StringBuilder()).append("response.body() = ").append(response.h()).toString());
            return Boolean.valueOf(response.d());
        }
        catch (IOException ioexception) { }
        return Boolean.valueOf(false);
    }

    protected void onRequestFinished(Boolean boolean1)
    {
        // This is called from onPostExecute, which AsyncTask runs on the main thread, so showing
        // dialogs here is allowed.
        if (boolean1.booleanValue())
        {
            activity.showRegisteredMessage();
        } else
        {
            activity.showNetworkError();
        }
    }

    @Override
    protected void onPostExecute(Boolean boolean1)
    {
        onRequestFinished(boolean1);
    }

    final AddYourCompanyActivity activity;
    final String appId;
    final String email;
    final String name;
}
