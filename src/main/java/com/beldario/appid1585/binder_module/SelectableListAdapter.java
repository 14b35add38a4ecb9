/*
 * Shows a JSONArray of objects as single-choice rows. The row at selectedPosition is marked with
 * the row icon, and each object's "name" becomes the row text. The selection is fixed when the
 * adapter is built, and getView builds rows from items by position alone.
 */
package com.beldario.appid1585.binder_module;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.beldario.appid1585.R;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class SelectableListAdapter extends BaseAdapter {

    JSONArray items;
    Context context;
    TextView cachedText;
    ImageView cachedIcon;
    /**
     * Position of the row that shows the icon. A value outside 0..getCount()-1, such as -1, marks
     * no row.
     */
    int selectedPosition;

    public SelectableListAdapter(Context context, JSONArray items, int selectedPosition){
        this.context = context;
        this.items = items;
        this.selectedPosition = selectedPosition;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        if (view == null) {
            view = layoutInflater.inflate(R.layout.standart_listview_item, parent, false);
        }
        cachedText = (TextView) view.findViewById(R.id.standart_listview_item_text);
        cachedIcon = (ImageView) view.findViewById(R.id.standart_listview_item_icon);
        // Every bind sets the icon state, so a recycled row that was the selected one loses its
        // mark. INVISIBLE, rather than GONE, keeps the icon's space, so the texts stay aligned
        // across rows.
        if (position == selectedPosition) {
            cachedIcon.setVisibility(View.VISIBLE);
        } else {
            cachedIcon.setVisibility(View.INVISIBLE);
        }

        // Each element must be a JSONObject or null; any other type makes this cast throw
        // ClassCastException.
        JSONObject item = (JSONObject) items.get(position);
        // The text is set only when the item and its "name" exist. Otherwise the row is left
        // blank, not with the text of the item it showed before.
        cachedText.setText("");
        if (item != null) {
            Object nameObj = item.get("name");
            if (nameObj != null) {
                String name = nameObj.toString();
                cachedText.setText(name);
            }
        }

        return view;
    }

}
