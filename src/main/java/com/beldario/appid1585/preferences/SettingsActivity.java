/*
 * Settings screen for offline maps and map display preferences. onCreate inflates the layout into
 * the drawer, reads the stored map name and URL, and derives the vector (.zip to -v2.zip) and
 * raster (.mbtiles) file names and URLs. It also wires the online map-type spinner, the traffic
 * checkbox, the database-reset button and the notifications button. Download buttons call
 * startVectorDownload or startMbtilesDownload, which hand the work to DownloadHelper and keep the
 * progress thread it returns. The update*Button methods pick the delete or download state from
 * files under external storage. onResume restarts dead progress threads, and onDestroy unregisters
 * the vector receiver.
 */
package com.beldario.appid1585.preferences;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.beldario.appid1585.R;
import com.beldario.appid1585.helper.DownloadHelper;
import com.beldario.appid1585.helper.MyPreferencesManager;
import com.beldario.appid1585.helper.Settings;
import com.beldario.appid1585.helper.SubActivity;
import com.beldario.appid1585.invitation.NotificationSettingsActivity;
import com.beldario.appid1585.map_module.MapForgeDownloadReceiver;
import com.beldario.appid1585.menu.DownloadButton;
import com.beldario.appid1585.start.StartActivity;

import java.io.File;
import java.text.DecimalFormat;

