package com.beldario.appid1585.map_module;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.beldario.appid1585.R;
import com.beldario.appid1585.database.DbManager;
import com.beldario.appid1585.database.MarkersTable;
import com.beldario.appid1585.database.UserTable;
import com.beldario.appid1585.helper.Settings;
import com.beldario.appid1585.helper.SubActivity;

import java.util.HashMap;

import org.mapsforge.map.android.view.MapView;

// для поддержки избранного создаем класс-помошник
public class FavoriteHelper {
    /**
     * Keeps favourites in UserTable and mirrors them into the favorite column of the markers
     * table. Every method opens its own table objects and closes them before returning.
     */
    Context context;
    final String tag = "FavoriteHelper";

    SubActivity activity = null;

    public FavoriteHelper(Context ctx){
        super();
        context = ctx;
        // Tracking needs a SubActivity. With any other context, activity stays null and the click
        // listeners skip tracking.
        if (context instanceof SubActivity){
            activity = (SubActivity)context;
        }
    }

    // обновление иконки круга-фаворита
    final void refreshFavoriteCircle(CircleView circleFavView, CircleSmallView marker,boolean animate){
        // The count is read from the database, so call this only after the insert, update or
        // removal has finished. Counts above 1 leave the small marker unchanged.
        if (circleFavView!=null){
            int cnt = countFavorites();
            circleFavView.setCircleTextWithAnimate(Integer.toString(cnt));

            // показываем анимацию только если в избранном была 1 запись
            // и мы ее добавили
            if (cnt==1 && !animate){
                if (marker!=null && marker.getVisibility()==View.GONE)
                    marker.showCircleWithAnimate();
            } else if (cnt==0){
                if (marker!=null) {
                    // Raises the circle above its siblings before the marker slides away.
                    circleFavView.bringToFront();
                    marker.hideCircleWithAnimate();
                }
            }
        }
    }

    // обновить статус записи в маркерах
    private void updateFavoriteFlag(final String id, int flag){
        // обновляем данные в таблице маркеров
        ContentValues cv_m = new ContentValues();

        // Writes flag 1 or 0 to every markers row with this server_id. If no row matches, nothing
        // changes.
        cv_m.put("favorite",flag);
        MarkersTable markersTable = new MarkersTable(context,new Settings().getDbFileName(context));
        markersTable.update(cv_m, "server_id=?", new String[]{id});
        markersTable.closeDatabase();
    }

    // удалить запись из избранного
    void removeFavorite(HashMap<String,String> data){

        // обновляем таблицу избранного
        final String id = data.get("server_id");
        // Deletes every UserTable row with this server_id, then clears the flag in the markers
        // table.
        DbManager userTable = new UserTable(context);
        userTable.delete("server_id=?",new String[]{id});
        userTable.closeDatabase();

        // обновляем данные в таблице маркеров
        updateFavoriteFlag(id,0);
    }

    // подтверждение удаления избранного
    void confirmDelete(final HashMap<String, String> data,
                               final View iconView,
                               final CircleView circleFavView,
                               final CircleSmallView marker,
                               final boolean animate) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(context.getString(R.string.default_are_you_sure));
        builder.setPositiveButton(context.getString(R.string.default_ok), new DeleteConfirmListener(this, data, iconView, circleFavView, marker, animate));
        builder.setNegativeButton(context.getString(R.string.default_cancel), new DeleteCancelListener(this));

