/*
 * Runs one coupon check on its worker thread. onHandleIntent checks the switch and the travel
 * window, then builds the comma-joined category list from preferences and downloads the coupons.
 * It stores the unseen ones through saveCoupons and, if any were added, posts a single
 * notification. Each step returns early on failure, so a network error, a bad reply or no chosen
 * category ends the run silently. Only coupon_id tells new coupons from stored ones.
 */
package com.beldario.appid1585.invitation;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.beldario.appid1585.R;
import com.beldario.appid1585.database.CouponTable;
import com.beldario.appid1585.helper.MyPreferencesManager;
import com.beldario.appid1585.helper.Settings;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Ежедневная проверка новых купонов (запускается AlarmReceiver).
 *
 * Nothing is asked while "invitation_switch" is off, no category is chosen, or a tourist with
 * travel dates (user_status_tourist_or_not = 4) is outside them. Otherwise:
 * GET http://app-server.example/api/getCoupons/lang/<language>/appId/1585/?categories=<list>
 * where <list> joins the chosen invitation_* categories with commas, e.g. "events,tourism,food".
 * Reply:
 * {"coupons": [{"coupon_id": "17", "type": "food", "name": "Cafe", "text": "-20% on lunch",
 *               "code": "LUNCH20", "site": "http://...", "phone": "+78120000000",
 *               "server_id": "1203", "map_id": "4", "latitude": "59.93", "longitude": "30.31",
 *               "pic_url": "http://.../big.jpg", "pic_url_crop": "http://.../crop.jpg",
 *               "icon_url": "http://.../logo.png"}]}
 * Missing fields are stored as "". Coupons whose coupon_id is already in CouponTable are kept as
 * they are (with their favourite mark); new ones are added and announced in one notification that
 * opens InvitationMapActivity.
 */
public class InvitationService extends IntentService {

    final String tag = "InvitationService";
    static final int NOTIFICATION_ID = 1585;
    /**
     * Each name is read from the boolean preference "invitation_" plus the name and is sent as is
     * in the query, in this order.
     */
    static final String[] CATEGORIES = {"cars", "events", "medicine", "travels", "finance", "animals",
            "cinema", "tourism", "clothes", "food", "beauty"};

    public InvitationService() {
        super("InvitationService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        MyPreferencesManager preferences = new MyPreferencesManager(this);
        if (!preferences.loadBooleanPreferences("invitation_switch") || !isTravelTime(preferences)) {
            Log.d(tag, "Notifications are off");
            return;
        }

        // Example: with events and food on, the loop builds "events,food"; the comma is added only
        // after the first match.
        String categories = "";
        for (String category : CATEGORIES) {
            if (preferences.loadBooleanPreferences("invitation_" + category)) {
                categories += (categories.equals("") ? "" : ",") + category;
            }
        }
        if (categories.equals("")) {
            return;
        }

        String url = Settings.MAIN_URL + "/api/getCoupons/lang/" + Locale.getDefault().getLanguage()
                + "/appId/" + new Settings().getAppId(this) + "/?categories=" + categories;
        Object reply = load(url);
        // Anything other than an object holding a "coupons" array, a failed load included, stops
        // the run without storing anything.
        if (!(reply instanceof Map) || !(((Map) reply).get("coupons") instanceof List)) {
            return;
        }

        int added = saveCoupons((List) ((Map) reply).get("coupons"));
        Log.d(tag, "New coupons: " + added);
        if (added > 0) {
            showNotification(added);
        }
    }

    /**
     * Dates are saved as yyyy-MM-dd, so they compare as text.
     */
    private boolean isTravelTime(MyPreferencesManager preferences) {
        // Only status 4 limits the days; any other status lets the check run every time.
        if (preferences.loadIntPreferences("user_status_tourist_or_not") != 4) {
            return true;
        }
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        String start = preferences.loadStringPreferences("tourist_with_date_start_date");
        String end = preferences.loadStringPreferences("tourist_with_date_end_date");
        // An empty start or end leaves that side open, and both bounds are inclusive, so a day
        // equal to the end date still counts.
        return (start.equals("") || today.compareTo(start) >= 0) && (end.equals("") || today.compareTo(end) <= 0);
    }

    private Object load(String url) {
        OkHttpClient client = new OkHttpClient();
        client.setConnectTimeout(6000L, TimeUnit.MILLISECONDS);
        client.setReadTimeout(6000L, TimeUnit.MILLISECONDS);
        try {
            Response response = client.newCall(new Request.Builder().url(url).build()).execute();
            // The body is read before the status check; a non-success status falls through to
            // null.
            String body = response.body().string();
            if (response.isSuccessful()) {
                return new JSONParser().parse(body);
            }
        } catch (IOException e) {
            Log.d(tag, "IOException " + e);
        } catch (ParseException e) {
            Log.d(tag, "ParseException " + e);
        }
        return null;
    }

    private int saveCoupons(List coupons) {
        int added = 0;
        CouponTable couponTable = new CouponTable(this);
        couponTable.createTableIfNotExists();
        for (Object item : coupons) {
            if (!(item instanceof Map)) {
                continue;
            }
            Map coupon = (Map) item;
            Object couponId = coupon.get("coupon_id");
            // Coupons without an id are skipped. The id lookup also means a coupon already stored,
            // or repeated later in the same reply, is inserted only once.
            if (couponId == null || couponId.toString().equals("")
                    || couponTable.select(new String[]{"_id"}, "coupon_id=?", new String[]{couponId.toString()}).size() > 0) {
                continue;
            }
            ContentValues values = new ContentValues();
            // Every table column is filled from the reply field of the same name; absent fields
            // become "" and extra fields are ignored.
            for (String column : couponTable.ALL_COLUMNS) {
                Object value = coupon.get(column);
                values.put(column, value == null ? "" : value.toString());
            }
            // Dropped so that no reply field can set the row's _id.
            values.remove("_id");
            // New coupons start unmarked and carry their download time, which
            // InvitationMapActivity sorts on.
            values.put("is_favorite", false);
            values.put("coupon_add_date", System.currentTimeMillis());
            // Only successful inserts count toward the number shown in the notification.
            if (couponTable.insert(values) != -1) {
                added++;
            }
        }
        couponTable.closeDatabase();
        return added;
    }

    private void showNotification(int added) {
        Intent open = new Intent(this, InvitationMapActivity.class);
        open.putExtra("map_trigger", "list");
        // An activity started from a service needs NEW_TASK; CLEAR_TOP brings an existing
        // InvitationMapActivity to the top instead of stacking another.
        open.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_UPDATE_CURRENT makes an earlier pending intent for the same target take these
        // extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, open, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_event_grey600_24dp)
                .setContentTitle(getString(R.string.offers))
                .setContentText(getString(R.string.invitation_new_offers) + ": " + added)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // With a fixed id, a newer notification replaces the previous one instead of adding
        // another.
        manager.notify(NOTIFICATION_ID, builder.build());
    }
}
