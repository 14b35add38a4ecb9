/*
 * Binds coupon rows, each a map of string fields, into list item views and wires each row's
 * controls to coupon actions. For rows with a coupon id, getView loads pictures through Picasso
 * and shows the map name. It also attaches listeners that enlarge the image, dial a phone, toggle
 * the favorite flag, open the site or the map, and delete the coupon after a confirmation dialog.
 * The favorite, delete, marker and map-name helpers each construct a table object, run one
 * statement and close it. Clicks go to the analytics tracker as "clicks" events with the coupon id
 * as the action.
 */
package com.beldario.appid1585.invitation;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.beldario.appid1585.R;
import com.beldario.appid1585.database.CouponTable;
import com.beldario.appid1585.database.MapList;
import com.beldario.appid1585.database.MarkersTable;
import com.beldario.appid1585.helper.ColorsManager;
import com.beldario.appid1585.helper.IntentChooser;
import com.beldario.appid1585.helper.Settings;
import com.beldario.appid1585.images.ImageActivity;
import com.beldario.appid1585.map_module.SuperMapActivity;
import com.squareup.picasso.Picasso;

import java.util.HashMap;

public class InvitationAdapter extends BaseAdapter {

    /**
     * Used for inflating, Picasso, database tables and dialogs. The long-press delete casts it to
     * InvitationMapActivity and a map click casts it to SuperMapActivity, so a context of another
     * type throws ClassCastException on that action.
     */
    Context context;
    /**
     * getCount uses size() but getView uses get(position), so keys are expected to run from 0 to
     * size()-1. With keys 0, 2 and 5 the count is 3, but position 1 finds no row.
     */
    SparseArray<HashMap<String, String>> items;
    int titleColor;
    /**
     * getMapName consults this before querying the map list; a missing or empty entry falls
     * through to the query.
     */
    HashMap<String, String> mapNameCache = new HashMap<>();
    /**
     * Shared by every click listener; each event carries the coupon id as the action and a label
     * naming the control, such as "site", "phone" or "save".
     */
    Tracker tracker;
    final String tag = "InvitationAdapter";



    /**
     * Obtains the tracker once, so the listeners of all rows built later send through the same
     * instance.
     */
    public InvitationAdapter(Context context, SparseArray<HashMap<String, String>> items) {
        this.context = context;
        this.items = items;
        titleColor = new ColorsManager(this.context).getTitleColor();

        // Объект Аналитики
        tracker = GoogleAnalytics.getInstance(this.context).getTracker("UA-XXXXXXXX-X");
    }


    /**
     * Called after a delete, so the hosting activity reloads its coupons; the adapter's own items
     * are not edited here.
     */
    final void refreshMap() {
        ((InvitationMapActivity) context).reloadCoupons();
    }


    /**
     * The full image URL always goes in "url". click_url and title are added only when site and
     * name are non-null and not empty, so those extras are absent rather than blank.
     */
    final void openImage(final Object coupon_site, String imageUrl, Object coupon_name) {
        Intent intent = new Intent(context, ImageActivity.class);
        intent.putExtra("url", imageUrl);
        if (coupon_site != null && !coupon_site.equals("")) intent.putExtra("click_url", coupon_site.toString()); // клик по изображению
        if (coupon_name != null && !coupon_name.equals("")) intent.putExtra("title", coupon_name.toString());
        context.startActivity(intent);
    }


    /**
     * The id is bound as an argument to coupon_id=? rather than pasted into the clause, and the
     * table is closed right after.
     */
    private void deleteCoupon(String couponId) {
        CouponTable couponTable = new CouponTable(context);
        String whereStatement = "coupon_id=?";
        String[] whereArgs = {couponId};
        couponTable.delete(whereStatement, whereArgs);
        couponTable.closeDatabase();
    }


    /**
     * Reads the current flag from the database rather than from the icon, writes the opposite
     * value and swaps the icon in place without notifying the adapter. isFavoriteCoupon matches
     * is_favorite against "1", so the true written here has to be stored as 1 for the next toggle
     * to see it.
     */
    private void toggleFavorite(String couponId, InvitationViewHolder invitationViewHolder) {
        if (isFavoriteCoupon(couponId)) {
            Log.d(tag, "Купон в Избранном, удалить");

            CouponTable couponTable = new CouponTable(context);
            ContentValues contentValues = new ContentValues();
            contentValues.put("is_favorite", false);
            String whereStatement = "coupon_id=?";
            String[] whereArgs = {couponId};
            couponTable.update(contentValues, whereStatement, whereArgs);
            couponTable.closeDatabase();

            // The outline heart marks a coupon that is not a favorite; the filled one at the other
            // branch marks a favorite.
            invitationViewHolder.saveIcon.setImageResource(R.drawable.ic_favorite_outline_grey600_24dp);

        } else {
            Log.d(tag, "Купон в не Избранном, добавить");

            CouponTable couponTable = new CouponTable(context);
            ContentValues contentValues = new ContentValues();
            contentValues.put("is_favorite", true);
            String whereStatement = "coupon_id=?";
            String[] whereArgs = {couponId};
            couponTable.update(contentValues, whereStatement, whereArgs);
            couponTable.closeDatabase();

            invitationViewHolder.saveIcon.setImageResource(R.drawable.ic_favorite_grey600_24dp);
        }
    }


