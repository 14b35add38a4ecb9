/*
 * Checks the company sign-up form reached from the categories screen's add menu: a valid name and
 * email are posted to the test server and a dialog confirms, while an empty or malformed email is
 * refused before any post. send() fills the form, presses send and waits for the answering dialog,
 * because sending runs in the background.
 */
package com.beldario.appid1585.map_module;

import static com.beldario.appid1585.map_module.MapTestData.choose;
import static com.beldario.appid1585.map_module.MapTestData.from;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import com.beldario.appid1585.R;
import com.beldario.appid1585.helper.ShippedDb;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AddYourCompanyTest {
	AddYourCompanyActivity form;

	@Before
	public void setUp() throws Exception {
		StandInServer.start();
		// Forgets earlier posts, so each test counts only its own.
		StandInServer.clear();
		ShippedDb.install(RuntimeEnvironment.getApplication());
		CategoriesListActivity categories = choose(from(), CategoriesListActivity.class, "categories_list", "", "Categories").get();
		// The add item on the categories menu starts the form, which is built from the started
		// intent.
		shadowOf(categories).clickMenuItem(R.id.categories_add);
		form = Robolectric.buildActivity(AddYourCompanyActivity.class, shadowOf(categories).getNextStartedActivity()).setup().get();
	}

	@After
	public void tearDown() {
		StandInServer.stop();
	}

	/** Fills the form, presses send and returns the message of the dialog that answers. */
	String send(String name, String email) throws InterruptedException {
		// Clears the last dialog so that the wait below sees only the dialog this send opens.
		ShadowAlertDialog.reset();
		((EditText) form.findViewById(R.id.addyourcompany_name_et)).setText(name);
		((EditText) form.findViewById(R.id.addyourcompany_edittext)).setText(email);
		form.findViewById(R.id.addyourcompany_send).performClick();
		ShippedDb.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void companySignsUpFromTheCategoriesMenu() throws Exception {
		assertEquals(form.getString(R.string.you_are_registered_check_your_email), send("Teplo", "owner@teplo.example"));
		List<StandInServer.Posted> posted = StandInServer.posted();
		// Exactly one post reached the server, carrying the form's email and name.
		assertEquals(1, posted.size());
		assertEquals("owner@teplo.example", posted.get(0).get("email"));
		assertEquals("Teplo", posted.get(0).get("name"));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		MapTestData.idle();
		assertTrue(form.isFinishing());
	}

	@Test
	public void emptyOrBadFieldsAndRefusalsAreShown() throws Exception {
		assertEquals(form.getString(R.string.all_fields_required), send("Teplo", ""));
		// "teplo.example" has no "@", so the form refuses it without posting.
		assertEquals("Invalid email", send("Teplo", "teplo.example"));
		// Neither refused attempt reached the server.
		assertEquals(0, StandInServer.posted().size());
		// The form only looks for "@"; the server refuses an address without a domain.
		assertEquals(form.getString(R.string.network_error), send("Teplo", "owner@"));
		assertTrue(!form.isFinishing());
	}
}
