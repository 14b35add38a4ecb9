/*
 * Full-screen zoomable picture screen with an optional button that opens a related web link.
 * onCreate adds its layout to the drawer inherited from SubActivity. It then resolves the picture
 * URL from the intent, falling back to the last saved one, and sets up the link button. It
 * attaches PhotoViewAttacher to the image and loads the picture through Universal Image Loader.
 * The loader's listener shows the progress bar while loading and refreshes the attacher when
 * loading ends.
 */
package com.beldario.appid1585.images;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.beldario.appid1585.R;
import com.beldario.appid1585.helper.ColorsManager;
import com.beldario.appid1585.helper.IntentChooser;
import com.beldario.appid1585.helper.MyPreferencesManager;
import com.beldario.appid1585.helper.SubActivity;
import com.beldario.appid1585.views.BigCircleView;

import uk.co.senab.photoview.PhotoViewAttacher;

public class ImageActivity extends SubActivity {
    final String tag = ImageActivity.class.getSimpleName();
    ProgressBar progressBar;
    PhotoViewAttacher photoAttacher;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(R.layout.image,null,false);
        // Inserted at index 0 so the page content sits beneath any children the drawer already
        // holds.
        mDrawer.addView(contentView,0);

        MyPreferencesManager preferencesManager = new MyPreferencesManager(this);

        ImageView imageView = (ImageView) findViewById(R.id.image_image);
        String picUrl = getIntent().getStringExtra("url");
        // A non-empty "url" extra is stored for later. Without one, the last stored URL is used,
        // so a relaunch without extras still shows the previous picture.
        if (picUrl != null && !picUrl.equals("")){
            preferencesManager.saveStringPreferences("image_activity_pic_url",picUrl);
        }else{
            picUrl = preferencesManager.loadStringPreferences("image_activity_pic_url");
        }

        BigCircleView circleView = (BigCircleView) findViewById(R.id.image_circle);
        final String clickUrl = getIntent().getStringExtra("click_url");
        Log.d(tag,"click url = " + clickUrl);
        // With no usable "click_url", the round button is removed from the layout instead of doing
        // nothing when tapped.
        if (clickUrl == null || clickUrl.equals("")){
            circleView.setVisibility(View.GONE);
        }else{
            ColorsManager colorsManager = new ColorsManager(this);
            int color = colorsManager.getTitleColor();
            circleView.setImageResource(R.drawable.ic_open_in_browser_white_24dp);
            circleView.setPressedBackground(color);
            circleView.setVisibility(View.VISIBLE);
            circleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.d(tag,"click");
                    // Passes "site" and the link to IntentChooser, which handles it from there.
                    new IntentChooser(ImageActivity.this,"site",clickUrl,null);
                }
            });
        }

        progressBar = (ProgressBar) findViewById(R.id.image_progress_bar);

        Log.d(tag,"pic url= " + picUrl);
        // The attacher starts with CENTER_CROP and can be zoomed from there. It exists before
        // the load, as a picture cached in memory calls the listener at once.
        photoAttacher = new PhotoViewAttacher(imageView);
        photoAttacher.setScaleType(ImageView.ScaleType.CENTER_CROP);
        photoAttacher.update();
        if (picUrl != null && !picUrl.equals("")){
            // Get singleton instance of ImageLoader
            ImageLoader imageLoader = ImageLoader.getInstance();
            // Init ImageLoader if it is not initialized yet
            if (!imageLoader.isInited()) {
                imageLoader.init(ImageLoaderConfiguration.createDefault(this));
            }
            // Load and display image
            imageLoader.displayImage(picUrl, imageView, new DisplayImageOptions.Builder().cacheInMemory(true).build(), new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {
                    progressBar.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    progressBar.setVisibility(View.GONE);
                    photoAttacher.update();
                }

                @Override
                public void onLoadingFailed(String s, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {
                    progressBar.setVisibility(View.GONE);
                    photoAttacher.update();
                }

                @Override
                public void onLoadingCancelled(String s, View view) {
                    progressBar.setVisibility(View.GONE);
                    photoAttacher.update();
                }
            });
        }

    }


    @Override
    public void setActionBarTitle() {
        android.support.v7.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null){
            String title = getIntent().getStringExtra("title");
            actionBar.setTitle(title);
        }
    }
}