    /**
     * Does nothing for a null or empty site. Otherwise it logs a "site" click and hands the
     * address to IntentChooser under the "site" kind; the instance isn't kept, so its work happens
     * when it is constructed.
     */
    private void openSite(String couponId, Object coupon_site) {
        if (coupon_site != null && !coupon_site.equals("")) {
            tracker.send(MapBuilder.createEvent("clicks", couponId, "site", null).build()); // аналитика
            new IntentChooser(context, "site", coupon_site.toString(), null);
        }
    }


    /**
     * Passes the whole row map to the hosting SuperMapActivity.
     */
    private void openMap(HashMap<String, String> item) {
        ((SuperMapActivity) context).showOnMap(item);
    }


    /**
     * Picks the filled heart for a stored favorite and the outline heart otherwise, the same pair
     * toggleFavorite switches between.
     */
    private void updateFavoriteIcon(String couponId, InvitationViewHolder invitationViewHolder) {
        if (isFavoriteCoupon(couponId)) {
            invitationViewHolder.saveIcon.setImageResource(R.drawable.ic_favorite_grey600_24dp);
        } else {
            invitationViewHolder.saveIcon.setImageResource(R.drawable.ic_favorite_outline_grey600_24dp);
        }
    }


    /**
     * True when the markers table in the database file named by Settings has at least one row with
     * this server_id. It opens and closes the table on each call, and is called at click time.
     */
    final boolean hasMarker(String serverId) {
        Settings settings = new Settings();
        String dbFileName = settings.getDbFileName(context);
        MarkersTable markersTable = new MarkersTable(context, dbFileName);

        String[] columns = {"id"};
        String whereStatement = "server_id=?";
        String[] whereArgs = {serverId};

        SparseArray<HashMap<String, String>> markersDetails = markersTable.select(columns, whereStatement, whereArgs);
        markersTable.closeDatabase();

        return markersDetails.size() > 0;
    }


    /**
     * True when a row has this coupon_id and is_favorite equal to "1"; only _id is fetched because
     * only the row count matters.
     */
    private boolean isFavoriteCoupon(String couponId) {
        CouponTable couponsTable = new CouponTable(context);

        String[] columns = {"_id"};
        String whereStatement = "coupon_id=? AND is_favorite=?";
        String[] whereArgs = {couponId, "1"};

        SparseArray<HashMap<String, String>> favoriteItems = couponsTable.select(columns, whereStatement, whereArgs);
        couponsTable.closeDatabase();
        return favoriteItems.size() > 0;
    }


    /**
     * Returns "" for a null or empty id. Otherwise it takes a non-empty mapNameCache entry, or
     * queries map_name by map_id when the map list table exists and uses the first row. With no
     * entry, no table or no row, the result is what the cache lookup gave, null or "".
     */
    private String getMapName(String mapId) {
        Log.d(tag, "Map id = " + mapId);
        String mapName = "";

        if (mapId != null && !mapId.equals("")) {

            mapName = mapNameCache.get(mapId);

            if (mapName == null || mapName.equals("")) {

                Settings settings = new Settings();
                String dbFileName = settings.getDbFileName(context);
                MapList mapTable = new MapList(context, dbFileName);

                if (mapTable.isTableExists()) {
                    String[] columns = {"map_name"};
                    String whereStatement = "map_id=?";
                    String[] whereArgs = {mapId};
                    SparseArray<HashMap<String, String>> mapData = mapTable.select(columns, whereStatement, whereArgs, null, null, null, null);

                    if (mapData != null && mapData.size() > 0) {
                        mapName = mapData.get(0).get("map_name");
                    }
                }

                // Closed on both paths, because the MapList object is constructed before the
                // existence check.
                mapTable.closeDatabase();
            }
        }

        return mapName;
    }


    /**
     * Replaces the whole row set and triggers a full rebind; the new set must follow the same
     * position-key rule as the constructor's.
     */
    public void setItems(SparseArray<HashMap<String, String>> items) {
        this.items = items;
        notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        return items.size();
    }


    @Override
    public Object getItem(int position) {
        return null;
    }


    @Override
    public long getItemId(int position) {
        return 0;
    }


