/*
 * Scribe Foursquare2Api subclass that adds nothing, so it acts as that OAuth API definition.
 */
package com.beldario.appid1585.map_module;

public class OAuthApi extends org.scribe.builder.api.Foursquare2Api {

}
