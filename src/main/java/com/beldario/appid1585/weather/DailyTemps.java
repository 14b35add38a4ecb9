/*
 * Holds one day's high and low in whole degrees Celsius, parsed from strings, and converts them to
 * Fahrenheit on request.
 */
package com.beldario.appid1585.weather;

public class DailyTemps {
	int maxCelsius, minCelsius;
	
	/**
	 * A null, empty or non-numeric string leaves that value at 0.
	 */
	public DailyTemps(String maxCelsius, String minCelsius) {
		if (maxCelsius != null && !maxCelsius.equals("")) {
			try {
				this.maxCelsius = Integer.valueOf(maxCelsius);
			} catch (Exception e) {
				this.maxCelsius = 0;
			}
		}
		if (minCelsius != null && !minCelsius.equals("")) {
			try {
				this.minCelsius = Integer.valueOf(minCelsius);
			} catch (Exception e) {
				this.minCelsius = 0;
			}
		}
	}
	
	public int getMaxCelsius() {
		return maxCelsius;
	}
	
	/**
	 * The cast truncates toward zero: 25 gives 77.0 and so 77, while -3 gives 26.6 and so 26.
	 */
	public int getMaxFahrenheit() {
		return (int) (maxCelsius * 1.8 + 32);
	}
	
	public int getMinCelsius() {
		return minCelsius;
	}
	
	public int getMinFahrenheit() {
		return (int) (minCelsius * 1.8 + 32);
	}
	
	@Override
	public String toString() {
		return maxCelsius + "," + minCelsius;
	}

}
