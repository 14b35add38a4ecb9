/*
 * Lists catalog products. onCreate sets the products layout and starts a MyTaskGet on the intent's
 * url extra. showItems takes a JSON object and, when it holds an items array, sets a
 * ProductsAdapter on the list view.
 */
package com.beldario.appid1585.catalog_module;

import android.os.Bundle;
import android.util.Log;
import android.widget.ListView;

import com.beldario.appid1585.R;
import com.beldario.appid1585.helper.ActivityInterface;
import com.beldario.appid1585.helper.MyActivity;
import com.beldario.appid1585.helper.MyTaskGet;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class ProductsActivity extends MyActivity implements ActivityInterface{
	
	private final String tag = "ProductsActivity";
	
	/**
	 * A null result or a missing items array leaves the list without an adapter, so it stays
	 * empty.
	 */
	public void showItems(Object result){
		JSONObject data =(JSONObject) result;
		
		 JSONArray array=null;
		 if(data !=null)array = (JSONArray)data.get("items");
		ListView lv = (ListView)findViewById(R.id.products_listview);
		if(array !=null)lv.setAdapter(new ProductsAdapter(this, array));
		
	}
	
	
	public void downloadJSON() {
		String url = getIntent().getStringExtra("url");
		MyTaskGet myTaskGet = new MyTaskGet(this,"ProductsActivity"); 
		// Without a url extra no request is made.
		if(url!=null)myTaskGet.execute(url);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);
		setContentView(R.layout.products); 
		downloadJSON();
		
	}
	
	@Override
	public void onResume() { 
		super.onResume();
		Log.d(tag, "onResume");
	}
	

}
