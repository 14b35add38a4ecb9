package com.beldario.appid1585.map_module.easymap;

import android.view.View;

/**
 * Keeps six values from construction and passes them unchanged, in the same order, to
 * helper.onResultSelected on every click.
 */
class ResultClickListener implements View.OnClickListener {

	final MapSearchHelper helper;
	
	final String value1;
	final String value2;
	final String value3;
	final String value4;
	final String value5;
	final String value6;
	
	ResultClickListener(MapSearchHelper helper, String value1, String value2, String value3, String value4, String value5, String value6)
	{
		this.helper = helper;
		
		this.value1 = value1;
		this.value2 = value2;
		this.value3 = value3;
		this.value4 = value4;
		this.value5 = value5;
		this.value6 = value6;
	}
	
	@Override
	public void onClick(View v) {
		helper.onResultSelected(value1,value2,value3,value4,value5,value6);
	}
}
