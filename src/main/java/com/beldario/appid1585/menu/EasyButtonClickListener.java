/*
 * Click handler for EasyButton that logs under the owner's tag, then passes the stored type, url
 * and name to a new IntentChooser. The IntentChooser object itself is not kept.
 */
package com.beldario.appid1585.menu;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.beldario.appid1585.helper.IntentChooser;

class EasyButtonClickListener implements View.OnClickListener {
    final EasyButton owner;
    final Context context;
    final String type;
    final String url;
    final String name;

    EasyButtonClickListener(EasyButton easyButton, Context context, String type, String url, String name) {
        this.owner = easyButton;
        this.context = context;
        this.type = type;
        this.url = url;
        this.name = name;
    }

    @Override
    public void onClick(View v) {
        Log.d(this.owner.tag, "EasyButton");
        new IntentChooser(this.context, this.type, this.url, this.name);
    }
}
