/*
 * Feeds MyGestureDetector.onFling two synthetic touch events and reads the toast it shows.
 */
package com.beldario.appid1585.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MyGestureDetectorTest {

	private static void fling(float x1, float y1, float x2, float y2) {
		MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x1, y1, 0);
		// The up event comes 100 ms after the down event, and the fling passes x velocity 0 and y
		// velocity 1000.
		MotionEvent up = MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, x2, y2, 0);
		new MyGestureDetector(RuntimeEnvironment.getApplication()).onFling(down, up, 0, 1000);
	}

	@Test
	public void longStraightSwipeCountsAndCrookedOneDoesNot() {
		// A move 600 px upward with no sideways shift counts as "UP Swipe". The second move goes
		// 400 px right and 150 px down, and it must show no toast.
		fling(100, 800, 100, 200);
		assertEquals("UP Swipe", ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		fling(100, 200, 500, 350);
		assertNull(ShadowToast.getLatestToast());
	}
}
