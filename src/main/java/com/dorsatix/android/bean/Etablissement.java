/*
 * Holds one establishment record as String fields, three String lists, two nested Parcelable
 * beans, a distance and a marker id, so that Android can pass it between components through a
 * Parcel. writeToParcel writes every field in one fixed sequence, and the private Parcel
 * constructor, reached through CREATOR.createFromParcel, reads them back in exactly that sequence.
 * A Parcel keeps no field names, so the write calls and the read calls must stay aligned one for
 * one. Apart from setChefImage, which trims, the setters store what they are given and the getters
 * return the stored reference, so callers share the list and bean instances held here.
 */
package com.dorsatix.android.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * Every scalar except distanceFromUser is a String, so even latitude, longitude and the price
 * fields are kept as text exactly as received, and any numeric parsing has to happen outside this
 * class.
 */
public class Etablissement implements Parcelable {

    private String idEtab;
    private String accroche;
    private String adresse;
    private String adresse2;
    private String adresse3;
    private String apptMaxi;
    private String apptMini;
    private String hotel;
    private String carteMaxi;
    private String chef;
    /**
     * The only field a setter normalises: setChefImage stores it trimmed, while a value restored
     * from a Parcel is taken exactly as it was written.
     */
    private String chefImage;
    private String propMDMChef;
    private String chefCuisinie;
    private String directeur;
    private String proprietaire;
    private String acces;
    private String nomRestaurant;
    private String nomSecondReseau;
    private String carteMini;
    private String chbreMaxi;
    private String chbreMini;
    private String code;
    private String restPrix;
    private String restSecondPrix;
    private String chbrePrix;
    private String apptPrix;
    private String pdejPrix;
    private String aeroObs;
    private String trainObs;
    private String activites;
    /**
     * Its getter and setter sit apart from the others, but it is declared between activites and
     * codePostal, and it is written and read at that same position in the Parcel.
     */
    private String availablePrice;
    private String codePostal;
    private String descriptif;
    private String email;
    private String etat;
    private String paId;
    private String dvId;
    private String codeIso;
    private String retire;
    private String anneeEntree;
    /**
     * latitude, longitude and coordGps are three independent strings; nothing here keeps them
     * consistent with each other.
     */
    private String latitude;
    private String longitude;
    private String helico;
    private String aeroport;
    private String train;
    private String coordGps;
    private String timezoneId;
    private String nomL;
    private String ouvertPerm;
    private String fermeture;
    private String fermean;
    private String numTelephone;
    private String numFax;
    private String pageGuide;
    private String restMaxi;
    private String restMini;
    private String sousTitre;
    private String ville;
    private String zgId;
    private String synxis;
    private String onlineBooking;
    private String spa;
    private String programmeSPA;
    private String countryName;
    private String img;
    private String imgName;
    private String imgHdName;
    private String imgHd;
    /**
     * Null until set; after a Parcel round trip it is never null, because the Parcel constructor
     * always creates a new ArrayList before filling it.
     */
    private List<String> photos;
    /**
     * Same rule as photos: null until set, and always a fresh non-null ArrayList after being
     * restored from a Parcel.
     */
    private List<String> photosHd;
    /**
     * Same rule as photos: null until set, and always a fresh non-null ArrayList after being
     * restored from a Parcel.
     */
    private List<String> videos;
    /**
     * Written with writeParcelable, so the Service type must itself implement Parcelable; it is
     * restored with Service's class loader.
     */
    private Service service;
    /**
     * Kept apart from the String field activites; both are written to the Parcel, this one as a
     * nested Parcelable.
     */
    private Activites activitesBean;
    /**
     * The only primitive field, so it is 0.0 rather than null until setDistanceFromUser is called;
     * this class never computes it.
     */
    private double distanceFromUser;
    /**
     * Last value in the Parcel layout; a new field has to be added at the same position in both
     * writeToParcel and the Parcel constructor, for example after this one in each.
     */
    private String markerId;

    public String getAvailablePrice() {
        return availablePrice;
    }

    public void setAvailablePrice(String availablePrice) {
        this.availablePrice = availablePrice;
    }

    /**
     * Leaves every reference field null and distanceFromUser at 0.0, for building a record field
     * by field through the setters.
     */
    public Etablissement() {}

    public String getIdEtab() {
        return idEtab;
    }

    public void setIdEtab(String idEtab) {
        this.idEtab = idEtab;
    }

    public String getAccroche() {
        return accroche;
    }

    public void setAccroche(String accroche) {
        this.accroche = accroche;
    }

