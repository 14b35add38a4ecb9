/*
 * Runs one HTTP GET in the background, parses the body as JSON and hands the parsed object to a
 * screen chosen by the type string. onPreExecute first shows the optional progress bar, except for
 * the StartActivity and LeftMenuHelper types. doInBackground fills the result and error_type
 * fields. onPostExecute then hides the progress bar and calls startMyActivity, which casts the
 * context to the activity that the type names and calls its handler. The context must therefore be
 * that activity, or the cast fails.
 */
package com.beldario.appid1585.helper;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.beldario.appid1585.MainActivity;
import com.beldario.appid1585.binder_module.NewBindActivity;
import com.beldario.appid1585.binder_module.RegionBindActivity;
import com.beldario.appid1585.cart_module.CartDeliveryTypeActivity;
import com.beldario.appid1585.catalog_module.ProductPageActivity;
import com.beldario.appid1585.catalog_module.ProductsActivity;
import com.beldario.appid1585.flights.FlightsResultActivity;
import com.beldario.appid1585.flights.FlightsSearchActivity;
import com.beldario.appid1585.map_module.SuperMapActivity;
import com.beldario.appid1585.map_module.SearchActivity;
import com.beldario.appid1585.map_module.contact_page.ContactRatingActivity;
import com.beldario.appid1585.map_module.easymap.EasyMapActivity;
import com.beldario.appid1585.map_module.route.DownloadRouteActivity;
import com.beldario.appid1585.start.StartActivity;
import com.beldario.appid1585.text_module.StaticPageActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

/**
 * Универсальный класс для работы с GET запросами.
 * Тип, переданный в конструкторе, определяет, кто получит разобранный JSON.
 */
public class MyTaskGet extends AsyncTask<String, Void, Object>{
	String type;
	Context context;
	/**
	 * Written in doInBackground and read on the main thread by startMyActivity; it stays null
	 * after any failure.
	 */
	Object result;
	String LOG_TAG = "MyTask";
	/**
	 * Only the ContactPageActivity type passes this on.
	 */
	int itemPosition = 0;
	EasyTracker easyTracker;
	Logger log = Helper.getMyLog(MyTaskGet.class.getName());
	/**
	 * Тип ошибки, возникшей при парсинге/скачивании JSON каталога
	 * 1 - нет данных (ошибка разбора)
	 * 2 - нет сети (IOException)
	 */
	int error_type;
	/**
	 * May be null; every use checks it first.
	 */
	ProgressBar loader;
	/**
	 * Without a loader, no progress bar is shown or hidden.
	 */
	public MyTaskGet(Context context, String type){
		this.context = context;
		this.type = type;
		easyTracker = EasyTracker.getInstance(context);
	}

	public MyTaskGet(Context context, String type, int itemPosition, ProgressBar loader){
		this.loader=loader;
		this.context = context;
		this.type = type;
		this.itemPosition = itemPosition;
		easyTracker = EasyTracker.getInstance(context);
	}

	public MyTaskGet(Context context, String type, ProgressBar loader){
		this.loader=loader;
		this.context = context;
		this.type = type;
		easyTracker = EasyTracker.getInstance(context);
	}
	
