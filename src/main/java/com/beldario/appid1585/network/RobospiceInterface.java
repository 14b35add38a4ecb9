/*
 * Declares two no-argument callbacks, onStart and onStop, for implementing classes.
 */
package com.beldario.appid1585.network;

public interface RobospiceInterface {
	void onStart();
	void onStop();
}
