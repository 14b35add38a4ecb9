/*
 * Orders result maps by the numeric price stored under a chosen key, for use in a sort over raw
 * collections.
 */
package com.beldario.appid1585.flights;

import android.util.Log;

import java.util.Comparator;
import java.util.Map;

class PriceMapComparator implements Comparator {

    final FlightsResultActivity activity;
    private final String sortKey;

    public PriceMapComparator(FlightsResultActivity activity, String sortKey) {
        this.activity = activity;
        this.sortKey = sortKey;
    }

    /**
     * A missing or empty price counts as 0 and sorts first in ascending order. An unparsable one
     * counts as 1000000 and sorts after ordinary prices.
     */
    public int comparePrices(Map<String, String> m1, Map<String, String> m2) {
        double sort_price1 = 0;
        String sort_price1_str = m1.get(this.sortKey);
        if (sort_price1_str != null && !sort_price1_str.equals("")) {
            try {
                // A comma is read as a decimal point, so 12,5 gives 12.5. But 1.234,5 becomes
                // 1.234.5, fails to parse and falls back to 1000000.
                sort_price1_str = sort_price1_str.replace(",", ".");
                sort_price1 = Double.parseDouble(sort_price1_str);
            } catch (NumberFormatException e) {
                Log.d("FlightsResultActivity", "NumberFormatException MapComparator1= " + sort_price1_str);
                sort_price1 = 1000000;
            }
        }

        double sort_price2 = 0;
        String sort_price2_str = m2.get(this.sortKey);
        if (sort_price2_str != null && !sort_price2_str.equals("")) {
            try {
                sort_price2_str = sort_price2_str.replace(",", ".");
                sort_price2 = Double.parseDouble(sort_price2_str);
            } catch (NumberFormatException e) {
                Log.d("FlightsResultActivity", "NumberFormatException MapComparator2= " + sort_price2_str);
                sort_price2 = 1000000;
            }
        }
        return sort_price1 > sort_price2 ? 1 : (sort_price1 < sort_price2 ? -1 : 0);
    }

    @Override
    public int compare(Object o1, Object o2) {
        // This is a raw Comparator, so both arguments must be String maps. Anything else throws
        // ClassCastException here.
        return comparePrices((Map<String, String>) o1, (Map<String, String>) o2);
    }

}
