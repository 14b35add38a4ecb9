/*
 * Builds one page of a pager inside ContactRatingActivity. It reads the point at its position from
 * the activity's items array and fills the title, type, rating, address, distance, coordinates,
 * author, contact, description and license views from that row's string map. Most buttons forward
 * to activity methods for rating, reviews, map, sharing and photos, while FavoriteHelper wires the
 * favorite button. The activity later calls onGalleryLoaded, which reads downloaded object JSON
 * from activity.data, writes the rating counts back to the markers table and shows the first
 * picture. onAttach must set position before onCreateView or the options menu read items.
 */
package com.beldario.appid1585.map_module.contact_page;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.util.SparseArray;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.EasyTracker;
import com.beldario.appid1585.R;
import com.beldario.appid1585.database.MarkersLicense;
import com.beldario.appid1585.database.MarkersTable;
import com.beldario.appid1585.helper.ColorsManager;
import com.beldario.appid1585.helper.Helper;
import com.beldario.appid1585.helper.MyPreferencesManager;
import com.beldario.appid1585.helper.Settings;
import com.beldario.appid1585.images.ImagesGridViewActivity;
import com.beldario.appid1585.images.LicenseImageView;
import com.beldario.appid1585.map_module.AddUserPointActivity;
import com.beldario.appid1585.map_module.FavoriteHelper;
import com.beldario.appid1585.map_module.MapGalleryActivity;
import com.beldario.appid1585.map_module.MapHelper;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Locale;
import java.util.logging.Logger;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class ContactPageFragment extends Fragment {

	final String tag = "ContactPageFragment";
	/**
	 * Host activity, cast in onAttach. Every view and handler reads its items, location, dbVersion
	 * and pager, so any other host makes onAttach throw ClassCastException.
	 */
	ContactRatingActivity activity;
	MyPreferencesManager preferences;

	public ContactPageFragment() {

	}

	View rootView;
	TextView authorText;
	TextView coordinatesText;
	TextView typeText;
	TextView descriptionText;
	LinearLayout contactContainer;
	LinearLayout addressLayout;
	LinearLayout descriptionContainer;
	TextView telephoneTitle;
	TextView telephoneData;
	TextView addressText;
	TextView emailTitle;
	TextView emailData;
	TextView siteTitle;
	TextView siteData;
	TextView openingHoursTitle;
	TextView openingHoursData;
	TextView titleText;
	LicenseImageView photoView;
	TextView distanceText;
	ImageView showOnMapButton;
	ImageView shareButton;
	ImageView favoriteButton;
	ImageView addPhotoButton;
	/**
	 * Index into activity.items for this page. It comes from the "position" argument and defaults
	 * to 0, so a page created without arguments shows the first item.
	 */
	int position;

	/**
	 * Title color from ColorsManager, applied only to the distance label.
	 */
	int titleColor;

	EasyTracker tracker;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = (ContactRatingActivity) activity;
		Bundle args = getArguments();
		if (args != null) {
			// getInt returns 0 when the key is absent, which also maps to the first item.
			position = args.getInt("position");
		} else {
			position = 0;
		}
		// A page the system brings back with the screen is not built by the adapter, so it
		// enters the activity's page map here.
		this.activity.fragments.put(position, this);
	}

	TextView addReviewButton;

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// Only the user's own points can be edited (AddUserPointActivity reads the user table).
		if ("1".equals(activity.items[position].data.get("user_point")))
			inflater.inflate(R.menu.contact_page_fragment, menu);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		tracker = EasyTracker.getInstance(activity);
		rootView = inflater.inflate(R.layout.contact_page_fragment, container, false);
		preferences = new MyPreferencesManager(activity);

		addressText = (TextView) rootView.findViewById(R.id.contact_page_address);
		titleText = (TextView) rootView.findViewById(R.id.contact_page_title);
		addressLayout = (LinearLayout) rootView.findViewById(R.id.contact_page_address_layout);
		// updateTitle reads titleText and position, so it must run after both are set.
		updateTitle();
		HashMap<String, String> data = activity.items[position].data;
		ColorsManager colors = new ColorsManager(activity);
		titleColor = colors.getTitleColor();
		// serverId keys both the analytics event and the stored vote below, so it is read before
		// either.
		serverId = data.get("server_id");

		GoogleAnalytics.getInstance(activity).getTracker("UA-00000000-0")
				.send(MapBuilder.createEvent("open page", new Settings().getAppId(activity), serverId, null).build());

		typeText = (TextView) rootView.findViewById(R.id.contact_page_type);
		MapHelper mapHelper = new MapHelper();
		// The type label is the map name that MapHelper resolves for this server id.
		String pointType = mapHelper.getMapName(activity, serverId);
		typeText.setText(pointType);

		// The action bar takes the name of the pager's current item, which may be a different page
		// from this fragment's own position.
		activity.applyActionBarTitle(activity.items[activity.pager.getCurrentItem()].data.get("name"));

		ratingGoodImage = (ImageView) rootView.findViewById(R.id.contact_page_fragment_rating_good_image);
		ratingBadImage = (ImageView) rootView.findViewById(R.id.contact_page_fragment_rating_bad_image);
		ratingGoodText = (TextView) rootView.findViewById(R.id.contact_page_fragment_rating_good);
		ratingBadText = (TextView) rootView.findViewById(R.id.contact_page_fragment_rating_bad);
		// Stored vote for this point, where 1 is good and -1 is bad, and the handlers treat any
		// other value as not rated. The key joins a fixed prefix with serverId, so server id 42
		// reads contact_page_fragment_is_rated42.
		isRated = preferences.loadIntPreferences("contact_page_fragment_is_rated" + serverId);
		// Server ratings are shown only when the activity provides them
		if (activity.dbVersion > 0) {
			// Counts arrive as strings in the item map. A missing or empty count leaves the label
			// as laid out, a count of 0 shows a dash, and non-numeric text throws
			// NumberFormatException from Integer.valueOf.
			String countRatingStringGood = data.get("ratingPlus");
			if (countRatingStringGood != null && !countRatingStringGood.equals("")) {
				ratingPlus = Integer.valueOf(countRatingStringGood);
				if (ratingPlus != 0)
					ratingGoodText.setText(ratingPlus + "");
				else
					ratingGoodText.setText("-");
			}

			String countRatingStringBad = data.get("ratingMinus");
			if (countRatingStringBad != null && !countRatingStringBad.equals("")) {
				ratingMinus = Integer.valueOf(countRatingStringBad);
				if (ratingMinus != 0)
					ratingBadText.setText(countRatingStringBad + "");
				else
					ratingBadText.setText("-");
			}
		} else {
			// Without server ratings, the local vote appears as a count of 1 on the chosen side
			// only.
			if (isRated == 1) {
				ratingGoodText.setText("1");
			} else if (isRated == -1) {
				ratingBadText.setText("1");
			}
		}
		ratingGoodImage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// A repeat tap on good sends 0 to showRatingResult when server ratings exist, and
				// otherwise only shows a toast. A first or switched vote sends 1.
				if (isRated == 1) {
					if (activity.dbVersion > 0) {
						activity.showRatingResult(0, true);
					} else
						Toast.makeText(activity, "You've voted", Toast.LENGTH_LONG).show();
				} else {
					activity.showRatingResult(1, true);
				}
			}
		});
		ratingBadImage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Mirrors the good button: a repeat bad tap sends 0 or shows a toast, and a new
				// bad vote sends -1.
				if (isRated == -1) {
					if (activity.dbVersion > 0) {
						activity.showRatingResult(0, false);
					} else
						Toast.makeText(activity, "You've voted", Toast.LENGTH_LONG).show();
				} else {
					activity.showRatingResult(-1, false);
				}
			}
		});
		addReviewButton = (TextView) rootView.findViewById(R.id.contact_page_fragment_add_review);
		addReviewButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				activity.addReview();
			}
		});

		Object address = activity.items[position].data.get("address");
		// An address of only whitespace counts as empty and hides the whole address row.
		if (address != null && (address.toString().trim().equals("") == false)) {
			addressLayout.setVisibility(View.VISIBLE);
			addressText.setText(address.toString());
		} else {
			addressLayout.setVisibility(View.GONE);
		}

		distanceText = (TextView) rootView.findViewById(R.id.contact_page_location);
		String lat_string = activity.items[position].data.get("latitude");
		String lon_string = activity.items[position].data.get("longitude");
		// Distance is computed only when the activity has a user location; otherwise the label
		// keeps its layout text.
		if (activity.location != null) {
			// Missing coordinates fall back to 0, so a point without a latitude is measured as if
			// it lay on the equator.
			double lat = 0;
			if (lat_string != null && !lat_string.equals("")) {
				lat = Double.valueOf(lat_string);
			}
			double lon = 0;
			if (lon_string != null && !lon_string.equals("")) {
				lon = Double.valueOf(lon_string);
			}
			Location pointLocation = new Location("network");
			pointLocation.setLatitude(lat);
			pointLocation.setLongitude(lon);

			// distanceTo returns meters, so dividing by 1000 gives kilometers.
			float distKm = activity.location.distanceTo(pointLocation) / 1000.0f;
			// US and GB locales get miles: 10 km / 1.609344 is printed as 6.21. Every other
			// country keeps kilometers with two decimals, and the decimal separator follows the
			// default locale.
			if (Locale.getDefault().getCountry().equals("US") || Locale.getDefault().getCountry().equals("GB")) {
				distKm = (float) (distKm / 1.609344);
				distanceText.setText(String.format("%.2f", distKm) + " "
						+ activity.getString(R.string.default_mills));
			} else {
				distanceText.setText(String.format("%.2f", distKm) + " "
						+ activity.getString(R.string.default_kilometers));
			}
			distanceText.setTextColor(titleColor);
		}

		coordinatesText = (TextView) rootView.findViewById(R.id.contact_page_coordinates);
		coordinatesText.setText(lat_string + ", " + lon_string);
		authorText = (TextView) rootView.findViewById(R.id.contact_page_author);
		// Lets links inside the author text respond to taps.
		authorText.setMovementMethod(LinkMovementMethod.getInstance());
		Object author = activity.items[position].data.get("author");
		// If the author is null or the fixed map source string, the view is left untouched. One
		// other named source sets the text but hides the view, and any other author is shown.
		if (author != null && (author.toString().equals("openstreetmap.org") == false)) {

			if (author.toString().equals("Foursquare")) {
				authorText.setVisibility(View.GONE);
			} else {
				authorText.setVisibility(View.VISIBLE);
			}
			authorText.setText(author.toString());
		}

		showOnMapButton = (ImageView) rootView.findViewById(R.id.contact_page_fragment_show_on_map);
		showOnMapButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.showOnMap();
			}
		});

		shareButton = (ImageView) rootView.findViewById(R.id.contact_page_fragment_share);
		shareButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.showSharing();
			}
		});

		favoriteButton = (ImageView) rootView.findViewById(R.id.contact_page_fragment_favorite);
		FavoriteHelper favoriteHelper = new FavoriteHelper(activity);
		// The icon reflects the stored favorite state before setupContactFavorite wires the button
		// to the full item map.
		favoriteHelper.updateFavoriteIcon(activity.items[position].data.get("server_id"), favoriteButton, null, null);
		favoriteHelper.setupContactFavorite(favoriteButton, activity.items[position].data, null, null);

		photoView = (LicenseImageView) rootView.findViewById(R.id.contact_page_fragment_license_imageview);
		Display display = activity.getWindowManager().getDefaultDisplay();
		int width = 0;
		// Screen width in pixels. getSize exists from Honeycomb on, and older devices use
		// getWidth.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			Point size = new Point();
			display.getSize(size);
			width = size.x;
		} else {
			width = display.getWidth();
		}
		// Photo height is two thirds of the width, a 3:2 frame, so a screen 1080 px wide gives 720
		// px.
		Double heightDouble = width / 1.5;
		int height = heightDouble.intValue();
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, height);
		photoView.setLayoutParams(layoutParams);
		// This shows the license dialog until a gallery loads. onGalleryLoaded then replaces the
		// listener with the photo viewer.
		photoView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showLicenseDialog();
			}
		});

		addPhotoButton = (ImageView) rootView.findViewById(R.id.contact_page_fragment_add_photo);
		addPhotoButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.startAddPhoto();
			}
		});

		contactContainer = (LinearLayout) rootView.findViewById(R.id.contact_page_fragment_contact_container);
		telephoneTitle = (TextView) rootView.findViewById(R.id.contact_page_fragment_telephone_title);
		telephoneData = (TextView) rootView.findViewById(R.id.contact_page_fragment_telephone_data);
		emailTitle = (TextView) rootView.findViewById(R.id.contact_page_fragment_email_title);
		emailData = (TextView) rootView.findViewById(R.id.contact_page_fragment_email_data);
		siteTitle = (TextView) rootView.findViewById(R.id.contact_page_fragment_site_title);
		siteData = (TextView) rootView.findViewById(R.id.contact_page_fragment_site_data);
		openingHoursData = (TextView) rootView.findViewById(R.id.contact_page_fragment_opening_hours_data);
		openingHoursTitle = (TextView) rootView.findViewById(R.id.contact_page_fragment_opening_hours_title);

		String tel_ext = activity.items[position].data.get("tel_ext");
		String email = activity.items[position].data.get("email");
		String website = activity.items[position].data.get("website");
		String opening_hours = activity.items[position].data.get("opening_hours");

		// The contact block is hidden when all four fields are null or empty. Otherwise each
		// non-empty field shows its title and value, and the others keep their layout visibility.
		if ((tel_ext == null || tel_ext.equals("")) && (email == null || email.equals(""))
				&& (website == null || website.equals("")) && (opening_hours == null || opening_hours.equals(""))) {
			contactContainer.setVisibility(View.GONE);
		} else {
			contactContainer.setVisibility(View.VISIBLE);

			if (tel_ext != null && !tel_ext.equals("")) {
				telephoneTitle.setVisibility(View.VISIBLE);
				telephoneData.setVisibility(View.VISIBLE);
				telephoneData.setText(tel_ext);
			}

			if (email != null && !email.equals("")) {
				emailTitle.setVisibility(View.VISIBLE);
				emailData.setVisibility(View.VISIBLE);
				emailData.setText(email);
			}

			if (website != null && !website.equals("")) {
				siteTitle.setVisibility(View.VISIBLE);
				siteData.setVisibility(View.VISIBLE);
				siteData.setText(website);
			}

			if (opening_hours != null && !opening_hours.equals("")) {
				// Semicolon-separated hours become one entry per line, so "Mo-Fr 9-18; Sa 10-14"
				// becomes two lines. "; " is replaced first so that no line starts with a space.
				String uiString = opening_hours.replaceAll("; ", "\n").replaceAll(";", "\n");
				openingHoursTitle.setVisibility(View.VISIBLE);
				openingHoursData.setVisibility(View.VISIBLE);
				openingHoursData.setText(uiString);
			}
		}

		descriptionContainer = (LinearLayout) rootView.findViewById(R.id.contact_page_fragment_description_container);
		descriptionText = (TextView) rootView.findViewById(R.id.contact_page_fragment_description);

		Object description = activity.items[position].data.get("description");
		// description is an Object, and equals("") only matches an empty String, so any other
		// non-null value shows the container.
		if (description != null && !description.equals("")) {
			descriptionContainer.setVisibility(View.VISIBLE);
			descriptionText.setText(description.toString());
		} else {
			descriptionContainer.setVisibility(View.GONE);
		}

		descriptionAuthorText = (TextView) rootView.findViewById(R.id.contact_page_fragment_description_author);
		descriptionLicenseText = (TextView) rootView.findViewById(R.id.contact_page_fragment_description_license);

		String descriptionAuthor = activity.items[position].data.get("descriptionAuthor");
		String descriptionUrl = activity.items[position].data.get("descriptionUrl");

		// Attribution needs both an author id and a URL. The id is looked up in the license table
		// to get the author name and the license HTML.
		if (descriptionAuthor != null && !descriptionAuthor.equals("") && descriptionUrl != null
				&& !descriptionUrl.equals("")) {
			MarkersLicense markersLicense = new MarkersLicense(activity, activity.mainDbFileName);
			SparseArray<HashMap<String, String>> authorLicense = markersLicense.select(new String[] { "author",
					"authorUrl", "license" }, "authorId=?", new String[] { descriptionAuthor });
			// Only the first match is used. When nothing matches, the attribution views keep their
			// layout visibility.
			if (authorLicense != null && authorLicense.size() > 0) {
				HashMap<String, String> authorLicenseItem = authorLicense.get(0);
				descriptionAuthorText.setMovementMethod(LinkMovementMethod.getInstance());
				// Builds an anchor such as <a href="URL">Name</a>, which Html.fromHtml turns into
				// a tappable link.
				String linkText = "<a href=\"" + descriptionUrl + "\">" + authorLicenseItem.get("author") + "</a>";
				descriptionAuthorText.setText(Html.fromHtml(linkText));
				descriptionLicenseText.setMovementMethod(LinkMovementMethod.getInstance());
				descriptionLicenseText.setText(Html.fromHtml(authorLicenseItem.get("license")));
				descriptionAuthorText.setVisibility(View.VISIBLE);
				descriptionLicenseText.setVisibility(View.VISIBLE);
			}
		} else {
			descriptionAuthorText.setVisibility(View.GONE);
			descriptionLicenseText.setVisibility(View.GONE);
		}
		// Without this call, onCreateOptionsMenu is not invoked for this page.
		setHasOptionsMenu(true);
		return rootView;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Clear the support library's child fragment manager so a detached fragment does not reuse it
		try {
			// Reads the support Fragment's private field by reflection. A library whose Fragment
			// lacks this field makes every detach throw a RuntimeException that wraps the lookup
			// error.
			Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
			childFragmentManager.setAccessible(true);
			childFragmentManager.set(this, null);

		} catch (NoSuchFieldException e) {
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Log.d(tag, "press!");
		// Below Honeycomb every menu item is consumed without any action.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			return true;
		}
		switch (item.getItemId()) {

		case R.id.map_action_edit_point:
			// Edit sends the name, description and local id to AddUserPointActivity. The result
			// returns to the host activity under request code 5644.
			Intent addIntent = new Intent(activity, AddUserPointActivity.class);
			addIntent.putExtra("name", activity.items[position].data.get("name"));
			addIntent.putExtra("description", activity.items[position].data.get("description"));
			addIntent.putExtra("id", activity.items[position].data.get("id"));
			activity.startActivityForResult(addIntent, 5644);
			return true;

		default:
			return super.onOptionsItemSelected(item);
		}
	}

	String serverId;

	int isRated;
	ImageView ratingGoodImage;
	ImageView ratingBadImage;
	TextView ratingGoodText;
	TextView ratingBadText;
	/**
	 * Server counts parsed in onCreateView; they stay 0 when the map lacks them or dbVersion is 0.
	 */
	int ratingPlus = 0;
	int ratingMinus = 0;
	TextView descriptionAuthorText;
	TextView descriptionLicenseText;
	/**
	 * The argument is checked only for null. The gallery data itself is read from
	 * activity.data.
	 */
	public void onGalleryLoaded(Object result) {
		logger.info("Download pics for object finished");
		if (result == null)
			return;
		// A null rootView means onCreateView has not run yet, so there are no views to fill.
		if (rootView == null)
			return;

		// The casts expect activity.data to be a JSONObject. A missing gallery key gives a null
		// picsArray, which skips all photo setup below.
		JSONObject objectJson = (JSONObject) activity.data;
		JSONArray picsArray = (JSONArray) objectJson.get("gallery");
		Log.d(tag, "result= " + objectJson);
		logger.info("picsArray= " + picsArray);

		// Only for database version above 1, the server's rating counts are written into the
		// markers row whose server_id equals the object's id. Empty values are left out, and with
		// no values or no id no update is made, but the database is closed either way.
		if (activity.dbVersion > 1) {
			Object rating_plus = objectJson.get("rating_plus");
			Object rating_minus = objectJson.get("rating_minus");
			Object obj_id = objectJson.get("id");
			MarkersTable markersTable = new MarkersTable(activity,
					activity.mainDbFileName);
			ContentValues updateValues = new ContentValues();
			if (rating_plus != null && rating_plus.toString().equals("") == false)
				updateValues.put("ratingPlus", rating_plus.toString());
			if (rating_minus != null && rating_minus.toString().equals("") == false)
				updateValues.put("ratingMinus", rating_minus.toString());
			if (obj_id != null && obj_id.toString().equals("") == false) {
				if (updateValues.size() > 0) {
					markersTable.update(updateValues, "server_id=?", new String[] { obj_id.toString() });
				}
			}
			markersTable.closeDatabase();
		}

		// The five arrays share indices, so entry i of each describes picture i, and any missing
		// field becomes an empty string.
		if (picsArray != null && picsArray.size() > 0) {
			pictureUrls = new String[picsArray.size()];
			authors = new String[picsArray.size()];
			pictureLicenses = new String[picsArray.size()];
			pictureLinks = new String[picsArray.size()];
			authorLinks = new String[picsArray.size()];
			for (int i = 0; i < picsArray.size(); i++) {
				JSONObject picObject = (JSONObject) picsArray.get(i);
				// A null entry returns at once, leaving the arrays partly filled and the photo
				// view unchanged.
				if (picObject == null) {
					return;
				}
				Object picture_url = picObject.get("picture_url");
				if (picture_url != null) {
					pictureUrls[i] = picture_url.toString();
				} else
					pictureUrls[i] = "";
				Object author = picObject.get("author");
				if (author != null) {
					authors[i] = author.toString();
				} else
					authors[i] = "";

				Object picture_license = picObject.get("pictureLicense");
				if (picture_license != null) {
					pictureLicenses[i] = picture_license.toString();
				} else
					pictureLicenses[i] = "";

				Object authorLink = picObject.get("authorLink");
				if (authorLink != null) {
					authorLinks[i] = authorLink.toString();
				} else
					authorLinks[i] = "";

				Object picLink = picObject.get("picLink");
				if (picLink != null) {
					pictureLinks[i] = picLink.toString();
				} else
					pictureLinks[i] = "";
			}

			// Only the first picture is loaded into the header, and its license data goes to the
			// view's overlay.
			if (pictureUrls[0] != null && pictureUrls[0].equals("") == false) {
				photoView.setImageByUrl(pictureUrls[0]);
			}

			photoView.setLicenseInfo(authorLinks[0], pictureLinks[0], pictureLicenses[0]);

			photoView.setImageScaleType(0);
			// The picture count is passed as text, so three pictures give "3".
			photoView.setPhotoAmount(picsArray.size() + "");
			// Replaces the license-dialog listener set in onCreateView. The viewer receives this
			// page's position to find the item.
			photoView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					activity.startPhotoViewer(position, MapGalleryActivity.class);
				}
			});
			// The "more photos" badge opens the thumbnails of the same pictures.
			photoView.findViewById(R.id.license_imageview_more_photo).setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					activity.startPhotoViewer(position, ImagesGridViewActivity.class);
				}
			});
		}
	}

	Logger logger = Helper.getMyLog(ContactPageFragment.class.getName());

	/**
	 * These arrays are filled only by onGalleryLoaded and stay null until a gallery with entries
	 * arrives.
	 */
	String[] pictureUrls = null;
	String[] authors = null;
	String[] pictureLicenses = null;
	String[] pictureLinks;
	String[] authorLinks = null;

	protected void updateTitle() {
		// A null name leaves the title as laid out.
		Object name = activity.items[position].data.get("name");

		if (name != null) {
			titleText.setText(name.toString());
		}
	}

	public void showSubmitResult(String result) {
		AlertDialog.Builder alert = new AlertDialog.Builder(activity);
		// Any result other than "success" shows a generic error, and a null result throws
		// NullPointerException at equals.
		if (result.equals("success")) {
			alert.setMessage(getString(R.string.default_thank_you));
		} else
			alert.setMessage("Error");
		// The empty handler means OK only dismisses the dialog.
		alert.setPositiveButton(getString(R.string.default_ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		alert.show();
	}

	/**
	 * Create new alert with legal text and wait for user click Ok
	 */
	final void showLicenseDialog() {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
		LayoutInflater inflater = LayoutInflater.from(activity);
		View licenseView = inflater.inflate(R.layout.license, null);
		TextView licenseTextView = (TextView) licenseView.findViewById(R.id.license_text);
		licenseTextView.setMovementMethod(LinkMovementMethod.getInstance());
		alertDialog.setView(licenseView);
		// Both buttons have empty handlers, so either one only closes the dialog and nothing is
		// recorded.
		alertDialog.setPositiveButton(getString(R.string.default_ok), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

			}

		});
		alertDialog.setNegativeButton(getString(R.string.default_cancel), new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {

			}
		});
		alertDialog.show();
	}
}