	/*
	 * Получатель результата зависит от типа (передается в конструкторе).
	 */
	private void startMyActivity(){
		Log.d(LOG_TAG, "startMyActivity= "+type);
		if(type.equals("DownloadRouteActivity")){
			((DownloadRouteActivity)context).onRouteListLoaded(result);
		}
		if(type.equals("StaticPageActivity")){
			((StaticPageActivity)context).showContent(result);
		}
		if(type.equals("ProductsActivity")){
			((ProductsActivity)context).showItems(result);
		}
		if(type.equals("ProductPageActivity")){
			((ProductPageActivity)context).bindProduct(result);
		}
		if(type.equals("BindActivity")){
			((NewBindActivity)context).onBindingsLoaded(result);
		}
		if(type.equals("MapActivity")){
			SuperMapActivity m = (SuperMapActivity)context;
		}
		if (type.equals("ContactPageActivity")) {
			((ContactRatingActivity)context).setFragmentData(result, itemPosition);
		}
		if(type.equals("StartActivity")){
			((StartActivity) context).mainDataHandler.onDataLoaded(result);
		}
		if (type.equals("StartActivity_RefreshMap")) {
			StartActivity sA = ((StartActivity)context);
		}
		if(type.equals("LeftMenuHelper")){
			// Stores the JSON text under "leftmenu"; a failed request writes nothing and keeps the
			// earlier copy.
			MyPreferencesManager helper = new MyPreferencesManager(context);
			if(result != null)
				helper.saveStringPreferences("leftmenu", result.toString());
		}
		if(type.equals("CartDeliveryTypeActivity")){
			((CartDeliveryTypeActivity)context).showDeliveryTypes(result);
		}
		if(type.equals("AddressSearchFragment")){
			((SearchActivity)context).addressSearchFragment.onAddressesLoaded(result, error_type);
		}
		if(type.equals("AddressSearchFragment_Yandex")){
			SearchActivity s = ((SearchActivity)context);
			if(s.addressSearchFragment != null){
				// The geocoder callbacks take text, so the parsed JSON is turned back into a
				// string, and null marks a failure.
				String r = null;
				if(result != null)
					r = result.toString();
				s.addressSearchFragment.onYandexResult(r);
			}
		}
		if(type.equals("AddressSearchFragment_Bing")){
			SearchActivity s = ((SearchActivity)context);
			if(s.addressSearchFragment != null){
				String r = null;
				if(result != null)
					r = result.toString();
				s.addressSearchFragment.onBingResult(r);
			}
		}
		if(type.equals("WeatherWidget")){
			((MainActivity) context).displayWeather(result);
		}
		if (type.equals("FlightsSearchActivity_IP")) {
			((FlightsSearchActivity)context).onIpInfoLoaded(result);
		}

		if (type.equals("FlightsSearchActivity_IP_START")) {
			((FlightsSearchActivity) context).onStartIpInfoLoaded(result);
		}

		if (type.equals("FlightsResultActivity")) {
			((FlightsResultActivity) context).showFlights(result);
		}
		if(type.equals("EasyMapActivity_Yandex")){
			EasyMapActivity s = ((EasyMapActivity)context);
			// The second argument tells the sources apart: 0 for Yandex here and 1 for Bing below.
			if(result != null)
				s.geocoder.onGeocodeResult(result.toString(), 0);
			else
				s.geocoder.onGeocodeResult(null,0);
		}
		if(type.equals("EasyMapActivity_Bing")){
			EasyMapActivity s = ((EasyMapActivity)context);
			if(result != null)
				s.geocoder.onGeocodeResult(result.toString(), 1);
				else
				s.geocoder.onGeocodeResult(null,1);
		}
		if(type.equals("RegionBindActivity")){
			((RegionBindActivity)context).onRegionsLoaded(result);
		}
	}
	
	
	@Override
	public Object doInBackground(String... urls) {
			HttpClient httpClient = new DefaultHttpClient();
			HttpGet httpget = new HttpGet(urls[0]);
			Log.d(LOG_TAG, "parse url= " + urls[0]);
			try {

				HttpResponse response = httpClient.execute(httpget);
				HttpEntity resEntity = response.getEntity();
				// BufferedHttpEntity reads the whole body into memory before it is parsed.
				BufferedHttpEntity bufHttpEntity = new BufferedHttpEntity(
						resEntity);

				/*
				 * Читаем пришедшую строку
				 */
				InputStream in = bufHttpEntity.getContent();
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(in));
				StringBuilder str = new StringBuilder();
				String line = null;
				while ((line = reader.readLine()) != null) {
					str.append(line + "\n");
				}
				in.close();
				String string = str.toString();
				JSONParser parser = new JSONParser();
				if (string != null) {
					// json-simple returns a JSONObject, a JSONArray or a plain value, so result is
					// typed Object.
					result = parser.parse(string);
				} else {
					error_type = 1;
					log.info("Error. Object is NULL.");

				}

			} catch (ClientProtocolException e) {
				// ClientProtocolException is a subclass of IOException and is caught first, so
				// this branch leaves error_type at 0.
				log.log(Level.SEVERE, "ClientProtocolException", e);
				if(type.equals("StartActivity")) {
					// Analytics events are sent only for the StartActivity type, with the
					// exception class as the label.
					easyTracker.send(MapBuilder.createEvent("start", "main json", "ClientProtocolException", null).build());
				}

			} catch (IOException e) {
				log.log(Level.SEVERE, "IOException", e);
				if(type.equals("StartActivity")) {
					easyTracker.send(MapBuilder.createEvent("start", "main json", "IOException", null).build());
				}
				error_type = 2;
			} catch (ParseException e) {
				log.log(Level.SEVERE, "ParseException", e);
				if(type.equals("StartActivity")) {
					easyTracker.send(MapBuilder.createEvent("start", "main json", "ParseException", null).build());
				}
				error_type = 1;
			}
		// Returns the field; startMyActivity reads the field, not the parameter of onPostExecute.
		return result;
	}
	
	@Override
	protected void onPostExecute(Object result){
		super.onPostExecute(result);
		Log.d(LOG_TAG, "onPostExecute");
		if(loader != null)
			loader.setVisibility(View.INVISIBLE);
		startMyActivity();
		
	}
	
	
	@Override
	protected void onPreExecute() {
		// StartActivity and LeftMenuHelper never show the loader here, though onPostExecute still
		// hides one if it was given.
		if(!type.equals("StartActivity") && !type.equals("LeftMenuHelper") && loader != null)
			loader.setVisibility(View.VISIBLE);
	}
	

}
