/*
 * Callbacks that SubActivity exposes: a title setter and a left-menu loader.
 */
package com.beldario.appid1585.helper;

public interface SubInterface {
	public abstract void setActionBarTitle();
	public abstract void loadLeftMenu();
}
