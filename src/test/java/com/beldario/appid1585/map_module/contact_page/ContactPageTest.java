/*
 * Robolectric tests of a point's contact page and of the screens it opens, talking to
 * StandInServer. setUp starts and clears the server and builds the main database through
 * PointData. started() skips the swipe-tip activity, and posted() collects one field from each
 * request the server received. The tests cover the point's more info, rating, reviews, showing on
 * the map and sharing, photo upload and gallery, favourites, editing a user's point (also after
 * the page is recreated), and the contact screen's map menu.
 */
package com.beldario.appid1585.map_module.contact_page;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.beldario.appid1585.R;
import com.beldario.appid1585.database.MarkersTable;
import com.beldario.appid1585.database.RoutePointsTable;
import com.beldario.appid1585.database.UserTable;
import com.beldario.appid1585.helper.IntentChooser;
import com.beldario.appid1585.helper.Settings;
import com.beldario.appid1585.helper.TipLeftRightActivity;
import com.beldario.appid1585.images.ImagesGridViewActivity;
import com.beldario.appid1585.map_module.AddReviewActivity;
import com.beldario.appid1585.map_module.AddUserPointActivity;
import com.beldario.appid1585.map_module.FavoriteMapActivity;
import com.beldario.appid1585.map_module.MapActivity;
import com.beldario.appid1585.map_module.MapGalleryActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;
import standin.StandInServer.Posted;

@RunWith(RobolectricTestRunner.class)
public class ContactPageTest {

	@Before
	public void setUp() throws Exception {
		StandInServer.start();
		// Clearing the server means posted() holds only this test's requests.
		StandInServer.clear();
		PointData.makeMainDb();
	}

	@After
	public void tearDown() {
		StandInServer.stop();
	}

	static String text(View page, int id) {
		return ((TextView) page.findViewById(id)).getText().toString();
	}

	/** The page of the Hermitage once its more info (two pictures) has arrived. */
	static NormalContactPageActivity hermitage() throws Exception {
		NormalContactPageActivity activity = PointData.openPage(1, "101");
		// The photo count of "2" means the point's more info has arrived.
		PointData.waitFor(() -> text(activity.shownFragment().getView(), R.id.license_imageview_photo_amount).equals("2"));
		return activity;
	}

	/** The next activity the screen started, past the swipe tip. */
	static Intent started(Activity activity) {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		// On the first visit to a page with several points, the swipe tip is started before the
		// real target. In that case the next started intent is returned instead. A null intent is
		// returned as it is.
		boolean tip = intent != null && intent.getComponent() != null && intent.getComponent().getClassName().equals(TipLeftRightActivity.class.getName());
		return tip ? shadowOf(activity).getNextStartedActivity() : intent;
	}

	static List<String> posted(String field) {
		return StandInServer.posted().stream().map(p -> p.get(field)).collect(Collectors.toList());
	}

	static void click(View page, int id) {
		page.findViewById(id).performClick();
		// Idling after the click lets the posted work run before the test reads the views.
		PointData.idle();
	}

	static void clickDialog(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		PointData.idle();
	}

