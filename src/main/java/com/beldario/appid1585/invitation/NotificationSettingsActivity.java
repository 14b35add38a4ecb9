/*
 * Shows a screen where the user ticks topic checkboxes and an optional yes/no switch, stores each
 * choice as a boolean preference and schedules a next-day task. If the choices were saved before
 * and the screen was not opened from settings, onCreate goes straight to the map screen and
 * closes. Otherwise the Next button saves, schedules and moves on, either finishing back to
 * settings or opening the map. The is_invitation_set preference links the calls: saveCheckboxes
 * sets it last, restoreCheckboxes reads saved values only when it is true, and onCreate uses it to
 * skip the screen.
 */
package com.beldario.appid1585.invitation;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;

import com.beldario.appid1585.R;
import com.beldario.appid1585.helper.ColorsManager;
import com.beldario.appid1585.helper.MyPreferencesManager;
import com.beldario.appid1585.map_module.easymap.EasyMapActivity;
import com.beldario.appid1585.notifications.AlarmHelper;

public class NotificationSettingsActivity extends AppCompatActivity {


    /**
     * Each box maps to the preference key "invitation_" plus its topic, for example carsCheckBox
     * to invitation_cars; restore and save must list the same pairs.
     */
    CheckBox
            carsCheckBox,
            eventsCheckBox,
            medicineCheckBox,
            travelsCheckBox,
            financeCheckBox,
            animalsCheckBox,
            cinemaCheckBox,
            tourismCheckBox,
            clothesCheckBox,
            foodCheckBox,
            beautyCheckBox;

    /**
     * Created in code only on API 11 and above, and null otherwise, which is why restore and save
     * check it.
     */
    Switch invitationSwitch;
    MyPreferencesManager preferencesManager;

    /**
     * Set from the from_settings extra. It decides whether onCreate may skip the screen and
     * whether openNextScreen finishes or opens the map.
     */
    boolean fromSettings = false;
    final String tag = "NotificationSettingsActivity";


    /**
     * Leaves every box at its layout default until a first save has set is_invitation_set.
     * Restoring the switch fires its listener when the value differs, so a saved false changes the
     * label to no and hides the checkbox container.
     */
    private void restoreCheckboxes() {

        if (preferencesManager.loadBooleanPreferences("is_invitation_set")) {

            carsCheckBox.setChecked(preferencesManager.loadBooleanPreferences("invitation_cars"));
            eventsCheckBox.setChecked(preferencesManager.loadBooleanPreferences("invitation_events"));
            medicineCheckBox.setChecked(preferencesManager.loadBooleanPreferences("invitation_medicine"));
            travelsCheckBox.setChecked(preferencesManager.loadBooleanPreferences("invitation_travels"));
            financeCheckBox.setChecked(preferencesManager.loadBooleanPreferences("invitation_finance"));
            animalsCheckBox.setChecked(preferencesManager.loadBooleanPreferences("invitation_animals"));
            cinemaCheckBox.setChecked(preferencesManager.loadBooleanPreferences("invitation_cinema"));
            tourismCheckBox.setChecked(preferencesManager.loadBooleanPreferences("invitation_tourism"));
            clothesCheckBox.setChecked(preferencesManager.loadBooleanPreferences("invitation_clothes"));
            foodCheckBox.setChecked(preferencesManager.loadBooleanPreferences("invitation_food"));
            beautyCheckBox.setChecked(preferencesManager.loadBooleanPreferences("invitation_beauty"));

            if (invitationSwitch != null) invitationSwitch.setChecked(preferencesManager.loadBooleanPreferences("invitation_switch"));
        }
    }


    /**
     * Runs on every Next press, after the choices are saved.
     */
    final void scheduleNotifications() {
        AlarmHelper alarmHelper = new AlarmHelper(this);
        alarmHelper.setNextDayTask();
    }


    /**
     * Writes all eleven boxes, then the switch when it exists, and sets is_invitation_set true
     * last. That flag is what lets later launches skip this screen.
     */
    final void saveCheckboxes() {

        preferencesManager.saveBooleanPreferences("invitation_cars", carsCheckBox.isChecked());
        preferencesManager.saveBooleanPreferences("invitation_events", eventsCheckBox.isChecked());
        preferencesManager.saveBooleanPreferences("invitation_medicine", medicineCheckBox.isChecked());
        preferencesManager.saveBooleanPreferences("invitation_travels", travelsCheckBox.isChecked());
        preferencesManager.saveBooleanPreferences("invitation_finance", financeCheckBox.isChecked());
        preferencesManager.saveBooleanPreferences("invitation_animals", animalsCheckBox.isChecked());
        preferencesManager.saveBooleanPreferences("invitation_cinema", cinemaCheckBox.isChecked());
        preferencesManager.saveBooleanPreferences("invitation_tourism", tourismCheckBox.isChecked());
        preferencesManager.saveBooleanPreferences("invitation_clothes", clothesCheckBox.isChecked());
        preferencesManager.saveBooleanPreferences("invitation_food", foodCheckBox.isChecked());
        preferencesManager.saveBooleanPreferences("invitation_beauty", beautyCheckBox.isChecked());

        if (invitationSwitch != null) preferencesManager.saveBooleanPreferences("invitation_switch", invitationSwitch.isChecked());

        preferencesManager.saveBooleanPreferences("is_invitation_set", true);
    }


