/*
 * Mutable holder of a country's id, code and flag image text; the fields start null, are set one
 * by one, and their content is not checked.
 */
package com.dorsatix.android.bean;

/**
 * A country: its id, code and flag image URL, filled by JSONUtils.
 */
public class Country {

	private String id;
	private String code;
	private String drapeau;

	public Country() {}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getDrapeau() {
		return drapeau;
	}

	public void setDrapeau(String drapeau) {
		this.drapeau = drapeau;
	}
}
