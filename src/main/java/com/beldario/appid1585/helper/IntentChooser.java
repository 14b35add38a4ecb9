/*
 * Turns an action keyword, plus an optional value and title, into a screen launch. Each recognised
 * action builds one Intent, most of them for an in-app activity and some for the browser, the
 * store, the phone or mail apps. The constructor does all the work, so creating an instance is the
 * call. Two actions, routing_from_easy_map and email, start their activity at once and skip the
 * shared launch step. Every other Intent that is built gets the value as a "url" extra and the
 * title as a "title" extra before it starts, and an action that yields no Intent shows a dialog
 * with the start_update_requited text.
 */
package com.beldario.appid1585.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.beldario.appid1585.R;
import com.beldario.appid1585.billing.BillingActivity;
import com.beldario.appid1585.binder_module.NewBindActivity;
import com.beldario.appid1585.binder_module.RegionBindActivity;
import com.beldario.appid1585.cart_module.BusketActivity;
import com.beldario.appid1585.cart_module.CartDeliveryTypeActivity;
import com.beldario.appid1585.catalog_module.ProductPageActivity;
import com.beldario.appid1585.catalog_module.ProductsActivity;
import com.beldario.appid1585.flights.FlightsSearchActivity;
import com.beldario.appid1585.images.ImageActivity;
import com.beldario.appid1585.invitation.InvitationMapActivity;
import com.beldario.appid1585.map_module.CategoriesListActivity;
import com.beldario.appid1585.map_module.FavoriteMapActivity;
import com.beldario.appid1585.map_module.MapActivity;
import com.beldario.appid1585.map_module.RoutingActivity;
import com.beldario.appid1585.map_module.contact_page.ContactActivity;
import com.beldario.appid1585.map_module.easymap.EasyMapActivity;
import com.beldario.appid1585.map_module.route.RouteActivity;
import com.beldario.appid1585.preferences.SettingsActivity;
import com.beldario.appid1585.text_module.StaticPageActivity;
import com.beldario.appid1585.web_module.WebActivity;

/**
 * Класс для запуска Intent'ов.
 * Создаем в конструкторе новые интенты в зависимости от action и запускаем их.
 */
