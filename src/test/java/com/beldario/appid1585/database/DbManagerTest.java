/*
 * Checks the table wrappers in the database package against a Robolectric application context. It
 * covers creating a table on first use, insert, select, update and delete, reopening after a
 * close, and refusing to create tables in the main file. Each test builds its own wrapper objects.
 * Whatever one constructor leaves in the database file is what the next wrapper finds.
 */
package com.beldario.appid1585.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.util.SparseArray;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DbManagerTest {

	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * Builds a point row whose coordinates are always the same. Only name, server_id and favorite
	 * vary, and favorite is stored as a string, as the "favorite=?" selects expect.
	 */
	private static ContentValues point(String name, String serverId, String favorite) {
		ContentValues values = new ContentValues();
		values.put("name", name);
		values.put("latitude", 55.75);
		values.put("longitude", 37.61);
		values.put("server_id", serverId);
		values.put("favorite", favorite);
		return values;
	}

	@Test
	public void userTableIsCreatedOnFirstOpenAndKeepsRows() {
		UserTable table = new UserTable(context);
		// The table already exists right after construction, so the constructor must create it.
		assertTrue(table.isTableExistsWithoutCreating());
		assertTrue(table.insert(point("Museum", "7", "1")) > 0);
		assertTrue(table.insert(point("Bridge", "8", "1")) > 0);
		assertTrue(table.insert(point("Cafe", "9", "0")) > 0);

		// Only Museum (7) and Bridge (8) are favorites, and ordering by name puts Bridge at index
		// 0 and Museum at index 1. The SparseArray is therefore keyed by result position.
		SparseArray<HashMap<String, String>> rows = table.select(new String[] {"name", "server_id"}, "favorite=?", new String[] {"1"}, "name");
		assertEquals(2, rows.size());
		assertEquals("Bridge", rows.get(0).get("name"));
		assertEquals("7", rows.get(1).get("server_id"));

		ContentValues favorite = new ContentValues();
		favorite.put("favorite", "1");
		table.update(favorite, "server_id=?", new String[] {"9"});
		// Cafe's row is now a favorite too, so the unordered select returns all three rows.
		assertEquals(3, table.select(new String[] {"id"}, "favorite=?", new String[] {"1"}).size());

		// delete returns the number of rows it removed: one here, which leaves two rows.
		assertEquals(1, table.delete("server_id=?", new String[] {"8"}));
		assertEquals(2, table.select(new String[] {"id"}).size());
	}

	@Test
	public void secondUserTableOfTheFileIsBuiltByIsTableExists() {
		// UserTable is built first. The route table then starts absent: the first isTableExists
		// reports false and creates it, so the second call reports true.
		new UserTable(context);
		RouteTable routes = new RouteTable(context);
		assertFalse(routes.isTableExists());
		assertTrue(routes.isTableExists());
		ContentValues day = new ContentValues();
		day.put("name", "Day 1");
		day.put("type", "1");
		day.put("app_id", 1585);
		assertTrue(routes.insert(day) > 0);
		assertEquals("Day 1", routes.select(new String[] {"name"}, "app_id=?", new String[] {"1585"}).get(0).get("name"));
	}

	@Test
	public void closedTableIsReopenedByInitDatabase() {
		UserTable table = new UserTable(context);
		table.insert(point("Museum", "7", "1"));
		// After closeDatabase, initDatabase must give back a working handle, and the row inserted
		// earlier is still there.
		table.closeDatabase();
		table.initDatabase();
		assertEquals("Museum", table.select(new String[] {"name"}).get(0).get("name"));
	}

	@Test
	public void mainFileTablesAreNeverCreatedByCode() {
		// On the main file, neither existence check creates the table. With no table, insert
		// reports -1 instead of a row id.
		MapList maps = new MapList(context, "main.sqlite");
		assertFalse(maps.isTableExists());
		assertFalse(maps.isTableExistsWithoutCreating());
		assertEquals(-1, maps.insert(new ContentValues()));
	}
}