    public String getAdresse() {
        return adresse;
    }

    public void setAdresse(String adresse) {
        this.adresse = adresse;
    }

    public String getAdresse2() {
        return adresse2;
    }

    public void setAdresse2(String adresse2) {
        this.adresse2 = adresse2;
    }

    public String getAdresse3() {
        return adresse3;
    }

    public void setAdresse3(String adresse3) {
        this.adresse3 = adresse3;
    }

    public String getApptMaxi() {
        return apptMaxi;
    }

    public void setApptMaxi(String apptMaxi) {
        this.apptMaxi = apptMaxi;
    }

    public String getApptMini() {
        return apptMini;
    }

    public void setApptMini(String apptMini) {
        this.apptMini = apptMini;
    }

    public String getHotel() {
        return hotel;
    }

    public void setHotel(String hotel) {
        this.hotel = hotel;
    }

    public String getCarteMaxi() {
        return carteMaxi;
    }

    public void setCarteMaxi(String carteMaxi) {
        this.carteMaxi = carteMaxi;
    }

    public String getChef() {
        return chef;
    }

    public void setChef(String chef) {
        this.chef = chef;
    }

    public String getChefImage() {
        return chefImage;
    }

    /**
     * Calls String.trim on the argument before storing it, so " chef.jpg " is stored as
     * "chef.jpg"; because trim is called on the argument, passing null throws a
     * NullPointerException instead of clearing the field.
     */
    public void setChefImage(String chefImage) {
        this.chefImage = chefImage.trim();
    }

    public String getPropMDMChef() {
        return propMDMChef;
    }

    public void setPropMDMChef(String propMDMChef) {
        this.propMDMChef = propMDMChef;
    }

    public String getChefCuisinie() {
        return chefCuisinie;
    }

    public void setChefCuisinie(String chefCuisinie) {
        this.chefCuisinie = chefCuisinie;
    }

    public String getDirecteur() {
        return directeur;
    }

    public void setDirecteur(String directeur) {
        this.directeur = directeur;
    }

    public String getProprietaire() {
        return proprietaire;
    }

    public void setProprietaire(String proprietaire) {
        this.proprietaire = proprietaire;
    }

    public String getAcces() {
        return acces;
    }

    public void setAcces(String acces) {
        this.acces = acces;
    }

    public String getNomRestaurant() {
        return nomRestaurant;
    }

    public void setNomRestaurant(String nomRestaurant) {
        this.nomRestaurant = nomRestaurant;
    }

    public String getNomSecondReseau() {
        return nomSecondReseau;
    }

    public void setNomSecondReseau(String nomSecondReseau) {
        this.nomSecondReseau = nomSecondReseau;
    }

    public String getCarteMini() {
        return carteMini;
    }

    public void setCarteMini(String carteMini) {
        this.carteMini = carteMini;
    }

    public String getChbreMaxi() {
        return chbreMaxi;
    }

    public void setChbreMaxi(String chbreMaxi) {
        this.chbreMaxi = chbreMaxi;
    }

    public String getChbreMini() {
        return chbreMini;
    }

