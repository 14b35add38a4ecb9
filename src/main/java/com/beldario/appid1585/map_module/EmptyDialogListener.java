/*
 * Dialog click listener whose handler does nothing; it only holds the search fragment it was built
 * with.
 */
package com.beldario.appid1585.map_module;

import android.content.DialogInterface;

class EmptyDialogListener implements DialogInterface.OnClickListener {

	final AddressSearchFragment fragment;
	
	EmptyDialogListener(AddressSearchFragment f) {
		this.fragment = f;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
	}
}
