/*
 * Shows a single text page. On creation it finds the title, text and image views, colours the
 * title, and starts a background fetch of the address in the "url" intent extra. showContent takes
 * a parsed JSON object and fills the title and text, then either loads the picture from pic_url or
 * hides the image view.
 */
package com.beldario.appid1585.text_module;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.beldario.appid1585.R;
import com.beldario.appid1585.helper.ActivityInterface;
import com.beldario.appid1585.helper.ColorsManager;
import com.beldario.appid1585.helper.MyActivity;
import com.beldario.appid1585.helper.MyTaskGet;

import org.json.simple.JSONObject;

public class StaticPageActivity extends MyActivity implements ActivityInterface{
	final String tag = "StaticPageActivity";
	TextView textView, titleView;
	ImageView imageView;
	
	/**
	 * Expects a JSONObject with text and title, and optionally pic_url. A null result leaves every
	 * view unchanged.
	 */
	public void showContent(Object result) {
		JSONObject mainObj = (JSONObject) result;
		if (mainObj != null) {
			//Text
			textView.setText(mainObj.get("text").toString());
			titleView.setText(mainObj.get("title").toString());
			//Image
			ImageLoader imageLoader = ImageLoader.getInstance();
			// The image loader is a process-wide instance, so it is configured with defaults only
			// the first time any screen needs it.
			if (!imageLoader.isInited()) {
	            imageLoader.init(ImageLoaderConfiguration.createDefault(StaticPageActivity.this));
	        }
			// Images are shown at their own size and kept in the memory cache.
			DisplayImageOptions options = new DisplayImageOptions.Builder()
			.imageScaleType(ImageScaleType.NONE)
			.cacheInMemory(true)
			.build();
			
			Object photo = mainObj.get("pic_url");
			// A missing or empty pic_url hides the image view with GONE, so it takes no space in
			// the layout.
			if(photo != null && (!photo.toString().equals(""))){
				imageLoader.displayImage(photo.toString(), imageView, options);
			} else {
				imageView.setVisibility(View.GONE);
			}
		}
	}
	
	@Override
	public void downloadJSON() {

		// The activity and its tag go to the task. When the "url" extra is absent, the task is
		// created but never executed.
		MyTaskGet get = new MyTaskGet(StaticPageActivity.this, tag);
		String[] params = new String[1];
		params[0] = getIntent().getStringExtra("url");

		if(params[0] != null){
			get.execute(params[0]);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d(tag, "onCreate");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.static_page);
		
		textView = (TextView) findViewById(R.id.static_text);
		imageView = (ImageView) findViewById(R.id.static_image);
		titleView = (TextView) findViewById(R.id.static_title);
		titleView.setTextColor(new ColorsManager(this).getTitleColor());

		// -----------------Download JSON Data -------------
		
		downloadJSON();
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.d(tag, "onResume");
	}

}
