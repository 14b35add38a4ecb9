/*
 * Keeps every link inside one WebView and covers it with a full-size overlay holding a centred
 * spinner while a page loads. onPageStarted builds a new overlay and adds it as a child of the
 * WebView given to the constructor. onPageFinished and onReceivedError remove that overlay and set
 * finished. The other overrides only write a log line.
 */
package com.beldario.appid1585.web_module;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.http.SslError;
import android.os.Build;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

public class ProgressWebViewClient extends WebViewClient {
	ProgressBar progressBar;
	Context context;
	LinearLayout loadingLayout;
	/**
	 * False from a page start until that load finishes or fails.
	 */
	boolean finished;
	WebView webView;
	
	final String tag = "MyWebViewClient";
	
	public ProgressWebViewClient(Context context, WebView webView) {
		this.context = context;
		this.webView = webView;
	}
	
    /**
     * Returning true tells the WebView that this client has handled the link. Loading the link
     * here keeps navigation in the same view.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
    	Log.d(tag, "Start Load");
    	view.loadUrl(url);
		return true;
    }
    
    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
    	Log.d(tag, "onPageStarted");
    	
		finished = false;
    	
    	// loadingLayout always refers to the overlay from the latest page start. An overlay left
    	// by an earlier start is removed first, so finish and error leave none behind.
    	webView.removeView(loadingLayout);
    	loadingLayout = new LinearLayout(context);
    	// Matches the parent in both directions so the overlay covers the whole page area.
    	LinearLayout.LayoutParams loadingParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1);
    	loadingLayout.setBackgroundColor(Color.BLACK);
    	loadingLayout.getBackground().setAlpha(-255);
    	
    	progressBar = new ProgressBar(context);
    	LinearLayout.LayoutParams progressBarParams;
    	// A weight of 1 is added only on API 12 and later. Both variants size the spinner to its
    	// own content.
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1)
    		progressBarParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
    	else 
    		progressBarParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    	
    	// Centres the spinner within the overlay.
    	progressBarParams.gravity = Gravity.CENTER;
    	loadingLayout.addView(progressBar, progressBarParams);
    	
    	webView.addView(loadingLayout, loadingParams);
    	
    }
    
    @Override
    public void onPageFinished(WebView view, String url) {
    	Log.d(tag, "Finish Load");
  		// A failed load takes the same path in onReceivedError, so the spinner is cleared whether
  		// the page loads or not.
  		webView.removeView(loadingLayout);
    	finished = true;
    }
    
    @Override
    public void onLoadResource(WebView view, String url) {
        Log.d(tag, "onLoadResource");
    }
    @Override
    public void onTooManyRedirects(WebView view, Message cancelMsg,
            Message continueMsg) {
        Log.d(tag, "onTooManyRedirects");
    }
    @Override
    public void onFormResubmission(WebView view, Message dontResend,
            Message resend) {
        Log.d(tag, "onFormResubmission");
    }
    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler,
            SslError error) {
        Log.d(tag, "onReceivedSslError");
    }
    
    @Override
    public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
        Log.d(tag, "doUpdateVisitedHistory");
    }
    @Override
    public void onReceivedHttpAuthRequest(WebView view,
            HttpAuthHandler handler, String host, String realm) {
        Log.d(tag, "onReceivedHttpAuthRequest");
    }
	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		Log.d(tag, "Error Load");
		webView.removeView(loadingLayout);
		finished = true;
	}
	@Override
	public void onReceivedLoginRequest(WebView view, String realm, String account, String args) {
        Log.d(tag, "onReceivedLoginRequest");
	}
}
