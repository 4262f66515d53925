package com.privifen.pojo;

/**
 * Class InfoVille
 * information pratique d'une ville (1 banque, 2 pharmacie, 3 hôpital, 4 Air Madagascar)
 */
public class InfoVille {
	/**
	 * Local row id, kept apart from id. Inserting the same info twice for a city leaves one row
	 * holding the later values.
	 */
	private int idBDD;
	private int id;
	private int idVille;
	/**
	 * Category code, 1 to 4 as listed on the class. It is a plain int, so any other value is kept
	 * unchanged.
	 */
	private int type;
	private String nom;
	private String adresse;
	private String telephone;
	private String mail;
	private double latitude;
	private double longitude;
	
	/**
	 * @return id local dans la base
	 */
	public int getIdBDD() {
		return idBDD;
	}
	/**
	 * @param idBDD id local dans la base
	 */
	public void setIdBDD(int idBDD) {
		this.idBDD = idBDD;
	}
	/**
	 * @return id de l'information
	 */
	public int getId() {
		return id;
	}
	/**
	 * @param id id de l'information
	 */
	public void setId(int id) {
		this.id = id;
	}
	/**
	 * @return id de la ville
	 */
	public int getIdVille() {
		return idVille;
	}
	/**
	 * @param idVille id de la ville
	 */
	public void setIdVille(int idVille) {
		this.idVille = idVille;
	}
	/**
	 * @return type de l'information
	 */
	public int getType() {
		return type;
	}
	/**
	 * @param type type de l'information
	 */
	public void setType(int type) {
		this.type = type;
	}
	/**
	 * @return nom
	 */
	public String getNom() {
		return nom;
	}
	/**
	 * @param nom nom
	 */
	public void setNom(String nom) {
		this.nom = nom;
	}
	/**
	 * @return adresse
	 */
	public String getAdresse() {
		return adresse;
	}
	/**
	 * @param adresse adresse
	 */
	public void setAdresse(String adresse) {
		this.adresse = adresse;
	}
	/**
	 * @return telephone
	 */
	public String getTelephone() {
		return telephone;
	}
	/**
	 * @param telephone telephone
	 */
	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}
	/**
	 * @return adresse mail
	 */
	public String getMail() {
		return mail;
	}
	/**
	 * @param mail adresse mail
	 */
	public void setMail(String mail) {
		this.mail = mail;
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
	
}
