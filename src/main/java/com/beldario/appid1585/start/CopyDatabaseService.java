/*
 * Runs on a worker thread to install a new main database into the app's database folder and then
 * open the offline map. onHandleIntent closes the user database and copies main.sqlite from
 * external storage over the working file. If that file is missing or unreadable and the menu table
 * is absent, it copies a locale-specific copy from assets instead. It then deletes the downloaded
 * .sqlite files, saves the new hash, copies favorite flags from the user table onto the markers
 * table, and launches the map. The fields newHash, tracker and the two file names are filled in
 * onHandleIntent before any helper reads them, so copyDatabaseFromAssets relies on being called
 * from there.
 */
package com.beldario.appid1585.start;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.util.Log;
import android.util.SparseArray;

import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.EasyTracker;
import com.beldario.appid1585.database.MainMenu;
import com.beldario.appid1585.database.MarkersTable;
import com.beldario.appid1585.database.UserTable;
import com.beldario.appid1585.helper.MyPreferencesManager;
import com.beldario.appid1585.helper.Settings;
import com.beldario.appid1585.map_module.easymap.EasyMapActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Locale;

//IntentService класс сервиса, который будет работать в фоновом потоке
//IntentService имеет встроенный метод onStartCommand. Он самостоятельно определяет время для остановки сервиса, поэтому не нужно вызывать метод stopService
public class CopyDatabaseService extends IntentService {
	final String logTag = "CopyDatabaseService";

	/**
	 * Hash passed in the start intent; it is saved only when non-empty, and is set to null after a
	 * failed copy so that nothing is saved.
	 */
	String newHash = "";
	EasyTracker tracker;

	/**
	 * Both names come from the same Settings call: dbFileName is the file written to, and
	 * dbFileNameForTables is handed to the MainMenu and MarkersTable helpers.
	 */
	String dbFileName="", dbFileNameForTables="";

	public CopyDatabaseService() {
		super("CopyDatabaseService");
	}

