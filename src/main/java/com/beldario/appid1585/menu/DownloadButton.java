/*
 * A button whose label and click behaviour follow a type string: "startDownload" and "cancel" get
 * their own labels, and any other type gets the delete label. setTypeAndLabel records the type,
 * which DownloadClickListener reads on each click once setClickAction has attached it.
 * deleteRecursively is what the delete confirmation uses to remove the map file or folder.
 */
package com.beldario.appid1585.menu;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.util.StateSet;
import android.widget.Button;

import com.google.analytics.tracking.android.EasyTracker;
import com.beldario.appid1585.R;

import java.io.File;

public class DownloadButton extends Button {
    final String tag = "DownloadButton";
    /**
     * Null until setTypeAndLabel runs.
     */
    String type;

    public DownloadButton(Context context) {
        super(context);
    }

    public DownloadButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DownloadButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    public void setClickAction(Activity activity, Object target, File file, EasyTracker tracker, boolean startsDownload){
        setOnClickListener(new DownloadClickListener(this, target, activity, file, startsDownload, tracker));
    }

    /**
     * Works depth-first, removing children before their directory, since File.delete fails on a
     * non-empty directory.
     */
    void deleteRecursively(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory())
            for (File child : fileOrDirectory.listFiles())
                deleteRecursively(child);

        fileOrDirectory.delete();
    }

    public void setTypeAndLabel(String type, int percent){
        this.type = type;
        Log.d(tag, "setType= "+this.type);

        if(this.type.equals("startDownload")){
            setText(getResources().getString(R.string.default_download));
        }else if(this.type.equals("cancel")){
            // Only the cancel label shows the percent. For "cancel" with 42, the text is the
            // cancel string followed by " (42%)".
            setText(getResources().getString(R.string.default_cancel)+" ("+percent+"%)");
        }else{
            setText(getResources().getString(R.string.default_delete));
        }

    }

    public void setBackGround(int color){
        ColorDrawable colorDrawableP = new ColorDrawable(color);
        ColorDrawable colorDrawableF = new ColorDrawable(getResources().getColor(R.color.LightBlue));
        StateListDrawable states = new StateListDrawable();
        // The pressed state is added before the wildcard because a StateListDrawable uses the
        // first matching entry, and WILD_CARD matches every state.
        states.addState(new int[] {android.R.attr.state_pressed}, colorDrawableF);
        states.addState(StateSet.WILD_CARD, colorDrawableP);
        // setBackground exists only from Jelly Bean on; older devices use the deprecated setter.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            setBackground(states);
        } else {
            setBackgroundDrawable(states);
        }
    }

}
