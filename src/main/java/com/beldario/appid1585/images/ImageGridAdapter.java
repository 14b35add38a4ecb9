/*
 * Feeds a grid of square, center-cropped thumbnails from four parallel arrays: URLs, authors,
 * names and licenses. The arrays are indexed by grid position. Picasso loads each thumbnail,
 * showing a small no-image drawable while loading or on error. Tapping a cell opens
 * MapGalleryActivity with all four arrays and the tapped position, so the gallery can start at
 * that picture.
 */
package com.beldario.appid1585.images;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.beldario.appid1585.R;
import com.beldario.appid1585.map_module.MapGalleryActivity;

/**
 * The item count comes from urls alone; authors, names and licenses are read by the same index and
 * are assumed to line up.
 */
final class ImageGridAdapter extends BaseAdapter {
    final Context context;
    String[] urls = null;
    String[] authors = null;
    String[] names;
    String[] licenses;

    public ImageGridAdapter(Context context, String[] urls, String[] authors, String[] names, String[] licenses) {
        this.context = context;
        this.urls = urls;
        this.authors =authors;
        this.names = names;
        this.licenses = licenses;
    }

    public String getUrl(int position){
        return urls[position];
    }

    @Override
    public int getCount () {
           return urls.length;
    }

    @Override
    public Object getItem (int position){
        return getUrl(position);
    }

    @Override
    public long getItemId (int position){
        return position;
    }

    @Override
    public View getView (final int position, View convertView, ViewGroup parent){
        // Recycled cells are reused as they are. Only a fresh cell gets its scale type set here,
        // and Picasso's fit() sizes the image to the cell's measured square.
        SquareImageView view = (SquareImageView) convertView;

        if (view == null){
            view = new SquareImageView(context);
            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }

        String url = getUrl(position);

        Picasso.with(context).load(url).centerCrop().placeholder(R.drawable.ic_noimage_small).error(R.drawable.ic_noimage_small).fit().into(view);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks do nothing when no author array was given or it is empty; the gallery
                // opens only when license data exists.
                if (authors != null && authors.length>0){
                    Intent intent = new Intent(context, MapGalleryActivity.class);
                    intent.putExtra("pics_urls",urls);
                    intent.putExtra("pics_authors",authors);
                    intent.putExtra("pics_names", names);
                    intent.putExtra("pics_licenses", licenses);
                    intent.putExtra("pic_position",position);
                    context.startActivity(intent);
                }
            }
        });
        return view;
    }

}
