/*
 * Mirrors the nesting of a weather response so that Gson can fill it by field name: a current
 * observation, then forecast, simpleforecast and a list of forecast days. Each day has a date,
 * high and low temperatures and an icon. The underscored field names must match the JSON keys
 * exactly, because a renamed field is simply left null. Any level may be null when its key is
 * missing, so a reader has to check each step of the chain.
 */
package com.dorsatix.android.bean;

import java.util.List;

/**
 * Weather of an establishment read with Gson: the current observation and the daily forecast.
 * Every value is kept as a String.
 */
public class Meteo {

	private CurrentObservation current_observation;
	private Forecast forecast;

	public CurrentObservation getCurrent_observation() {
		return current_observation;
	}

	public Forecast getForecast() {
		return forecast;
	}

	public static class CurrentObservation {
		private String icon;
		private String icon_url;
		private String temp_f;
		private String temp_c;
		private String wind_mph;
		private String wind_kph;

		public String getIcon() {
			return icon;
		}

		public String getIcon_url() {
			return icon_url;
		}

		public String getTemp_f() {
			return temp_f;
		}

		public String getTemp_c() {
			return temp_c;
		}

		public String getWind_mph() {
			return wind_mph;
		}

		public String getWind_kph() {
			return wind_kph;
		}
	}

	public static class Forecast {
		private SimpleForecast simpleforecast;

		public SimpleForecast getSimpleforecast() {
			return simpleforecast;
		}
	}

	public static class SimpleForecast {
		/**
		 * The days keep the order of the response array; the list is null when the key is absent.
		 */
		private List<ForecastDay> forecastday;

		public List<ForecastDay> getForecastday() {
			return forecastday;
		}
	}

	public static class ForecastDay {
		private ForecastDate date;
		private Temperature high;
		private Temperature low;
		private String icon;

		public ForecastDate getDate() {
			return date;
		}

		public Temperature getHigh() {
			return high;
		}

		public Temperature getLow() {
			return low;
		}

		public String getIcon() {
			return icon;
		}
	}

	public static class ForecastDate {
		/**
		 * Short weekday label, kept as given in the response.
		 */
		private String weekday_short;

		public String getWeekday_short() {
			return weekday_short;
		}
	}

	public static class Temperature {
		private String fahrenheit;
		private String celsius;

		public String getFahrenheit() {
			return fahrenheit;
		}

		public String getCelsius() {
			return celsius;
		}
	}
}
