/*
 * Carries an establishment's activity flags between components as a Parcelable: 21 booleans set
 * through setters and two free texts. writeToParcel writes each flag as one byte, in declaration
 * order, and then piscine and caves. The private Parcel constructor reads them back in exactly
 * that order. CREATOR is the entry point Android uses to rebuild an instance or to allocate an
 * array of them.
 */
package com.dorsatix.android.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable holder of the activities an establishment offers: one flag per activity, then the
 * pool and caves texts; the parcel layout is the flag bytes followed by the two strings.
 */
public class Activites implements Parcelable {

	/**
	 * Every flag is false until its setter runs, so a new Activites has all flags false and both
	 * texts null.
	 */
	private boolean canoe;
	private boolean chasse;
	private boolean equitation;
	private boolean golf;
	private boolean golf2;
	private boolean golf918;
	private boolean kayak;
	private boolean peche;
	private boolean piscineCouverte;
	private boolean piscineDecouverte;
	private boolean plongee;
	private boolean polo;
	private boolean rafting;
	private boolean ski;
	private boolean skiFond;
	private boolean skiNautique;
	private boolean tennis;
	private boolean velo;
	private boolean veloAppart;
	private boolean voile;
	private boolean vtt;
	/**
	 * Free text about the pool, written and read as a string; it may be null.
	 */
	private String piscine;
	/**
	 * Free text about the caves, written after piscine; it may be null.
	 */
	private String caves;

	/**
	 * Empty constructor for code that fills the object through setters.
	 */
	public Activites() {}

	public boolean getCanoe() {
		return canoe;
	}

	public void setCanoe(boolean canoe) {
		this.canoe = canoe;
	}

	public boolean getChasse() {
		return chasse;
	}

	public void setChasse(boolean chasse) {
		this.chasse = chasse;
	}

	public boolean getEquitation() {
		return equitation;
	}

	public void setEquitation(boolean equitation) {
		this.equitation = equitation;
	}

	public boolean getGolf() {
		return golf;
	}

	public void setGolf(boolean golf) {
		this.golf = golf;
	}

	public boolean getGolf2() {
		return golf2;
	}

	public void setGolf2(boolean golf2) {
		this.golf2 = golf2;
	}

	public boolean getGolf918() {
		return golf918;
	}

	public void setGolf918(boolean golf918) {
		this.golf918 = golf918;
	}

	public boolean getKayak() {
		return kayak;
	}

	public void setKayak(boolean kayak) {
		this.kayak = kayak;
	}

	public boolean getPeche() {
		return peche;
	}

	public void setPeche(boolean peche) {
		this.peche = peche;
	}

	public boolean getPiscineCouverte() {
		return piscineCouverte;
	}

	public void setPiscineCouverte(boolean piscineCouverte) {
		this.piscineCouverte = piscineCouverte;
	}

	public boolean getPiscineDecouverte() {
		return piscineDecouverte;
	}

	public void setPiscineDecouverte(boolean piscineDecouverte) {
		this.piscineDecouverte = piscineDecouverte;
	}

	public boolean getPlongee() {
		return plongee;
	}

	public void setPlongee(boolean plongee) {
		this.plongee = plongee;
	}

	public boolean getPolo() {
		return polo;
	}

	public void setPolo(boolean polo) {
		this.polo = polo;
	}

	public boolean getRafting() {
		return rafting;
	}

	public void setRafting(boolean rafting) {
		this.rafting = rafting;
	}

	public boolean getSki() {
		return ski;
	}

	public void setSki(boolean ski) {
		this.ski = ski;
	}

	public boolean getSkiFond() {
		return skiFond;
	}

	public void setSkiFond(boolean skiFond) {
		this.skiFond = skiFond;
	}

	public boolean getSkiNautique() {
		return skiNautique;
	}

	public void setSkiNautique(boolean skiNautique) {
		this.skiNautique = skiNautique;
	}

	public boolean getTennis() {
		return tennis;
	}

	public void setTennis(boolean tennis) {
		this.tennis = tennis;
	}

	public boolean getVelo() {
		return velo;
	}

	public void setVelo(boolean velo) {
		this.velo = velo;
	}

	public boolean getVeloAppart() {
		return veloAppart;
	}

	public void setVeloAppart(boolean veloAppart) {
		this.veloAppart = veloAppart;
	}

	public boolean getVoile() {
		return voile;
	}

