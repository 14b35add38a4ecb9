package com.beldario.appid1585.map_module.contact_page;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.beldario.appid1585.R;
import com.beldario.appid1585.helper.ColorsManager;
import com.beldario.appid1585.helper.IntentChooser;
import com.beldario.appid1585.helper.MyPreferencesManager;
import com.beldario.appid1585.helper.MyTaskGet;
import com.beldario.appid1585.helper.SubActivity;
import com.beldario.appid1585.helper.TipLeftRightActivity;
import com.beldario.appid1585.map_module.DistanceResult;
import com.beldario.appid1585.map_module.LocationHelper;
import com.beldario.appid1585.map_module.MapHelper;
import com.beldario.appid1585.map_module.PhotoUploadTask;

import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * Base for contact pages that swipe through the rows a subclass returns. items holds those rows
 * with their distance from the location read at creation.
 */
public abstract class ContactRatingActivity extends SubActivity {
    public Object data;
    DistanceResult items[];
    int currentPosition=0;
    int dbVersion=0;
    ViewPager pager;
    public ContactPageFragment currentFragment;

    public Fragment getFragment(int position){
        return fragments.get(position);
    }
    /**
     * May return null or an empty set. No pager is set up then.
     */
    protected abstract SparseArray<HashMap<String, String>> queryContacts();

    /**
     * Resolves a picked image Uri to a file path through the media DATA column. Without a cursor
     * the Uri's own path is used, and a null Uri gives null.
     */
    public String getPathFromUri(Uri uri){
        String path=null;
        if(uri!=null){
            String[] filePathColumn = { MediaStore.Images.Media.DATA };

            Cursor cursor = managedQuery(uri, filePathColumn, null, null, null);
            if(cursor!=null){
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                cursor.moveToFirst();
                path=cursor.getString(column_index);
            }else {
                path=uri.getPath();
            }


        }
        return  path;
    }

    /**
     * The data is stored even when the page's fragment is gone. onGalleryLoaded runs only when
     * both the data and the fragment exist.
     */
    public void setFragmentData(Object obj,int position){
        data=obj;
        ContactPageFragment frag=(ContactPageFragment)getFragment(position);
        if (data!=null&&frag!=null) {
            frag.onGalleryLoaded(data);
        }
    }

    public void applyActionBarTitle(String title) {
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setTitle(title);
        }

    }

    final String logTag = "ContactPageActivity";
    int id = 0;
    String mapId = "", serverId = "";
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data1) {
        Log.d(logTag, "requestCode= " + requestCode);

        // Result of the image pick. The photo is uploaded only when uploadId is set.
        if(requestCode==799){
            Log.d(logTag, "resultCode= " + resultCode);
            if(resultCode==RESULT_OK){
                Log.d(logTag,"data= "+data1);
                String res_path=getPathFromUri(data1.getData());
                //upload photo

                if(uploadId!=null)
                {
                    PhotoUploadTask up=new PhotoUploadTask(this,uploadId,res_path,"picture");
                    up.execute(new String[]{"http://maps-backend.example/map/api/saveDataFromApp"});
                }
            }
        }
        // On result code OK for 5644, the current fragment refreshes its title.
        if(requestCode == 5644 && resultCode == RESULT_OK){
            Log.d(logTag, "RESULT_OK");
            queryContacts();
            currentFragment.updateTitle();
        }
    }
    String uploadId;
    WeakReference<LocationHelper> tracker;
    Location location=null;
    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        LayoutInflater mInflater1 = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View empty = mInflater1.inflate(R.layout.contact_page,null,false);
        mDrawer.addView(empty, 0);

        mapId = getIntent().getStringExtra("map_id");
        id = getIntent().getIntExtra("id", 0);
        serverId = getIntent().getStringExtra("server_id");

        tracker = new WeakReference<>(new LocationHelper(this, logTag));
        // The location is read once, before the distance calculation that uses it.
        location = tracker.get().getLocation();


        SparseArray<HashMap<String, String>> data = queryContacts();
        if (data != null)
            if (data.size() > 1) {
                showContactTip();
            }


        MapHelper helper = new MapHelper(myPreferencesManager);
        // items must be filled before the adapter is attached, because the page count and the
        // position lookups read it.
        items = helper.calculateDistances(location, data);


        if (data != null)
        if (data.size() > 0) {
            pager = (ViewPager) findViewById(R.id.contact_page_pager);

            ContactPagerAdapter adapter=new ContactPagerAdapter(this,getSupportFragmentManager());


            pager.setAdapter(adapter);


            int position = 0;
            // The first page is found by id unless id is -1, else by server_id. Either lookup
            // falls back to page 0 when nothing matches.
            if (id != -1) {
            position = indexOfId(id);
        } else {
            position = indexOfServerId(serverId);
        }

            currentPosition = position;
            Log.d(logTag,"currentPosition= "+currentPosition);
        pager.setCurrentItem(position);

        ColorsManager colors = new ColorsManager(this);
        PagerTabStrip strip = (PagerTabStrip)pager.findViewById(R.id.contact_page_strip);
        strip.setDrawFullUnderline(true);
        strip.setTabIndicatorColor(colors.getTitleColor());
        strip.setBackgroundColor(Color.WHITE);
        strip.setNonPrimaryAlpha(0.5f);
        strip.setTextColor(colors.getTitleColor());
            strip.setTextSize(1,12);

        }
    }

    /**
     * Linear scan where the first match wins and no match gives 0. Every item's "id" must be a
     * numeric string, as Integer.valueOf throws otherwise.
     */
    private int indexOfId(int id) {
        int position = 0;
        for (int i = 0; i < items.length; i++) {
            String dataIndex = items[i].point.get("id");
            if (id == Integer.valueOf(dataIndex)) {
                position = i;
                break;
            }

        }
        return position;
    }

    /**
     * Items without a server_id are skipped. No match gives 0.
     */
    private int indexOfServerId(String id) {
        int position = 0;
        for (int i = 0; i < items.length; i++) {
            String dataIndex = items[i].point.get("server_id");
            if (dataIndex != null)
                if (dataIndex.equals(id)) {
                    position = i;
                    break;
                }

        }
        return position;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.favorite:
                new IntentChooser(this, "favorites", "", "");
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(logTag, "onResume");

    }

    @Override
    public void onStop() {
        super.onStop();
        // The helper is held only through a WeakReference and may already be gone, so get() is
        // checked first.
        if (tracker.get() != null)
            tracker.get().stop();
    }

    private void showContactTip() {
        MyPreferencesManager prefManager = new MyPreferencesManager(this);
        // The tip is shown only while the "tip_contact_page" preference is 0.
        if (prefManager.loadIntPreferences("tip_contact_page") == 0) {
            Intent i = new Intent(this, TipLeftRightActivity.class);
            i.putExtra("tip_key", 0);
            startActivity(i);
        }

    }
    /**
     * Requests extra data for the current page and tags it with currentPosition. Nothing is sent
     * for a missing or empty more_info_url.
     */
    public void loadMoreInfo(){
        String url=items[currentPosition].point.get("more_info_url");
        MyTaskGet task=new MyTaskGet(this,"ContactPageActivity",currentPosition,null);
        if (url!=null)
            if(!url.equals("")){
                task.execute(new String[]{url});
            }
    }
    /**
     * Page fragments keyed by position. ContactPagerAdapter adds them as pages are built and
     * removes them as pages are dropped.
     */
    SparseArray<Fragment> fragments=new SparseArray<>();
}
