/*
 * Form for requesting a company listing. The layout is inflated into the drawer supplied by
 * SubActivity. CompanySendClickListener drives the form: it calls areFieldsEmpty, then
 * isEmailValid, and only then sendContactRequest. The show methods each present a one-button
 * dialog. Of their listeners, only the one behind showRegisteredMessage acts on OK, by finishing
 * this activity; the rest leave the form as entered.
 */
package com.beldario.appid1585.map_module;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.beldario.appid1585.R;
import com.beldario.appid1585.helper.ColorsManager;
import com.beldario.appid1585.helper.Settings;
import com.beldario.appid1585.helper.SubActivity;

public class AddYourCompanyActivity extends SubActivity {

    final String tag = "AddYourCompanyActivity";
    EditText emailEditText, nameEditText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent and then added at index 0, so the form sits before the
        // drawer's existing children.
        View addYCLayout = inflater.inflate(R.layout.addyourcompany, null, false);
        mDrawer.addView(addYCLayout, 0);
        // Logged on every creation, including recreation after a rotation.
        easyTracker.send(com.google.analytics.tracking.android.MapBuilder.createEvent("add your company", "loads counter", "loads", null).build());

        ColorsManager colorsManager = new ColorsManager(this);
        emailEditText = (EditText) findViewById(R.id.addyourcompany_edittext);
        nameEditText = (EditText) findViewById(R.id.addyourcompany_name_et);

        Button email = (Button) findViewById(R.id.addyourcompany_send);
        email.setBackgroundColor(colorsManager.getTitleColor());

        email.setOnClickListener(new CompanySendClickListener(this));
    }

    /**
     * Its OK listener does nothing, so pressing OK only dismisses the dialog.
     */
    void showInvalidEmail() {
        android.app.AlertDialog.Builder dialog = new android.app.AlertDialog.Builder(this);
        dialog.setMessage("Invalid email");
        dialog.setPositiveButton("OK", new InvalidEmailDialogListener(this));
        dialog.show();
    }

    void showAllFieldsRequired() {
        android.app.AlertDialog.Builder dialog = new android.app.AlertDialog.Builder(this);
        dialog.setMessage(getString(R.string.all_fields_required));
        dialog.setPositiveButton("OK", new FieldsRequiredDialogListener(this));
        dialog.show();
    }

    /**
     * Its OK listener finishes this activity and closes the form.
     */
    void showRegisteredMessage() {
        android.app.AlertDialog.Builder dialog = new android.app.AlertDialog.Builder(AddYourCompanyActivity.this);
        dialog.setMessage(getString(R.string.you_are_registered_check_your_email));
        dialog.setPositiveButton("OK", new RegisteredDialogListener(this));
        dialog.show();
    }

    void showNetworkError() {
        android.app.AlertDialog.Builder dialog = new android.app.AlertDialog.Builder(AddYourCompanyActivity.this);
        dialog.setMessage(getString(R.string.network_error));
        dialog.setPositiveButton("OK", new NetworkErrorDialogListener(this));
        dialog.show();
    }

    /**
     * Reads both fields and the app id at call time and starts the request asynchronously; the
     * method returns before any reply arrives.
     */
    void sendContactRequest() {

        Settings settings = new Settings();
        String appId = settings.getAppId(this);

        String name = nameEditText.getText().toString();
        String email = emailEditText.getText().toString();

        // The empty Void array fills the task's varargs parameter explicitly.
        new ContactRequestTask(this, name, email, appId).execute(new Void[0]);
    }

    /**
     * Only checks that "@" appears somewhere: "a@" passes and "ab.com" fails.
     */
    boolean isEmailValid() {
        return emailEditText.getText().toString().contains("@");
    }

    /**
     * Only exact emptiness counts, so a field holding just spaces is treated as filled.
     */
    boolean areFieldsEmpty() {
        return emailEditText.getText().toString().equals("") ||
                nameEditText.getText().toString().equals("");
    }

    @Override
    public void setActionBarTitle() {

    }

}
