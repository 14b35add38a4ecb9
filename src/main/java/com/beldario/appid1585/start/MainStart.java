package com.beldario.appid1585.start;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.beldario.appid1585.helper.MyPreferencesManager;
import com.beldario.appid1585.helper.Settings;
import com.beldario.appid1585.map_module.easymap.EasyMapActivity;

//1. если база свежая - то мы просто запускаем карту 'offline_map'
//2. если база не свежая/нет файла 'запускаем StartActivity, там проверка из файла/интернета запуск карты 'offline_map'
public class MainStart extends Activity {
	MyPreferencesManager preferencesManager;
	final String logTag = "MainStart";

	/**
	 * @return bool answer is database free of update
	 */
	private boolean isDbUpToDate(String databaseHash) {
		boolean result = false;

		//Выясняем нужно ли нам обновлять вообще (устарела база или нет)
		int is_db_need_update = preferencesManager.loadIntPreferences("is_db_need_update");
		if(!databaseHash.equals("")) {
			if(is_db_need_update == 0) {
				result = true;
			}
		}

		return result;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		preferencesManager = new MyPreferencesManager(this);

		Settings settings = new Settings();
		String hashPrefKey = "sqlite_hash_" + settings.getAppId(this);
		String databaseHash = preferencesManager.loadStringPreferences(hashPrefKey);

		if(Settings.isSecurityStart) { //Вход по коду
			startActivity(new Intent(this, SecurityStartActivity.class));

		} else if(isDbUpToDate(databaseHash)) { //Все ок, не делаем лишних запросов
			Intent mapIntent = new Intent(this, EasyMapActivity.class);
			mapIntent.putExtra("map_trigger", "offline_map");
			mapIntent.putExtra("is_need_start_activity", true);
			startActivity(mapIntent);

		} else {
			Intent startIntent = new Intent(this, Settings.isUserCanChangeId ? EnterAppIdActivity.class : StartActivity.class);

			startIntent.putExtra("is_need_easymap_activity", true);
			startActivity(startIntent);
		}

		finish();
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.d(logTag, "on Resume");
	}
}
