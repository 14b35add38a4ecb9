/*
 * OK button of the contact page delete dialog. It removes the originating listener's favourite and
 * refreshes the icon and map markers through FavoriteHelper. It also hides the map controller when
 * the helper's context is a SuperMapActivity that has one.
 */
package com.beldario.appid1585.map_module;

import android.content.DialogInterface;
import android.view.View;

class ContactDeleteConfirmListener implements DialogInterface.OnClickListener {
    final ContactFavoriteClickListener listener;
    final View view;

    ContactDeleteConfirmListener(ContactFavoriteClickListener listener, View view) {
        this.listener = listener;
        this.view = view;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        listener.favoriteHelper.removeFavorite(listener.data);
        listener.favoriteHelper.updateFavoriteIcon(listener.id,view,this.listener.view,this.listener.map);
        if (listener.favoriteHelper.context instanceof SuperMapActivity){
            SuperMapActivity context = (SuperMapActivity)(listener.favoriteHelper.context);
            if (context.mapController!=null){
                context.mapController.hide();
            }
        }
    }
}
