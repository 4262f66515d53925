package com.privifen.pojo;

/**
 * Class Resto
 * fonction utilisé pour la stockage des informations d'un restaurant
 */
public class Resto {
	/**
	 * Inserting a restaurant whose id is already stored updates that row. Id 8 inserted twice
	 * gives one row holding the second menu price.
	 */
	private int id;
	private int idVille;
	private String nom;
	private String nomVille;
	private String intro;
	private String img;
	/**
	 * The price is kept as text, e.g. "12", so no arithmetic or currency handling applies to it.
	 */
	private String prixMenu;
	private String adresse;
	private String description;
	private String telephone;
	private String mail;
	private String website;
	/**
	 * Opening hours are free text and are not parsed.
	 */
	private String ouverture;
	/**
	 * Coordinates stay 0.0 when never set.
	 */
	private double latitude;
	private double longitude;
	/**
	 * map and formattedAddress hold the same kind of value as the matching fields of Hotel.
	 */
	private String map;
	private String formattedAddress;
	
	/**
	 * @return id du restaurant
	 */
	public int getId() {
		return id;
	}
	/**
	 * @param id id du restaurant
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
	 * @return nom du restaurant
	 */
	public String getNom() {
		return nom;
	}
	/**
	 * @param nom nom du restaurant
	 */
	public void setNom(String nom) {
		this.nom = nom;
	}
	/**
	 * @return nom de la ville
	 */
	public String getNomVille() {
		return nomVille;
	}
	/**
	 * @param nomVille nom de la ville
	 */
	public void setNomVille(String nomVille) {
		this.nomVille = nomVille;
	}
	/**
	 * @return introduction
	 */
	public String getIntro() {
		return intro;
	}
	/**
	 * @param intro introduction
	 */
	public void setIntro(String intro) {
		this.intro = intro;
	}
	/**
	 * @return url d'image
	 */
	public String getImg() {
		return img;
	}
	/**
	 * @param img url d'image
	 */
	public void setImg(String img) {
		this.img = img;
	}
	/**
	 * @return prix du menu en texte
	 */
	public String getPrixMenu() {
		return prixMenu;
	}
	/**
	 * @param prixMenu prix du menu en texte
	 */
	public void setPrixMenu(String prixMenu) {
		this.prixMenu = prixMenu;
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
	 * @return description
	 */
	public String getDescription() {
		return description;
	}
	/**
	 * @param description description
	 */
	public void setDescription(String description) {
		this.description = description;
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
	 * @return site web
	 */
	public String getWebsite() {
		return website;
	}
	/**
	 * @param website site web
	 */
	public void setWebsite(String website) {
		this.website = website;
	}
	/**
	 * @return heures d'ouverture
	 */
	public String getOuverture() {
		return ouverture;
	}
	/**
	 * @param ouverture heures d'ouverture
	 */
	public void setOuverture(String ouverture) {
		this.ouverture = ouverture;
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
	 * @return url ou chemin de la carte
	 */
	public String getMap() {
		return map;
	}
	/**
	 * @param map url ou chemin de la carte
	 */
	public void setMap(String map) {
		this.map = map;
	}
	/**
	 * @return adresse formatée
	 */
	public String getFormattedAddress() {
		return formattedAddress;
	}
	/**
	 * @param formattedAddress adresse formatée
	 */
	public void setFormattedAddress(String formattedAddress) {
		this.formattedAddress = formattedAddress;
	}
	
}