public class SettingsActivity extends SubActivity
    {
    final String tag = "SettingsActivity";
    public DownloadButton vectorButton;
    public DownloadHelper downloadHelper;
    ProgressBar vectorProgress;
    String mapUrl;
    String mapFileName;
    MyPreferencesManager preferences;
    /**
     * Created and registered in startVectorDownload; the previous one is unregistered first, and
     * onDestroy unregisters whatever is left.
     */
    MapForgeDownloadReceiver downloadReceiver;
    /**
     * Progress thread from DownloadHelper.showProgress; kept so onResume starts a new one only
     * when this is null or finished.
     */
    Thread vectorThread;
    Thread mbtilesThread;
    String mbtilesUrl;
    String mbtilesName;
    ProgressBar mbtilesProgress;
    DownloadButton mbtilesButton;

	EasyTracker tracker;

    /**
     * Reads the expected vector size in bytes from preferences as a float; null, an empty string
     * or unparsable text all give 0, e.g. "52428800" gives 5.24288E7.
     */
    private float getVectorFileSize()
        {
        float mapSize = 0;
        String PREF_NAME = "offline_map_file_size_v2";
        String mapSizeStr = this.preferences.loadStringPreferences(PREF_NAME);
        // если значение не установлено, возвращает 0
        if((mapSizeStr != null) && (mapSizeStr.equals("") != true))
            {
            try
                {
                mapSize = Float.parseFloat(mapSizeStr);
                }
            catch (NumberFormatException e)
                {
                }
            }
        return mapSize;
        }

    /**
     * Same as the vector size but parsed as a long; updateMbtilesButton compares it with the file
     * length, so when it is unset only a zero-length file matches.
     */
    private long getMbtilesFileSize()
        {
        long mapSize = 0;
        String PREF_NAME = "offline_map_file_size_mbtiles";
        String mapSizeStr = this.preferences.loadStringPreferences(PREF_NAME);
        // если значение не установлено, возвращает 0
        if((mapSizeStr != null) && (mapSizeStr.equals("") != true))
            {
            try
                {
                mapSize = Long.valueOf(mapSizeStr);
                }
            catch (NumberFormatException e)
                {
                }
            }
        return mapSize;
        }

    /**
     * Builds <external storage>/mobotex/<name>-gh/<name>.map, e.g. name "city" gives
     * mobotex/city-gh/city.map.
     */
    private File getVectorMapFile()
        {
        File path = Environment.getExternalStorageDirectory();
        File out = new File(path + "/mobotex/" + this.mapFileName + "-gh/", this.mapFileName + ".map");
        return out;
        } //метод генерации файла оффлайн векторной карты

    private String formatMapSize()
        {
        float bytesSize = this.getVectorFileSize();
        // Example: 52428800 bytes / 1048576 = 50, shown as "50"; 1572864 bytes gives 1.5, shown as
        // "1.5", because "#.##" drops trailing zeros and uses the locale's decimal separator.
        float megabyteSize = bytesSize / 1048576; //переводим байты в мегабайты, несложно
        DecimalFormat decimalFormat = new DecimalFormat("#.##"); //форматируем значение до двух знаков после запятой
        return decimalFormat.format(megabyteSize);
        } //метод конвертации байтового размера карты в десятичный размер с двумя знаками после запятой

    public void startVectorDownload()
        {
        //приемник прошлой загрузки снимаем, чтобы не распаковать карту дважды
        if(this.downloadReceiver != null)
            {
            try
                {
                // Unregistering a receiver that is no longer registered, e.g. one that already
                // removed itself after a finished download, throws IllegalArgumentException, which
                // is ignored here.
                this.unregisterReceiver(this.downloadReceiver);
                }
            catch (IllegalArgumentException e)
                {
                }
            }
        // The receiver gets the helper and the bare map name so it can act on the finished
        // archive; it listens for both the completion and the notification-click broadcasts.
        this.downloadReceiver = new MapForgeDownloadReceiver(this, this.downloadHelper, this.mapFileName);
        IntentFilter receiverFilter = new IntentFilter();
        receiverFilter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);//Загрузка завершена
        receiverFilter.addAction(DownloadManager.ACTION_NOTIFICATION_CLICKED);//Клик по уведомлению
        this.registerReceiver(this.downloadReceiver, receiverFilter);//регистрация приема широковещательного интена от диспетчера загрузок

        float fSize = this.getVectorFileSize();
        // Saved as <name>.zip even though the URL ends in -v2.zip; the expected size from
        // preferences goes along with it.
        this.downloadHelper.beginDownload(fSize, this.mapUrl, this.mapFileName + ".zip", DownloadHelper.VECTOR_MAP, true);
        // The returned thread is stored so that onResume does not start a second progress updater
        // for the same download.
        this.vectorThread = this.downloadHelper.showProgress(this.vectorProgress, null, this.vectorButton, DownloadHelper.VECTOR_MAP);
        this.vectorButton.setTypeAndLabel("cancel", 0); //мы вернем кнопке ссылочное действие для отмены загрузки

        }

    public void startMbtilesDownload()
        {
        long fSize = this.getMbtilesFileSize();
        // No broadcast receiver is registered for the raster map; the file is saved under its
        // final .mbtiles name.
        this.downloadHelper.beginDownload(fSize, this.mbtilesUrl, this.mbtilesName, DownloadHelper.RASTER_MAP, true);
        this.mbtilesThread = this.downloadHelper.showProgress(this.mbtilesProgress, null, this.mbtilesButton, DownloadHelper.RASTER_MAP);
        this.mbtilesButton.setTypeAndLabel("cancel", 0); //мы вернем кнопке ссылочное действие для отмены загрузки
        }

    public void updateVectorButton()
        {
        File mapFile = this.getVectorMapFile(); //забираем файл
        Log.d(this.tag, "file.exists()= " + mapFile.exists());
        Log.d(this.tag, "mapFileName= " + this.mapFileName);
        // Checks that the name is non-empty because an empty name still forms a path
        // (mobotex/-gh/.map) that could be checked on disk.
        if(mapFile.exists() && (this.mapFileName.equals("") == false)) //если файл существует файл и имя не пустое
            {
            //то устанавливаем проверочное состояние
            this.vectorButton.setTypeAndLabel("delete", 0);
            // 100 marks the map as present; the download branch resets the bar to 0.
            this.vectorProgress.setProgress(100);
            }
        else //в противном случае
            {
            //ставим состояние загрузки
            this.vectorButton.setTypeAndLabel("startDownload", 0);
            this.vectorProgress.setProgress(0);
            }
        File mapFolder = new File(Environment.getExternalStorageDirectory() + "/mobotex/" + this.mapFileName + "-gh/");
        // The vector button is given the map's folder, while the raster button below is given the
        // single .mbtiles file; the last argument is true here and false there.
        this.vectorButton.setClickAction(this, this, mapFolder, this.tracker, true);
        }

    public void updateMbtilesButton()
        {
        File file = new File(Environment.getExternalStorageDirectory() + "/mobotex/" + this.mbtilesName); //пока у нас жесткий путь, работает в общем
        Log.d(this.tag, "Пусть к карте: " + Environment.getExternalStorageDirectory());
        Log.d(this.tag, "Размер файла= " + file.length());
        // A partially downloaded file has a length other than the stored size, so it falls into
        // the download state instead of delete.
        if(file.exists() && (file.length() == this.getMbtilesFileSize())) //если файл существует и его размер совпадает с ожидаемым
            {
            //то устанавливаем проверочное состояние
            this.mbtilesButton.setTypeAndLabel("delete", 0);
            this.mbtilesProgress.setProgress(100);
            }
        else //в противном случае
            {
            //ставим состояние загрузки
            this.mbtilesButton.setTypeAndLabel("startDownload", 0);
            this.mbtilesProgress.setProgress(0);
            }
        this.mbtilesButton.setClickAction(this, this, file, this.tracker, false);
        }

    @Override
    public void onCreate(Bundle savedInstanceState)
        {
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflated without a parent and then inserted at index 0 of mDrawer, so the settings
        // content sits before the drawer's other children.
        View contentView = inflater.inflate(R.layout.settings, null, false);

        mDrawer.addView(contentView, 0);

        this.preferences = new MyPreferencesManager(this);
		this.tracker = EasyTracker.getInstance(this);
        this.downloadHelper = new DownloadHelper(this);
        //Зашриваем данные для выполнения загрузки векторной карты
        this.mapFileName = this.preferences.loadStringPreferences("offline_map_name").replaceAll(".zip", "");
        this.mapUrl = this.preferences.loadStringPreferences("offline_map_url");
        // Example: ".../city.zip" becomes ".../city-v2.zip".
        this.mapUrl = this.mapUrl.replace(".zip", "-v2.zip");
        //получим представления для кнопки и прогрессбара
        TextView vectorMapSize;    //визуальное представление размера карты

        this.vectorButton = (DownloadButton)findViewById(R.id.settings_vector_button);

        this.vectorProgress = (ProgressBar)findViewById(R.id.settings_vector_loader);
        vectorMapSize = (TextView) findViewById(R.id.setting_vector_map_size);
        // Must run after preferences is assigned, because formatMapSize reads the stored size
        // through it.
        vectorMapSize.setText(getString(R.string.map_type_map_size)+ ": " + formatMapSize()+ " Mb"); //добавляем в визуальное представление надпись с размером карты

        TextView vectorMapPath = (TextView)findViewById(R.id.setting_vector_map_path);
        vectorMapPath.setText(Environment.getExternalStorageDirectory() + "/mobotex/");
        // Must come after vectorButton and vectorProgress are looked up, since updateVectorButton
        // writes to both.
        this.updateVectorButton();
        //растровая карта: тот же файл с расширением .mbtiles
        this.mbtilesName = this.mapFileName + ".mbtiles";
        // Read again from preferences instead of using mapUrl, which already carries -v2, so
        // ".../city.zip" gives ".../city.mbtiles".
        this.mbtilesUrl = this.preferences.loadStringPreferences("offline_map_url").replace(".zip", ".mbtiles");
        this.mbtilesButton = (DownloadButton)findViewById(R.id.settings_mbtiles_button);
        this.mbtilesProgress = (ProgressBar)findViewById(R.id.settings_mbtiles_loader);
        this.updateMbtilesButton();

        //настраиваем спиннер
        Spinner spinner = (Spinner) findViewById(R.id.settings_online_type);
        // Adapter positions 0 to 3 are normal, hybrid, satellite and terrain; the stored
        // map_type_online value is one of these positions.
        String []strings = {getString(R.string.map_type_normal), getString(R.string.map_type_hybrid), getString(R.string.map_type_satellite), getString(R.string.map_type_terrain)};
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.spinner_layout, strings);

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        // Restores the saved position; an unset preference selects whatever loadIntPreferences
        // returns for a missing key.
        spinner.setSelection(this.preferences.loadIntPreferences("map_type_online"));
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Saves the position itself, so changing the order of the strings changes what the
                // stored numbers mean.
                SettingsActivity.this.preferences.saveIntPreferences("map_type_online", position);
                }
            public void onNothingSelected(AdapterView<?> parent) {
                }
            });

        //Настраиваем отображение пробок
        CheckBox onlineTraffic = (CheckBox) findViewById(R.id.settings_online_traffic);
        // Stored as 0 or 1; any value other than 0 shows the box checked.
        if(this.preferences.loadIntPreferences("map_is_traffic_on") == 0)
            {
            onlineTraffic.setChecked(false);
            }
        else
            {
            onlineTraffic.setChecked(true);
            }
        // The listener is attached after setChecked, so restoring the saved state does not write
        // it back.
        onlineTraffic.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if(isChecked)
                    {
                    SettingsActivity.this.preferences.saveIntPreferences("map_is_traffic_on", 1);
                    }
                else
                    {
                    SettingsActivity.this.preferences.saveIntPreferences("map_is_traffic_on", 0);
                    }
                }
            });
            Button buttonResetData = (Button) findViewById(R.id.settings_update_db);
            buttonResetData.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MyPreferencesManager pref = new MyPreferencesManager(SettingsActivity.this);
                    // The hash key is per app, e.g. sqlite_hash_<appId>.
                    String hashKey = "sqlite_hash_" + new Settings().getAppId(SettingsActivity.this);
                    // Sets the update flag and clears the stored hash, then opens StartActivity,
                    // which reads these preferences.
                    pref.saveIntPreferences("is_db_need_update", 1);
                    pref.saveStringPreferences(hashKey, "");
                    Intent startIntent = new Intent(SettingsActivity.this, StartActivity.class);
                    SettingsActivity.this.startActivity(startIntent);
                }
            });

        Button buttonNotifications = (Button) findViewById(R.id.settings_notifications);
        buttonNotifications.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SettingsActivity.this, NotificationSettingsActivity.class);
                // Tells NotificationSettingsActivity it was opened from this screen.
                intent.putExtra("from_settings", true);
                SettingsActivity.this.startActivity(intent);
            }
        });
        }

	@Override
	public void setActionBarTitle() {
		// Sets the default title only when the launching intent brought no "title" extra.
		if (getIntent().getStringExtra("title") == null) {
			ActionBar bar = getSupportActionBar();
			if (bar != null) {
				bar.setTitle(getString(R.string.settings));
			}
		}
	}

	@Override
    public void onResume()
        {
        Log.d(this.tag, "onResume");
        super.onResume();
        // Equivalent to vectorThread == null || !vectorThread.isAlive(); a running updater is left
        // alone, so returning to the screen does not start a duplicate.
        if((this.vectorThread == null) || ((this.vectorThread != null) && (this.vectorThread.isAlive() == false)))
            {
            this.vectorThread = this.downloadHelper.showProgress(this.vectorProgress, null, this.vectorButton, DownloadHelper.VECTOR_MAP);
            }
        if((this.mbtilesThread == null) || ((this.mbtilesThread != null) && (this.mbtilesThread.isAlive() == false)))
            {
            this.mbtilesThread = this.downloadHelper.showProgress(this.mbtilesProgress, null, this.mbtilesButton, DownloadHelper.RASTER_MAP);
            }
        // Reflects any file that was downloaded or deleted while the screen was in the background.
        updateVectorButton();
        }

    @Override
    public void onDestroy()
        {
        super.onDestroy();
        //после успешной загрузки приемник снимает себя сам, иначе снимаем здесь
        if(this.downloadReceiver != null)
            {
            try
                {
                // Covers the case where the download did not finish while this screen existed; if
                // the receiver already removed itself, the exception is ignored.
                this.unregisterReceiver(this.downloadReceiver);
                }
            catch (IllegalArgumentException e)
                {
                }
            }
        }
}
