package com.beldario.appid1585.map_module.contact_page;

import android.content.ContentValues;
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
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.google.analytics.tracking.android.MapBuilder;
import com.beldario.appid1585.R;
import com.beldario.appid1585.database.MarkersTable;
import com.beldario.appid1585.helper.ColorsManager;
import com.beldario.appid1585.helper.IntentChooser;
import com.beldario.appid1585.helper.MyPreferencesManager;
import com.beldario.appid1585.helper.MyTaskGet;
import com.beldario.appid1585.helper.MyTaskPost;
import com.beldario.appid1585.helper.SubActivity;
import com.beldario.appid1585.helper.TipLeftRightActivity;
import com.beldario.appid1585.map_module.AddReviewActivity;
import com.beldario.appid1585.map_module.DistanceResult;
import com.beldario.appid1585.map_module.LocationHelper;
import com.beldario.appid1585.map_module.MapActivity;
import com.beldario.appid1585.map_module.MapHelper;
import com.beldario.appid1585.map_module.PhotoUploadTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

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
     * or a row the Uri's own path is used, and a null Uri gives null.
     */
    public String getPathFromUri(Uri uri){
        String path=null;
        if(uri!=null){
            String[] filePathColumn = { MediaStore.Images.Media.DATA };

            Cursor cursor = managedQuery(uri, filePathColumn, null, null, null);
            if(cursor!=null&&cursor.moveToFirst()){
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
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
    public void setFragmentData(Object result,int position){
        data=result;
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
    protected void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        Log.d(logTag, "requestCode= " + requestCode);

        // Result of the image pick. The photo is uploaded only when uploadId is set.
        if(requestCode==799){
            Log.d(logTag, "resultCode= " + resultCode);
            if(resultCode==RESULT_OK){
                Log.d(logTag,"data= "+resultData);
                String photoPath=getPathFromUri(resultData.getData());
                //upload photo

                if(uploadId!=null)
                {
                    PhotoUploadTask uploadTask=new PhotoUploadTask(this,uploadId,photoPath,"picture");
                    uploadTask.execute(new String[]{"http://maps-backend.example/map/api/saveDataFromApp"});
                }
            }
        }
        // On result code OK for 5644, the rows are read again and the shown page refreshes its title.
        if(requestCode == 5644 && resultCode == RESULT_OK){
            Log.d(logTag, "RESULT_OK");
            reloadMarkers();
            shownFragment().updateTitle();
        }
    }
    String uploadId;
    WeakReference<LocationHelper> locationTracker;
    Location location=null;
    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View content = inflater.inflate(R.layout.contact_page,null,false);
        mDrawer.addView(content, 0);

        mapId = getIntent().getStringExtra("map_id");
        id = getIntent().getIntExtra("id", 0);
        serverId = getIntent().getStringExtra("server_id");

        locationTracker = new WeakReference<>(new LocationHelper(this, logTag));
        // The location is read once, before the distance calculation that uses it.
        location = locationTracker.get().getLocation();


        SparseArray<HashMap<String, String>> data = queryContacts();
        if (data != null)
            if (data.size() > 1) {
                showContactTip();
            }


        MapHelper helper = new MapHelper(myPreferencesManager);
        // items must be filled before the adapter is attached, because the page count and the
        // position lookups read it.
        items = helper.sortMarkers(location, data);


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
            strip.setTextSize(TypedValue.COMPLEX_UNIT_DIP,12);

        }
    }

    /**
     * Linear scan where the first match wins and no match gives 0. Every item's "id" must be a
     * numeric string, as Integer.valueOf throws otherwise.
     */
    private int indexOfId(int id) {
        int position = 0;
        for (int i = 0; i < items.length; i++) {
            String dataIndex = items[i].data.get("id");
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
            String dataIndex = items[i].data.get("server_id");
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
        getMenuInflater().inflate(R.menu.contact_page, menu);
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
        if (locationTracker.get() != null)
            locationTracker.get().stopUpdates();
    }

    private void showContactTip() {
        MyPreferencesManager prefManager = new MyPreferencesManager(this);
        // The tip is shown only while the "tip_contact_page" preference is 0.
        if (prefManager.loadIntPreferences("tip_contact_page") == 0) {
            Intent tipIntent = new Intent(this, TipLeftRightActivity.class);
            tipIntent.putExtra("tip_key", TipLeftRightActivity.CONTACT_PAGE);
            startActivity(tipIntent);
        }

    }
    /**
     * Requests extra data for the current page and tags it with currentPosition. Nothing is sent
     * for a missing or empty more_info_url.
     */
    public void loadMoreInfo(){
        String url=items[currentPosition].data.get("more_info_url");
        MyTaskGet task=new MyTaskGet(this,"ContactPageActivity",currentPosition,null);
        if (url!=null)
            if(!url.equals("")){
                task.execute(new String[]{url});
            }
    }
    /**
     * The fragment of the page the pager shows. Its buttons call the members below.
     */
    ContactPageFragment shownFragment() {
        return (ContactPageFragment) getFragment(pager.getCurrentItem());
    }

    /**
     * Reads the rows again, e.g. after a rating was written to the markers table, so that pages
     * built from now on show it. The rows keep their order, as location and data are unchanged.
     */
    void reloadMarkers() {
        items = new MapHelper(myPreferencesManager).sortMarkers(location, queryContacts());
    }

    /**
     * Records this device's vote for the shown page: 1 good, -1 bad, 0 takes the vote on the
     * good (or bad) side back. Each side's count moves by the change, so a good vote after a bad
     * one gives ratingPlus+1 and ratingMinus-1. With server counts (dbVersion > 0) the markers
     * row follows; without them only this device's vote shows, as "1" on its side. The vote is
     * posted either way.
     */
    public void showRatingResult(int value, boolean good) {
        ContactPageFragment fragment = shownFragment();
        // MyTaskPost reports the server's answer to currentFragment.
        currentFragment = fragment;
        fragment.tracker.send(
                MapBuilder.createEvent("contact page", "rating", good ? "add good" : "add bad", null)
                        .build());
        int plusChange = (value == 1 ? 1 : 0) - (fragment.isRated == 1 ? 1 : 0);
        int minusChange = (value == -1 ? 1 : 0) - (fragment.isRated == -1 ? 1 : 0);
        fragment.isRated = value;
        // Stored per object, e.g. serverId "42" gives key "contact_page_fragment_is_rated42".
        fragment.preferences.saveIntPreferences(
                "contact_page_fragment_is_rated" + fragment.serverId, value);
        if (fragment.activity.dbVersion > 0) {
            // Shows the stored count with this vote, e.g. ratingPlus 7 shows "8"; 0 shows "-".
            fragment.ratingPlus += plusChange;
            fragment.ratingMinus += minusChange;
            fragment.ratingGoodText.setText(fragment.ratingPlus != 0 ? String.valueOf(fragment.ratingPlus) : "-");
            fragment.ratingBadText.setText(fragment.ratingMinus != 0 ? String.valueOf(fragment.ratingMinus) : "-");

            MarkersTable markersTable = new MarkersTable(fragment.activity,
                    fragment.activity.mainDbFileName);

            ContentValues updateValues = new ContentValues();
            updateValues.put("ratingPlus", fragment.ratingPlus);
            updateValues.put("ratingMinus", fragment.ratingMinus);

            markersTable.update(updateValues, "server_id=?",
                    new String[] { fragment.serverId });
            markersTable.closeDatabase();
            fragment.activity.reloadMarkers();
        } else {
            fragment.ratingGoodText.setText(value == 1 ? "1" : "-");
            fragment.ratingBadText.setText(value == -1 ? "1" : "-");
        }
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("type", "rating"));
        // The server adds the value to the object's rating: 1, -1, or 0 for a vote taken back.
        nameValuePairs.add(new BasicNameValuePair("add", String.valueOf(value)));
        nameValuePairs
                .add(new BasicNameValuePair("server_id", fragment.serverId));

        MyTaskPost myTaskPost = new MyTaskPost(fragment.activity,
                "add_rating_to_object", nameValuePairs, null);
        myTaskPost.execute(new String[] { "http://api.mapservice.example/map/api/saveDataFromApp" });
    }

    /**
     * Opens the review form for the shown object.
     */
    public void addReview() {
        ContactPageFragment fragment = shownFragment();
        Log.d("ContactPageFragment", "Click A");

        fragment.tracker.send(MapBuilder.createEvent("contact page","review","add review press", null).build());

        Log.d("ContactPageFragment", "Click B");
        Intent intent = new Intent(fragment.activity, AddReviewActivity.class);
        intent.putExtra("server_id", fragment.serverId);

        Log.d("ContactPageFragment", "Click C = " + fragment.serverId);

        // Started from the fragment, so the fragment itself receives the result for request code
        // 1846.
        fragment.startActivityForResult(intent, 1846);
    }

    /**
     * Opens the map centred on the shown point.
     */
    public void showOnMap() {
        ContactPageFragment fragment = shownFragment();

        fragment.tracker.send(MapBuilder.createEvent("contact page","routing","show on map press", null).build());

        // fragment.position must be a valid index into activity.items.
        Log.d("ContactPageFragment",
                "user_point= "
                        + fragment.activity.items[fragment.position].data.get("user_point"));

        Intent showOnMapIntent = new Intent(fragment.activity,
                MapActivity.class);
        showOnMapIntent.putExtra("server_id",
                fragment.activity.items[fragment.position].data.get("server_id"));
        showOnMapIntent.putExtra("url",
                fragment.activity.items[fragment.position].data.get("map_id"));
        showOnMapIntent.putExtra("user_point",
                fragment.activity.items[fragment.position].data.get("user_point"));
        int offlineMapAccess = fragment.preferences.loadIntPreferences("offline_map_access");
        String isOfflineMapPaid = fragment.preferences
                .loadStringPreferences("is_offline_map_paid");
        // Online only when offline access is not 1 and the paid flag is not "0". For example,
        // access 0 with paid "1" gives online_map, and access 1 always gives offline_map.
        String mapTrigger = (offlineMapAccess != 1 && !isOfflineMapPaid.equals("0")) ? "online_map" : "offline_map";
        showOnMapIntent.putExtra("map_trigger", mapTrigger);
        showOnMapIntent.putExtra("is_need_map_center", true);
        showOnMapIntent.setFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);

        fragment.startActivity(showOnMapIntent);
    }

    /**
     * Shares the shown point as plain text, e.g. "Cafe (12.5, 45.1)".
     */
    public void showSharing() {
        ContactPageFragment fragment = shownFragment();
        fragment.tracker.send(MapBuilder.createEvent("contact page", "share press", "share press", null).build());

        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent
                .putExtra(
                        Intent.EXTRA_TEXT,
                        (fragment.activity.items[fragment.position].data
                                .get("name"))
                                + " ("
                                + (fragment.activity.items[fragment.position].data
                                        .get("latitude"))
                                + ", "
                                + (fragment.activity.items[fragment.position].data
                                        .get("longitude")) + ")");
        sendIntent.setType("text/plain");
        fragment.activity.startActivity(sendIntent);
    }

    /**
     * Opens the photo gallery (MapGalleryActivity) or the thumbnails (ImagesGridViewActivity) with
     * the picture data held by the fragment of that page.
     */
    public void startPhotoViewer(int position, Class<?> viewer) {
        ContactPageFragment fragment = (ContactPageFragment) getFragment(position);
        Intent intent = new Intent(fragment.activity, viewer);
        // The extra keys must match what MapGalleryActivity reads; pictureLinks goes under
        // "pics_names".
        intent.putExtra("pics_urls", fragment.pictureUrls);
        intent.putExtra("pics_authors", fragment.authors);
        intent.putExtra("pics_names", fragment.pictureLinks);
        intent.putExtra("pics_licenses", fragment.pictureLicenses);
        fragment.activity.startActivity(intent);
    }

    /**
     * Lets the user pick an image for the shown object; onActivityResult uploads it.
     */
    public void startAddPhoto() {
        ContactPageFragment fragment = shownFragment();
        // The press is recorded before the picker opens.
        fragment.tracker.send(MapBuilder.createEvent("contact page","photo","add photo press", null).build());

        // Stored on the activity because it, not this fragment, receives the result for request
        // code 799.
        fragment.activity.uploadId = fragment.serverId;

        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        fragment.activity.startActivityForResult(Intent.createChooser(intent, "Select Picture"), 799);
    }

    /**
     * Called by PhotoUploadTask when the upload ended, well or not: the shown page asks for its
     * gallery again, so that an accepted photo appears.
     */
    public void onPhotoUploaded() {
        currentPosition = pager.getCurrentItem();
        loadMoreInfo();
    }

    /**
     * Page fragments keyed by position. ContactPagerAdapter adds them as pages are built and
     * removes them as pages are dropped; each page also adds itself when it attaches.
     */
    SparseArray<Fragment> fragments=new SparseArray<>();
}
