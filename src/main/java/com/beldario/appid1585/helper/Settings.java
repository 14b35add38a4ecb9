/*
 * Holds fixed build settings and server URLs, and resolves per-install values from preferences:
 * the selected app id, the cart flag and the main database file name. getAppId falls back to the
 * built-in ID, and the URL and database-name helpers build on it.
 */
package com.beldario.appid1585.helper;

import android.content.Context;

import java.io.File;
import java.util.Locale;

public class Settings {
    public static final String ID="1585";
    public static final boolean SHOW_OFFLINE_MAP=true;
    public static final String MAP_SKU="offline_map_access"+ID;
    public static final int USER_DB_VERSION = 4;
    // true - работа в режиме по одному городу.
    // false - по разным, считатется, что таблица main **ID.sqlite
    public static final boolean isSingle = false;

    public static final int MENU_TYPE = 1;

    public static final boolean isSecurityStart=false;
    // Код входа для SecurityStartActivity
    public static final String SECURITY_START_CODE = "5555";
    public static final boolean isEasyMap=true;

    public static final boolean isLoadImagesFromWeb=true;
    public static final boolean isUserCanChangeId=false;

    public static final String APP_RELATIONS = "/appsRelations/api/getList/module/35561/v/1/";

    //работа с сервером
    public static final String MAIN_URL = "http://app-server.example";
    public static final String MAIN_URL2 = "http://api.app-server.example";
    /**
     * The device language is read once, when the class loads, so a later language change does not
     * reach these URLs until the process restarts.
     */
    public static final String CENTER_MENU ="/api.php?action=getMainMenu&lang=" + Locale.getDefault().getLanguage() + "&appId=";
    public static final String left_menu = MAIN_URL+"/api/getLeftMenu/lang/" + Locale.getDefault().getLanguage() + "/appId/";

    public static final String POST_URL = MAIN_URL+"/map/api/saveDataFromApp";
    /**
     * -1 means not yet loaded. getShowCart caches the stored value here for the life of the
     * process.
     */
    public static int showCart = -1;

    /**
     * Uses the built-in ID, not the preference-selected id that getCenterMenuUrl uses.
     */
    public String getLeftMenuUrl(Context context){
        return left_menu + ID;
    }
    public String getCenterMenuUrl(Context context){
        return MAIN_URL2 + CENTER_MENU + getAppId(context);
    }
    public static final String DELIVERY_TYPE_URL = "http://delivery-server.example/api/json.php?option=get_delivery_condition&app_id=";
    public String getDeliveryTypeUrl(Context context){
        return DELIVERY_TYPE_URL + ID;
    }


    public static final String ANALYTICS_FOR_TOURISTS = "UA-XXXXXXXX-7";
    public static final String ANALYTICS_FOR_RESIDENTS = "UA-XXXXXXXX-8";
    public static final String ANALYTICS_FOR_TOURISTS_WITH_DATE = "UA-XXXXXXXX-9";
    public static final String ANALYTICS_FOR_SERVICES = "UA-XXXXXXXX-4";
    public static final String ANALYTICS_FOR_REMINDERS = "UA-XXXXXXXX-5";
    public static final String ANALYTICS_FOR_SHOW_COMPANY_INFO = "UA-XXXXXXXX-6";





    /**
     * If the stored value is itself -1, the cache never fills and preferences are read on every
     * call.
     */
    public int getShowCart(Context context){
        if (showCart==-1){
            showCart = new MyPreferencesManager(context).loadIntPreferences("showCart");
            return showCart;
        }
        return showCart;

    }
    // Регион, выбранный пользователем (RegionBindActivity, EnterAppIdActivity), иначе ID
    public String getAppId(Context context){
        String appId = new MyPreferencesManager(context).loadStringPreferences("APP_ID");
        // An empty stored value falls back to ID, so the helpers below then use 1585, as in
        // main1585.sqlite.
        return appId.equals("") ? ID : appId;
    }
    /**
     * Returns the app-specific name without checking that the file exists.
     */
    public String getDbFileNameIfDbNotExisting(Context context){
        return "main"+getAppId(context)+".sqlite";
    }
    /**
     * Looks for main<appId>.sqlite beside user_db.sqlite in the databases folder. It returns that
     * name if the file is there, otherwise the generic main.sqlite.
     */
    public String getDbFileName(Context context){
        String appFolder = context.getDatabasePath("user_db.sqlite").getParent();
        String path = appFolder + "/main"+getAppId(context)+".sqlite";
        File dbFile = new File(path);
        if (dbFile.exists()) return "main"+getAppId(context)+".sqlite";
        return "main.sqlite";
    }
}
