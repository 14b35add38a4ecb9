package com.beldario.appid1585.binder_module;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.beldario.appid1585.R;
import com.beldario.appid1585.helper.Helper;

public class BinderListAdapter extends BaseAdapter {
	 Context context;
	 org.json.simple.JSONArray items;

	 /**
	  * The adapter holds items itself rather than a copy, and getCount and getView read it on
	  * every call.
	  */
	 public BinderListAdapter(Context context, org.json.simple.JSONArray items) {
	  this.context = context;
	  this.items = items;
	 }
	 
	 @Override
	 public int getCount() {
	  return items.size();
	 }

	 @Override
	 public Object getItem(int position) {
	  // getItem returns null and getItemId returns 0 for every position, so row data is reached
	  // only through items.
	  return null;
	 }

	 @Override
	 public long getItemId(int position) {
	  return 0;
	 }

	 @Override
	 public View getView(int position, View convertView, ViewGroup parent) {
	  LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	  View myView = convertView;
	  if (myView == null) {
		  // Reuses convertView when one is given; otherwise inflates a new row without a parent.
		  myView = inflater.inflate(R.layout.binder_listview_item, null);
	  }
	  
	  final org.json.simple.JSONObject item = (org.json.simple.JSONObject) this.items.get(position);
	  Log.d("BinderListAdapter", "item= " + item);
	  
	  // 1. Text
	  TextView textViewText =  (TextView)myView.findViewById(R.id.binder_listview_item_text);
	  textViewText.setText(item.get("name").toString());
	  
	  // 2. Icon
	  ImageView imageViewIcon = (ImageView)myView.findViewById(R.id.binder_listview_item_icon);
	  // One drawable marks installed apps and the other marks missing ones; the check runs again
	  // each time the row is bound.
	  boolean hasApp = Helper.isPackageInstalled(item.get("package").toString(), context);
	  if (hasApp == true) {
		  imageViewIcon.setImageResource(R.drawable.abc_cab_background_top_material);
	  }
	  else {
		  imageViewIcon.setImageResource(R.drawable.abc_cab_background_internal_bg);
	  }
	  
	  // 3. On item click
	  myView.setOnClickListener(new View.OnClickListener() {@Override
		 public void onClick(View v) {
		  // Открываем страницу приложения в магазине
		  Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + item.get("package").toString()));
		  it.addCategory(Intent.CATEGORY_BROWSABLE);
		  context.startActivity(it);
		 }
		});


	  // The listener is replaced on every bind, so a recycled view always opens the package of the
	  // item it currently shows.
	  return myView; 
	  
	 }

}
