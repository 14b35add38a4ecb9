/*
 * Dialog click listener that runs the fragment's online address search again, whichever button was
 * pressed.
 */
package com.beldario.appid1585.map_module;

import android.content.DialogInterface;

class RetryDialogListener implements DialogInterface.OnClickListener {
	final AddressSearchFragment fragment;
	
	RetryDialogListener(AddressSearchFragment fragment) {
		this.fragment = fragment;
	}
	
	public void onClick(DialogInterface dialog, int which) {
		this.fragment.searchOnline();
	}
}
