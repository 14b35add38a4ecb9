/*
 * Adapts a JSON array of products to list rows. Each row is inflated from products_listview_item
 * or reused, and gets a pressed, focused and normal background. It is filled with the title,
 * price, optional special price and a picture from pic_url, and a tap opens the item's item_url
 * through IntentChooser. Every item must carry special_price, price, title, pic_url and item_url,
 * since toString is called on each with no null check.
 */
package com.beldario.appid1585.catalog_module;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.beldario.appid1585.R;
import com.beldario.appid1585.helper.ColorsManager;
import com.beldario.appid1585.helper.IntentChooser;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class  ProductsAdapter extends BaseAdapter{
	/**
	 * Overwritten on every getView call, so it holds only the latest row's image view.
	 */
	ImageView imageView;
	private View currentView;
	final String tag = "CategoriesAdapter";
	Context context;
	JSONArray items;
 public ProductsAdapter(Context context, JSONArray items){
	 
	 this.context = context;
	 this.items = items;
	 
 }
	@Override
	public int getCount() {
		// The size is logged on each call; the count is simply the array length.
		Log.d(tag, "array.size()= "+items.size()); 
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		
		return null;
	}

	@Override
	public long getItemId(int position) {
		
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Log.d(tag, "getView"); 
		currentView = convertView;
		LayoutInflater inflater =
				(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A recycled row from the list is reused as is; a new one is inflated only when none is
		// supplied.
		if(currentView==null) currentView = inflater.inflate(R.layout.products_listview_item,null);
			TextView title =(TextView) currentView.findViewById(R.id.products_listview_title);
		
			imageView =(ImageView)currentView.findViewById(R.id.products_listview_image);
			RelativeLayout main = (RelativeLayout)currentView.findViewById(R.id.products_listview_main);
			
			
			TextView price =(TextView) currentView.findViewById(R.id.products_listview_price);
			TextView specialPrice = (TextView)currentView.findViewById(R.id.products_listview_special_price);
			LinearLayout line = (LinearLayout)currentView.findViewById(R.id.products_listview_line);
			
			

			
			
	        // A new background is built on every call: dark gray when pressed or focused, gray
	        // otherwise. The empty state set is added last because StateListDrawable uses the
	        // first entry that matches.
	        StateListDrawable bg = new StateListDrawable();
	        ShapeDrawable s = new ShapeDrawable(new RectShape()); 
	        s.getPaint().setColor(Color.DKGRAY);
	        bg.addState(new int[]{android.R.attr.state_pressed}, s); // заливка при нажатии
	        ShapeDrawable s1 = new ShapeDrawable(new RectShape());
	        s1.getPaint().setColor(Color.DKGRAY);
	        bg.addState(new int[]{android.R.attr.state_focused}, s1); // при фокусе
	        ShapeDrawable s2 = new ShapeDrawable(new RectShape());
	        s2.getPaint().setColor(Color.GRAY);
	        bg.addState(new int[]{}, s2); // обычное состояние
	        main.setBackgroundDrawable(bg);
			
	        final JSONObject item = (JSONObject)items.get(position);
	        

	        
	        ColorsManager cm = new ColorsManager(context);
	        // Both branches set visibility, because a recycled row may still carry the previous
	        // item's state; for example, a row reused from an item with a special price must hide
	        // the line again.
	        if(item.get("special_price").toString().equals("")){
	        	line.setVisibility(View.GONE);
	        	specialPrice.setVisibility(View.GONE);
	        } else{
	        	line.setVisibility(View.VISIBLE);
	        	specialPrice.setVisibility(View.VISIBLE);
	        	line.setBackgroundColor(Color.RED);
	        	specialPrice.setTextColor(Color.argb(125, 255, 255, 255));
	        	specialPrice.setBackgroundColor(cm.getTitleColor());
	        	specialPrice.setText(item.get("special_price").toString());
	        }
	        
	        String priceStr = item.get("price").toString();
	        // The price label is also shown or hidden explicitly on each call, for the same
	        // recycling reason.
	        if(priceStr.equals("")){
	        	price.setVisibility(View.GONE);
	        }else{
	        	price.setVisibility(View.VISIBLE);
	        	price.setTextColor(Color.argb(125, 255, 255, 255));
	        	price.setBackgroundColor(cm.getTitleColor());
	        	price.setText(priceStr);
	        }
	        
	        
			title.setTextColor(Color.argb(125, 255, 255, 255));
			title.setBackgroundColor(cm.getTitleColor());
	        title.setText(item.get("title").toString());
	        
 	        ImageLoader imageLoader = ImageLoader.getInstance();
	   		if(!	imageLoader.isInited()) {
	   			imageLoader.init(ImageLoaderConfiguration.createDefault(context));
	   		}
	   		
	   		DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).build();
	   		// The listener has no overrides, so loading has no callbacks beyond display into the
	   		// row's image.
	   		imageLoader.displayImage(item.get("pic_url").toString(), imageView, options,new SimpleImageLoadingListener() {} );
	   		
	   		// The listener is replaced on each call, so a recycled row opens the item bound to it
	   		// most recently.
	   		main.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                	
            
                   new IntentChooser(context, "product_page", item.get("item_url").toString(),"");
                }
           });
	   	
		return currentView;
	}
	}
