/*
 * Grid screen for a set of pictures passed in as four string-array extras. Each creation sends an
 * analytics event. The arrays go to an ImageGridAdapter.
 */
package com.beldario.appid1585.images;

import android.os.Bundle;
import android.widget.GridView;

import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.EasyTracker;
import com.beldario.appid1585.R;
import com.beldario.appid1585.helper.SubActivity;

public class ImagesGridViewActivity extends SubActivity {
    final String tag = ImagesGridViewActivity.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.images_grid_activity);

        super.loadLeftMenu();

        EasyTracker.getInstance(this).send(MapBuilder.createEvent("image grid", "loads counter", "loads", null).build());

        GridView gridView = (GridView)findViewById(R.id.images_grid_activity_grid);

        String[] picsUrls = getIntent().getStringArrayExtra("pics_urls");
        String[] picsAuthors = getIntent().getStringArrayExtra("pics_authors");
        String[] picsNames = getIntent().getStringArrayExtra("pics_names");
        String[] picsLicenses = getIntent().getStringArrayExtra("pics_licenses");
        // With no URLs, the grid gets no adapter and stays empty. The other three arrays may still
        // be null here.
        if (picsUrls != null && picsUrls.length>0)
            gridView.setAdapter(new ImageGridAdapter(this,picsUrls,picsAuthors,picsNames,picsLicenses));
    }

    /**
     * Empty override, so this screen sets no action bar title of its own.
     */
    @Override
    public void setActionBarTitle() {
    }
}
