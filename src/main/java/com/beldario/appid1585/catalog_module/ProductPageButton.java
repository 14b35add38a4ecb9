/*
 * Builds one footer button for the product page: a vertical 85x50dp cell with a 40dp icon above a
 * 12sp white label. The icon is loaded from iconUrl through ImageLoader when one is given;
 * otherwise a built-in drawable is picked by type. On a tap, the type string routes to the hosting
 * ProductPageActivity (showSection or addToCart) or to IntentChooser for a call.
 */
package com.beldario.appid1585.catalog_module;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.beldario.appid1585.R;
import com.beldario.appid1585.helper.Helper;
import com.beldario.appid1585.helper.IntentChooser;

public class ProductPageButton  extends LinearLayout {
	final String tag = "ProductPageBottomButton";
	
    /**
     * For product_info, product_description and busket the context must be a ProductPageActivity,
     * because the click handler casts it.
     */
    public ProductPageButton(final Context context, final String label, final String iconUrl, final String type) {
        super(context);
        
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER);
        LayoutParams params = new LayoutParams((int)Helper.dipToPixels(context, 85f), (int)Helper.dipToPixels(context, 50f));
        setLayoutParams(params);

        ImageView image = new ImageView(context);
        // A null or empty iconUrl falls back to the drawable for the type; an unrecognised type
        // leaves the image blank.
        if(!(iconUrl==null) && !iconUrl.equals("")){
        	image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        	ImageLoader imageLoader = ImageLoader.getInstance();
    		if(!	imageLoader.isInited()) {
    			imageLoader.init(ImageLoaderConfiguration.createDefault(context));
    		}
    		
    		// Unlike the product picture, icons are cached on disk as well as in memory.
    		DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
    		
    		imageLoader.displayImage(iconUrl, image, options);
        } else{
        	if(type.equals("product_info")) image.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_action_storage));
        	if(type.equals("product_description")) image.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_action_about_white));
        	if(type.equals("make_call")) image.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_action_call));
        	if(type.equals("busket")) image.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_shopping_cart));
        }
        
        int image_size = (int)Helper.dipToPixels(context, 40f);
        // Weight 1 lets the icon take the height left over after the label inside the fixed 50dp
        // cell.
        addView(image, new LayoutParams(image_size,image_size,1f));
        
        TextView description = new TextView(context);
        description.setGravity(Gravity.CENTER);
        description.setText(label);
        description.setTextSize(12);
        description.setTextColor(Color.WHITE);
        addView(description);
        
       

        setOnClickListener(new OnClickListener() {
                 @Override
                 public void onClick(View v) {
                	if(type.equals("product_info")){
                		((ProductPageActivity)context).showSection(type);
                	}
                	if(type.equals("product_description")){
                		((ProductPageActivity)context).showSection(type);
                	}
                	
                	if(type.equals("make_call")){
                		// Passes the call action with a null url and an empty string; nothing from
                		// the product is handed over.
                		new IntentChooser(context, "call", null ,"");
                	}
                	
                	if(type.equals("busket")){
                		((ProductPageActivity)context).addToCart();
                	}
                	
                	

                	
                	
                	// Every tap is logged with its type, including types that match no branch and
                	// so do nothing else.
                	Log.d(tag, "type= "+type);
                	
                 }
        });
        
        
    }
	
 }