    public void setChbreMini(String chbreMini) {
        this.chbreMini = chbreMini;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getRestPrix() {
        return restPrix;
    }

    public void setRestPrix(String restPrix) {
        this.restPrix = restPrix;
    }

    public String getRestSecondPrix() {
        return restSecondPrix;
    }

    public void setRestSecondPrix(String restSecondPrix) {
        this.restSecondPrix = restSecondPrix;
    }

    public String getChbrePrix() {
        return chbrePrix;
    }

    public void setChbrePrix(String chbrePrix) {
        this.chbrePrix = chbrePrix;
    }

    public String getApptPrix() {
        return apptPrix;
    }

    public void setApptPrix(String apptPrix) {
        this.apptPrix = apptPrix;
    }

    public String getPdejPrix() {
        return pdejPrix;
    }

    public void setPdejPrix(String pdejPrix) {
        this.pdejPrix = pdejPrix;
    }

    public String getAeroObs() {
        return aeroObs;
    }

    public void setAeroObs(String aeroObs) {
        this.aeroObs = aeroObs;
    }

    public String getTrainObs() {
        return trainObs;
    }

    public void setTrainObs(String trainObs) {
        this.trainObs = trainObs;
    }

    public String getActivites() {
        return activites;
    }

    public void setActivites(String activites) {
        this.activites = activites;
    }

    public String getCodePostal() {
        return codePostal;
    }

    public void setCodePostal(String codePostal) {
        this.codePostal = codePostal;
    }

    public String getDescriptif() {
        return descriptif;
    }

    public void setDescriptif(String descriptif) {
        this.descriptif = descriptif;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getEtat() {
        return etat;
    }

    public void setEtat(String etat) {
        this.etat = etat;
    }

    public String getPaId() {
        return paId;
    }

    public void setPaId(String paId) {
        this.paId = paId;
    }

    public String getDvId() {
        return dvId;
    }

    public void setDvId(String dvId) {
        this.dvId = dvId;
    }

    public String getCodeIso() {
        return codeIso;
    }

    public void setCodeIso(String codeIso) {
        this.codeIso = codeIso;
    }

    public String getRetire() {
        return retire;
    }

    public void setRetire(String retire) {
        this.retire = retire;
    }

    public String getAnneeEntree() {
        return anneeEntree;
    }

    public void setAnneeEntree(String anneeEntree) {
        this.anneeEntree = anneeEntree;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getHelico() {
        return helico;
    }

    public void setHelico(String helico) {
        this.helico = helico;
    }

    public String getAeroport() {
        return aeroport;
    }

    public void setAeroport(String aeroport) {
        this.aeroport = aeroport;
    }

    public String getTrain() {
        return train;
    }

    public void setTrain(String train) {
        this.train = train;
    }

    public String getCoordGps() {
        return coordGps;
    }

    public void setCoordGps(String coordGps) {
        this.coordGps = coordGps;
    }

    public String getTimezoneId() {
        return timezoneId;
    }

    public void setTimezoneId(String timezoneId) {
        this.timezoneId = timezoneId;
    }

    public String getNomL() {
        return nomL;
    }

    public void setNomL(String nomL) {
        this.nomL = nomL;
    }

    public String getOuvertPerm() {
        return ouvertPerm;
    }

    public void setOuvertPerm(String ouvertPerm) {
        this.ouvertPerm = ouvertPerm;
    }

    public String getFermeture() {
        return fermeture;
    }

    public void setFermeture(String fermeture) {
        this.fermeture = fermeture;
    }

    public String getFermean() {
        return fermean;
    }

    public void setFermean(String fermean) {
        this.fermean = fermean;
    }

    public String getNumTelephone() {
        return numTelephone;
    }

    public void setNumTelephone(String numTelephone) {
        this.numTelephone = numTelephone;
    }

    public String getNumFax() {
        return numFax;
    }

    public void setNumFax(String numFax) {
        this.numFax = numFax;
    }

    public String getPageGuide() {
        return pageGuide;
    }

    public void setPageGuide(String pageGuide) {
        this.pageGuide = pageGuide;
    }

    public String getRestMaxi() {
        return restMaxi;
    }

    public void setRestMaxi(String restMaxi) {
        this.restMaxi = restMaxi;
    }

    public String getRestMini() {
        return restMini;
    }

    public void setRestMini(String restMini) {
        this.restMini = restMini;
    }

    public String getSousTitre() {
        return sousTitre;
    }

    public void setSousTitre(String sousTitre) {
        this.sousTitre = sousTitre;
    }

    public String getVille() {
        return ville;
    }

    public void setVille(String ville) {
        this.ville = ville;
    }

    public String getZgId() {
        return zgId;
    }

    public void setZgId(String zgId) {
        this.zgId = zgId;
    }

    public String getSynxis() {
        return synxis;
    }

    public void setSynxis(String synxis) {
        this.synxis = synxis;
    }

    public String getOnlineBooking() {
        return onlineBooking;
    }

    public void setOnlineBooking(String onlineBooking) {
        this.onlineBooking = onlineBooking;
    }

    public String getSpa() {
        return spa;
    }

    public void setSpa(String spa) {
        this.spa = spa;
    }

    public String getProgrammeSPA() {
        return programmeSPA;
    }

    public void setProgrammeSPA(String programmeSPA) {
        this.programmeSPA = programmeSPA;
    }

    public String getCountryName() {
        return countryName;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getImgName() {
        return imgName;
    }

    public void setImgName(String imgName) {
        this.imgName = imgName;
    }

    public String getImgHdName() {
        return imgHdName;
    }

    public void setImgHdName(String imgHdName) {
        this.imgHdName = imgHdName;
    }

    public String getImgHd() {
        return imgHd;
    }

    public void setImgHd(String imgHd) {
        this.imgHd = imgHd;
    }

    /**
     * Returns the stored list itself, not a copy, so changes made by the caller show up in this
     * record and in what writeToParcel writes.
     */
    public List<String> getPhotosHd() {
        return photosHd;
    }
    /**
     * Keeps the caller's list reference without copying it.
     */
    public void setPhotosHd(List<String> photosHd){
        this.photosHd = photosHd;
    }

    public Service getService() {
        return service;
    }

    public void setService(Service service) {
        this.service = service;
    }

    public Activites getActivitesBean() {
        return activitesBean;
    }

    public void setActivitesBean(Activites activitesBean) {
        this.activitesBean = activitesBean;
    }

    /**
     * Returns the stored list itself, not a copy, so adding or removing items through it changes
     * this record.
     */
    public List<String> getPhotos() {
        return photos;
    }

    /**
     * Keeps the caller's list reference; later changes to that list by the caller are seen here.
     */
    public void setPhotos(List<String> photos) {
        this.photos = photos;
    }

    /**
     * Returns whatever was last set, or 0.0 if nothing was set.
     */
    public double getDistanceFromUser() {
        return distanceFromUser;
    }

    public void setDistanceFromUser(double distanceFromUser) {
        this.distanceFromUser = distanceFromUser;
    }

    public String getMarkerId() {
        return markerId;
    }

    public void setMarkerId(String markerId) {
        this.markerId = markerId;
    }

    /**
     * Like the photo getters, returns the live stored list rather than a copy.
     */
    public List<String> getVideos() {
        return videos;
    }

    public void setVideos(List<String> videos) {
        this.videos = videos;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // Strings come first, from idEtab through imgHd in field declaration order; writeString
        // accepts null, and readString gives null back at the same position, so unset fields stay
        // null after the round trip.
        dest.writeString(this.idEtab);
        dest.writeString(this.accroche);
        dest.writeString(this.adresse);
        dest.writeString(this.adresse2);
        dest.writeString(this.adresse3);
        dest.writeString(this.apptMaxi);
        dest.writeString(this.apptMini);
        dest.writeString(this.hotel);
        dest.writeString(this.carteMaxi);
        dest.writeString(this.chef);
        // Written as stored, so a value set through setChefImage is already trimmed here.
        dest.writeString(this.chefImage);
        dest.writeString(this.propMDMChef);
        dest.writeString(this.chefCuisinie);
        dest.writeString(this.directeur);
        dest.writeString(this.proprietaire);
        dest.writeString(this.acces);
        dest.writeString(this.nomRestaurant);
        dest.writeString(this.nomSecondReseau);
        dest.writeString(this.carteMini);
        dest.writeString(this.chbreMaxi);
        dest.writeString(this.chbreMini);
        dest.writeString(this.code);
        dest.writeString(this.restPrix);
        dest.writeString(this.restSecondPrix);
        dest.writeString(this.chbrePrix);
        dest.writeString(this.apptPrix);
        dest.writeString(this.pdejPrix);
        // The fields from here on are written without the this prefix, but they are the same
        // instance fields, because no parameter shadows them.
        dest.writeString(aeroObs);
        dest.writeString(trainObs);
        dest.writeString(activites);
        dest.writeString(availablePrice);
        dest.writeString(codePostal);
        dest.writeString(descriptif);
        dest.writeString(email);
        dest.writeString(etat);
        dest.writeString(paId);
        dest.writeString(dvId);
        dest.writeString(codeIso);
        dest.writeString(retire);
        dest.writeString(anneeEntree);
        dest.writeString(latitude);
        dest.writeString(longitude);
        dest.writeString(helico);
        dest.writeString(aeroport);
        dest.writeString(train);
        dest.writeString(coordGps);
        dest.writeString(timezoneId);
        dest.writeString(nomL);
        dest.writeString(ouvertPerm);
        dest.writeString(fermeture);
        dest.writeString(fermean);
        dest.writeString(numTelephone);
        dest.writeString(numFax);
        dest.writeString(pageGuide);
        dest.writeString(restMaxi);
        dest.writeString(restMini);
        dest.writeString(sousTitre);
        dest.writeString(ville);
        dest.writeString(zgId);
        dest.writeString(synxis);
        dest.writeString(onlineBooking);
        dest.writeString(spa);
        dest.writeString(programmeSPA);
        dest.writeString(countryName);
        dest.writeString(img);
        dest.writeString(imgName);
        dest.writeString(imgHdName);
        dest.writeString(imgHd);
        // writeList writes the size and then each element with a type tag; the reader at the
        // matching position needs a class loader able to resolve String.
        dest.writeList(photos);
        dest.writeList(photosHd);
        dest.writeList(videos);
        // writeParcelable records the concrete class name before the object's own data, which is
        // why the reader passes Service's class loader to resolve that name.
        dest.writeParcelable(service, flags);
        dest.writeParcelable(activitesBean, flags);
        // The distance is written as a double between the nested beans and markerId, so the reader
        // must call readDouble at exactly this position or markerId and everything read after it
        // is misread.
        dest.writeDouble(distanceFromUser);
        dest.writeString(markerId);
    }

    /**
     * Reached only through CREATOR; each read takes the value at the position where writeToParcel
     * wrote it, one call per field in the same order.
     */
    private Etablissement(final Parcel in) {
        // If one readString were dropped or moved, every later field would shift by one: for
        // example, without the idEtab read, idEtab would receive the accroche string and accroche
        // would receive the adresse string, and so on down the list.
        this.idEtab = in.readString();
        this.accroche = in.readString();
        this.adresse = in.readString();
        this.adresse2 = in.readString();
        this.adresse3 = in.readString();
        this.apptMaxi = in.readString();
        this.apptMini = in.readString();
        this.hotel = in.readString();
        this.carteMaxi = in.readString();
        this.chef = in.readString();
        this.chefImage = in.readString();
        this.propMDMChef = in.readString();
        this.chefCuisinie = in.readString();
        this.directeur = in.readString();
        this.proprietaire = in.readString();
        this.acces = in.readString();
        this.nomRestaurant = in.readString();
        this.nomSecondReseau = in.readString();
        this.carteMini = in.readString();
        this.chbreMaxi = in.readString();
        this.chbreMini = in.readString();
        this.code = in.readString();
        this.restPrix = in.readString();
        this.restSecondPrix = in.readString();
        this.chbrePrix = in.readString();
        this.apptPrix = in.readString();
        this.pdejPrix = in.readString();
        this.aeroObs = in.readString();
        this.trainObs = in.readString();
        this.activites = in.readString();
        this.availablePrice = in.readString();
        this.codePostal = in.readString();
        this.descriptif = in.readString();
        this.email = in.readString();
        this.etat = in.readString();
        this.paId = in.readString();
        this.dvId = in.readString();
        this.codeIso = in.readString();
        this.retire = in.readString();
        this.anneeEntree = in.readString();
        this.latitude = in.readString();
        this.longitude = in.readString();
        this.helico = in.readString();
        this.aeroport = in.readString();
        this.train = in.readString();
        this.coordGps = in.readString();
        this.timezoneId = in.readString();
        this.nomL = in.readString();
        this.ouvertPerm = in.readString();
        this.fermeture = in.readString();
        this.fermean = in.readString();
        this.numTelephone = in.readString();
        this.numFax = in.readString();
        this.pageGuide = in.readString();
        this.restMaxi = in.readString();
        this.restMini = in.readString();
        this.sousTitre = in.readString();
        this.ville = in.readString();
        this.zgId = in.readString();
        this.synxis = in.readString();
        this.onlineBooking = in.readString();
        this.spa = in.readString();
        this.programmeSPA = in.readString();
        this.countryName = in.readString();
        this.img = in.readString();
        this.imgName = in.readString();
        this.imgHdName = in.readString();
        this.imgHd = in.readString();
        // readList appends into the list it is given and needs a non-null target, so a new
        // ArrayList is created just before each call.
        this.photos = new ArrayList<String>();
        in.readList(photos, String.class.getClassLoader());
        this.photosHd = new ArrayList<String>();
        in.readList(photosHd, String.class.getClassLoader());
        this.videos = new ArrayList<String>();
        in.readList(videos, String.class.getClassLoader());
        // The nested beans are read in the same order they were written, Service before Activites,
        // each resolved through its own class loader.
        this.service = in.readParcelable(Service.class.getClassLoader());
        this.activitesBean = in.readParcelable(Activites.class.getClassLoader());
        // Pairs with writeDouble and restores the exact double value that was written.
        this.distanceFromUser = in.readDouble();
        // Pairs with the final writeString call, so markerId is the last value taken from the
        // Parcel.
        this.markerId = in.readString();
    }

    /**
     * Android finds a Parcelable's rebuild factory through a static field that must be named
     * CREATOR; createFromParcel simply forwards to the private Parcel constructor.
     */
    public static Parcelable.Creator<Etablissement> CREATOR = new Parcelable.Creator<Etablissement>() {
        @Override
        public Etablissement createFromParcel(Parcel source) {
            return new Etablissement(source);
        }

        @Override
        public Etablissement[] newArray(int size) {
            return new Etablissement[size];
        }
    };
}
