/*
 * Gesture listener that reports vertical flings with a toast. It claims each touch-down, and on a
 * fling it shows "UP Swipe" or "Down Swipe" when the move is mostly vertical, long enough and fast
 * enough.
 */
package com.beldario.appid1585.helper;

import android.content.Context;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.Toast;

public class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {

	private static final int SWIPE_MIN_DISTANCE = 120;
	private static final int SWIPE_MAX_OFF_PATH = 250;
	private static final int SWIPE_THRESHOLD_VELOCITY = 200;
	private static final String LOG_TAG = "MyGestureDetector";
	/**
	 * The field is static, so every instance shares the context passed to the most recent
	 * constructor.
	 */
	private static Context context;
	

	public MyGestureDetector(Context c) {
		context = c;
	}
	
    @Override
    public boolean onDown(MotionEvent e) {
      // Returning true claims the down event, so the detector keeps receiving the gesture and can
      // report the fling.
      return true;
    }


    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
            float velocityY) {
    	try {
    		Log.d(LOG_TAG, "e1.getY()= "+e1.getY());
    		Log.d(LOG_TAG, "e2.getY()= "+e2.getY());
    		// A swipe that drifts sideways by more than 250 px is not a vertical swipe.
    		if (Math.abs(e1.getX() - e2.getX()) > SWIPE_MAX_OFF_PATH)
    			return false;

    		// up swipe
                    if(e1.getY() - e2.getY() > SWIPE_MIN_DISTANCE && Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY) {
                   	 // Reached, for example, by a drag from y=500 to y=300 (200 px, more than 120)
                   	 // with velocityY -800 (800, more than 200).
                   	 Toast.makeText(context, "UP Swipe", Toast.LENGTH_SHORT).show();
                    } else if (e2.getY() - e1.getY() > SWIPE_MIN_DISTANCE
    				&& Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY) {
    			Toast.makeText(context, "Down Swipe", Toast.LENGTH_SHORT).show();
    		}
    	} catch (Exception e) {
    	}
    	// Every path returns false, and the catch drops any exception, such as one from a null
    	// event.
    	return false;
    }

}
