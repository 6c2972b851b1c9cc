/*
 * Shows weather for one establishment: the local time zone and clock, current conditions, and a
 * ten-day forecast in two rows of five cells. A checkbox switches between Fahrenheit and Celsius
 * and stores the choice in RCGlobal. Toggling it rebuilds both the current conditions and the
 * forecast from the stored Meteo. setMeteo and setEtablissement must be called before the view is
 * created, because onCreateView reads both right away. Icon names from the weather data are
 * resolved to drawables of the same name.
 */
package com.dorsatix.android.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorsatix.android.R;
import com.dorsatix.android.application.RCGlobal;
import com.dorsatix.android.bean.Etablissement;
import com.dorsatix.android.bean.Meteo;
import com.dorsatix.android.utils.StringUtils;
import com.dorsatix.android.views.RCDigitalClock;
import com.dorsatix.android.views.RCImageView;

import java.util.Locale;
import java.util.TimeZone;

public class MeteoFragment extends Fragment {

    /**
     * Root view, kept so the init methods and the checkbox listener can look up child views after
     * onCreateView returns.
     */
    private View currenView;
    private CompoundButton checkBox;
    /**
     * Kept because initForecast also runs from the checkbox listener, outside onCreateView, and
     * needs an inflater for the cells.
     */
    private LayoutInflater inflater;
    /**
     * Stored and returned only through its accessors in this class.
     */
    private String background;
    private Meteo meteo;
    private Etablissement etablissement;


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        currenView = inflater.inflate(R.layout.fragment_meteo, null);
        this.inflater = inflater;
        // initSwitch must run before initForecast and initToday, since both read the checkbox
        // state to choose units.
        initTime();
        initSwitch();
        initForecast();
        initToday();
        