public class IntentChooser {
		final String LOG_TAG = "IntentChooser";
		/**
		 * action must not be null, because every branch calls equals on it; value and title may be
		 * null. The checks are separate ifs, and the keywords differ, so at most one of them
		 * builds the Intent.
		 */
		public IntentChooser(Context context, String action, String value, String title){
			Intent intent=null;
			
			Log.d(LOG_TAG, action);
			if (action.equals("link")) {
				// With a null value no Intent is built, so this action ends in the update dialog
				// below.
				if(value != null){
					intent = new Intent(Intent.ACTION_VIEW,Uri.parse(value));
				}
			}
			if (action.equals("static")) {
				intent = new Intent(context, StaticPageActivity.class);
			}
			if(action.equalsIgnoreCase("search")){
				intent = new Intent(context, MapActivity.class);
				intent.putExtra("isNeedShowSearch", true);
				intent.putExtra("backToMainMenu", true);
			}
			if(action.equals("favorites")){
				intent = new Intent(context, FavoriteMapActivity.class);
				intent.putExtra("map_trigger", "list");
			}
			if(action.equals("route")){
				intent = new Intent(context, RouteActivity.class);
				intent.putExtra("map_trigger", "list");
			}
			if(action.equals("map")){
				intent = new Intent(context, MapActivity.class);
			}
			if(action.equals("flights")){
				intent = new Intent(context, FlightsSearchActivity.class);
			}
			if(action.equals("picture")){
				intent = new Intent(context, ImageActivity.class);
			}
			if(action.equals("invitation")){
				intent = new Intent(context, InvitationMapActivity.class);
			}
			if(action.equals("add_company")){
				String url = "http://company-signup.example/client/reg";
				intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			}
			if(action.equals("map_editable")){
				// This reaches the same activity as favorites and mymap, and only the map_trigger
				// extra differs: "online_map" here, "list" for favorites, and none for mymap.
				intent = new Intent(context, FavoriteMapActivity.class);
				intent.putExtra("map_trigger", "online_map");
			}
			if(action.equals("apps_relations")){
				intent = new Intent(context, NewBindActivity.class);
			}
			if(action.equals("easy_apps_relations")){
				intent = new Intent(context, RegionBindActivity.class);
			}if(action.equals("settings")){
				intent = new Intent(context, SettingsActivity.class);
			}
			if(action.equals("product")){
				intent = new Intent(context, ProductsActivity.class);
			}
			if(action.equals("routing_from_easy_map")){
				// The context must be an Activity for this cast. It is started for a result with
				// request code 6546, so the answer comes back in that activity's onActivityResult.
				// The else below is skipped, so neither the extras nor the dialog apply to this
				// action.
				Intent routingIntent = new Intent(context, RoutingActivity.class);
				((Activity)context).startActivityForResult(routingIntent, 6546);
			}else{
				if(action.equals("routing")){
					intent = new Intent(context, RoutingActivity.class);
				}
				if(action.equals("product_page")){
					intent = new Intent(context, ProductPageActivity.class);
				}
				if(action.equals("mymap")){
					intent = new Intent(context, FavoriteMapActivity.class);
				}
				if(action.equals("webview")){
					intent = new Intent(context, WebActivity.class);
				}
				if (action.equals("categories_list")) {
					intent = new Intent(context, CategoriesListActivity.class);
				}
				if (action.equals("contact")) {
					intent = new Intent(context, ContactActivity.class);
				}
				if (action.equals("main")) {
					intent = new Intent(context, EasyMapActivity.class);
					// FLAG_ACTIVITY_CLEAR_TOP finishes the activities above an EasyMapActivity
					// already in the back stack and brings that one forward, instead of stacking a
					// new copy.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				}
				if (action.equals("review")) {
					String appPackageName = context.getPackageName();
					intent = new Intent(Intent.ACTION_VIEW,
							Uri.parse("market://details?id=" + appPackageName));
				}
				if (action.equals("link_to_single_guide")) {
					// Here value is taken as the package name of another app's store listing.
					intent = new Intent(Intent.ACTION_VIEW,	Uri.parse("market://details?id=" + value));
				}
				if (action.equals("contact_us")) {
					// value is the recipient address, and SENDTO with a mailto URI offers only
					// apps that handle mail.
					intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto",value, null));
					intent.putExtra(Intent.EXTRA_SUBJECT, "Вопрос по гиду");
				}

				if(action.equals("busket")){
					intent = new Intent(context, BusketActivity.class);
				}
				if(action.equals("call")){
	                // ACTION_CALL places the call at once instead of opening the dialer, which
	                // needs the CALL_PHONE permission. An unset "telephone" preference gives the
	                // URI "tel:" with no number, because the loader returns an empty string for a
	                // missing key.
	                intent = new Intent(Intent.ACTION_CALL);
	                MyPreferencesManager preferences = new MyPreferencesManager(context);
	                String number = preferences.loadStringPreferences("telephone");
	                intent.setData(Uri.parse("tel:" + number));
	                Log.d(LOG_TAG, "Звоним по номеру: " +number);
				}
				if(action.equals("tel")){
					intent = new Intent(Intent.ACTION_CALL);
					intent.setData(Uri.parse("tel:"+value));
				}
				if(action.equals("email")){
					// The mail Intent is wrapped in a chooser and started here. The else below is
					// skipped, so the url and title extras and the update dialog never apply to
					// email.
					Intent emailIntent = new Intent(Intent.ACTION_SEND);
					emailIntent.setType("text/plain");
					emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{value});
					emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Вопрос отправлен из мобильного приложения");
					context.startActivity(Intent.createChooser(emailIntent, "Отправка письма..."));
				}else{
					if(action.equals("site")){
						Uri url = null;
						// A parse failure leaves url null, so no Intent is built and the update
						// dialog follows.
						try{
							url = Uri.parse(value);
						}catch(Exception e){}
						if(url != null)
							intent = new Intent(Intent.ACTION_VIEW, url);
					}
					if (action.equals("premium_access")) {
						intent = new Intent(context, BillingActivity.class);
					}

					// The && short-circuits, so the cast only runs for this action. In that case
					// the context must be a BusketActivity. An empty cart leaves intent null;
					// hasItems has already told the user, so no update dialog follows.
					if(action.equals("goToDeliveryType") && ((BusketActivity)context).hasItems()){
						intent = new Intent(context, CartDeliveryTypeActivity.class);
					}

					// resolveActivity returns null when no installed activity handles the Intent.
					// In that case nothing starts, and because intent is not null no dialog shows
					// either. The catch covers a start that still fails after the check.
					if(null != intent && intent.resolveActivity(context.getPackageManager()) != null){
						// The extras go on every Intent, outside apps included. For example, the
						// link action carries its URL both as data and as the "url" extra.
						if(value != null){
							intent.putExtra("url", value);
						}
						if(title != null){
							intent.putExtra("title", title);
						}
						try{
		                    Log.d(LOG_TAG, "Start Activity");
							context.startActivity(intent);
						}catch(ActivityNotFoundException e){
		                    Log.d(LOG_TAG, "ActivityNotFoundException");
						}
					}
					// Shown when no Intent was built, such as for an unknown action, a null link
					// value or an unparsable site value. goToDeliveryType is left out by name.
					if(intent == null && !action.equals("search") && !action.equals("goToDeliveryType")){
						AlertDialog.Builder dialog = new AlertDialog.Builder(context);
						dialog.setMessage(context.getString(R.string.start_update_requited));
						dialog.setPositiveButton(context.getResources().getString(
								R.string.default_ok), new DialogInterface.OnClickListener() {
									
									// The OK button only closes the dialog; the listener adds
									// nothing.
									@Override
									public void onClick(DialogInterface dialog, int which) {
										
									}

						});
						dialog.show();
					}
				}
			}
	
	}
}
