/*
 * Plain mutable holder of four text fields, each with a getter and a setter and no checks; every
 * field is null until it is set.
 */
package com.dorsatix.android.bean;

/**
 * A call center: its id, name, phone number and text, filled by JSONUtils.
 */
public class CallCenter {

	private String id;
	private String nom;
	private String telephone;
	private String texte;

	public CallCenter() {}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getNom() {
		return nom;
	}

	public void setNom(String nom) {
		this.nom = nom;
	}

	public String getTelephone() {
		return telephone;
	}

	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}

	public String getTexte() {
		return texte;
	}

	public void setTexte(String texte) {
		this.texte = texte;
	}
}
