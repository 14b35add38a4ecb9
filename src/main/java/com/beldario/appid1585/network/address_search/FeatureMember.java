/*
 * Declares an empty class with no fields or methods.
 */
package com.beldario.appid1585.network.address_search;

public class FeatureMember {
}
