/*
 * Shows a list of bindings loaded from the URL in the "url" extra. onCreate sets the layout and
 * menu and starts a MyTaskGet tagged "BindActivity". onBindingsLoaded then puts the returned JSON
 * array into a BinderListAdapter on the list view.
 */
package com.beldario.appid1585.binder_module;

import android.os.Bundle;
import android.widget.ListView;

import com.beldario.appid1585.R;
import com.beldario.appid1585.helper.MyTaskGet;
import com.beldario.appid1585.helper.SubActivity;

public class NewBindActivity extends SubActivity {

	ListView listView;
	BinderListAdapter adapter;

	// Переопределяемые методы
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Устанавливаем макет
		setContentView(R.layout.binder);

		// Устанавливаем левое меню и ActionBar
		loadLeftMenu();

		loadDataFromIntent();
	}

	@Override
	public void onStop() {
		super.onStop();

		// Both references are dropped on stop, and onBindingsLoaded assigns them again on its next
		// call.
		listView = null;
		adapter = null;
	}

	@Override
	public void setActionBarTitle() {
		// do nothing
	}

	// Вспомогательные методы

	public void loadDataFromIntent() {
		String url = getIntent().getStringExtra("url");

		// Если есть url, загружаем данные
		MyTaskGet task = new MyTaskGet(this, "BindActivity");
		// Without a url extra no request is sent and the list keeps no adapter.
		if (url != null) {
			task.execute(url);
		}
	}

	// Listeners

	public void onBindingsLoaded(Object result) {
		// A null result leaves the screen as it is; any other result is cast to a JSON array.
		if (result == null) {
			return;
		}
		listView = (ListView) findViewById(R.id.binder_listview);
		adapter = new BinderListAdapter(this, (org.json.simple.JSONArray) result);
		listView.setAdapter(adapter);
	}

}
