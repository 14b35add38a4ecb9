/*
 * Posts the "add your company" form (name, email, app id and device language) in the background
 * and reports the outcome to AddYourCompanyActivity. doInBackground yields true only for a
 * successful HTTP status. onPostExecute passes that result to onRequestFinished, which shows
 * either the registered message or the network error.
 */
package com.beldario.appid1585.map_module;

import android.os.AsyncTask;
import android.util.Log;

import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.Locale;

/**
 * Sends the contact request off the main thread. It yields false whenever the request throws, and
 * otherwise passes on the response's result.
 */
class ContactRequestTask extends AsyncTask<Void, Void, Boolean>
{

    /**
     * The form values are captured when the task is built, so later edits to the fields do not
     * change the request.
     */
    ContactRequestTask(AddYourCompanyActivity activity, String name, String email, String appId)
    {
        super();
        this.activity = activity;
        this.name = name;
        this.email = email;
        this.appId = appId;
    }

    protected Boolean doInBackground(Void params[])
    {
        OkHttpClient client = new OkHttpClient();
        // lang is the language code only, e.g. "en", sent form-encoded with the other fields.
        RequestBody requestBody = (new FormEncodingBuilder()).add("name", name).add("email", email).add("app_id", appId).add("lang", Locale.getDefault().getLanguage()).build();
        Request request = (new Request.Builder()).url("http://mt.mapservice.example/contactUs/api/contactSender").post(requestBody).build();
        try
        {
            Response response = client.newCall(request).execute();
            Log.d("AddYourCompanyActivity", (new StringBuilder()).append("response.message() = ").append(response.message()).toString());
            Log.d("AddYourCompanyActivity", (new StringBuilder()).append("response.body() = ").append(response.body()).toString());
            // isSuccessful is true only for status codes 200 to 299; any other status shows the
            // network error dialog.
            return Boolean.valueOf(response.isSuccessful());
        }
        catch (IOException e) { }
        // An IOException from the call also ends here with false.
        return Boolean.valueOf(false);
    }

    protected void onRequestFinished(Boolean success)
    {
        // This is called from onPostExecute, which AsyncTask runs on the main thread, so showing
        // dialogs here is allowed.
        if (success.booleanValue())
        {
            activity.showRegisteredMessage();
        } else
        {
            activity.showNetworkError();
        }
    }

    @Override
    protected void onPostExecute(Boolean success)
    {
        onRequestFinished(success);
    }

    final AddYourCompanyActivity activity;
    final String appId;
    final String email;
    final String name;
}
