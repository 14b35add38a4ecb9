/*
 * Full-screen photo gallery where the user swipes left and right between pictures. onCreate logs a
 * gallery load to Google Analytics and hides the action bar on API 14 and later. It copies the
 * URL, author, name and licence arrays and the start position from the intent extras into fields.
 * It then attaches a MapGalleryPagerAdapter built with this activity and opens the pager at that
 * position.
 */
package com.beldario.appid1585.map_module;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;

import com.beldario.appid1585.R;
import com.beldario.appid1585.helper.SubActivity;
import com.beldario.appid1585.menu.LeftMenuPopulator;

/**
 * Галерея - полноэкранный просмотр фотографий с возможностью передвигать фото влево-вправо
 * 
 *
 */
public class MapGalleryActivity extends SubActivity {
	
		//массив url изображений
		String[] picUrls;
		/**
		 * Filled from intent extras in onCreate, before the pager adapter is created. Each array
		 * is null when the starting intent omitted that extra.
		 */
		String[] picAuthors;
		String[] picNames;
		String[] picLicenses;
		int picPosition;
		
		private ViewPager pager;
	    private PagerAdapter pagerAdapter;

	    public MapGalleryActivity() {
	    }


        public void showMenuDialog() {
            LeftMenuPopulator leftMenuPopulator = new LeftMenuPopulator();
            leftMenuPopulator.populate(this);
        }


		@Override
	    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
	    public void onCreate(Bundle savedInstanceState) { 
	    	super.onCreate(savedInstanceState);
	    	setContentView(R.layout.map_gallery_activity);

            com.google.analytics.tracking.android.EasyTracker tracker = com.google.analytics.tracking.android.EasyTracker.getInstance(this);
            tracker.send(com.google.analytics.tracking.android.MapBuilder.createEvent(
                    "gallery",
                    "loads counter",
                    "loads",
                    null).build());

	    	
	    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
	    		if (getSupportActionBar() != null)
	    			getSupportActionBar().hide();
	    	}
	    	
	    	picUrls = getIntent().getStringArrayExtra("pics_urls");
	    	picAuthors = getIntent().getStringArrayExtra("pics_authors");
	    	picNames = getIntent().getStringArrayExtra("pics_names");
	    	picLicenses = getIntent().getStringArrayExtra("pics_licenses");
	    	// Defaults to 0, the first picture, when the extra is absent.
	    	picPosition = getIntent().getIntExtra("pic_position", 0);
	 
	        this.pager = (ViewPager) findViewById(R.id.map_gallery_activity_pager);
	        this.pagerAdapter = new MapGalleryPagerAdapter(this, getSupportFragmentManager());
	        pager.setAdapter(this.pagerAdapter);
	        // setCurrentItem must follow setAdapter; the pager has no pages before that.
	        pager.setCurrentItem(picPosition);

            // Runs at the end of every onCreate, after the pager is set up.
            showMenuDialog();

	    }

    @Override
    public void setActionBarTitle() {
    }


	  
}
