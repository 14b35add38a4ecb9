/*
 * Shows a web page in a WebView placed in the drawer layout, with JavaScript on and
 * ProgressWebViewClient drawing the loading overlay and keeping links in the view. The address
 * comes from the "url" intent extra, and nothing is loaded when it is missing or empty.
 */
package com.beldario.appid1585.web_module;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;

import com.beldario.appid1585.R;
import com.beldario.appid1585.helper.SubActivity;

public class WebActivity extends SubActivity {
	WebView webView;
	String url;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Index 0 puts the page layout first among the drawer's children. It must be added before
		// findViewById can find the WebView.
		mDrawer.addView(getLayoutInflater().inflate(R.layout.web, null, false), 0);

		webView = (WebView) findViewById(R.id.web_webView);
		webView.setWebViewClient(new ProgressWebViewClient(this, webView));
		
		webView.getSettings().setJavaScriptEnabled(true);

		url = getIntent().getStringExtra("url");
		if (url != null && !(url.equals(""))) {
			webView.loadUrl(url);
		}
	}
	
	@Override
	public void setActionBarTitle() {
		
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Инфлейтим меню; это добавляет элементы на панель действий (ActionBar), если она присутствует.
		getMenuInflater().inflate(R.menu.web_action_bar_buttons, menu);
		return super.onCreateOptionsMenu(menu);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Возвращаем всё обратно
		return super.onOptionsItemSelected(item);
	}
}
