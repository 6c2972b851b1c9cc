/*
 * Two text fields, set only through the two-argument constructor or by Gson; the empty constructor
 * leaves both null.
 */
package com.dorsatix.android.bean;

/**
 * A currency read with Gson: its ISO code and its rate (units per 1 EUR), both as text.
 */
public class Currency {

	private String DV_TAUX;
	private String DV_CODE_ISO;

	public Currency() {}

	public Currency(String taux, String codeIso) {
		this.DV_TAUX = taux;
		this.DV_CODE_ISO = codeIso;
	}

	public String getDV_TAUX() {
		return DV_TAUX;
	}

	public String getDV_CODE_ISO() {
		return DV_CODE_ISO;
	}
}
