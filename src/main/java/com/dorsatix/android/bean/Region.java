/*
 * Models a region that can hold a list of sub-regions, can be serialized and can be sorted by
 * title. Its establishment lists are not stored on the object: getEtablissements and getSubRegions
 * call EtablissementUtils.filterEtablissementsByRegion on every call, so their results follow
 * whatever that lookup returns at that moment.
 */
package com.dorsatix.android.bean;

import com.dorsatix.android.utils.EtablissementUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Region implements Serializable, Comparable<Region> {

    /**
     * A fixed serialVersionUID keeps serialized Regions readable after compatible class changes,
     * instead of relying on an id computed by the JVM.
     */
    private static final long serialVersionUID = 4447189120122292167L;

    private String idRegion;
    private String zgId;
    private String dzId;
    private String titre;
    private String parentRegion;
    /**
     * Starts as an empty list, so a Region whose sub-regions are never set is treated as a leaf by
     * getEtablissements; setSubRegions replaces this reference without copying it.
     */
    private List<Region> subRegions = new ArrayList<Region>();

    public String getIdRegion() {
        return idRegion;
    }

    public void setIdRegion(final String idRegion) {
        this.idRegion = idRegion;
    }

    public String getZgId() {
        return zgId;
    }

    public void setZgId(final String zgId) {
        this.zgId = zgId;
    }

    public String getDzId() {
        return dzId;
    }

    public void setDzId(final String dzId) {
        this.dzId = dzId;
    }

    public String getTitre() {
        return titre;
    }

    public void setTitre(final String titre) {
        this.titre = titre;
    }

    /**
     * A leaf returns the filter result for itself directly; otherwise the results for each direct
     * sub-region are joined in list order, and this region's own filter is not consulted. It reads
     * the raw field, so for two sub-regions matching 3 and 0 establishments the result has 3
     * items.
     */
    public List<Etablissement> getEtablissements() {
        List<Etablissement> etablissements = null;
        if (subRegions.isEmpty()) {
            etablissements = EtablissementUtils.filterEtablissementsByRegion(this);
        } else {
            etablissements = new ArrayList<Etablissement>();
            for (Region region : subRegions) {
                etablissements.addAll(EtablissementUtils.filterEtablissementsByRegion(region));
            }
        }
        return etablissements;
    }

    /**
     * Builds a new list holding only the direct sub-regions whose filter result is non-null and
     * non-empty, keeping their order; the stored list is left unchanged, and the filter runs again
     * on every call.
     */
    public List<Region> getSubRegions() {
        List<Region> subRegionsFinal = new ArrayList<>();
        for(Region theReg : subRegions){
            final List<Etablissement> etablissements = EtablissementUtils.filterEtablissementsByRegion(theReg);
            if(etablissements != null && etablissements.size() > 0){
                subRegionsFinal.add(theReg);
            }
        }
        return subRegionsFinal;
    }

    public void setSubRegions(final List<Region> subRegions) {
        this.subRegions = subRegions;
    }

    public String getParentRegion() {
        return parentRegion;
    }

    public void setParentRegion(final String parentRegion) {
        this.parentRegion = parentRegion;
    }

    @Override
    public int compareTo(final Region another) {
        return this.titre.compareTo(another.titre);
    }

    @Override
    public String toString() {
        return "Region{" +
                "titre='" + titre + '\'' +
                ", parentRegion='" + parentRegion + '\'' +
                ", idRegion='" + idRegion + '\'' +
                '}';
    }

}
