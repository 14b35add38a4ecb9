/*
 * Settings list built from the label array values. Row 0 also shows the saved offline map type,
 * and tapping it opens a single-choice dialog. The choice is saved as 1 (raster) or 2 (vector),
 * and notifyDataSetChanged then redraws the label. Other rows show their label only and react to
 * nothing.
 */
package com.beldario.appid1585.map_module;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.beldario.appid1585.R;
import com.beldario.appid1585.helper.MyPreferencesManager;

/**
 * Rows of MapSettingsActivity. Row 0 is the offline map type: it shows the current choice, and a
 * tap offers the vector map (2, with offline directions) and, when the guide has one, the raster
 * map (1), saved as "map_setting_type_user" the way the start screen's map type choice does.
 */
public class MapSettingsAdapter extends BaseAdapter {

    final Context context;
    final String[] values;
    final MyPreferencesManager preferences;

    public MapSettingsAdapter(Context context, String[] values) {
        this.context = context;
        this.values = values;
        preferences = new MyPreferencesManager(context);
    }

    @Override
    public int getCount() {
        return values.length;
    }

    @Override
    public Object getItem(int position) {
        return values[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Like the start screen: without a raster map size the guide has no raster map.
     */
    private boolean hasRasterMap() {
        String size = preferences.loadStringPreferences("offline_map_file_size_mbtiles");
        // A size of "" or "0" means no raster map, while for example "12.5" means there is one.
        return !size.equals("") && !size.equals("0");
    }

    private String getTypeName() {
        int type = preferences.loadIntPreferences("map_setting_type_user");
        // A saved raster choice still shows as the vector map once the guide has no raster map.
        if (type == 1 && hasRasterMap()) {
            return context.getString(R.string.lay_raster_map);
        }
        return context.getString(R.string.lay_vector_map);
    }

    private void chooseMapType() {
        final boolean raster = hasRasterMap();
        // Without a raster map the dialog has only the vector entry, at index 0.
        String[] names = raster
                ? new String[] {context.getString(R.string.lay_vector_map), context.getString(R.string.lay_raster_map)}
                : new String[] {context.getString(R.string.lay_vector_map)};
        // Index 1 is pre-checked only when a raster map exists and 1 is saved; otherwise the
        // vector entry is checked.
        int checked = (raster && preferences.loadIntPreferences("map_setting_type_user") == 1) ? 1 : 0;

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // The dialog title reuses row 0's label.
        builder.setTitle(values[0]);
        builder.setSingleChoiceItems(names, checked, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Index 1 stores raster (1) and index 0 stores vector (2). With a single entry,
                // the choice is therefore always 2.
                preferences.saveIntPreferences("map_setting_type_user", which == 1 ? 1 : 2);
                dialog.dismiss();
                // Redraws the rows so row 0 shows the new type name.
                notifyDataSetChanged();
            }
        });
        // Cancel closes the dialog and leaves the saved type unchanged.
        builder.setNegativeButton(context.getString(R.string.default_cancel), null);
        builder.show();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.standart_listview_item, parent, false);
        }
        TextView text = (TextView) convertView.findViewById(R.id.standart_listview_item_text);
        // The listener is set or cleared on every bind because views are recycled. Clearing it
        // stops a recycled row-0 view from opening the dialog at another position.
        if (position == 0) {
            text.setText(values[position] + ": " + getTypeName());
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    chooseMapType();
                }
            });
        } else {
            text.setText(values[position]);
            convertView.setOnClickListener(null);
        }
        return convertView;
    }
}
