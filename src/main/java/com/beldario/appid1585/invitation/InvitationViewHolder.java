/*
 * Holds the views of one coupon row, which InvitationAdapter looks up and fills on each bind and
 * passes to its favorite-icon helpers.
 */
package com.beldario.appid1585.invitation;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

class InvitationViewHolder {

    LinearLayout
            enlarge,
            phone,
            save,
            site,
            about,
            aboutTop;

    ImageView
            image,
            icon,
            saveIcon;

    TextView
            text,
            name,
            type,
            code;
}
