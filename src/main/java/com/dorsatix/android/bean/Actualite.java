/*
 * Holds one news item, its start date and its texts, and passes between components as a
 * Parcelable. Rather than writing each field, writeToParcel hands the Date and the Desc to Java
 * serialization, which is why Desc implements Serializable. The Parcel constructor reads the two
 * objects back in the order they were written.
 */
package com.dorsatix.android.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.Date;

/**
 * A news item, read with Gson (dates as "yyyy-MM-dd HH:mm:ss") and passed around as a Parcelable.
 */
public class Actualite implements Parcelable {

	private Date dateDebut;
	private Desc desc;

	public Actualite() {}

	public Date getDateDebut() {
		return dateDebut;
	}

	public Desc getDesc() {
		return desc;
	}

	/**
	 * Texts and media of a news item.
	 */
	public static class Desc implements Serializable {

		/**
		 * A fixed serialVersionUID keeps a serialized Desc readable as long as its fields stay
		 * compatible.
		 */
		private static final long serialVersionUID = 1L;

		private String titre;
		private String intro;
		private String text;
		private String image;
		private String videoId;

		public String getTitre() {
			return titre;
		}

		public String getIntro() {
			return intro;
		}

		public String getText() {
			return text;
		}

		public String getImage() {
			return image;
		}

		public String getVideoId() {
			return videoId;
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeSerializable(dateDebut);
		dest.writeSerializable(desc);
	}

	private Actualite(Parcel in) {
		// readSerializable returns null when null was written, so a missing date or desc stays
		// null; the casts match the types written.
		this.dateDebut = (Date) in.readSerializable();
		this.desc = (Desc) in.readSerializable();
	}

	public static Parcelable.Creator<Actualite> CREATOR = new Parcelable.Creator<Actualite>() {
		public Actualite createFromParcel(Parcel source) {
			return new Actualite(source);
		}

		public Actualite[] newArray(int size) {
			return new Actualite[size];
		}
	};
}
