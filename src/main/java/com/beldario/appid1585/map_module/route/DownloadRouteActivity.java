/*
 * Screen listing route guides that can be downloaded. onCreate sends an analytics event, inflates
 * the layout into the drawer and, for a Russian locale, adds an explanatory header above the list.
 * Each onResume starts a MyTaskGet request for the current language. onRouteListLoaded takes the
 * loaded result, expected to be a JSON array, and binds it to the list through
 * RouteDownloadAdapter.
 */
package com.beldario.appid1585.map_module.route;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.analytics.tracking.android.MapBuilder;
import com.beldario.appid1585.R;
import com.beldario.appid1585.helper.Helper;
import com.beldario.appid1585.helper.MyTaskGet;
import com.beldario.appid1585.helper.SubActivity;

import org.json.simple.JSONArray;

import java.util.Locale;

public class DownloadRouteActivity extends SubActivity {

    final String logTag = "DownloadRouteActivity";

    ListView routeList;
    ProgressBar progressBar;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        easyTracker.send(MapBuilder.createEvent("route activity", "download", "download list", null).build());

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View content = inflater.inflate(R.layout.route_download, null, false);
        // Index 0 puts the content first among the DrawerLayout's children, which is where
        // DrawerLayout expects its main content view.
        mDrawer.addView(content, 0);

        /* Init xml resourses */

        routeList = (ListView) findViewById(R.id.route_download_list);

        // The header is added in onCreate, before onRouteListLoaded calls setAdapter, because
        // older ListView versions reject addHeaderView after an adapter is set.
        if (Locale.getDefault().getLanguage().equals("ru")) {
            TextView header = new TextView(this);
            Helper h = new Helper(this);
            // 16 dp converted to pixels, so the padding keeps the same physical size on any screen
            // density.
            int textPadding = (int) h.dipToPixel(16);
            header.setPadding(textPadding, textPadding, textPadding, textPadding);
            header.setTextColor(getResources().getColor(R.color.Black));

            header.setText("Здесь представлен список Путеводителей доступных для скачивания. " +
                    "После загрузки, Вы сможете отредактировать маршрут, добавив новые дни или точки.");

            routeList.addHeaderView(header);
        }

        progressBar = (ProgressBar) findViewById(R.id.route_download_progressBar);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the list is fetched again each time the screen comes back to
        // the foreground.
        loadRouteList();
    }

    @Override
    public void setActionBarTitle() {
        // not used
    }

    private void loadRouteList() {
        String lang = Locale.getDefault().getLanguage();
        MyTaskGet task = new MyTaskGet(this, logTag, progressBar);
        // The device language code, such as "ru", goes into the request path, so the server can
        // return guides in that language.
        task.execute("http://guides.example/gid/api/getList/lang/" + lang + "/appId/1585");
    }

    public void onRouteListLoaded(Object result) {

        if (result != null) {
            // Throws ClassCastException if the result is anything other than a JSONArray.
            JSONArray routes = (JSONArray) result;
            RouteDownloadAdapter adapter = new RouteDownloadAdapter(this, routes, easyTracker);
            routeList.setAdapter(adapter);

        } else {
            showEmptyState();
        }
    }

    private void showEmptyState() {

    }
}