	@Test
	public void pageShowsPointMoreInfoAndSwipes() throws Exception {
		NormalContactPageActivity activity = PointData.openPage(1, "101");
		View page = activity.shownFragment().getView();
		PointData.waitFor(() -> text(page, R.id.license_imageview_photo_amount).equals("2"));
		// All fields are joined into one string so a single assertion shows every difference at
		// once.
		assertEquals("Hermitage|Museums|Palace Square 2|59.9398, 30.3146|4|1|+7 812 710-90-79|Tu-Su 10:30-18\nMo closed|City guide team|0.07 mi",
				String.join("|", text(page, R.id.contact_page_title), text(page, R.id.contact_page_type), text(page, R.id.contact_page_address),
						text(page, R.id.contact_page_coordinates), text(page, R.id.contact_page_fragment_rating_good),
						text(page, R.id.contact_page_fragment_rating_bad), text(page, R.id.contact_page_fragment_telephone_data),
						text(page, R.id.contact_page_fragment_opening_hours_data), text(page, R.id.contact_page_fragment_description_author),
						text(page, R.id.contact_page_location)));
		// the server's counts are written to the point's row
		MarkersTable markers = new MarkersTable(activity, new Settings().getDbFileName(activity));
		// The server's good-rating count is written to the marker row found by its server_id.
		assertEquals("5", markers.select(new String[] {"ratingPlus"}, "server_id=?", new String[] {"101"}).get(0).get("ratingPlus"));
		markers.closeDatabase();
		// two points: the swipe tip is shown on the first visit
		assertEquals(TipLeftRightActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		// Moving the pager to page 1 shows the second point.
		activity.pager.setCurrentItem(1);
		PointData.idle();
		assertEquals("Kunstkamera", text(activity.shownFragment().getView(), R.id.contact_page_title));
	}

	@Test
	public void ratingIsPostedAndTheSecondTapTakesItBack() throws Exception {
		NormalContactPageActivity activity = hermitage();
		View page = activity.shownFragment().getView();
		// The first tap adds a good vote (4 to 5) and shows the thank-you dialog once the post is
		// answered.
		click(page, R.id.contact_page_fragment_rating_good_image);
		assertEquals("5", text(page, R.id.contact_page_fragment_rating_good));
		PointData.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals(activity.getString(R.string.default_thank_you), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		// The second tap takes the vote back (5 to 4) and posts a removal.
		click(page, R.id.contact_page_fragment_rating_good_image);
		assertEquals("4", text(page, R.id.contact_page_fragment_rating_good));
		PointData.waitFor(() -> StandInServer.posted().size() == 2);
		// The two posts carry add values 1 and then 0, both for server id 101.
		assertEquals("[1, 0]", posted("add").toString());
		assertEquals("[101, 101]", posted("server_id").toString());
	}

	@Test
	public void withoutServerCountsAPointIsRatedOnce() throws Exception {
		RoutePointsTable points = new RoutePointsTable(PointData.context());
		points.isTableExists();
		ContentValues point = new ContentValues();
		point.put("name", "Hermitage");
		point.put("latitude", 59.9398);
		point.put("longitude", 30.3146);
		point.put("server_id", 101);
		point.put("map_id", 7);
		long id = points.insert(point);
		points.closeDatabase();
		// The route point page is opened by the inserted row's id, with map_id passed as the
		// string "7".
		Intent intent = new Intent(PointData.context(), RouteContactActivity.class).putExtra("id", (int) id).putExtra("map_id", "7");
		View page = PointData.start(RouteContactActivity.class, intent).shownFragment().getView();
		click(page, R.id.contact_page_fragment_rating_good_image);
		// Without server counts, the second tap only shows a toast and posts nothing.
		click(page, R.id.contact_page_fragment_rating_good_image);
		assertEquals("You've voted", ShadowToast.getTextOfLatestToast());
		PointData.waitFor(() -> StandInServer.posted().size() == 1);
		// The extra second lets a second post arrive if one were sent, so the check of a single
		// post is meaningful.
		Thread.sleep(1000);
		assertEquals("[1]", posted("add").toString());
		// the vote is kept for the point
		page = PointData.start(RouteContactActivity.class, intent).shownFragment().getView();
		assertEquals("1", text(page, R.id.contact_page_fragment_rating_good));
	}

	@Test
	public void reviewIsPostedAndARefusalIsShown() throws Exception {
		NormalContactPageActivity activity = PointData.openPage(1, "101");
		click(activity.shownFragment().getView(), R.id.contact_page_fragment_add_review);
		AddReviewActivity review = PointData.start(AddReviewActivity.class, started(activity));
		((EditText) review.findViewById(R.id.add_review_name_edittext)).setText("Anna");
		((EditText) review.findViewById(R.id.add_review_text_edittext)).setText("Great halls");
		click(review.getWindow().getDecorView(), R.id.add_review_send_button);
		PointData.waitFor(() -> StandInServer.posted().size() == 1);
		Posted sent = StandInServer.posted().get(0);
		// The review post carries its type, the entered name and text, and the point's server id.
		assertEquals("review Anna Great halls 101", String.join(" ", sent.get("type"), sent.get("name"), sent.get("review"), sent.get("server_id")));
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		// Confirming the dialog finishes the form with RESULT_OK and shows no toast.
		assertEquals(Activity.RESULT_OK, shadowOf(review).getResultCode());
		assertTrue(review.isFinishing());
		assertNull(ShadowToast.getTextOfLatestToast());

		// This form is started without the point's extras, and the server's refusal is shown as an
		// "Error" toast.
		review = PointData.start(AddReviewActivity.class, new Intent(PointData.context(), AddReviewActivity.class));
		((EditText) review.findViewById(R.id.add_review_name_edittext)).setText("Anna");
		((EditText) review.findViewById(R.id.add_review_text_edittext)).setText("Great halls");
		click(review.getWindow().getDecorView(), R.id.add_review_send_button);
		PointData.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("Error", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void showOnMapAndShare() throws Exception {
		NormalContactPageActivity activity = PointData.openPage(1, "101");
		click(activity.shownFragment().getView(), R.id.contact_page_fragment_show_on_map);
		Intent map = started(activity);
		assertEquals(MapActivity.class.getName(), map.getComponent().getClassName());
		// Show on map starts MapActivity for server id 101 on map url "1", with the online map
		// trigger.
		assertEquals("101 1 online_map", map.getStringExtra("server_id") + " " + map.getStringExtra("url") + " " + map.getStringExtra("map_trigger"));
		click(activity.shownFragment().getView(), R.id.contact_page_fragment_share);
		// The shared text is the name followed by the coordinates in brackets.
		assertEquals("Hermitage (59.9398, 30.3146)", started(activity).getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void addedPhotoIsUploadedAndJoinsTheGallery() throws Exception {
		NormalContactPageActivity activity = hermitage();
		View page = activity.shownFragment().getView();
		click(page, R.id.contact_page_fragment_add_photo);
		Intent chooser = started(activity);
		assertEquals("image/*", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
		File photo = File.createTempFile("photo", ".jpg");
		// The file holds five bytes that begin with the JPEG start marker 0xFF 0xD8.
		Files.write(photo.toPath(), new byte[] {(byte) 0xFF, (byte) 0xD8, 1, 2, 3});
		shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		PointData.waitFor(() -> text(page, R.id.license_imageview_photo_amount).equals("3"));
		assertEquals("3", text(page, R.id.license_imageview_photo_amount));
		Posted sent = StandInServer.posted().get(0);
		// The upload is a photo post for 101 whose "image" part is the 5-byte file.
		assertEquals("photo 101 5", sent.get("type") + " " + sent.get("server_id") + " " + sent.files.get("image").length);
	}

	@Test
	public void pickedImageTheMediaStoreNoLongerListsIsNotUploaded() throws Exception {
		NormalContactPageActivity activity = hermitage();
		click(activity.shownFragment().getView(), R.id.contact_page_fragment_add_photo);
		Intent chooser = started(activity);
		Uri picked = Uri.parse("content://media/external/images/media/7");
		RoboCursor noRows = new RoboCursor();
		noRows.setColumnNames(Arrays.asList("_data"));
		// The content resolver returns an empty cursor for this uri, so no file path can be found
		// for the picked image.
		shadowOf(activity.getContentResolver()).setCursor(picked, noRows);
		shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));
		// The test waits until the progress dialog closes; the count stays at 2 because nothing
		// was uploaded.
		PointData.waitFor(() -> !ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals("2", text(activity.shownFragment().getView(), R.id.license_imageview_photo_amount));
	}

	@Test
	public void photoOpensGalleryAndBadgeOpensThumbnails() throws Exception {
		NormalContactPageActivity activity = hermitage();
		View page = activity.shownFragment().getView();
		click(page, R.id.contact_page_fragment_license_imageview);
		MapGalleryActivity gallery = PointData.start(MapGalleryActivity.class, started(activity));
		// The gallery's info button opens the licence dialog with the picture's author.
		click(gallery.getWindow().getDecorView(), R.id.license_imageview_info);
		AlertDialog licence = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Hermitage archive", ((TextView) licence.findViewById(R.id.license_imageview_alert_author)).getText().toString());

		click(page, R.id.license_imageview_more_photo);
		ImagesGridViewActivity grid = PointData.start(ImagesGridViewActivity.class, started(activity));
		GridView thumbs = (GridView) grid.findViewById(R.id.images_grid_activity_grid);
		assertEquals(2, thumbs.getAdapter().getCount());
		// Clicking the second thumbnail opens the gallery at position 1, with the full list of
		// picture names.
		thumbs.getAdapter().getView(1, null, thumbs).performClick();
		Intent second = started(grid);
		assertEquals(1, second.getIntExtra("pic_position", 0));
		assertEquals("palace_square.jpg", second.getStringArrayExtra("pics_names")[1]);
	}

	@Test
	public void favouriteStarFollowsServerId() throws Exception {
		UserTable users = new UserTable(PointData.context());
		ContentValues favourite = new ContentValues();
		favourite.put("name", "Hermitage");
		favourite.put("latitude", 59.9398);
		favourite.put("longitude", 30.3146);
		favourite.put("server_id", 101);
		favourite.put("favorite", 1);
		favourite.put("id", 9);
		// A favourite row with server_id 101 makes the page show the filled star.
		users.insert(favourite);
		users.closeDatabase();
		View page = PointData.openPage(1, "101").shownFragment().getView();
		ImageView star = (ImageView) page.findViewById(R.id.contact_page_fragment_favorite);
		assertEquals(R.drawable.ic_star_grey600_24dp, shadowOf(star.getDrawable()).getCreatedFromResId());
		// The star click asks for confirmation. Confirming switches to the outline star and
		// deletes the row for server id 101.
		click(page, R.id.contact_page_fragment_favorite);
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		assertEquals(R.drawable.ic_star_outline_grey600_24dp, shadowOf(star.getDrawable()).getCreatedFromResId());
		users = new UserTable(PointData.context());
		assertEquals(0, users.select(new String[] {"id"}, "server_id=?", new String[] {"101"}).size());
		users.closeDatabase();
	}

	/** A user's own point, not in favourites. */
	static ContentValues bench() {
		ContentValues point = new ContentValues();
		point.put("name", "Bench");
		point.put("latitude", 59.94);
		point.put("longitude", 30.32);
		// The server_id of 555 is the one the tests also pass as the "server_id" extra.
		point.put("server_id", 555);
		point.put("user_point", 1);
		point.put("favorite", 0);
		return point;
	}

	@Test
	public void userPointIsEditedFromTheMenu() throws Exception {
		UserTable users = new UserTable(PointData.context());
		ContentValues point = bench();
		long id = users.insert(point);
		users.closeDatabase();
		Intent intent = new Intent(PointData.context(), NormalContactPageActivity.class).putExtra("id", (int) id).putExtra("server_id", "555");
		NormalContactPageActivity activity = PointData.start(NormalContactPageActivity.class, intent);
		Menu menu = new RoboMenu(activity);
		// A RoboMenu is filled through the activity's panel callback so its items can be selected.
		activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(R.id.map_action_edit_point));
		Intent editIntent = started(activity);
		AddUserPointActivity edit = PointData.start(AddUserPointActivity.class, editIntent);
		((EditText) edit.findViewById(R.id.map_add_user_point_name_edittext)).setText("Bench by the river");
		click(edit.getWindow().getDecorView(), R.id.map_add_user_point_add);
		// The edit form's result code is passed back with no intent, and the page reloads the new
		// name.
		shadowOf(activity).receiveResult(editIntent, shadowOf(edit).getResultCode(), null);
		assertEquals("Bench by the river", text(activity.shownFragment().getView(), R.id.contact_page_title));

		activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(R.id.favorite));
		// The favourite menu item opens FavoriteMapActivity.
		assertEquals(FavoriteMapActivity.class.getName(), started(activity).getComponent().getClassName());
	}

	@Test
	public void editedUserPointTitleIsShownWhenTheScreenWasRecreated() throws Exception {
		UserTable users = new UserTable(PointData.context());
		ContentValues point = bench();
		long id = users.insert(point);
		Intent intent = new Intent(PointData.context(), NormalContactPageActivity.class).putExtra("id", (int) id).putExtra("server_id", "555");
		Bundle state = new Bundle();
		// The page is built, its state saved and then destroyed, as when the system drops it while
		// the edit form is open.
		Robolectric.buildActivity(NormalContactPageActivity.class, intent).setup().pause().saveInstanceState(state).stop().destroy();
		point.put("name", "Bench by the river");
		// The name changes while no page exists, so only the reload after the result can show it.
		users.update(point, "id=?", new String[] {String.valueOf(id)});
		users.closeDatabase();
		// back from the edit form, the system brings the page back with its saved pages
		ActivityController<NormalContactPageActivity> again = Robolectric.buildActivity(NormalContactPageActivity.class, intent);
		// Recreation runs in the platform's order: create with state, start, restore state,
		// post-create.
		NormalContactPageActivity activity = again.create(state).start().restoreInstanceState(state).postCreate(state).get();
		// The edit form's result (request code 5644) arrives before resume, as the platform
		// delivers it.
		activity.onActivityResult(5644, Activity.RESULT_OK, null);
		again.resume().visible();
		assertEquals("Bench by the river", text(activity.shownFragment().getView(), R.id.contact_page_title));
	}

	@Test
	public void contactScreenMenuOpensItsMap() throws Exception {
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		new IntentChooser(from, "contact", "http://app-server.example/api/getContacts/map/1", "Contacts");
		ContactActivity contacts = PointData.start(ContactActivity.class, shadowOf(from).getNextStartedActivity());
		// The menu's map action needs the contact list's map info, so the test waits for it to
		// load.
		PointData.waitFor(() -> contacts.mapInfo != null);
		shadowOf(contacts).clickMenuItem(R.id.map_action_show_map);
		Intent map = shadowOf(contacts).getNextStartedActivity();
		assertEquals(MapActivity.class.getName() + " 1", map.getComponent().getClassName() + " " + map.getStringExtra("url"));
	}

	@Test
	public void contactScreenMapItemWithoutItsMapInfoStaysOnTheScreen() throws Exception {
		// With the server stopped, the map info never loads. The test waits until the progress bar
		// hides.
		StandInServer.stop();
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		new IntentChooser(from, "contact", "http://app-server.example/api/getContacts/map/1", "Contacts");
		ContactActivity contacts = PointData.start(ContactActivity.class, shadowOf(from).getNextStartedActivity());
		PointData.waitFor(() -> contacts.progressBar.getVisibility() == View.GONE);
		shadowOf(contacts).clickMenuItem(R.id.map_action_show_map);
		// Without map info, the map menu item starts nothing and the screen stays.
		assertNull(shadowOf(contacts).getNextStartedActivity());
	}
}
