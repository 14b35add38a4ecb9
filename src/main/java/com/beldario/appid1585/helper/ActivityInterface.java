/*
 * Declares two no-argument methods, onResume and downloadJSON, for implementing classes to
 * provide.
 */
package com.beldario.appid1585.helper;

public interface ActivityInterface {
    void onResume();

    void downloadJSON();
}
