/*
 * Carries ten yes/no flags and two strings as a plain bean, and makes them a Parcelable so Android
 * can pass them inside a Bundle or Intent. writeToParcel writes each flag as one byte and then the
 * two strings. The private Parcel constructor, reached only through CREATOR, reads them back in
 * the same order. Any field that is added or moved must be changed in both places at once, or
 * every later value is read from the wrong position.
 */
package com.dorsatix.android.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class Service implements Parcelable{

	

	private boolean parking;
	private boolean garage;
	private boolean voiturier;
	private boolean terrasse;
	private boolean ascenseurs;
	private boolean handicapes;
	private boolean chiens;
	private boolean internet;
	private boolean enfants;
	private boolean babySitting;
	private String ageEnfants;
	private String ageMini;
	
	/**
	 * The no-argument constructor leaves every flag false and both strings null until the setters
	 * are called.
	 */
	public Service() {}


	public boolean isParking() {
		return parking;
	}

	public void setParking(boolean parking) {
		this.parking = parking;
	}

	public boolean isGarage() {
		return garage;
	}

	public void setGarage(boolean garage) {
		this.garage = garage;
	}

	public boolean isVoiturier() {
		return voiturier;
	}

	public void setVoiturier(boolean voiturier) {
		this.voiturier = voiturier;
	}

	public boolean isTerrasse() {
		return terrasse;
	}

	public void setTerrasse(boolean terrasse) {
		this.terrasse = terrasse;
	}

	public boolean isAscenseurs() {
		return ascenseurs;
	}

	public void setAscenseurs(boolean ascenseurs) {
		this.ascenseurs = ascenseurs;
	}

	public boolean isHandicapes() {
		return handicapes;
	}

	public void setHandicapes(boolean handicapes) {
		this.handicapes = handicapes;
	}

	public boolean isChiens() {
		return chiens;
	}

	public void setChiens(boolean chiens) {
		this.chiens = chiens;
	}

	public boolean isInternet() {
		return internet;
	}

	public void setInternet(boolean internet) {
		this.internet = internet;
	}

	public boolean isEnfants() {
		return enfants;
	}

	public void setEnfants(boolean enfants) {
		this.enfants = enfants;
	}

	public boolean isBabySitting() {
		return babySitting;
	}

	public void setBabySitting(boolean babySitting) {
		this.babySitting = babySitting;
	}

	public String getAgeEnfants() {
		return ageEnfants;
	}

	public void setAgeEnfants(String ageEnfants) {
		this.ageEnfants = ageEnfants;
	}

	public String getAgeMini() {
		return ageMini;
	}

	public void setAgeMini(String ageMini) {
		this.ageMini = ageMini;
	}


	/**
	 * Returns 0 because only bytes and strings are written, with no file descriptors.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Each flag becomes one byte, 1 for true and 0 for false; the reader turns any non-zero
		// byte back into true.
		dest.writeByte(parking ? (byte) 1 : (byte) 0);
		dest.writeByte(garage ? (byte) 1 : (byte) 0);
		dest.writeByte(voiturier ? (byte) 1 : (byte) 0);
		dest.writeByte(terrasse ? (byte) 1 : (byte) 0);
		dest.writeByte(ascenseurs ? (byte) 1 : (byte) 0);
		dest.writeByte(handicapes ? (byte) 1 : (byte) 0);
		dest.writeByte(chiens ? (byte) 1 : (byte) 0);
		dest.writeByte(internet ? (byte) 1 : (byte) 0);
		dest.writeByte(enfants ? (byte) 1 : (byte) 0);
		dest.writeByte(babySitting ? (byte) 1 : (byte) 0);
		// The two strings come after all ten flag bytes; a null string is written as null and read
		// back as null.
		dest.writeString(this.ageEnfants);
		dest.writeString(this.ageMini);
	}

	/**
	 * Reads in exactly the order writeToParcel writes: ten flag bytes, then the two strings.
	 */
	private Service(Parcel in) {
		this.parking = in.readByte() != 0;
		this.garage = in.readByte() != 0;
		this.voiturier = in.readByte() != 0;
		this.terrasse = in.readByte() != 0;
		this.ascenseurs = in.readByte() != 0;
		this.handicapes = in.readByte() != 0;
		this.chiens = in.readByte() != 0;
		this.internet = in.readByte() != 0;
		this.enfants = in.readByte() != 0;
		this.babySitting = in.readByte() != 0;
		this.ageEnfants = in.readString();
		this.ageMini = in.readString();
	}

	/**
	 * Android finds this static field by name to rebuild a Service from a Parcel; newArray only
	 * allocates an array of null entries.
	 */
	public static Parcelable.Creator<Service> CREATOR = new Parcelable.Creator<Service>() {
		public Service createFromParcel(Parcel source) {
			return new Service(source);
		}

		public Service[] newArray(int size) {
			return new Service[size];
		}
	};


}
