/*
 * Adds nothing to DownloadHelper; it only passes the activity to the parent constructor.
 */
package com.beldario.appid1585.helper;

import android.app.Activity;

public class MapForgeDownloadHelper extends DownloadHelper{
	public MapForgeDownloadHelper(Activity a) {
		super(a);
	}
	
}