    /**
     * From settings, finishing returns to the caller. Otherwise the map screen starts with
     * map_trigger set to online_map, and this method does not finish the activity.
     */
    final void openNextScreen() {

        if (fromSettings) {
            finish();

        } else {
            Intent intent = new Intent(this, EasyMapActivity.class);
            intent.putExtra("map_trigger", "online_map");
            startActivity(intent);
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        preferencesManager = new MyPreferencesManager(this);
        // Read before the skip check, since both the skip and openNextScreen depend on it.
        fromSettings = getIntent().getBooleanExtra("from_settings", false);

        // активити уже было показано и вызвано не из настроек, значит переходим сразу к осн. экрану
        if (preferencesManager.loadBooleanPreferences("is_invitation_set") && !fromSettings) {
            // fromSettings is false here, so openNextScreen starts the map and the finish call
            // removes this screen; no layout is set and no views are looked up.
            openNextScreen();
            finish();

        } else {

            setContentView(R.layout.invitation_notification);

            Button nextButton = (Button) findViewById(R.id.invitation_next_button);
            // Uses the same title color that onResume applies to the action bar.
            nextButton.setBackgroundColor(new ColorsManager(this).getTitleColor());

            // Кнопка "Далее"
            nextButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    // Saves before scheduling and navigating; when the screen was started from
                    // settings, the last step finishes it.
                    saveCheckboxes();
                    scheduleNotifications();
                    openNextScreen();
                }
            });

            // Final so the switch listener can show or hide the checkbox container.
            final LinearLayout layout = (LinearLayout) findViewById(R.id.invitation_notification_checkboxes);

            // Переключатель Да/Нет (только для Android 3+)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

                LinearLayout invitationForSwitch = (LinearLayout) findViewById(R.id.invitation_for_switch);
                // Starts checked with the yes label, so the checkboxes are visible when there is
                // no saved choice. The listener is attached after this call, so this first
                // setChecked triggers nothing.
                invitationSwitch = new Switch(this);
                invitationSwitch.setChecked(true);
                invitationSwitch.setText(getString(R.string.default_yes));
                invitationForSwitch.addView(invitationSwitch);

                invitationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked){
                            invitationSwitch.setText(getString(R.string.default_yes));
                            layout.setVisibility(View.VISIBLE);

                        } else {
                            invitationSwitch.setText(getString(R.string.default_no));
                            layout.setVisibility(View.GONE);

                        }
                    }
                });
            }

            // Флажки всех категорий
            carsCheckBox = (CheckBox) findViewById(R.id.invitation_cars);
            eventsCheckBox = (CheckBox) findViewById(R.id.invitation_events);
            medicineCheckBox = (CheckBox) findViewById(R.id.invitation_medicine);
            travelsCheckBox = (CheckBox) findViewById(R.id.invitation_travels);
            financeCheckBox = (CheckBox) findViewById(R.id.invitation_finance);
            animalsCheckBox = (CheckBox) findViewById(R.id.invitation_animals);
            cinemaCheckBox = (CheckBox) findViewById(R.id.invitation_cinema);
            tourismCheckBox = (CheckBox) findViewById(R.id.invitation_tourism);
            clothesCheckBox = (CheckBox) findViewById(R.id.invitation_clothes);
            foodCheckBox = (CheckBox) findViewById(R.id.invitation_food);
            beautyCheckBox = (CheckBox) findViewById(R.id.invitation_beauty);

            // Must come after every checkbox is found and the switch is built, because it sets
            // each of them.
            restoreCheckboxes();
        }

    }


    // Определение цвета заголовка
    @Override
    public void onResume(){
        super.onResume();

        android.support.v7.app.ActionBar actionBar = getSupportActionBar();
        ColorsManager colorsManager = new ColorsManager(this);

        // getSupportActionBar can return null, for example under a theme without an action bar, so
        // the color is applied only when one exists; it is reapplied on every resume.
        if (actionBar != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                actionBar.setBackgroundDrawable(new ColorDrawable(colorsManager.getTitleColor()));
            }
        }
    }



}
