/*
 * Shows one catalog product. onCreate sets the product_page layout and starts a MyTaskGet on the
 * url from the launching intent. bindProduct takes a JSON object, keeps it in productData, and
 * fills in the picture, the price labels, the title and a footer of ProductPageButton views. Those
 * buttons call back into showSection, which rebuilds and toggles the paramsLayout overlay, and
 * into addToCart, which writes a row to the Orders database. productData and paramsLayout are set
 * only in bindProduct, so showSection and addToCart need it to have run first.
 */
package com.beldario.appid1585.catalog_module;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.beldario.appid1585.R;
import com.beldario.appid1585.database.DbManager;
import com.beldario.appid1585.database.Orders;
import com.beldario.appid1585.helper.ActivityInterface;
import com.beldario.appid1585.helper.ColorsManager;
import com.beldario.appid1585.helper.Helper;
import com.beldario.appid1585.helper.MyActivity;
import com.beldario.appid1585.helper.MyTaskGet;
import com.beldario.appid1585.helper.Settings;
import com.beldario.appid1585.menu.CartBadgeView;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

import java.util.ArrayList;

public class ProductPageActivity extends MyActivity implements ActivityInterface{
final String tag = "ProductPageActivity";
/**
 * Keys read from it in this class: product_id, product_name, product_price, product_pic,
 * product_buttons, product_special_price, product_parameters and product_text.
 */
JSONObject productData;
/**
 * Overlay that showSection fills and toggles; bindProduct leaves it GONE.
 */
LinearLayout paramsLayout;
	
