/*
 * Feeds the contact pager from its owning ContactRatingActivity. The page count is the length of
 * activity.items, and each page is a new ContactPageFragment told its position. As pages are built
 * and dropped, the adapter keeps the activity's fragments map and currentPosition in step.
 */
package com.beldario.appid1585.map_module.contact_page;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.beldario.appid1585.R;

class ContactPagerAdapter extends FragmentStatePagerAdapter {
    final ContactRatingActivity activity;
    public ContactPagerAdapter(ContactRatingActivity activity,FragmentManager fm){
        super(fm);
        this.activity=activity;
    }
    @Override
    public Fragment getItem(int position) {
        activity.currentFragment = new ContactPageFragment();
        Bundle args = new Bundle();
        args.putInt("position", position);
        activity.currentFragment.setArguments(args);
        return activity.currentFragment;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position){

        Fragment fragment = (Fragment)super.instantiateItem(container, position);
        activity.fragments.put(position, fragment);
        // currentPosition must be set before loadMoreInfo, which reads it to choose the row whose
        // more_info_url is fetched.
        activity.currentPosition=position;
        activity.loadMoreInfo();
        return fragment;
    }
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        activity.fragments.remove(position);
        super.destroyItem(container, position, object);
    }
    @Override
    public int getCount() {
        return activity.items.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Position 0 gets the string followed by " 1", so titles count from one.
        return activity.getString(R.string.contact_page_position)+" "+(position+1);
    }
}
