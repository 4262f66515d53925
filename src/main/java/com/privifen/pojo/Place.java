package com.privifen.pojo;

/**
 * Class Place
 * lieu à proximité affiché sur la carte
 */
public class Place {
	private String nom;
	private double latitude;
	private double longitude;
	/**
	 * This is free text and is not checked here. Only "hotel" and "resto" are expected, and any
	 * other value is stored unchanged.
	 */
	private String type;
	
	/**
	 * @return nom du lieu
	 */
	public String getNom() {
		return nom;
	}
	/**
	 * @param nom nom du lieu
	 */
	public void setNom(String nom) {
		this.nom = nom;
	}
	/**
	 * @return latitude
	 */
	public double getLatitude() {
		return latitude;
	}
	/**
	 * @param latitude latitude
	 */
	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}
	/**
	 * @return longitude
	 */
	public double getLongitude() {
		return longitude;
	}
	/**
	 * @param longitude longitude
	 */
	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}
	/**
	 * @return type du lieu ("hotel" ou "resto")
	 */
	public String getType() {
		return type;
	}
	/**
	 * @param type type du lieu ("hotel" ou "resto")
	 */
	public void setType(String type) {
		this.type = type;
	}
	
}