	public void setVoile(boolean voile) {
		this.voile = voile;
	}

	public boolean getVtt() {
		return vtt;
	}

	public void setVtt(boolean vtt) {
		this.vtt = vtt;
	}

	public void setPiscine(String piscine) {
		this.piscine = piscine;
	}

	public String getCaves() {
		return caves;
	}

	public void setCaves(String caves) {
		this.caves = caves;
	}

	@Override
	public int describeContents() {
		// No file descriptors are written, so no content flags are reported.
		return 0;
	}

	/**
	 * The order here must match the private Parcel constructor exactly, field for field.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Each flag becomes one byte, 1 for true and 0 for false, so 21 bytes come before the two
		// strings.
		dest.writeByte(canoe ? (byte) 1 : (byte) 0);
		dest.writeByte(chasse ? (byte) 1 : (byte) 0);
		dest.writeByte(equitation ? (byte) 1 : (byte) 0);
		dest.writeByte(golf ? (byte) 1 : (byte) 0);
		dest.writeByte(golf2 ? (byte) 1 : (byte) 0);
		dest.writeByte(golf918 ? (byte) 1 : (byte) 0);
		dest.writeByte(kayak ? (byte) 1 : (byte) 0);
		dest.writeByte(peche ? (byte) 1 : (byte) 0);
		dest.writeByte(piscineCouverte ? (byte) 1 : (byte) 0);
		dest.writeByte(piscineDecouverte ? (byte) 1 : (byte) 0);
		dest.writeByte(plongee ? (byte) 1 : (byte) 0);
		dest.writeByte(polo ? (byte) 1 : (byte) 0);
		dest.writeByte(rafting ? (byte) 1 : (byte) 0);
		dest.writeByte(ski ? (byte) 1 : (byte) 0);
		dest.writeByte(skiFond ? (byte) 1 : (byte) 0);
		dest.writeByte(skiNautique ? (byte) 1 : (byte) 0);
		dest.writeByte(tennis ? (byte) 1 : (byte) 0);
		dest.writeByte(velo ? (byte) 1 : (byte) 0);
		dest.writeByte(veloAppart ? (byte) 1 : (byte) 0);
		dest.writeByte(voile ? (byte) 1 : (byte) 0);
		dest.writeByte(vtt ? (byte) 1 : (byte) 0);
		// writeString accepts null and readString gives null back, so an unset text stays unset
		// after the round trip.
		dest.writeString(this.piscine);
		dest.writeString(this.caves);
	}

	/**
	 * Only CREATOR calls this constructor. It consumes the 21 flag bytes and then the two strings.
	 * A read added or dropped here shifts every later field; for example, skipping canoe would
	 * give chasse canoe's byte and leave vtt with the first byte of the strings.
	 */
	private Activites(Parcel in) {
		// Any nonzero byte reads as true, so only 0 gives false.
		this.canoe = in.readByte() != 0;
		this.chasse = in.readByte() != 0;
		this.equitation = in.readByte() != 0;
		this.golf = in.readByte() != 0;
		this.golf2 = in.readByte() != 0;
		this.golf918 = in.readByte() != 0;
		this.kayak = in.readByte() != 0;
		this.peche = in.readByte() != 0;
		this.piscineCouverte = in.readByte() != 0;
		this.piscineDecouverte = in.readByte() != 0;
		this.plongee = in.readByte() != 0;
		this.polo = in.readByte() != 0;
		this.rafting = in.readByte() != 0;
		this.ski = in.readByte() != 0;
		this.skiFond = in.readByte() != 0;
		this.skiNautique = in.readByte() != 0;
		this.tennis = in.readByte() != 0;
		this.velo = in.readByte() != 0;
		this.veloAppart = in.readByte() != 0;
		this.voile = in.readByte() != 0;
		this.vtt = in.readByte() != 0;
		// The strings are read last because they were written last.
		this.piscine = in.readString();
		this.caves = in.readString();
	}

	/**
	 * Android finds this field by name when it unparcels an Activites, so it must keep the name
	 * CREATOR and stay public and static.
	 */
	public static Parcelable.Creator<Activites> CREATOR = new Parcelable.Creator<Activites>() {
		public Activites createFromParcel(Parcel source) {
			return new Activites(source);
		}

		// Used by the framework to allocate arrays of Activites read from a parcel; every entry
		// starts null.
		public Activites[] newArray(int size) {
			return new Activites[size];
		}
	};
}
