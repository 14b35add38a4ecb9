/*
 * Holds one flight search result item as untyped meta and proposals fields; List gives requests a
 * class literal for the whole reply array.
 */
package com.beldario.appid1585.network;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.google.gson.internal.LinkedTreeMap;

import java.util.ArrayList;

@JsonIgnoreProperties(ignoreUnknown = true)
public class FlightsGetResultContributor {
    public LinkedTreeMap meta;
    public ArrayList proposals;

    public static class List extends ArrayList<FlightsGetResultContributor> {

    }
}
