package com.beldario.appid1585.start;

import android.app.AlertDialog;
import android.content.Context;

import com.beldario.appid1585.helper.MyPreferencesManager;

/**
 * Holds a value-choice dialog and the host that stores the chosen value. The dialog's buttons are
 * DismissAndSaveListener / SaveValueListener (store a fixed value for the host's current item),
 * ResetListener (clear it) and DismissAndCancelListener (leave without a choice).
 */
class DialogHelper {
    AlertDialog dialog;
    final Host host;

    DialogHelper(Host host) {
        this.host = host;
    }

    /**
     * Nothing is saved; the host no longer has an item waiting for a value.
     */
    void cancelSelection() {
        host.currentItem = null;
    }

    /**
     * Keeps each choice as a string preference whose key is the item.
     */
    static class Host {
        final MyPreferencesManager preferences;
        String currentItem;

        Host(Context context) {
            preferences = new MyPreferencesManager(context);
        }

        void saveValue(String item, String value) {
            if (item != null) {
                preferences.saveStringPreferences(item, value);
            }
        }

        void reset() {
            if (currentItem != null) {
                preferences.saveStringPreferences(currentItem, "");
            }
        }
    }
}
