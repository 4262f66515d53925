package com.privifen.pojo;

import java.util.List;

/**
 * Class Hotel
 * fonction utilisé pour la stockage des informations d'un hotel
 */
public class Hotel {
	private int id;
	/**
	 * This is the city key. getCountByIdVille counts by it: hotels 1 and 2 in city 5 give 2.
	 */
	private int idVille;
	private int nbChambre;
	private int etoile;
	/**
	 * The euro and ariary tariffs are stored separately. Nothing here converts one into the other,
	 * so each must be set on its own.
	 */
	private double tarif;
	private double tarifAriary;
	/**
	 * Coordinates stay 0.0 when never set.
	 */
	private double latitude;
	private double longitude;
	private String nom;
	private String nomVille;
	private String type;
	private String adresse;
	private String telephone;
	private String website;
	private String description;
	private String intro;
	private String img;
	private String map;
	private String formattedAddress;
	/**
	 * These are gallery paths such as /MHO/hotel_7_1.jpg, the folder that Util.downloadImage
	 * writes into.
	 */
	private List<String> hotel_images;
	/**
	 * All three lists are null until set.
	 */
	private List<Chambre> chambres;
	private List<Service> services;
	
	/**
	 * @return id de l'hotel
	 */
	public int getId() {
		return id;
	}
	/**
	 * @param id id de l'hotel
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
	 * @return nombre de chambres
	 */
	public int getNbChambre() {
		return nbChambre;
	}
	/**
	 * @param nbChambre nombre de chambres
	 */
	public void setNbChambre(int nbChambre) {
		this.nbChambre = nbChambre;
	}
	/**
	 * @return nombre d'etoiles
	 */
	public int getEtoile() {
		return etoile;
	}
	/**
	 * @param etoile nombre d'etoiles
	 */
	public void setEtoile(int etoile) {
		this.etoile = etoile;
	}
	/**
	 * @return tarif en euro
	 */
	public double getTarif() {
		return tarif;
	}
	/**
	 * @param tarif tarif en euro
	 */
	public void setTarif(double tarif) {
		this.tarif = tarif;
	}
	/**
	 * @return tarif en ariary
	 */
	public double getTarifAriary() {
		return tarifAriary;
	}
	/**
	 * @param tarifAriary tarif en ariary
	 */
	public void setTarifAriary(double tarifAriary) {
		this.tarifAriary = tarifAriary;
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
	 * @return nom de l'hotel
	 */
	public String getNom() {
		return nom;
	}
	/**
	 * @param nom nom de l'hotel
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
	 * @return type d'hotel
	 */
	public String getType() {
		return type;
	}
	/**
	 * @param type type d'hotel
	 */
	public void setType(String type) {
		this.type = type;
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
	 * @return introduction de la description
	 */
	public String getIntro() {
		return intro;
	}
	/**
	 * @param intro introduction de la description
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
	/**
	 * @return urls ou chemins des images de la galerie
	 */
	public List<String> getHotel_images() {
		// This returns the stored list itself, so changes made by the caller show in the hotel.
		return hotel_images;
	}
	/**
	 * @param hotel_images urls ou chemins des images de la galerie
	 */
	public void setHotel_images(List<String> hotel_images) {
		this.hotel_images = hotel_images;
	}
	/**
	 * @return liste des chambres
	 */
	public List<Chambre> getChambres() {
		return chambres;
	}
	/**
	 * @param chambres liste des chambres
	 */
	public void setChambres(List<Chambre> chambres) {
		this.chambres = chambres;
	}
	/**
	 * @return liste des services
	 */
	public List<Service> getServices() {
		return services;
	}
	/**
	 * @param services liste des services
	 */
	public void setServices(List<Service> services) {
		this.services = services;
	}
	
}
