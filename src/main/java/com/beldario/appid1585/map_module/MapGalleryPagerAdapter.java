/*
 * Feeds a view pager with picture pages: for each position it packs the picture's URL, author,
 * name and license from the host gallery activity into an argument bundle and gives it to a new
 * gallery fragment, while the page count follows the URL array alone.
 */
package com.beldario.appid1585.map_module;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.beldario.appid1585.images.GalleryFragment;

class MapGalleryPagerAdapter extends FragmentStatePagerAdapter {

    final MapGalleryActivity activity;

    public MapGalleryPagerAdapter(MapGalleryActivity mapGalleryActivity, FragmentManager fragmentManager) {
        super(fragmentManager);
        this.activity = mapGalleryActivity;
    }

    @Override
    public Fragment getItem(int position) {
        Bundle bundle = new Bundle();
        // All four arrays are read at the same position, so each of them must be at least as long
        // as picUrls, which sets the number of pages.
        bundle.putString("pic_url", activity.picUrls[position]);
        bundle.putString("pic_author", activity.picAuthors[position]);
        bundle.putString("pic_name", activity.picNames[position]);
        bundle.putString("pic_license", activity.picLicenses[position]);

        Fragment fragment = new GalleryFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getCount() {
        return activity.picUrls.length;
    }
}
