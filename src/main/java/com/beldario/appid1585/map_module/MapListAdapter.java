/*
 * Adapter over an array of DistanceResult, each pairing a point's row map with its distance.
 * setMarkers swaps in a new array and redraws. getView fills one recycled row per call, and
 * FavoriteHelper handles the star and its circles. A row tap goes back to the hosting
 * SuperMapActivity.
 */
package com.beldario.appid1585.map_module;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.beldario.appid1585.R;
import com.beldario.appid1585.helper.ColorsManager;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.Locale;

/**
 * Point list of the map screens: icon, name, distance (or address) and a favourite star. A tap
 * opens the point's contact page; the star adds or removes the favourite and updates the two
 * favourite circles given to the constructor (either may be null).
 */
public class MapListAdapter extends BaseAdapter {

    final Context context;
    /**
     * May be null, which getCount reports as an empty list.
     */
    DistanceResult[] markers;
    final CircleView circleFavorite;
    final CircleSmallView circleMarker;
    final FavoriteHelper favoriteHelper;
    final int titleColor;

    public MapListAdapter(Context context, DistanceResult[] markers, CircleView circleFavorite, CircleSmallView circleMarker) {
        this.context = context;
        this.markers = markers;
        this.circleFavorite = circleFavorite;
        this.circleMarker = circleMarker;
        favoriteHelper = new FavoriteHelper(context);
        titleColor = new ColorsManager(context).getTitleColor();
    }

    /**
     * Shows a newly sorted or filtered set of points.
     */
    public void setMarkers(DistanceResult[] markers) {
        this.markers = markers;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return markers == null ? 0 : markers.length;
    }

    @Override
    public Object getItem(int position) {
        // Returns the point's row map, not the DistanceResult wrapper.
        return markers[position].data;
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id, so ids are not stable across setMarkers.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled, so every field, the star's visibility and the click listener are set
        // again on each call; otherwise a recycled row would show the previous point's values.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.map_list_item, parent, false);
        }
        TextView title = (TextView) convertView.findViewById(R.id.map_list_title);
        TextView address = (TextView) convertView.findViewById(R.id.map_list_address);
        TextView type = (TextView) convertView.findViewById(R.id.map_list_type);
        ImageView icon = (ImageView) convertView.findViewById(R.id.map_list_icon);
        ImageView favoriteIcon = (ImageView) convertView.findViewById(R.id.map_list_favorite_icon);

        final DistanceResult item = markers[position];
        HashMap<String, String> data = item.data;

        title.setText(data.get("name") == null ? "" : data.get("name"));

        // Distance when there was a fix, kilometres or (US, GB) miles; otherwise the address.
        if (item.distance != 0) {
            String country = Locale.getDefault().getCountry();
            if (country.equals("US") || country.equals("GB")) {
                // The distance is in kilometres. Dividing by 1.609344 gives miles, so 3.218688 km
                // shows as "2.00". A distance of exactly 0 falls to the address branch below.
                address.setText(String.format("%.2f", item.distance / 1.609344) + " " + context.getString(R.string.default_mills));
            } else {
                // String.format uses the default locale, so the decimal separator can be a comma.
                address.setText(String.format("%.2f", item.distance) + " " + context.getString(R.string.default_kilometers));
            }
            address.setTextColor(titleColor);
        } else {
            address.setText(data.get("address") == null ? "" : data.get("address"));
        }
        type.setText(data.get("map_name") == null ? "" : data.get("map_name"));

        String iconUrl = data.get("icon_url");
        // Picasso loads the icon asynchronously and shows the placeholder until then. A missing or
        // empty URL shows the placeholder directly.
        if (iconUrl != null && !iconUrl.equals("")) {
            Picasso.with(context).load(iconUrl).placeholder(R.drawable.ic_noimage_small).into(icon);
        } else {
            icon.setImageResource(R.drawable.ic_noimage_small);
        }

        // The star is offered only for rows with a server_id, because favourites are looked up by
        // it.
        if (data.get("server_id") != null) {
            favoriteIcon.setVisibility(View.VISIBLE);
            // Draws the star's current state for this server_id, then binds its tap and the two
            // favourite circles.
            favoriteHelper.updateFavoriteIcon(data.get("server_id"), favoriteIcon, null, null);
            favoriteHelper.setupCircleFavorite(favoriteIcon, data, circleFavorite, circleMarker, false);
        } else {
            favoriteIcon.setVisibility(View.GONE);
        }

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // item is final, so the listener opens this row's point. A context that is not a
                // SuperMapActivity makes the tap do nothing.
                if (context instanceof SuperMapActivity) {
                    ((SuperMapActivity) context).openContactPage(item.data);
                }
            }
        });
        return convertView;
    }
}