    /**
     * Builds one row. The holder is filled fresh on each call rather than stored on the view, so
     * every bind repeats the findViewById lookups.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final InvitationViewHolder invitationViewHolder = new InvitationViewHolder();
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final HashMap<String, String> resultMap = items.get(position);
        // A row without a coupon id sets no buttons, so it never reuses another coupon's row.
        if (convertView == null || resultMap.get("coupon_id") == null || resultMap.get("coupon_id").equals("")) {
            convertView = inflater.inflate(R.layout.invitation_adapter, parent, false);
        }

        invitationViewHolder.text = (TextView) convertView.findViewById(R.id.invitation_adapter_text);
        invitationViewHolder.name = (TextView) convertView.findViewById(R.id.invitation_adapter_name);
        invitationViewHolder.type = (TextView) convertView.findViewById(R.id.invitation_adapter_type);
        invitationViewHolder.image = (ImageView) convertView.findViewById(R.id.invitation_adapter_image);
        invitationViewHolder.icon = (ImageView) convertView.findViewById(R.id.invitation_adapter_icon);
        invitationViewHolder.code = (TextView) convertView.findViewById(R.id.invitation_adapter_code);

        invitationViewHolder.enlarge = (LinearLayout) convertView.findViewById(R.id.invitation_adapter_enlarge);
        invitationViewHolder.phone = (LinearLayout) convertView.findViewById(R.id.invitation_adapter_phone);
        invitationViewHolder.save = (LinearLayout) convertView.findViewById(R.id.invitation_adapter_save);
        invitationViewHolder.saveIcon = (ImageView) convertView.findViewById(R.id.invitation_adapter_save_icon);
        invitationViewHolder.site = (LinearLayout) convertView.findViewById(R.id.invitation_adapter_site);
        invitationViewHolder.about = (LinearLayout) convertView.findViewById(R.id.invitation_adapter_about);
        invitationViewHolder.aboutTop = (LinearLayout) convertView.findViewById(R.id.invitation_adapter_about_top);

        // Текст
        final Object text = resultMap.get("text");
        // Visibility is set in both branches because a reused row may carry the previous row's
        // state. A null hides the view, but an empty string still shows it.
        if (text != null) {
            invitationViewHolder.text.setVisibility(View.VISIBLE);
            invitationViewHolder.text.setText(text.toString());
        } else {
            invitationViewHolder.text.setVisibility(View.GONE);
        }

        // Имя (заголовок)
        final Object name = resultMap.get("name");
        if (name != null) {
            invitationViewHolder.name.setVisibility(View.VISIBLE);
            invitationViewHolder.name.setText(name.toString());
        } else {
            invitationViewHolder.name.setVisibility(View.GONE);
        }

        // Текст - код купона
        Object code = resultMap.get("code");
        if (code != null && !code.equals("")) {
            invitationViewHolder.code.setVisibility(View.VISIBLE);
            // Unlike text and name, an empty code also hides the line. For code "X1" the line
            // reads the upper-cased coupon_code string, a colon, a space and X1.
            invitationViewHolder.code.setText(context.getString(R.string.coupon_code).toUpperCase() + ": " + code.toString());
        } else {
            invitationViewHolder.code.setVisibility(View.GONE);
        }

        // ID купона
        final Object couponId = resultMap.get("coupon_id");
        // All images, buttons, listeners and the long-press delete below are bound only for rows
        // with a non-empty coupon id.
        if (couponId != null && !couponId.equals("")) {

            final Object site = resultMap.get("site");
            final Object serverId = resultMap.get("server_id");

            // Картинка большая
            final String picUrl = resultMap.get("pic_url");
            final Object picUrlCrop = resultMap.get("pic_url_crop");
            Log.d(tag, "imageUrlCrop = " + picUrlCrop);

            // The cropped picture decides whether the image shows and is what the row displays. A
            // click opens the uncropped pic_url, with the site and name passed on to openImage.
            if (picUrlCrop != null && !picUrlCrop.equals("")) {
                invitationViewHolder.image.setVisibility(View.VISIBLE);

                invitationViewHolder.image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        tracker.send(MapBuilder.createEvent("clicks", couponId.toString(), "enlarge image click", null).build()); // аналитика
                        openImage(site, picUrl, name);
                    }
                });

                // Picasso loads asynchronously into the ImageView, so the picture can appear after
                // the row is already on screen.
                Picasso.with(context).load(picUrlCrop.toString()).into(invitationViewHolder.image);
            } else {
                invitationViewHolder.image.setVisibility(View.GONE);
            }

            // Логотип
            final Object icon = resultMap.get("icon_url");
            if (icon != null && !icon.equals("")) {
                invitationViewHolder.icon.setVisibility(View.VISIBLE);
                Picasso.with(context).load(icon.toString()).placeholder(R.drawable.ic_noimage_small).into(invitationViewHolder.icon);
            } else {
                invitationViewHolder.icon.setVisibility(View.GONE);
            }

            // Название карты
            final String mapId = resultMap.get("map_id");
            // Runs on every bind, so a name missing from mapNameCache costs a database query each
            // time the row is shown.
            String mapName = getMapName(mapId);
            invitationViewHolder.type.setText(mapName);

            // Позвонить (если телефон не существует, то скрываем кнопку)
            final Object phone = resultMap.get("phone");
            if (phone != null && !phone.equals("")) {
                invitationViewHolder.phone.setVisibility(View.VISIBLE);
                invitationViewHolder.phone.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            tracker.send(MapBuilder.createEvent("clicks", couponId.toString(), "phone", null).build()); // аналитика
                            Uri number = Uri.parse("tel:" + phone.toString());
                            // ACTION_DIAL opens the dialer with the number filled in rather than
                            // placing the call. When no app handles it, the button is hidden
                            // instead of the click failing.
                            Intent callIntent = new Intent(Intent.ACTION_DIAL, number);
                            context.startActivity(callIntent);
                        } catch (ActivityNotFoundException e) {
                            invitationViewHolder.phone.setVisibility(View.GONE);
                        }
                    }
                });
            } else {
                invitationViewHolder.phone.setVisibility(View.GONE);
            }

            // Избранное (если нет ID купона то скрываем)
            if (!couponId.equals("")) {
                invitationViewHolder.save.setVisibility(View.VISIBLE);
                // Refreshed on every bind so a reused row doesn't keep the previous coupon's
                // heart.
                updateFavoriteIcon(couponId.toString(), invitationViewHolder);
                invitationViewHolder.save.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        tracker.send(MapBuilder.createEvent("clicks", couponId.toString(), "save", null).build()); // аналитика
                        // The same holder is passed so this row's icon changes immediately.
                        toggleFavorite(couponId.toString(), invitationViewHolder);
                    }
                });
            } else {
                invitationViewHolder.save.setVisibility(View.GONE);
            }

            // Заглушки (кнопки скрываются)
            invitationViewHolder.site.setVisibility(View.GONE);
            // The site action is reached through enlarge and aboutTop instead of these two
            // buttons.
            invitationViewHolder.about.setVisibility(View.GONE);

            // Заголовок с иконкой (если сайт отсутствует, то скрываем кнопку)
            if (site != null && !site.equals("")) {
                invitationViewHolder.enlarge.setVisibility(View.VISIBLE);
                invitationViewHolder.enlarge.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openSite(couponId.toString(), site);
                    }
                });

                // Перейти на карту / на сайт
                invitationViewHolder.aboutTop.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // With a site, aboutTop prefers the map: a server id with a stored marker
                        // opens the map, and a missing id or marker falls back to the site. Only
                        // the map path logs an "about" event; the site path logs through openSite.
                        if (serverId != null && !serverId.equals("")) {
                            if (hasMarker(serverId.toString())) {
                                tracker.send(MapBuilder.createEvent("clicks", couponId.toString(), "about", null).build()); // аналитика
                                openMap(resultMap);
                            } else {
                                openSite(couponId.toString(), site);
                            }
                        } else {
                            openSite(couponId.toString(), site);
                        }
                    }
                });

            } else {
                invitationViewHolder.enlarge.setVisibility(View.GONE);

                // Перейти на карту
                invitationViewHolder.aboutTop.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Without a site the map is the only target, so a click with no server id
                        // or no stored marker does nothing.
                        if (serverId != null && !serverId.equals("")){
                            if (hasMarker(serverId.toString())) {
                                tracker.send(MapBuilder.createEvent("clicks", couponId.toString(), "about", null).build()); // аналитика
                                openMap(resultMap);
                            }
                        }
                    }
                });
            }

            // Долгое нажатие (удаление)
            convertView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // A long press anywhere on the row opens this dialog; nothing is removed until
                    // the positive button is pressed.
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setMessage(context.getString(R.string.delete_question));

                    // Если пользователь подтверждает удаление
                    builder.setPositiveButton(context.getString(R.string.default_ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (!couponId.equals("")) {
                                // Delete first, then ask the activity to reload, so the reloaded
                                // coupons no longer include this one.
                                deleteCoupon(couponId.toString());
                                refreshMap();
                            }
                        }
                    });

                    // Если нажимает "Отмена"
                    builder.setNegativeButton(context.getString(R.string.default_cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });

                    builder.show();
                    // Returning false reports the long press as not consumed to the view system.
                    return false;
                }
            });
        }

        // Rows without a coupon id come back freshly inflated with no listeners attached.
        return convertView;
    }

}
