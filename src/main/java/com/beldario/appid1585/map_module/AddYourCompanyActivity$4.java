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
        com.squareup.okhttp.OkHttpClient client = new com.squareup.okhttp.OkHttpClient();
        com.squareup.okhttp.RequestBody requestBody = (new com.squareup.okhttp.FormEncodingBuilder()).add("name", name).add("email", email).add("app_id", appId).add("lang", Locale.getDefault().getLanguage()).build();
        com.squareup.okhttp.Request request = (new com.squareup.okhttp.Request.Builder()).url("http://mt.mapservice.example/contactUs/api/contactSender").post(requestBody).build();
        try
        {
            com.squareup.okhttp.Response response = client.newCall(request).execute();
            Log.d("AddYourCompanyActivity", (new StringBuilder()).append("response.message() = ").append(response.message()).toString());
            Log.d("AddYourCompanyActivity", (new StringBuilder()).append("response.body() = ").append(response.body()).toString());
            return Boolean.valueOf(response.isSuccessful());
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