	/**
	 * copy file
	 * @param source source
	 * @param destination destination
	 * @return bool
	 */
	private boolean copyFile(File source, File destination) {
		// Streams source into destination in 1 KB chunks; any IOException, including a missing
		// source, makes the method return false, which the caller treats as a failed copy.
		try {
			InputStream in = new FileInputStream(source);
			OutputStream out = new FileOutputStream(destination);

			byte[] buf = new byte[1024];
			int len;
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
			out.flush();
			out.close();
			in.close();
			return true;

		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Open Map Activity
	 */
	private void openMapActivity() {
		Intent mapIntent = new Intent(this, EasyMapActivity.class);
		mapIntent.putExtra("map_trigger", "offline_map");
		// CLEAR_TASK exists from API 11, so newer devices also clear the existing task while older
		// ones get only NEW_TASK, which a start from a Service context requires.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			mapIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		} else {
			mapIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}

		startActivity(mapIntent);

		//Первый запуск: поверх карты спрашиваем, турист или житель, пока выбор не сделан
		if(new MyPreferencesManager(this).loadIntPreferences("user_status_tourist_or_not") == 0) {
			Intent choiceIntent = new Intent(this, TouristOrResidentActivity.class);
			choiceIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(choiceIntent);
		}
	}

	/**
	 * Копирование фйла БД из assets
	 */
	public void copyDatabaseFromAssets(){
		try {
			// The target folder is the parent of the user_db.sqlite path, the app's databases
			// directory; the file name appended below is dbFileName.
			String outFileName = getDatabasePath("user_db.sqlite").getParent();

			//Папка с локализацией
			String fileName = "en/";
			String lang = Locale.getDefault().getLanguage();
			// Only these nine language codes have their own assets folder; any other language
			// falls back to en/, e.g. "uk" reads en/main.sqlite while "de" reads de/main.sqlite.
			if(
					lang.equals("ru") ||
							lang.equals("de") ||
							lang.equals("fr") ||
							lang.equals("es") ||
							lang.equals("pt") ||
							lang.equals("it") ||
							lang.equals("ja") ||
							lang.equals("zh") ||
							lang.equals("ko")
			){
				fileName = Locale.getDefault().getLanguage() + "/";
			}

			InputStream inputFile = this.getAssets().open(fileName + "main.sqlite");

			outFileName += "/" + dbFileName;

			tracker.send(MapBuilder.createEvent("start", "db updater", "copy database to " + outFileName, null).build());

			Log.d(logTag, "outputFileName= " + outFileName);
			// FileOutputStream replaces any existing file at this path.
			OutputStream outputFile = new FileOutputStream(outFileName);

			byte[] buffer = new byte[1024];
			int length;
			while ((length = inputFile.read(buffer)) > 0) {
				outputFile.write(buffer, 0, length);
			}

			outputFile.flush();
			outputFile.close();
			inputFile.close();
		} catch (IOException e) {
			// A failure is only reported to analytics; the caller detects it afterwards by
			// checking whether the menu table exists.
			tracker.send(MapBuilder.createEvent("start", "db updater", "copy database IOException", null).build());
		}
	}


	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Log.d(logTag, "onStartCommand");
		if(intent != null) {
			// With a null intent newHash keeps its previous value, initially empty, and then no
			// hash is saved.
			newHash = intent.getStringExtra("newHash");
		}
		// The tracker has to be set here before copyDatabaseFromAssets, which sends events through
		// it.
		tracker = EasyTracker.getInstance(this);
		MyPreferencesManager myPreferencesManager = new MyPreferencesManager(this);
		tracker.send(MapBuilder.createEvent("start", "db updater", "service is started", null).build());

		//Получаем имя БД
		Settings settings = new Settings();
		dbFileName = settings.getDbFileNameIfDbNotExisting(this);
		dbFileNameForTables = settings.getDbFileNameIfDbNotExisting(this);

		//Готовим пути куда и откуда
		String sdCard = Environment.getExternalStorageDirectory().getPath();
		File dbPath = new File(sdCard + "/mobotex/main.sqlite");

		//Тут мы должны урнуть существующую БД
		UserTable userTable = new UserTable(this);
		userTable.closeDatabase();

		String outFileName = getDatabasePath("user_db.sqlite").getParent();
		File dbPathFile = new File(outFileName + "/" + dbFileName); //это полное имя файла БД с которым мы работаем в проекте

		//Копируем файл
		if(dbPath.exists() && dbPath.canRead()) {
			//копирование
			if (copyFile(dbPath, dbPathFile)) { //если удалось скопировать - идем дальше
				tracker.send(MapBuilder.createEvent("start", "db updater", "service copy complete", null).build());
				Log.d(logTag, "Копирование выполнено");

			} else {
				Log.d(logTag, "Ошибка копирования");
				tracker.send(MapBuilder.createEvent("start", "db updater", "service copy file error", null).build());
				//hash не сохраняем: при следующем запуске БД скачается снова
				newHash = null;
			}
		} else {
			Log.d(logTag, "Копирование скаченной БД невозможно");
			tracker.send(MapBuilder.createEvent("start", "db updater", "service copy impossible", null).build());

			// Records to analytics which precondition of the copy failed.
			if(!dbPath.exists()) {
				tracker.send(MapBuilder.createEvent("start", "db updater", "service copy impossible - from isn't exist!", null).build());

			} else if(!dbPath.canRead()) {
				tracker.send(MapBuilder.createEvent("start", "db updater", "service copy impossible - from can't read!", null).build());

			} else if(!dbPathFile.canWrite()) {
				tracker.send(MapBuilder.createEvent("start", "db updater", "service copy impossible - dbPathFile can't write!", null).build());
			}

			//ОТсюда копируем из assets
			MainMenu mainMenu = new MainMenu(this, dbFileNameForTables);
			// If the menu table already exists in the current database, that database is kept and
			// the flow goes on to cleanup, hash saving and favorites below.
			if(mainMenu.isTableExists()) { //Таблица существует, карту откроем в конце
				tracker.send(MapBuilder.createEvent("start", "db updater", "service copy impossible, table exist", null).build());

			} else {
				//Таблица не существует - копируем из assets
				copyDatabaseFromAssets();

				// A table present after the assets copy means a usable database: the map opens at
				// once, and the cleanup, hash and favorites steps below are skipped.
				if(mainMenu.isTableExists()) { //Таблица существует открываем карту
					tracker.send(MapBuilder.createEvent("start", "db updater", "service copy impossible, copied", null).build());
					mainMenu.closeDatabase();
					openMapActivity();
					return;

				} else {
					// Neither source produced a menu table, but the flow still continues to the
					// steps below.
					tracker.send(MapBuilder.createEvent("start", "db updater", "service copy impossible, table isn't exist", null).build());
					//Таблицы нет продолжаем открывать карту дальше
				}
			}

			mainMenu.closeDatabase();
		}

        //Удалим все файлы mobotex/*.sqlite
        File mobotex = new File(Environment.getExternalStorageDirectory().getPath() + "/mobotex");
        // listFiles returns null when the folder is missing or unreadable, hence the null check.
        File[] list = mobotex.listFiles();
        if(list != null && list.length > 0){
            for(File file : list) {
                if(file.getName().endsWith(".sqlite")){
                    // Removes main.sqlite along with every other .sqlite file there, so a later
                    // run copies from external storage only if a new file is placed there.
                    file.delete();
                }
            }
        }
		Log.d(logTag,"Выполнили удаление старых файлов");

		//Устанавливаем hash на всякий случай
		if(newHash != null && !newHash.equals("")) {
			// The key is per app id, e.g. an id of 7 gives sqlite_hash_7; MainStart reads this key
			// and treats a non-empty hash with is_db_need_update 0 as up to date.
			String hashPrefKey = "sqlite_hash_" + new Settings().getAppId(this);
			myPreferencesManager.saveStringPreferences(hashPrefKey, newHash);
			myPreferencesManager.saveIntPreferences("is_db_need_update", 0);
		}

		//Есть точки помеченные как "favorite" обновляем помеченные
		userTable = new UserTable(this);
		// Collects server_id from every user-table row with favorite=1; the loop below reads
		// entries by key with get(i) for i from 0 to size-1.
		SparseArray<HashMap<String,String>> updateList = userTable.select(new String[]{"server_id"}, "favorite=?", new String[]{"1"});
		userTable.closeDatabase();

		MarkersTable markersTable = new MarkersTable(this, dbFileNameForTables);
		for(int i=0; i<updateList.size(); i++) {
			String serverId = updateList.get(i).get("server_id");
			SparseArray<HashMap<String,String>> markersInfoList = markersTable.select(new String[]{"id"}, "server_id=?", new String[]{serverId});

			// Only server ids that still have a marker in the installed database are flagged; the
			// rest are skipped.
			if(markersInfoList.size() > 0){
				Log.d(logTag, "Обновили точку " + serverId);

				ContentValues contentValues = new ContentValues();
				contentValues.put("favorite", "1");

				markersTable.update(contentValues, "server_id=?", new String[]{serverId});
			}
		}

		markersTable.closeDatabase();

		// Stores map type 2; MapTypeActivity treats any nonzero value as an existing choice and
		// skips its chooser.
		myPreferencesManager.saveIntPreferences("map_setting_type_user", 2);

        Log.d(logTag, "Запустили MainActivity");
        openMapActivity();
	}
}
