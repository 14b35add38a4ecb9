/*
 * Gathers utilities for views, files, logging, screens, packages and navigation. It clears a view
 * group, copies files through channels, converts dp to pixels, and creates a file-backed logger on
 * first use. It also reads screen size, checks whether a package is installed, launches start
 * activities and classifies tablets by their smallest screen side. Only checkDeviceType and
 * dipToPixel are instance methods, and dipToPixel uses the context given to the constructor.
 */
package com.beldario.appid1585.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.ViewGroup;

import com.beldario.appid1585.start.MainStart;
import com.beldario.appid1585.start.StartActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

public class Helper {
    /**
     * This field is shared by every getMyLog call. The first caller's name becomes the logger
     * name, and later names are ignored.
     */
    static Logger log;
    final String LOG_TAG = "Helper";
    Context context;

    public Helper(Context context) {
        this.context = context;
    }

    public static void cleanView(ViewGroup view) {
        // A null or childless group is left unchanged. Removal errors are printed and swallowed.
        if (view != null) {
            if (view.getChildCount() > 0) {
                try {
                    view.removeViews(0, view.getChildCount());
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
    }

    public static void copyFile(File sourceFile, File destFile)
            throws IOException {
        // destFile is created if it is missing. FileOutputStream then truncates an existing file,
        // so its content is replaced.
        if (!destFile.exists()) {
            destFile.createNewFile();
        }
        FileChannel source = null;
        FileChannel destination = null;
        try {
            source = new FileInputStream(sourceFile).getChannel();
            destination = new FileOutputStream(destFile).getChannel();
            // Copies from position 0 up to the source's size in a single call.
            destination.transferFrom(source, 0, source.size());
        } finally {
            // Both channels are closed in finally, even when opening or copying throws.
            if (source != null) {
                source.close();
            }
            if (destination != null) {
                destination.close();
            }
        }
    }

    public static float dipToPixels(Context context, float dipValue) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // For example, 16 dp at density 2.0 gives 32 pixels.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue,
                metrics);
    }

    public static Logger getMyLog(String name) {
        if (log != null) {
            return log;
        } else {
            log = Logger.getLogger(name);
            FileHandler fh;

            try {
                // Logs go to log.txt in the mobotex folder of external storage, limited to
                // 1,000,000 bytes in one file. If the handler cannot be created, the error goes to
                // the logger itself, which is still returned without a file handler.
                fh = new FileHandler(Environment
                        .getExternalStorageDirectory() + "/mobotex/log.txt", 1000000, 1);
                fh.setFormatter(new SimpleFormatter());
                log.addHandler(fh);
            } catch (SecurityException e) {
                log.log(Level.SEVERE, "SecurityException", e);
            } catch (IOException e) {
                log.log(Level.SEVERE, "IOException", e);
            }

            return log;
        }
    }

    public static int getScreenHeight(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay()
                .getMetrics(metrics);
        return metrics.heightPixels;
    }

    public static boolean isPackageInstalled(String packagename, Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            // Finding the package means it is installed, and NameNotFoundException means it is
            // not.
            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void restartActivity(Context context) {
        context.startActivity(new Intent(context, StartActivity.class));
    }

    public static void restartApp(Context context) {
        Intent mainIntent = new Intent(context, MainStart.class);
        context.startActivity(mainIntent);
    }

    public int checkDeviceType(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay()
                .getMetrics(metrics);
        int widthPx = metrics.widthPixels;
        int heightPx = metrics.heightPixels;
        float density = metrics.density;

        // smallest screen side in dp
        float widthDp = widthPx / density;
        float heightDp = heightPx / density;
        // For example, 1200x1920 px at density 2.0 is 600x960 dp. The smallest side of 600 is not
        // above 600, so the result is 0. At density 1.5 the smallest side is 800 dp, which gives
        // 10.
        float smallestSideDp = Math.min(widthDp, heightDp);

        if (smallestSideDp > 720) {
            // 10 inch
            return 10;
        } else if (smallestSideDp > 600) {
            // 7 inch
            return 7;
        }
        return 0;
    }

    public float dipToPixel(float dipValue) {

        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Gives the same result as dipToPixels, but uses the stored context.
        return TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, metrics);
    }
}
