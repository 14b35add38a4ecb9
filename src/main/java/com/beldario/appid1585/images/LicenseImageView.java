/*
 * Composite view: a picture with an info icon that opens a dialog showing author, license and
 * link. It can also show an optional more-photos icon with a count. Every constructor chains to
 * the three-argument one. That constructor inflates the child layout into this RelativeLayout,
 * then applies the XML attributes. The order matters, because the attribute setters write into the
 * inflated child views. Pictures come either from a drawable or from a URL loaded by Picasso.
 */
package com.beldario.appid1585.images;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.beldario.appid1585.R;
import com.beldario.appid1585.helper.Helper;
import com.beldario.appid1585.map_module.contact_page.ContactPageFragment;

import java.util.logging.Logger;

public class LicenseImageView extends RelativeLayout {
    Context context;
    ImageView imageView;
    ImageView infoImageView;
    ImageView morePhotoView;
    TextView photoAmountView;
    Logger logger = Helper.getMyLog(ContactPageFragment.class.getName());

    public LicenseImageView(Context context) {
        this(context,null);
    }

    public LicenseImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LicenseImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
        setAttrs(attrs);
    }

    private void init(Context context){
        logger.info("Init LicenceImageView");
        this.context = context;
        // Passing this as the root attaches the inflated children directly to this layout, so
        // findViewById below searches them.
        inflate(this.context, R.layout.license_imageview, this);
        imageView = (ImageView) findViewById(R.id.license_imageview_image);
        infoImageView = (ImageView) findViewById(R.id.license_imageview_info);
        morePhotoView = (ImageView) findViewById(R.id.license_imageview_more_photo);
        photoAmountView = (TextView) findViewById(R.id.license_imageview_photo_amount);
    }

    private void setAttrs(AttributeSet attrs){
        // Views created in code pass null attributes and keep the layout's own drawables. The
        // TypedArray is recycled after both drawables are read.
        if (attrs != null){
            TypedArray array = getContext().obtainStyledAttributes(attrs,R.styleable.LicenseImageView,0,0);
            Drawable defaultImage = array.getDrawable(R.styleable.LicenseImageView_defaultImage);
            setDefaultImage(defaultImage);

            Drawable infoImage = array.getDrawable(R.styleable.LicenseImageView_infoImage);
            setInfoImage(infoImage);

            array.recycle();
        }
    }

    /**
     * The icon is made visible here, so it appears only after license info is supplied. All three
     * strings are parsed as HTML, and their links become tappable through LinkMovementMethod.
     */
    public void setLicenseInfo(final String author, final String link, final String license){
        infoImageView.setVisibility(VISIBLE);
        infoImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                View mainView = View.inflate(context, R.layout.license_imageview_alert,null);
                TextView authorView = (TextView) mainView.findViewById(R.id.license_imageview_alert_author);
                TextView licenseView = (TextView) mainView.findViewById(R.id.license_imageview_alert_license);
                TextView linkView = (TextView) mainView.findViewById(R.id.license_imageview_alert_link);
                authorView.setMovementMethod(LinkMovementMethod.getInstance());
                authorView.setText(Html.fromHtml(author));
                licenseView.setMovementMethod(LinkMovementMethod.getInstance());
                licenseView.setText(Html.fromHtml(license));
                linkView.setMovementMethod(LinkMovementMethod.getInstance());
                linkView.setText(Html.fromHtml(link));

                builder.setView(mainView);
                // The OK listener is empty; the dialog closes through the standard button
                // dismissal.
                builder.setPositiveButton(context.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

                builder.show();

            }
        });
    }

    public void setDefaultImage(Drawable drawable){
        imageView.setImageDrawable(drawable);
    }

    public void setImageByUrl(String url){
        Picasso.with(context).load(url).error(R.drawable.ic_noimage_big).placeholder(R.drawable.ic_noimage_big).into(imageView);
    }

    /**
     * Codes map 0 to CENTER_CROP, 1 to CENTER, 2 to CENTER_INSIDE and 3 to FIT_CENTER. Any other
     * value leaves the current scale type unchanged.
     */
    public void setImageScaleType(int scaleType){
        if (scaleType == 0)
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        else if (scaleType == 1)
            imageView.setScaleType(ImageView.ScaleType.CENTER);
        else if (scaleType == 2)
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        else if (scaleType == 3)
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

    }

    public void setInfoImage(Drawable drawable){
        infoImageView.setImageDrawable(drawable);
    }

    /**
     * Shows the more-photos icon and the count text together; the amount is displayed as given.
     */
    public void setPhotoAmount(String amount){
        morePhotoView.setVisibility(VISIBLE);
        photoAmountView.setVisibility(VISIBLE);
        photoAmountView.setText(amount);
    }
}
