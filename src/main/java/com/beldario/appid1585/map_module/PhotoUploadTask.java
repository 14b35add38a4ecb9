/*
 * Uploads one JPEG photo as a multipart POST and shows its progress in a dialog. onPreExecute logs
 * a start event and opens a dialog holding a horizontal progress bar. doInBackground posts the
 * file, with type and server_id fields, to the URL passed as the first execute argument and
 * publishes the percentage sent. onPostExecute closes the dialog, logs success or error and
 * notifies the ContactRatingActivity. The task returns 0 on success and 1 on an encoding or I/O
 * failure.
 */
package com.beldario.appid1585.map_module;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.AsyncTask;
import android.widget.ProgressBar;

import com.beldario.appid1585.helper.CustomMultipartEntity;
import com.beldario.appid1585.helper.CustomMultipartEntity.ProgressListener;
import com.beldario.appid1585.helper.Helper;
import com.beldario.appid1585.map_module.contact_page.ContactRatingActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;

public class PhotoUploadTask extends AsyncTask<String, Integer, Integer> {

	String filePath = "";
	String label = "";
	/**
	 * The dialog and progress bar are created in onPreExecute, so they exist only once the task
	 * has started.
	 */
	AlertDialog dialog;
	Activity activity;
	ProgressBar progressBar;
	/**
	 * The request is held in a field so the watchdog thread can abort it.
	 */
	HttpPost request; 
    String serverId;
    Logger log = Helper.getMyLog(PhotoUploadTask.class.getName());
    com.google.analytics.tracking.android.EasyTracker analytics;
    /**
     * Set in onUploadFinished; the watchdog thread reads it to decide whether to abort the
     * request.
     */
    boolean uploadDone;

    
	/**
	 * The activity must be a ContactRatingActivity, because onUploadFinished casts it to that
	 * type.
	 */
	public PhotoUploadTask(Activity activity, String serverId, String filePath, String label) {
		this.filePath = filePath;
		this.label = label;
		this.serverId = serverId;
		this.activity = activity;
		analytics = com.google.analytics.tracking.android.EasyTracker.getInstance(this.activity);
	}

	@Override
	protected Integer doInBackground(String... params) {

		log.info("Start upload photo for serverId= " + serverId);
		
		HttpClient client = new DefaultHttpClient();

		client.getParams().setParameter(org.apache.http.params.CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
		// Socket and connect timeouts are 2000 ms each; the separate 15-second watchdog below
		// limits the whole request.
		client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 2000);
		client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 2000);
		client.getParams().setParameter(org.apache.http.params.CoreProtocolPNames.HTTP_CONTENT_CHARSET, "UTF-8");
		// params[0] is the upload URL, so execute must be given at least one argument.
		request = new HttpPost(params[0]);

		final File file = new File(filePath);

		CustomMultipartEntity entity = new CustomMultipartEntity(new ProgressListener() {

			@Override
			public void transferred(long bytes) {
				// Percentage of the file sent so far; for example, 512 of 2048 bytes gives 25.
				int res = (int) ((bytes / (float) file.length()) * 100);
				publishProgress(res);
			}
		});

		org.apache.http.entity.mime.content.FileBody photo = new org.apache.http.entity.mime.content.FileBody(file, "image/jpeg");

		entity.addPart("image", photo);
		try {
			// StringBody can throw UnsupportedEncodingException, and that ends the task with code
			// 1 before any request is sent.
			entity.addPart("type", new org.apache.http.entity.mime.content.StringBody("photo"));
			entity.addPart("server_id", new org.apache.http.entity.mime.content.StringBody(serverId));
		} catch (UnsupportedEncodingException e) {
			log.log(Level.SEVERE, "UnsupportedEncodingException", e);
			return 1;
		}

		request.setEntity(entity);
		log.info("Executing request to server " + request.getRequestLine());
		
		// abort the request if it has not finished within 15 seconds
		new Thread() {
			@Override
			public void run() {
				try {
					sleep(1000*15);
				} catch (InterruptedException e) {
					e.printStackTrace();
				} finally {
					// After 15 seconds the request is aborted unless the task has already
					// finished. A failure of execute then surfaces as an IOException and returns
					// 1.
					if (!uploadDone) {
						request.abort();
					}
				}
			}
		}.start();

		try {
			HttpResponse response = client.execute(request);

			HttpEntity resEntity = response.getEntity();
			// The response body is buffered and read line by line only to log it; its content does
			// not change the result code.
			BufferedHttpEntity buf = new BufferedHttpEntity(resEntity);
			InputStream is = buf.getContent();
			BufferedReader reader = new BufferedReader(new InputStreamReader(is));
			StringBuilder strBld = new StringBuilder();
			String line = null;

			while ((line = reader.readLine()) != null) {
				strBld.append(line + "\n");
			}

			is.close();

			String strResp = strBld.toString();

			log.info("Upload result = " + strResp);

		} catch (IOException e) {
			log.log(Level.SEVERE, "IOException", e);
			return 1;
		}

		return 0;
	}

	protected void onUploadProgress(Integer... result) {
		progressBar.setProgress(result[0]);
	}

	/**
	 * Runs on the UI thread through onPostExecute. Only codes 0 and 1 send an event, and the
	 * activity is told the upload ended in every case.
	 */
	protected void onUploadFinished(Integer result) {
		super.onPostExecute(result);
		
		uploadDone = true;
		
		dialog.cancel();
		
		if (result == 0) {
			analytics.send(com.google.analytics.tracking.android.MapBuilder.createEvent("contact page", "photo", "end upload success", null).build());
		}
		
		if (result == 1) {
			analytics.send(com.google.analytics.tracking.android.MapBuilder.createEvent("contact page", "photo", "upload error", null).build());
			log.info("Error upload photo");
		}
			
		((ContactRatingActivity) activity).onPhotoUploaded();

	}

	@Override
	protected void onPostExecute(Integer result) {
		onUploadFinished(result);
	}

	@Override
	protected void onPreExecute() {
		
		analytics.send(com.google.analytics.tracking.android.MapBuilder.createEvent("contact page", "photo", "start upload", null).build());
		
		dialog = new AlertDialog.Builder(activity).create();
		progressBar = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
		dialog.setMessage("Uploading...");
		dialog.setView(progressBar);
		dialog.show();
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		onUploadProgress(values);
	}
}
