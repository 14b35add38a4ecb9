/*
 * Feeds SuperMapActivity with saved coupons. getMapItems reads every CouponTable row, newest
 * first, into mapItems and pushes them into the list adapter when one exists. handleLocation
 * creates or refreshes that adapter and attaches it to listView. reloadMapData and reloadCoupons
 * re-run the load, and a selected item is passed to mapController when there is one.
 */
package com.beldario.appid1585.invitation;

import android.location.Location;
import android.support.v7.app.ActionBar;
import android.util.SparseArray;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;

import com.google.android.gms.maps.GoogleMap;
import com.beldario.appid1585.R;
import com.beldario.appid1585.database.CouponTable;
import com.beldario.appid1585.map_module.CircleSmallView;
import com.beldario.appid1585.map_module.CircleView;
import com.beldario.appid1585.map_module.SuperMapActivity;

import java.util.HashMap;

/**
 * Saved coupons ("offers"), newest first: a list of InvitationAdapter rows and their points on
 * the maps. The coupons are stored in CouponTable by InvitationService.
 */
public class InvitationMapActivity extends SuperMapActivity {

    final String logTag = "InvitationMapActivity";
    InvitationAdapter adapter;

    @Override
    protected BaseAdapter getListAdapter() {
        return adapter;
    }

    @Override
    protected SparseArray<HashMap<String, String>> getMapItems() {
        CouponTable couponTable = new CouponTable(this);
        // Creating the table first lets the screen open before InvitationService has ever stored a
        // coupon.
        couponTable.createTableIfNotExists();
        // coupon_add_date holds the insertion time in milliseconds, so DESC puts the newest
        // coupons first.
        mapItems = couponTable.select(couponTable.ALL_COLUMNS, null, null, "coupon_add_date DESC");
        couponTable.closeDatabase();
        if (adapter != null) {
            adapter.setItems(mapItems);
        }
        return mapItems;
    }

    @Override
    protected void handleLocation(Location location, CircleView bigCircle, CircleSmallView smallCircle) {
        // The adapter is built on the first location callback, so getListAdapter returns null
        // until then.
        if (adapter == null) {
            adapter = new InvitationAdapter(this, mapItems);
        } else {
            adapter.setItems(mapItems);
        }
        // The adapter is attached only when listView exists and does not already hold it.
        if (listView != null && listView.getAdapter() != adapter) {
            listView.setAdapter(adapter);
        }
    }

    @Override
    protected void onMapItemSelected(HashMap<String, String> item, RelativeLayout detailsContainer,
                                     View detailPage, GoogleMap googleMap) {
        if (mapController != null)
            mapController.showListInfo(item, detailsContainer, detailPage, googleMap);
    }

    @Override
    protected void reloadMapData() {
        getMapItems();
    }

    @Override
    public void setActionBarTitle() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(getString(R.string.offers));
        }
    }

    /**
     * Called after a coupon is deleted: reloads the table into the list and the maps.
     */
    public void reloadCoupons() {
        refreshAll();
    }
}
