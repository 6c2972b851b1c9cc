/*
 * Builds lists of establishments from global app state (nearby, favourites, history, search,
 * region, availability). Before returning them it stores on each one its distance from the user
 * position held globally. Distances are in metres from Location.distanceBetween and are shown as
 * metres or kilometres. Both sort methods sort in place and return the same list.
 * filterEtablissementInHistory returns the global history list itself; the other filters build new
 * lists.
 */
package com.dorsatix.android.utils;

import android.location.Location;

import com.dorsatix.android.R;
import com.dorsatix.android.application.RCConstants;
import com.dorsatix.android.application.RCGlobal;
import com.dorsatix.android.bean.Etablissement;
import com.dorsatix.android.bean.Region;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class EtablissementUtils {

    public static double getDistanceFromUserValue(double latitudeStart, double latitudeEnd, double longitudeStart, double longitudeEnd) {
        float dist[] = new float[3];
        Location.distanceBetween(latitudeStart, longitudeStart, latitudeEnd, longitudeEnd, dist);
        // dist[0] holds the distance in metres; the other two slots get bearings and are not read.
        // The parameters take both latitudes first, then both longitudes, and are reordered for
        // distanceBetween.
        return dist[0];
    }

    public static List<Etablissement> filterEtablissementWithDistance() {

        List<Etablissement> etabs = new ArrayList<Etablissement>();

        if(RCGlobal.getInstance().getEtablissementsForced() != null) {

            for (Etablissement etab : RCGlobal.getInstance().getEtablissementsForced()) {

                // Establishments whose retire flag is true are left out.
                if (!JSONUtils.getBoolean(etab.getRetire())) {
                    initDistance(etab);

                    etabs.add(etab);

                }
            }
        }

        // Establishments without coordinates keep whatever distance they held before, and that
        // value decides their place in this order.
        sortEtabByDistanceFromUser(etabs);

        if (etabs != null && etabs.size() > 0) {
            // Keep at most the 30 nearest establishments
            etabs = etabs.subList(0, Math.min(RCConstants.MAX_ETABS_AROUND, etabs.size()));
        } else {
            etabs = new ArrayList<Etablissement>();
        }

        return etabs;
    }

    public static List<Etablissement> sortEtabByDistanceFromUser(List<Etablissement> etabs) {
        Collections.sort(etabs, new Comparator<Etablissement>() {
            @Override
            public int compare(Etablissement e1, Etablissement e2) {
                // Ascending order, nearest first; equal distances compare as 0.
                return e1.getDistanceFromUser() > e2.getDistanceFromUser() ? 1 : e1.getDistanceFromUser() < e2.getDistanceFromUser() ? -1 : 0;
            }
        });

        return etabs;
    }

    public static List<Etablissement> sortEtabByName(List<Etablissement> etabs) {
        Collections.sort(etabs, new Comparator<Etablissement>() {
            @Override
            public int compare(Etablissement e1, Etablissement e2) {
                // Names are compared case-sensitively with String.compareTo, so uppercase letters
                // sort before lowercase ones.
                return e1.getNomL().compareTo(e2.getNomL());
            }
        });

        return etabs;
    }

    /**
     * An establishment is kept when its getSynxis id is in availableEtabs, in the order of
     * etablissements; an id listed twice adds it twice. When the map has no price for the id, the
     * available price is set to null.
     */
    public static List<Etablissement> filterEtablissementByAvailability(List<Etablissement> etablissements,List<String> availableEtabs, Map<String, String> availablePrices) {

        List<Etablissement> etabs = new ArrayList<Etablissement>();

        for (Etablissement etab : etablissements) {

            for (String avId : availableEtabs) {

                if (avId.equals(etab.getSynxis())){
                    if (availablePrices != null) {
                        etab.setAvailablePrice(availablePrices.get(avId));
                    }
                    etabs.add(etab);
                }
            }
        }
        return etabs;
    }

    public static List<Etablissement> filterEtablissementByFavorites() {

        List<Etablissement> etabs = new ArrayList<Etablissement>();

        if(RCGlobal.getInstance().getFavorites()!= null) {
            // Order follows the favourites list; ids that are not in the establishments map are
            // skipped.
            for (String idEtab : RCGlobal.getInstance().getFavorites()) {
                if (RCGlobal.getInstance().getEtablissementsMap().get(idEtab) != null) {
                    initDistance(RCGlobal.getInstance().getEtablissementsMap().get(idEtab));
                    etabs.add(RCGlobal.getInstance().getEtablissementsMap().get(idEtab));
                }
            }
        }
        return etabs;
    }

    private static void initDistance(Etablissement etab) {

        // The distance is measured again on each call, from the user's current position.
        if (etab == null || StringUtils.isEmpty(etab.getLatitude()) || StringUtils.isEmpty(etab.getLongitude())){
            return;
        }

        // The coordinate strings are parsed as doubles; text that is not a number throws
        // NumberFormatException.
        double distance = getDistanceFromUserValue(RCGlobal.getInstance().getLatitude(), Double.parseDouble(etab.getLatitude()), RCGlobal.getInstance().getLongitude(), Double.parseDouble(etab.getLongitude()));
        etab.setDistanceFromUser(distance);
    }

    public static List<Etablissement> filterEtablissementsBySearch(String search) {
        List<Etablissement> etabs = new ArrayList<Etablissement>();

        // Fields are lowercased but the search text is not, so callers must pass it in lowercase.
        // Because of each continue, an establishment is added at most once even when several
        // fields match.
        for (Etablissement etab : RCGlobal.getInstance().getEtablissementsForced()) {
            initDistance(etab);
            if (etab.getNomL().toLowerCase().contains(search)){
                etabs.add(etab);
                continue;
            }
            if (etab.getVille().toLowerCase().contains(search)){
                etabs.add(etab);
                continue;
            }
            if (etab.getCountryName().toLowerCase().contains(search)){
                etabs.add(etab);
                continue;
            }
            if (etab.getChef().toLowerCase().contains(search)){
                etabs.add(etab);
                continue;
            }
            if (etab.getChefCuisinie().toLowerCase().contains(search)){
                etabs.add(etab);
                continue;
            }
            if (etab.getDescriptif().toLowerCase().contains(search)){
                etabs.add(etab);
                continue;
            }
        }

        return etabs;
    }

    public static List<Etablissement> filterEtablissementsByRegion(Region region) {
        List<Etablissement> etabs = new ArrayList<Etablissement>();

        if(RCGlobal.getInstance().getEtablissementsForced() != null && RCGlobal.getInstance().getEtablissementsForced().size() >0) {

            for (Etablissement etab : RCGlobal.getInstance().getEtablissementsForced()) {

                // Establishments match when their zone id equals the region's id; those with no
                // zone id are skipped.
                if(etab.getZgId() != null && etab.getZgId().equals(region.getIdRegion())) {

                    initDistance(etab);
                    etabs.add(etab);

                }
            }

        } else {
            // A null or empty global list gives an empty result.
            etabs = new ArrayList<Etablissement>();
        }

        return etabs;
    }

    public static String getCurrentTime(String timeZoneId) {

        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        // An unknown zone id falls back to GMT. With "Europe/Paris" the result is the local
        // wall-clock time there, such as "14:05".
        TimeZone tz = TimeZone.getTimeZone(timeZoneId);
        sdf.setTimeZone(tz);

        return sdf.format(new Date());
    }

    public static List<Etablissement> filterEtablissementInHistory() {
        // This is the global history list itself, so updating the distances changes the shared
        // list and callers get that same object.
        List<Etablissement> etabs = RCGlobal.getInstance().getListEtablissementsInHistory();
        
        for(Etablissement etablissement : etabs){
            initDistance(etablissement);
        }
        
        return etabs;
    }

    public static String getFormattedDistanceWithUser(Etablissement etablissement) {

        String formattedDistance = null;
        // A user position of exactly 0,0 counts as unknown, and the result is then null.
        if (RCGlobal.getInstance().getLatitude() != 0.0 || RCGlobal.getInstance().getLongitude() != 0.0) {

            double distanceToHotel = etablissement.getDistanceFromUser();

            // Distances under 1 metre also give null.
            if (((int) distanceToHotel) >= 1 ) {

                // Metres are rounded but kilometres are cut down: 999.6 m shows as 1000 metres,
                // and 1999 m shows as 1 kilometre.
                if (distanceToHotel < 1000) {
                    formattedDistance = RCGlobal.getInstance().getApplicationContext().getString(R.string.distance_from_meters, (int) Math.round(distanceToHotel));
                } else {
                    formattedDistance = RCGlobal.getInstance().getApplicationContext().getString(R.string.distance_from_kmeters, Double.valueOf(distanceToHotel / 1000).intValue());
                }
            }
        }

        return formattedDistance;
    }

}
