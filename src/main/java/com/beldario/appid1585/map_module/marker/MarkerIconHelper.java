/*
 * Builds the drawable or bitmap for one map point, choosing its look from the kind of activity
 * passed in as the context. Route maps get a circle holding the point's order number, and favorite
 * maps get a circle with the uppercased name of the route the point belongs to. Other maps get a
 * favorite, recommended or plain icon. Both circle markers fall back to the favorite or plain icon
 * when their database lookup finds nothing. Points are maps from column names to string values.
 */
package com.beldario.appid1585.map_module.marker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.util.SparseArray;

import com.beldario.appid1585.R;
import com.beldario.appid1585.database.RoutePointsTable;
import com.beldario.appid1585.database.RouteTable;
import com.beldario.appid1585.helper.ColorsManager;
import com.beldario.appid1585.helper.Helper;
import com.beldario.appid1585.map_module.FavoriteMapActivity;
import com.beldario.appid1585.map_module.route.FavoriteRouteMapActivity;
import com.beldario.appid1585.map_module.route.RouteMapActivity;

import java.util.HashMap;

public class MarkerIconHelper {
    /**
     * Log tag, used when reporting a point's stored order.
     */
    final String tag="MarkerIconHelper";
    Context context;
    ColorsManager colors;
    public MarkerIconHelper(Context context){
        this.context=context;
        colors=new ColorsManager(context);
    }
    /**
     * A BitmapDrawable hands back its own bitmap; any other drawable is drawn at its intrinsic
     * size into a new ARGB_8888 bitmap.
     */
    private Bitmap toBitmap(Drawable drawable){
        Bitmap bitmap;
        if(drawable instanceof BitmapDrawable){
            bitmap=((BitmapDrawable)drawable).getBitmap();
        }else {
            bitmap= Bitmap.createBitmap(drawable.getIntrinsicWidth(),drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas=new Canvas(bitmap);
            drawable.setBounds(0,0,canvas.getWidth(),canvas.getHeight());
            drawable.draw(canvas);
        }
        return bitmap;

    }
    private Drawable loadDrawable(int id){
        return context.getResources().getDrawable(id);
    }
    private Drawable createTextMarker(String text,int rect,int margin){
        /** Filled circle in the title color with centered white text */
        if(text==null) text="";
        // rect, passed through Helper.dipToPixels, sets both sides of a square bitmap. If it
        // yields 72 px, for example, the circle is centred at (36, 36) with radius 36.
        float my_rect= Helper.dipToPixels(context, rect);
        float generic_padding=Helper.dipToPixels(context,3);
        Bitmap myBitmap = Bitmap.createBitmap((int)my_rect, (int)my_rect, Bitmap.Config.ARGB_8888);
        Canvas myCanvas = new Canvas(myBitmap);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(colors.getTitleColor());
        paint.setStyle(Paint.Style.FILL);
        myCanvas.drawCircle((int)my_rect/2f, (int)my_rect/2f, (int)my_rect/2f, paint);
        paint.setColor(Color.WHITE);
        paint.setAntiAlias(true);
        // The text size is 18 raw pixels and is not converted like the circle size.
        paint.setTextSize(18);
        paint.setTextAlign(Paint.Align.CENTER);
        // The baseline is dropped below the centre by the converted 3 dp padding, so the text sits
        // near the middle of the circle.
        myCanvas.drawText(text, (int)my_rect/2f, (int)my_rect/2f+(int)(generic_padding), paint);
        return new BitmapDrawable(context.getResources(),myBitmap);
    }
    private Drawable createIconMarker(HashMap<String,String> point){
        // Favorite first, then recommended, otherwise the regular icon
        int favorite_value=0,recommended_value=0;
        Object favorite=point.get("favorite");
        Object recommended=point.get("recommended");
        // A missing or unparsable flag stays 0, so such a point gets the plain icon.
        if(favorite!=null)
            try{
                favorite_value=Integer.parseInt(favorite.toString());
            }catch(Exception e){
            }
        if(recommended!=null)
            try{
                recommended_value=Integer.parseInt(recommended.toString());
            }catch(Exception e){
            }
        Drawable drawable=null;
        if(favorite_value==1){
            drawable=loadDrawable(R.drawable.ic_map_point_favorite);
        }else if(recommended_value==1){
            drawable=loadDrawable(R.drawable.icon_map_recommended);
        }else {
            drawable=loadDrawable(R.drawable.ic_map_point);
        }
        return  drawable;
    }
    private Drawable createRouteMarker(HashMap<String,String> point){
        int favorite_value=0;
        Object favorite=point.get("favorite");
        Object server_id=point.get("server_id");
        if(favorite!=null)
            try{
                favorite_value=Integer.parseInt(favorite.toString());
            }catch(Exception e){
            }

        Drawable drawable=null;
        RoutePointsTable routepoints=new RoutePointsTable(context);
        // Creating the table first lets the select below run on a database where no route points
        // were ever stored.
        routepoints.createTableIfNotExists();

        if(server_id!=null){
            // The point is matched by server_id alone, and only the first matching row's map_id is
            // used to find its route.
            SparseArray<HashMap<String,String>> pointRows=routepoints.select(new String[]{"map_id"},"server_id=?",new String[]{server_id.toString()});

            if(pointRows.size()>0){
                HashMap<String,String> pointRow=pointRows.get(0);
                RouteTable routes=new RouteTable(context);
                SparseArray<HashMap<String,String>> data=routes.select(new String[]{"name"},"id=?",new String[]{pointRow.get("map_id")});
                routes.closeDatabase();
                // A route without a name leaves drawable null, so the icon fallback below applies.
                if(data.size()>0&&data.get(0).get("name")!=null)
                    drawable=createTextMarker(data.get(0).get("name").toUpperCase(),36, 26);
            }
        }
        routepoints.closeDatabase();

        if(drawable==null){
            if(favorite_value==1){
                drawable=loadDrawable(R.drawable.ic_map_point_favorite);
            }else {
                drawable=loadDrawable(R.drawable.ic_map_point);
            }
        }

        return  drawable;
    }
    private Drawable createOrderMarker(HashMap<String,String> point){
        int favorite_value=0;
        Object favorite=point.get("favorite");
        Object server_id=point.get("server_id");
        Object map_id=point.get("map_id");
        if(favorite!=null)
            try{
                favorite_value=Integer.parseInt(favorite.toString());
            }catch(Exception e){
            }

        Drawable drawable=null;
        RoutePointsTable routepoints=new RoutePointsTable(context);
        if(server_id!=null){
            if(map_id!=null) {
                // Here the point must match both server_id and map_id, so the order is read for
                // this point within this map.
                SparseArray<HashMap<String, String>> pointRows = routepoints.select(new String[]{"my_order"}, "server_id=? AND map_id=?", new String[]{server_id.toString(),map_id.toString()});
                if(pointRows.size()>0){
                    Log.d(tag,"My order= "+pointRows.get(0).get("my_order"));
                    int my_order=0;
                    try{
                        my_order=Integer.parseInt(pointRows.get(0).get("my_order"));
                    }catch(Exception e){
                    }
                    // The shown number is my_order plus one: 0 shows "1" and 4 shows "5". An
                    // unparsable value is taken as 0 and also shows "1".
                    my_order=my_order+1;
                    drawable=createTextMarker(my_order+"", 26, 26);
                }
            }
        }
        routepoints.closeDatabase();

        if(drawable==null){
            if(favorite_value==1){
                drawable=loadDrawable(R.drawable.ic_map_point_favorite);
            }else {
                drawable=loadDrawable(R.drawable.ic_map_point);
            }
        }

        return  drawable;
    }
    public Drawable getMarkerDrawable(HashMap<String,String> point){
        // RouteMapActivity is tested first, so a context that is also one of the favorite
        // activities still gets order markers.
        if(context instanceof RouteMapActivity){
            return createOrderMarker(point);
        }else if(context instanceof FavoriteRouteMapActivity||(context instanceof FavoriteMapActivity)){
            return createRouteMarker(point);
        }else {
            return createIconMarker(point);
        }
    }
    /**
     * Makes the same choice as getMarkerDrawable, then converts the result with toBitmap.
     */
    public Bitmap getMarkerBitmap(HashMap<String,String> point){
        return  toBitmap(getMarkerDrawable(point));
    }



}
