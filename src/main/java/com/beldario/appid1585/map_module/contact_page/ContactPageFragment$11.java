package com.beldario.appid1585.map_module.contact_page;

import android.content.Intent;
import android.view.View;

import com.beldario.appid1585.map_module.MapGalleryActivity;

class ContactPageFragment$11 implements View.OnClickListener {
	final ContactPageFragment fragment;

	ContactPageFragment$11(ContactPageFragment fragment) {
		this.fragment = fragment;
	}

	/**
	 * Opens the photo gallery with the picture data held by the fragment.
	 */
	@Override
	public void onClick(View v) {
		Intent intent = new Intent(fragment.activity, MapGalleryActivity.class);
	    // The extra keys must match what MapGalleryActivity reads; picLinks goes under
	    // "pics_names".
	    intent.putExtra("pics_urls", fragment.pictureUrls);
	    intent.putExtra("pics_authors", fragment.authors);
	    intent.putExtra("pics_names", fragment.picLinks);
	    intent.putExtra("pics_licenses", fragment.pictureLicenses);
	    fragment.activity.startActivity(intent);
	}
}