        return currenView;
    }


    private void initSwitch(){
        checkBox = (CompoundButton) currenView.findViewById(R.id.box_button);
        // The saved preference is applied before the listener is attached, so restoring it
        // triggers no save or redraw.
        checkBox.setChecked(RCGlobal.getInstance().isFahrenheit());
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Persists the choice first, then redraws both sections with the new units.
                RCGlobal.getInstance().saveFahrenheit(checkBox.isChecked());
                initToday();
                initForecast();
            }
        });
    }

    private void initForecast(){
        LinearLayout layout = (LinearLayout) currenView.findViewById(R.id.fragment_meteo_forecast);
        // Clearing the row first means a redraw after a toggle replaces the cells instead of
        // appending five more.
        layout.removeAllViews();

        // One params object is shared by every cell. With equal 0.2 weights, each of the five
        // cells in a row gets the same share.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT,
                0.2f
        );

        // The close button is present in only some layouts, hence the null check; tapping it acts
        // like the back key.
        ImageView closeButton = (ImageView) currenView.findViewById(R.id.close);
        if (closeButton != null) {
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getActivity().onBackPressed();
                }
            });
        }

        // The first row shows forecast days 0 to 4. The second loop reads days 5 to 9, so the
        // forecast list must hold at least ten days.
        for (int i = 0; i <= 4; i++) {

            Meteo.ForecastDay forecastDay = meteo.getForecast().getSimpleforecast().getForecastday().get(i);
            View meteoItem = inflater.inflate(R.layout.cell_meteo, null);

            // The short weekday name is uppercased and used as a string resource name, so "Mon"
            // looks up the string named "MON".
            String day = getString(getResources().getIdentifier(forecastDay.getDate().getWeekday_short().toUpperCase(), "string", "com.dorsatix.android"));


            ((TextView) meteoItem.findViewById(R.id.meteo_day)).setText(day.toUpperCase());

            // Fahrenheit values are shown exactly as received.
            if (checkBox.isChecked()){
                ((TextView) meteoItem.findViewById(R.id.meteo_max)).setText(forecastDay.getHigh().getFahrenheit() + "°F");
                ((TextView) meteoItem.findViewById(R.id.meteo_min)).setText(forecastDay.getLow().getFahrenheit()  + "°F");
            } else {
                // == compares references, so only a stored locale that is the Locale.FRANCE
                // instance itself gets a decimal comma, turning "21.5" into "21,5°C".
                if ( RCGlobal.getInstance().getLocale() == Locale.FRANCE) {
                    ((TextView) meteoItem.findViewById(R.id.meteo_max)).setText(forecastDay.getHigh().getCelsius().replace(".",",") + "°C");
                    ((TextView) meteoItem.findViewById(R.id.meteo_min)).setText(forecastDay.getLow().getCelsius().replace(".",",")  + "°C");
                } else {
                    ((TextView) meteoItem.findViewById(R.id.meteo_max)).setText(forecastDay.getHigh().getCelsius() + "°C");
                    ((TextView) meteoItem.findViewById(R.id.meteo_min)).setText(forecastDay.getLow().getCelsius()  + "°C");
                }
            }

            RCImageView img = (RCImageView) meteoItem.findViewById(R.id.meteo_image);
            // The forecast icon name must match a drawable of the same name in the app package.
            img.setImageDrawable(getResources().getDrawable(getResources().getIdentifier(forecastDay.getIcon(), "drawable", "com.dorsatix.android" )));

            meteoItem.setLayoutParams(params);
            layout.addView(meteoItem);
        }

        // Second row, days 5 to 9, built exactly as the first row.
        LinearLayout layoutBis = (LinearLayout) currenView.findViewById(R.id.fragment_meteo_forecast_2);
        layoutBis.removeAllViews();

        for (int i = 5; i <= 9; i++) {

            Meteo.ForecastDay forecastDay = meteo.getForecast().getSimpleforecast().getForecastday().get(i);
            View meteoItem = inflater.inflate(R.layout.cell_meteo, null);

            String day = getString(getResources().getIdentifier(forecastDay.getDate().getWeekday_short().toUpperCase(), "string", "com.dorsatix.android"));


            ((TextView) meteoItem.findViewById(R.id.meteo_day)).setText(day.toUpperCase());

            if (checkBox.isChecked()){
                ((TextView) meteoItem.findViewById(R.id.meteo_max)).setText(forecastDay.getHigh().getFahrenheit() + "°F");
                ((TextView) meteoItem.findViewById(R.id.meteo_min)).setText(forecastDay.getLow().getFahrenheit()  + "°F");
            } else {
                if ( RCGlobal.getInstance().getLocale() == Locale.FRANCE) {
                    ((TextView) meteoItem.findViewById(R.id.meteo_max)).setText(forecastDay.getHigh().getCelsius().replace(".",",") + "°C");
                    ((TextView) meteoItem.findViewById(R.id.meteo_min)).setText(forecastDay.getLow().getCelsius().replace(".",",")  + "°C");
                } else {
                    ((TextView) meteoItem.findViewById(R.id.meteo_max)).setText(forecastDay.getHigh().getCelsius() + "°C");
                    ((TextView) meteoItem.findViewById(R.id.meteo_min)).setText(forecastDay.getLow().getCelsius()  + "°C");
                }
            }

            RCImageView img = (RCImageView) meteoItem.findViewById(R.id.meteo_image);
            img.setImageDrawable(getResources().getDrawable(getResources().getIdentifier(forecastDay.getIcon(), "drawable", "com.dorsatix.android" )));

            meteoItem.setLayoutParams(params);
            layoutBis.addView(meteoItem);
        }
    }

    private void initToday() {

        // A named icon is preferred and mapped to a local drawable; when the name is empty, the
        // image is loaded from the icon URL.
        String weatherIconId = meteo.getCurrent_observation().getIcon();
        String weatherIconUrl = meteo.getCurrent_observation().getIcon_url();

        RCImageView mainWeatherIcon = (RCImageView) currenView.findViewById(R.id.fragment_meteo_image);
        if ( !StringUtils.isEmpty(weatherIconId) ) {
            mainWeatherIcon.setImageDrawable(getResources().getDrawable(getResources().getIdentifier(weatherIconId, "drawable", "com.dorsatix.android" )));
        } else {
            mainWeatherIcon.loadImage(weatherIconUrl);
        }

        String temperatureVal, temperatureUnit, windVal, windUnit;

        // The checkbox selects both unit systems together: Fahrenheit with mph, or Celsius with
        // km/h.
        if (checkBox.isChecked()){
            temperatureVal = meteo.getCurrent_observation().getTemp_f();
            temperatureUnit = "°F";
            windVal = meteo.getCurrent_observation().getWind_mph();
            windUnit = " mph";
        } else {
            temperatureVal = meteo.getCurrent_observation().getTemp_c();
            temperatureUnit = "°C";
            windVal = meteo.getCurrent_observation().getWind_kph();
            windUnit = " km/h";
        }

        // Missing readings are shown as "??" followed by the unit instead of failing.
        if (temperatureVal == null) {
            temperatureVal = "??";
        }
        if (windVal == null) {
            windVal = "??";
        }

        TextView temperature = (TextView) currenView.findViewById(R.id.fragment_meteo_temp);
        TextView wind = (TextView) currenView.findViewById(R.id.fragment_meteo_wind);

        temperature.setText(StringUtils.localizedDigits(temperatureVal) + temperatureUnit);
        wind.setText(StringUtils.localizedDigits(windVal) + windUnit);

    }

    private void initTime() {

        TextView timeZoneView = (TextView) currenView.findViewById(R.id.meteo_local_timezone);
        // The id is passed through TimeZone.getTimeZone, which returns GMT for an unrecognized id,
        // so the label then reads "GMT".
        timeZoneView.setText(String.valueOf(TimeZone.getTimeZone(etablissement.getTimezoneId()).getID()));

        RCDigitalClock clock = (RCDigitalClock) currenView.findViewById(R.id.meteo_local_time);
        // The clock receives the raw time zone id from the establishment.
        clock.setTimeZone(etablissement.getTimezoneId());
    }

    /**
     * Must be called before the view is created, because onCreateView reads the forecast and
     * current observation at once.
     */
    public void setMeteo(Meteo meteo) {
        this.meteo = meteo;
    }

    public String getBackground() {
        return background;
    }

    public void setBackground(String background) {
        this.background = background;
    }

    public Etablissement getEtablissement() {
        return etablissement;
    }

    /**
     * Must also be set before view creation, because initTime reads its time zone id.
     */
    public void setEtablissement(Etablissement etablissement) {
        this.etablissement = etablissement;
    }
}