	/**
	 * Inserts one row with amount 1 and sent 0, unless a row with the same product_id already
	 * exists, in which case it shows a dialog instead. The row's price comes from product_price
	 * and its icon_url from product_pic. product_id, product_name, product_price and product_pic
	 * must all be present, since toString is called on each directly.
	 */
	public void addToCart(){
		if(isInCart(productData.get("product_id").toString())==false){
			DbManager db = new Orders(this, new Settings().getDbFileName(this));
			ContentValues values = new ContentValues();

			values.put("product_id", productData.get("product_id").toString());
			values.put("product_name", productData.get("product_name").toString());
			values.put("price", productData.get("product_price").toString());
			values.put("amount", 1);
			values.put("sent", 0);
			values.put("icon_url", productData.get("product_pic").toString());
			
			
			db.insert(values);
		} else{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("Товар уже добавлен в корзину!");
			// The listener body is empty, so OK only closes the dialog.
			builder.setPositiveButton("OK", new  DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
				
					
				}
			});
			builder.show();
		}
			
		
		
		// Runs after either branch, so the cart badge is reloaded whether or not a row was
		// inserted; it is skipped on API level 10 and below.
		if(Build.VERSION.SDK_INT>Build.VERSION_CODES.GINGERBREAD_MR1) CartBadgeView.reloadButtonValue(this);
		
		
	}
	
	/**
	 * Selects Orders rows whose product_id equals the argument and reports whether any came back;
	 * for example, one matching row gives size 1 and so true.
	 */
	private boolean isInCart(String productId){
		Orders db = new Orders(this, new Settings().getDbFileName(this));
		android.util.SparseArray<?> orderData = db.select(new String[]{"product_id"},"product_id=?",new String[]{productId});
		if(orderData.size()>0){
			return true;
		} else{
			return false;	
		}
	
	}
	
	public void bindProduct(Object result){
		Log.d(tag, "loadMyView"); 
		// The cast throws ClassCastException if the result is not a JSONObject.
		productData = (JSONObject)result;
		
		ImageView productImage = (ImageView)findViewById(R.id.product_page_image);  
		ImageLoader imageLoader = ImageLoader.getInstance();
		// The ImageLoader singleton must be initialised before displayImage, and whichever screen
		// reaches this first initialises it with default settings.
		if(!	imageLoader.isInited()) {
			imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		}
		DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).build();
		Object productPic = productData.get("product_pic");
		// The picture is requested only when product_pic is present, and it is cached in memory
		// only.
		if(productPic!=null)imageLoader.displayImage(productPic.toString(), productImage, options);
		
		
		LinearLayout bottomFooter = (LinearLayout)findViewById(R.id.product_page_bottom_footer);
		
		// Alpha 150 of 255 makes the footer black at about 59% opacity, so the picture shows
		// through.
		bottomFooter.setBackgroundColor(Color.argb(150, 0, 0, 0));
		// Each product_buttons entry needs name, icon and type. They become footer buttons in
		// array order, and the type decides what a tap does.
		JSONArray productButtons = (JSONArray)productData.get("product_buttons");
		if(productButtons!=null){
			for(int i = 0;i<productButtons.size();i++){
				JSONObject fieldData = (JSONObject)productButtons.get(i);
				ProductPageButton btn = new ProductPageButton(this, fieldData.get("name").toString(),fieldData.get("icon").toString(),fieldData.get("type").toString());
				bottomFooter.addView(btn);
			}
		}
		
		paramsLayout = (LinearLayout)findViewById(R.id.product_page_params); 
		paramsLayout.setVisibility(View.GONE);
		paramsLayout.setBackgroundColor(Color.argb(150, 0, 0, 0));
		
		TextView title = (TextView)findViewById(R.id.product_page_title); 
		TextView price = (TextView)findViewById(R.id.product_page_price); 
		TextView specialPrice = (TextView)findViewById(R.id.product_page_special_price);
		LinearLayout line = (LinearLayout)findViewById(R.id.product_page_line);
		
		// The special price shows only for a non-empty value; a missing or empty value hides both
		// the red line and the label.
		Object pSpecialPrice = productData.get("product_special_price");
		ColorsManager cm = new ColorsManager(this);
		if(pSpecialPrice !=null){
			if(pSpecialPrice.toString().equals("")==false){
				line.setBackgroundColor(Color.RED);
				specialPrice.setTextColor(Color.argb(125, 255, 255, 255));
				specialPrice.setBackgroundColor(cm.getTitleColor());
				specialPrice.setText(pSpecialPrice.toString());
			} else{
				line.setVisibility(View.GONE);
				specialPrice.setVisibility(View.GONE);
			}
		} else{
			line.setVisibility(View.GONE);
			specialPrice.setVisibility(View.GONE);
		}
		
		// A missing price is turned into an empty string, so it hides the price label just as an
		// empty one does.
		Object pPrice = productData.get("product_price");
		String pPriceStr = "";
		if(pPrice!=null)pPriceStr = pPrice.toString();
		
		if(pPriceStr.equals("")){
			price.setVisibility(View.GONE);
		}else{
			price.setTextColor(Color.argb(125, 255, 255, 255));
			price.setBackgroundColor(cm.getTitleColor());
			price.setText(pPriceStr);
		}

		// Alpha 125 gives half-transparent white text on the title colour.
		title.setTextColor(Color.argb(125, 255, 255, 255));
		title.setBackgroundColor(cm.getTitleColor());
		Object pTitle = productData.get("product_name");
		if(pTitle!=null)title.setText(pTitle.toString());
		
	}
	
	/**
	 * For product_info it adds one scrolling text per product_parameters title; for
	 * product_description it adds one scrolling block of product_text. It then flips the overlay's
	 * visibility. Content is rebuilt even on a call that hides it, so a second tap on the same
	 * button hides it, and a tap on the other button while it is open also hides it, with the new
	 * content already loaded. Any other type only toggles.
	 */
	public void showSection(String type){
		if(type.equals("product_info")){
			paramsLayout.removeAllViews();
			JSONArray productParameters =(JSONArray)productData.get("product_parameters");	
			for(int i = 0; i<productParameters.size();i++ ){
				JSONObject productParametersItem =(JSONObject)productParameters.get(i);
				ScrollView sv = new ScrollView(this);
				sv.setScrollbarFadingEnabled(false);
				final TextView current = new TextView(this);
				current.setText(productParametersItem.get("title").toString());
				current.setTextColor(Color.WHITE);
				// 10dp converted to pixels; parameter rows get half of it at the top and bottom.
				int p = (int)Helper.dipToPixels(this, 10);
				current.setPadding(p, p/2, p, p/2);
				
				sv.addView(current);
				paramsLayout.addView(sv );
			}
			
		}
		if(type.equals("product_description")){
			paramsLayout.removeAllViews();
			ScrollView sv = new ScrollView(this);
			sv.setScrollbarFadingEnabled(false);
			final TextView current = new TextView(this);
			current.setText(productData.get("product_text").toString());
			current.setTextColor(Color.WHITE);
			int p = (int)Helper.dipToPixels(this, 10);
			current.setPadding(p, p, p, p);	
			
			sv.addView(current);	
			paramsLayout.addView(sv );
		}
		
		if(paramsLayout.getVisibility() == View.GONE){
			paramsLayout.setVisibility(View.VISIBLE);
		}else{
			paramsLayout.setVisibility(View.GONE);
		}
	
	}
	
	/**
	 * With no url extra nothing is requested, and bindProduct never gets data.
	 */
	public void downloadJSON() {
		String url = getIntent().getStringExtra("url");
		MyTaskGet myTaskGet = new MyTaskGet(this, "ProductPageActivity"); 
		if(url!=null)myTaskGet.execute(url);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);
		setContentView(R.layout.product_page); 
		downloadJSON();
		
	}
	
	@Override
	public void onResume() { 
		super.onResume();
		Log.d(tag, "onResume");
	}
	
	
}
