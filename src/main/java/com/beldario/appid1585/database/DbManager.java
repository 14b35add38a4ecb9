/*
 * Base helper that every table class below extends: the constructor opens a writable
 * SQLiteDatabase on the given file at once, and subclasses supply only a table name and a create
 * statement, which the shared query, insert, update and delete methods then use. Each instance
 * holds one connection in db; closeDatabase drops it and initDatabase reopens it, and the query
 * and write helpers need it open. onCreate builds a table only when the file is user_db.sqlite,
 * while copyDatabaseFromAsset writes a language-specific main.sqlite from the app assets into the
 * databases folder.
 */
package com.beldario.appid1585.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;
import android.util.SparseArray;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public abstract class DbManager extends SQLiteOpenHelper {
	Context context;
	/**
	 * Version passed by the two-argument constructor.
	 */
	static final int MY_DB_VER = 1;
	String LOG_TAG = "DbManager";
	/**
	 * Connection used by every helper below; null after closeDatabase until initDatabase reopens
	 * it.
	 */
	SQLiteDatabase db = null;
	/**
	 * Kept so onCreate can tell user_db.sqlite apart from other files.
	 */
	String dbName = "";
	private final ReentrantReadWriteLock rwl = new ReentrantReadWriteLock();
	private final Lock r = rwl.readLock();
	private final Lock w = rwl.writeLock();
	
	/**
	 * getWritableDatabase lets SQLiteOpenHelper call onCreate when the file has no stored version
	 * and onUpgrade when the stored version is lower than the one given here, so constructing a
	 * table object can create or alter tables straight away.
	 */
	public DbManager(Context context, String file, int version)
	{
		super(context, file, null, version);
		this.dbName = file; 
		Log.d(LOG_TAG, "constructor called");
		this.context = context;
		db = this.getWritableDatabase();	
	}

	/**
	 * Opens the file at MY_DB_VER.
	 */
	public DbManager(Context context, String file)
	{
		this(context, file, MY_DB_VER);
	}
	
	public abstract String getCreateTable();
	
	public abstract String getTableName();
	
	/**
	 * IF EXISTS makes the statement a no-op when the table is absent.
	 */
	public String getDropTable()
	{
		return "DROP TABLE IF EXISTS " + getTableName();
	}
	
	
	/**
	 * Looks for a sqlite_master row whose tbl_name equals getTableName; returns false for a null
	 * database or a null cursor, and closes the cursor on both branches.
	 */
	private boolean isTableExistsWithoutCreating(SQLiteDatabase localdb)
	{
		boolean isExists =  false;
		
		if (localdb != null)
		{
			Cursor cursor = localdb.rawQuery("select DISTINCT tbl_name from sqlite_master where tbl_name = '" + getTableName() + "'", null);
			if (cursor != null)
			{
				if (cursor.getCount() > 0)
				{
					cursor.close();
					isExists =  true;
				}
				else
					cursor.close();
			}
		}
		return isExists;
	}
	
	/**
	 * Same sqlite_master lookup, but when the table is missing it also calls onCreate, which
	 * builds it only for user_db.sqlite; the return value still reports the state before that
	 * call, so false comes back even when the table has just been created.
	 */
	public boolean isTableExists()
	{
		boolean isExists =  false;
		
		Cursor cursor = db.rawQuery("select DISTINCT tbl_name from sqlite_master where tbl_name = '" + getTableName() + "'", null);
		if (cursor != null)
		{
			if (cursor.getCount() > 0)
			{
				cursor.close();
				isExists =  true;
			}
			else
				cursor.close();
		}
		if (!isExists)
		{
			onCreate(db);
		}
	
		return isExists;
	}
	
	public boolean isTableExistsWithoutCreating()
	{
		return isTableExistsWithoutCreating(db);
	}
	 
	public void initDatabase()
	{
		// Reopens the database after closeDatabase has set db to null.
		if (db == null)
			db = this.getWritableDatabase();
	}
	
	/**
	 * Clearing db is what lets initDatabase know to reopen; until then the query and write helpers
	 * cannot run, while the transaction wrappers just do nothing.
	 */
	public void closeDatabase()
	{
		if (db != null)
		{
			Log.d(LOG_TAG, "Закрыли DB");
			db.close();
			db = null;
		}
	}
	
	/**
	 * The transaction wrappers pass straight through to db and do nothing when it is null; pair
	 * beginTransaction with endTransaction and call setTransactionSuccessful in between to commit
	 * instead of rolling back.
	 */
	public void beginTransaction()
	{
		if (db != null)
		{	
			db.beginTransaction();
		}
	}
	
	public void setTransactionSuccessful()
	{
		if (db != null)
		{	
			db.setTransactionSuccessful();
		}
	}
	
	public void endTransaction()
	{
		if (db != null)
		{
			db.endTransaction();
		}
	}
	
	public boolean inTransaction()
	{
		boolean isIn = false;
		if (db != null)
		{
			isIn = db.inTransaction();
		}
		return isIn;
	}
	
	/**
	 * Returns false only when db is null; a plain CREATE TABLE from a subclass throws if the table
	 * already exists, so check first.
	 */
	public boolean createTable()
	{
		boolean created = false;
		
		if (db == null)
		{
			Log.d(LOG_TAG, "DB IS NULL!!!!");
		}
		else
		{
			db.execSQL(getCreateTable());
			created = true;
		}
		return created;
	}
	
	/**
	 * Like isTableExists without a result, and it also calls onCreate when rawQuery returns a null
	 * cursor.
	 */
	public void createTableIfNotExists()
	{
		Cursor cursor = db.rawQuery("select DISTINCT tbl_name from sqlite_master where tbl_name = '" + getTableName() + "'", null);
		if (cursor != null)
		{
			if (cursor.getCount() > 0)
			{
				cursor.close();
			}
			else
			{
				cursor.close();
				onCreate(db);
			}
		}
		else
			onCreate(db);
	}
	
	/**
	 * Returns every row of the table unsorted; the caller must close the cursor.
	 */
	public Cursor selectCursor(String[] columns)
	{
		return selectCursor(columns, null);
	}
	
	/**
	 * orderBy is an ORDER BY clause without the keyword, such as "name ASC", or null for no
	 * ordering.
	 */
	public Cursor selectCursor(String[] columns, String orderBy)
	{
		return db.query(getTableName(), columns, null, null, null, null, orderBy, null);
	}
	
	/**
	 * This is the user_version stored in the file, the number SQLiteOpenHelper compares with the
	 * constructor version.
	 */
	public int getVersion()
	{
		return db.getVersion();
	}
	
	public void setVersion(int version)
	{
		db.setVersion(version);
	}
	
	/**
	 * The shorter overloads forward to the seven-argument select with null for each omitted part.
	 */
	public SparseArray<HashMap<String, String>> select(String[] columns)
	{
		return select(columns, null, null, null, null, null, null);
	}
	
	public SparseArray<HashMap<String, String>> select(String[] columns, String orderBy)
	{
		return select(columns, null, null, null, null, orderBy, null);
	}
	
	public SparseArray<HashMap<String, String>> select(String[] columns, String selection, String[] selectionArgs)
	{
		return select(columns, selection, selectionArgs, null, null, null, null);
	}
	
	public SparseArray<HashMap<String, String>> select(String[] columns, String selection, String[] selectionArgs, String orderBy)
	{
		return select(columns, selection, selectionArgs, null, null, orderBy, null);
	}
	
	/**
	 * Copies each row into a map from column name to string value, keyed 0, 1, 2 in cursor order;
	 * for example two matching rows with columns {name, map_id} give keys 0 and 1, each holding a
	 * name and a map_id string. columns must be non-null because its length drives the copy, and
	 * no matching rows give an empty array.
	 */
	public SparseArray<HashMap<String, String>> select(String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy, String limit)
	{
		Cursor cursor;
		SparseArray<HashMap<String, String>> sp = new SparseArray<HashMap<String, String>>();
		HashMap<String, String> map;
		cursor = db.query(getTableName(), columns, selection, selectionArgs, null, null, orderBy, limit);
		if (cursor != null)
		{
			int counter = 0;
			if (cursor.moveToFirst())
			{
				do
				{
					{
						map = new HashMap<String, String>();
						for (int i = 0; i < columns.length; i++)
							map.put(columns[i], cursor.getString(cursor.getColumnIndex(columns[i])));
						sp.put(counter, map);
						counter++;
					}
				} while (cursor.moveToNext());	
			}
			cursor.close();
		}
		return sp;
	}
	
	public long insert(ContentValues values)
	{
		return insert(values, null);
	}
	
	/**
	 * Returns the new row id, or -1 when SQLite rejects the row or any exception is thrown, so
	 * callers test for -1 rather than catch; the read lock is released in finally on every path.
	 */
	public long insert(ContentValues values, String nullColumnHack)
	{
		r.lock();
		try
		{
			return db.insert(getTableName(), nullColumnHack, values);
		}
		catch (SQLiteException e)
		{
			Log.d(LOG_TAG, "SQLiteException= " + e);
			return -1;
		}
		catch (Exception e)
		{
			Log.d(LOG_TAG, "1 Exception= " + e);
			return -1;
		}
		finally
		{
			r.unlock();	
		}
	}
	
	/**
	 * Errors are logged and swallowed and the affected-row count is not returned, so the caller
	 * cannot tell whether any row changed.
	 */
	public void update(ContentValues values, String whereClause, String[] whereArgs)
	{
		try
		{
			db.update(getTableName(), values, whereClause, whereArgs);
		}
		catch (Exception e)
		{
			Log.d(LOG_TAG, "2 Exception= " + e);
		}
	}
	
	/**
	 * A null where clause matches every row, so this empties the table.
	 */
	public int delete()
	{
		return delete(null, null);
	}
	
	/**
	 * Each ? in whereClause is replaced by the matching whereArgs entry in order.
	 */
	public int delete(String whereClause, String whereArgs[])
	{
		return db.delete(getTableName(), whereClause, whereArgs);
	}
	
	/**
	 * SQLiteOpenHelper calls this once per fresh file, for whichever helper opens it first, so on
	 * user_db.sqlite only that subclass's table is built here; the other tables sharing the file
	 * appear later through isTableExists or createTableIfNotExists.
	 */
	@Override
	public void onCreate(SQLiteDatabase database) 
	{
		if (dbName.equals("user_db.sqlite"))
			database.execSQL(getCreateTable());
	}

	/**
	 * Any upgrade from a version below 4 drops coupons whichever subclass opened the file, except
	 * RouteTable, which overrides this; nothing recreates it here, so it returns only through
	 * createTableIfNotExists or isTableExists.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) 
	{   // удаляем старую таблицу с купонами
		Log.d(LOG_TAG, "onUpgrade() called. Old version = " + oldVersion + ", new version = " + newVersion);	
		
		Log.d(LOG_TAG, "Удалим старую таблицу с купонами");
		if (oldVersion < 4)
			database.execSQL("DROP TABLE IF EXISTS coupons");
	}
	
	/** Метод копирует базу из папки assets вместо создания 
	 * */
	public void copyDatabaseFromAsset()
	{
		try 
		{
			// Only the parent folder of the user_db.sqlite path is used, which gives the databases
			// directory that main.sqlite is written to.
			String databasePath = context.getDatabasePath("user_db.sqlite").getParent();
	
			// The default locale's language code picks the asset folder: one of the nine listed
			// codes selects its own folder, so German reads de/main.sqlite, and any other language
			// falls back to en/main.sqlite.
			final String language = Locale.getDefault().getLanguage();
            String languageFolder = "en/";
			 //поддерживаемые языки
	        if (language.equals("ru") ||
	            language.equals("de") ||
	            language.equals("fr") ||
	            language.equals("es") ||
	            language.equals("pt") ||
	            language.equals("it") ||
	            language.equals("ja") ||
	            language.equals("zh") ||
	            language.equals("ko"))
	        {
	        	languageFolder = Locale.getDefault().getLanguage() + "/";
	        }
	        
            // открываем БД как входящий поток
			InputStream is = context.getAssets().open(languageFolder + "main.sqlite");
	        // FileOutputStream replaces any main.sqlite already there.
	        String outputFileName = databasePath + "/main.sqlite";
	        Log.d(LOG_TAG, "outputFileName= " + outputFileName);
	        // открываем пустую базу данных как исходящий поток
	        OutputStream os = new FileOutputStream(outputFileName);
	        // перемещаем байты из входящего файла в исходящий
	        byte[] buffer = new byte[1024];
	        int length;
	        // read returns -1 at end of stream, which ends the loop, and each pass writes only the
	        // bytes actually read.
	        while ((length = is.read(buffer)) > 0) 
	        {
	            os.write(buffer, 0, length);	
	        }
	        // закрываем потоки
	        os.flush();
	        os.close();
	        is.close();
		} 
		catch (IOException e) 
		{
			// A failure is only logged, so the caller gets no signal that the copy did not happen.
			Log.d(LOG_TAG, "IOException");
		}
    }
	
	/**
	 * Asks SQLite for its library version through a separate in-memory database, not the file this
	 * helper opened.
	 */
	public String getSqliteVersion()
	{
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(":memory:", null);
		Cursor cursor = db.rawQuery("select sqlite_version() AS sqlite_version", null);
		String sqlite_version = "";
		while(cursor.moveToNext()){
			sqlite_version += cursor.getString(0);
		}
		cursor.close();
		return sqlite_version;
	}
}
