/*
 * Captures one result's fields when the listener is built and, on click, passes all six to
 * helper.onResultSelected in the same order, so each result view needs its own listener.
 */
package com.beldario.appid1585.map_module.easymap;

import android.view.View;

class ResultClickListener implements View.OnClickListener {

	final MapSearchHelper helper;
	
	final String name;
	final String latitude;
	final String longitude;
	final String serverId;
	final String mapId;
	final String address;
	
	ResultClickListener(MapSearchHelper helper, String name, String latitude, String longitude, String serverId, String mapId, String address)
	{
		this.helper = helper;
		
		this.name = name;
		this.latitude = latitude;
		this.longitude = longitude;
		this.serverId = serverId;
		this.mapId = mapId;
		this.address = address;
	}
	
	@Override
	public void onClick(View v) {
		helper.onResultSelected(name,latitude,longitude,serverId,mapId,address);
	}
}