        builder.show();
    }

    final void insertFavorite(HashMap<String, String> data){
        // добавляем в избранное
        final String id = data.get("server_id");
        // Copies the String map into ContentValues.
        ContentValues cv = new ContentValues();
        for (String key : data.keySet()) {
            cv.put(key, data.get(key));
        }

        // favorite=1 overrides any value from data. The main database's id and the listed detail
        // keys are dropped; every other key becomes a column, so UserTable must have a column for each.
        cv.put("favorite",1);
        cv.remove("id");
        cv.remove("tel_ext");
        cv.remove("website");
        cv.remove("email");
        cv.remove("opening_hours");
        cv.remove("descriptionUrl");
        cv.remove("descriptionAuthor");
        cv.remove("ratingPlus");
        cv.remove("ratingMinus");
        cv.remove("description");
        DbManager userTable = new UserTable(context);
        userTable.insert(cv);
        userTable.closeDatabase();

        // обновляем данные в таблице маркеров
        updateFavoriteFlag(id,1);
    }

    // если запись помечена удаленной, то просто обновляем ее из избранного
    final void updateFavorite(HashMap<String, String> data){
        // Used when the row is already in UserTable with favorite not equal to 1. It sets favorite
        // back to 1 on that row, then flags the marker.
        final String id = data.get("server_id");
        ContentValues ucv = new ContentValues();
        ucv.put("favorite",1);
        ucv.remove("tel_ext");
        ucv.remove("website");
        ucv.remove("email");
        ucv.remove("opening_hours");
        ucv.remove("descriptionUrl");
        ucv.remove("descriptionAuthor");
        ucv.remove("ratingPlus");
        ucv.remove("ratingMinus");
        DbManager userTable = new UserTable(context);
        userTable.update(ucv,"server_id=?",new String[]{id});
        userTable.closeDatabase();

        // обновляем данные в таблице маркеров
        updateFavoriteFlag(id,1);
    }

    // получить число избранных записей пользователя
    protected int countFavorites(){
        SparseArray<HashMap<String,String>> data;
        UserTable userTable = new UserTable(context);
        // The table is created first so that an empty store can be counted. Only id is fetched,
        // since just the row count is used.
        userTable.createTableIfNotExists();
        data = userTable.select(new String[]{"id"}, "favorite=?", new String[]{"1"});
        userTable.closeDatabase();
        return data.size();
    }

    // получить статус элемента
    // 0 - в избранном
    // 1 - помечен удаленным
    // 2 - нет в избранном
    public int getFavoriteStatus(String id){
        // Results: a row with favorite "1" gives 0, a row with any other value gives 1, and no
        // row, or no table yet, gives 2. Only the entry at key 0 decides.
        int res = 0;
        UserTable userTable = new UserTable(context);
        if (userTable.isTableExists()) {
            String col1 = "favorite";
            String[] col = {col1};
            String[] arg = {id};
            SparseArray<HashMap<String, String>> data;
            Log.d(tag,"server_id= " + id);
            data = userTable.select(col, "server_id=?", arg);
            userTable.closeDatabase();

            if (data.size() > 0) {
                res = (data.get(0).get(col1).equals("1")) ? 0 : 1;
            } else res = 2;
        } else res = 2;
        userTable.closeDatabase();
        return res;
    }

    // отобразить или удалить метку "избранное" для контактной страницы
    public void setupContactFavorite(View iconView, HashMap<String, String> data, View cur_view,GoogleMap googleMap){
        final String id = data.get("server_id");
        iconView.setOnClickListener(new ContactFavoriteClickListener(this, id, data, cur_view, googleMap));
    }

    // отобразить или удалить метку "избранное" для круга
    public void setupCircleFavorite(ImageView iconView,HashMap<String, String> data,
                                    CircleView circleFavView,
                                    CircleSmallView marker,
                                    boolean animate){
        final String id = data.get("server_id");
        iconView.setOnClickListener(new FavoriteIconClickListener(this, id, data, iconView, circleFavView, marker, animate));
    }

    // обновить состояние метки избранное
    public void updateFavoriteIcon(String id, View iconView,View cur_view,GoogleMap googleMap){

        // Both branches cast context to SuperMapActivity. It must be one whenever cur_view is a
        // MapView or googleMap is non-null. With neither, no map is refreshed.
        if (cur_view instanceof MapView){
            // если тип маркера был свой - обновляем свои маркеры
            ((SuperMapActivity)context).offlineMapFragment.removeMarkerLayers(); // обновляем маркеры
            ((SuperMapActivity)context).offlineMapFragment.clearSelection(); // очищаем текущее окошко с выбранным маркером
            ((SuperMapActivity)context).offlineMapFragment.refreshMap();
        } else if (googleMap!=null){
            // если тип маркера был гугл - обновляем гугловские маркеры
            Log.d(tag, "googleMap!=null");
            ((SuperMapActivity)context).onlineMapFragment.clearMarkers(); // обновляем маркеры
            ((SuperMapActivity)context).onlineMapFragment.clearSelection(); // очищаем текущее окошко с выбранным маркером
            ((SuperMapActivity)context).onlineMapFragment.refreshMap();
        }

        // Status is read after the map refresh. 0 shows the filled star or "in favourite" text; 1
        // and 2 show the outline star or the add text.
        int status = getFavoriteStatus(id);

        // Only TextView and ImageView are updated. Any other view type gets no visible change.
        ImageView fv = iconView instanceof ImageView ? (ImageView)iconView : null;
        TextView ftv = iconView instanceof TextView ? (TextView)iconView : null;
        if (status == 0){
            if (ftv!=null){
                ftv.setText(context.getResources().getString(R.string.contact_page_in_favorite));
            } else if (fv!=null){
                fv.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_star_grey600_24dp));
            }
        } else {
            if (ftv!=null){
                ftv.setText(context.getResources().getString(R.string.contact_page_to_favorite_button));
            } else if (fv!=null){
                fv.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_star_outline_grey600_24dp));
            }
        }
    }
}
