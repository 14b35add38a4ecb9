package com.beldario.appid1585.invitation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.util.SparseArray;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.beldario.appid1585.R;
import com.beldario.appid1585.database.CouponTable;
import com.beldario.appid1585.images.ImageActivity;
import com.beldario.appid1585.map_module.MapActivity;
import com.beldario.appid1585.preferences.SettingsActivity;

import java.nio.file.Files;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class InvitationMapActivityTest {

	private final Application app = RuntimeEnvironment.getApplication();

	private void coupon(String id, String name, String text, String serverId) {
		ContentValues v = new ContentValues();
		for (String column : new String[]{"pic_url", "latitude", "longitude", "icon_url", "site"}) v.put(column, "");
		v.put("coupon_id", id);
		v.put("name", name);
		v.put("text", text);
		v.put("code", "C" + id);
		v.put("phone", "+7812" + id);
		v.put("server_id", serverId);
		v.put("map_id", "2");
		v.put("pic_url_crop", "http://app-server.example/files/coupon_" + id + "_crop.jpg");
		v.put("coupon_add_date", Long.parseLong(id));
		CouponTable table = new CouponTable(app);
		table.createTableIfNotExists();
		table.insert(v);
	}

	private InvitationMapActivity open() throws Exception {
		app.getDatabasePath("main1585.sqlite").getParentFile().mkdirs();
		Files.copy(app.getAssets().open("en/main.sqlite"), app.getDatabasePath("main1585.sqlite").toPath());
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		ListView drawer = (ListView) settings.findViewById(R.id.left_drawer);
		drawer.performItemClick(null, 2, 0);
		return Robolectric.buildActivity(InvitationMapActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
	}

	private View row(ListView list, int position) {
		shadowOf(Looper.getMainLooper()).idle();
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 8000);
		return list.getChildAt(position);
	}

	private String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void savedCouponsListedWithWorkingButtons() throws Exception {
		coupon("17", "Cafe Neva", "-20% on lunch", "201");
		coupon("18", "Jazz Club", "Second ticket free", "999");
		InvitationMapActivity a = open();
		ListView list = (ListView) a.findViewById(R.id.map_listView);
		View row = row(list, 1);
		assertEquals("Cafe Neva", text(row, R.id.invitation_adapter_name));
		assertEquals("-20% on lunch", text(row, R.id.invitation_adapter_text));
		assertEquals("COUPON CODE: C17", text(row, R.id.invitation_adapter_code));
		assertEquals("Restaurants", text(row, R.id.invitation_adapter_type));

		row.findViewById(R.id.invitation_adapter_phone).performClick();
		Intent dial = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL + " tel:+781217", dial.getAction() + " " + dial.getDataString());
		row.findViewById(R.id.invitation_adapter_image).performClick();
		Intent image = shadowOf(a).getNextStartedActivity();
		assertEquals(ImageActivity.class.getName() + " Cafe Neva", image.getComponent().getClassName() + " " + image.getStringExtra("title"));
		row.findViewById(R.id.invitation_adapter_save).performClick();
		assertEquals("1", new CouponTable(app).select(new String[]{"is_favorite"}, "coupon_id=?", new String[]{"17"}).get(0).get("is_favorite"));
		row.findViewById(R.id.invitation_adapter_about_top).performClick();
		Intent map = shadowOf(a).getNextStartedActivity();
		assertEquals(MapActivity.class.getName() + " 201 2", map.getComponent().getClassName() + " " + map.getStringExtra("server_id") + " " + map.getStringExtra("url"));

		row(list, 0).performLongClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals("Cafe Neva", text(row(list, 0), R.id.invitation_adapter_name));
		assertEquals(1, list.getCount());
	}

	@Test
	public void recycledRowShowsItsOwnTextAndNoOtherCouponsButtons() {
		SparseArray<HashMap<String, String>> items = new SparseArray<HashMap<String, String>>();
		items.put(0, new HashMap<String, String>());
		items.get(0).put("coupon_id", "17");
		items.get(0).put("phone", "+781217");
		items.put(1, new HashMap<String, String>());
		items.get(1).put("coupon_id", "");
		items.get(1).put("text", "Fresh bread");
		InvitationAdapter adapter = new InvitationAdapter(app, items);
		View row = adapter.getView(1, adapter.getView(0, null, null), null);
		assertEquals(View.VISIBLE, row.findViewById(R.id.invitation_adapter_text).getVisibility());
		row.findViewById(R.id.invitation_adapter_phone).performClick();
		assertNull(shadowOf(app).getNextStartedActivity());
	}
}
