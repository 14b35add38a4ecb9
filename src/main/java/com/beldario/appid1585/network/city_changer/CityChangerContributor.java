/*
 * Declares an empty public class with no fields or methods.
 */
package com.beldario.appid1585.network.city_changer;

public class CityChangerContributor
{
}
