/*
 * Text watcher for the address search field. Each edit copies the text into the fragment's query
 * and logs an analytics event when the text reaches six characters. Once the text is longer than
 * three characters, it runs an offline or online search, chosen by the offline check.
 */
package com.beldario.appid1585.map_module;

import android.text.Editable;
import android.text.TextWatcher;

class SearchTextWatcher implements TextWatcher {
	final AddressSearchFragment fragment;
	
	SearchTextWatcher(AddressSearchFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		this.fragment.query = s.toString();
		
		if (this.fragment.query.length() == 6) {
			fragment.analytics.send(com.google.analytics.tracking.android.MapBuilder.createEvent("search", "address search by name", this.fragment.query, null).build());
		}
		
		// For example, 'Main' (4 characters) starts a search, while 'Mai' (3) starts none.
		if (this.fragment.query.length() > 3) {
			if (this.fragment.offlineCheck.isChecked()) {
				this.fragment.searchOffline();
			} else {
				this.fragment.searchOnline();
			}
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		
	}

	@Override
	public void afterTextChanged(Editable s) {
		
	}
}
