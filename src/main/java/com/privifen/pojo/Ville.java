package com.privifen.pojo;

import java.util.List;

/**
 * Class Ville 
 * fonction utilisé pour la stockage des informations 
 */
public class Ville {
	private int id;
	private String nomFr;
	private String nomMg;
	private String aeroport;
	private String aeroportCode;
	private int nbHotel;
	private String nomRegion;
	private String description;
	private String img;
	/**
	 * The setter keeps the caller's list reference as is, so later changes to that list show
	 * through getInfos.
	 */
	private List<InfoVille> infos;
	private String intro;
	private String aVoir;
	private String map;
	private int nbResto;
	private int nbActivite;
	
	/**
	 * Latitude and longitude default to 0.0 when never set, which cannot be told apart from a real
	 * point at 0,0.
	 */
	private double latitude;
	private double longitude;
	private String formattedAddress;
	private String short_desc;
	
	/**
	 * @return valeur de LatItude en double 
	 */
	public double getLatitude() {
		return latitude;
	}
	/**
	 * @param latitude
	 */
	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}
	/**
	 * @return valeur de Longitude en double
	 */
	public double getLongitude() {
		return longitude;
	}
	/**
	 * @param longitude
	 */
	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}
	/**
	 * @return adresse en String
	 */
	public String getFormattedAddress() {
		return formattedAddress;
	}
	/**
	 * @param formattedAddress adresse
	 */
	public void setFormattedAddress(String formattedAddress) {
		this.formattedAddress = formattedAddress;
	}
	/**
	 * @return valeur en integer
	 */
	public int getId() {
		return id;
	}
	/**
	 * @param id chargement de id
	 */
	public void setId(int id) {
		this.id = id;
	}
	/**
	 * @return nombre d'hotel 
	 */
	public int getNbHotel() {
		return nbHotel;
	}
	/**
	 * @param nombre d'hotel chargement des données sur cet variables
	 */
	public void setNbHotel(int nbHotel) {
		this.nbHotel = nbHotel;
	}
	/**
	 * @return nom de la region en String
	 */
	public String getNomRegion() {
		return nomRegion;
	}
	/**
	 * @param region chargement des données sur cet variables
	 */
	public void setNomRegion(String nomRegion) {
		this.nomRegion = nomRegion;
	}
	/**
	 * 
	 * @return liste des informations de cette ville
	 */
	public List<InfoVille> getInfos() {
		return infos;
	}
	/**
	 * Permet de charger la liste des informations sur la ville
	 * @param infos 
	 */
	public void setInfos(List<InfoVille> infos) {
		// Stores the given reference directly; null is accepted and getInfos then returns null.
		this.infos = infos;
	}
	
	/**
	 * @return nom de ville en français
	 */
	public String getNomFr() {
		return nomFr;
	}
	/**
	 * @param nom de ville on français 
	 * Permet de charger le nom de ville on français 
	 */
	public void setNomFr(String nomFr) {
		this.nomFr = nomFr;
	}
	/**
	 * @return nom de ville en Malagasy
	 */
	public String getNomMg() {
		return nomMg;
	}
	/**
	 * @param nom  de ville on malagasy
	 * Permet de charger le nom de ville en malagasy
	 */
	public void setNomMg(String nomMg) {
		this.nomMg = nomMg;
	}
	/**
	 * @return nomAeroport
	 */
	public String getAeroport() {
		return aeroport;
	}
	/**
	 * @param nom du aeroport
	 */
	public void setAeroport(String aeroport) {
		this.aeroport = aeroport;
	}
	/**
	 * @return url d'image en string
	 */
	public String getImg() {
		return img;
	}
	/**
	 * @param url d'image
	 */
	public void setImg(String img) {
		this.img = img;
	}
	/**
	 * @return Code d'aeroport en String 
	 */
	public String getAeroportCode() {
		return aeroportCode;
	}
	/**
	 * @param code d'aeroport
	 */
	public void setAeroportCode(String aeroportCode) {
		this.aeroportCode = aeroportCode;
	}
	/**
	 * @return aVoir
	 */
	public String getaVoir() {
		return aVoir;
	}
	/**
	 * @param aVoir
	 */
	public void setaVoir(String aVoir) {
		this.aVoir = aVoir;
	}
	/**
	 * @return la description
	 */
	public String getDescription() {
		return description;
	}
	/**
	 * @param description
	 */
	public void setDescription(String description) {
		this.description = description;
	}
	/**
	 * Recuperation de l'introduction de la description
	 * @return introduction en String 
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
	 * @return url de la carte de ville en String
	 */
	public String getMap() {
		return map;
	}
	/**
	 * @param map 
	 */
	public void setMap(String map) {
		this.map = map;
	}
	/**
	 * @return nombre de restaurant 
	 */
	public int getNbResto() {
		return nbResto;
	}
	/**
	 * @param nbResto
	 */
	public void setNbResto(int nbResto) {
		this.nbResto = nbResto;
	}
	/**
	 * @return nombre d'activité 
	 */
	public int getNbActivite() {
		return nbActivite;
	}
	/**
	 * @param Nombre d'activité
	 */
	public void setNbActivite(int nbActivite) {
		this.nbActivite = nbActivite;
	}
	/**
	 * Override methode toString
	 * @return nom de ville 
	 */
	@Override
	public String toString() {
		// Prefers the French name and falls back to the Malagasy one. The checks only skip an
		// empty string, so a null French name is still returned and toString can give null. With
		// French "" and Malagasy "Toamasina" the result is "Toamasina"; with both empty it is "".
		String nom = "";
		if (!"".equals(getNomFr())) {
			nom = getNomFr();
		} else if (!"".equals(getNomMg())) {
			nom = getNomMg();
		}
		return nom;
	}
	/**
	 * fonction affichage de description courte
	 * @return description en string
	 * @see field short_desc
	 */
	public String getShortDesc() {
		return short_desc;
	}
	/**
	 * @param short_desc description court de ville
	 */
	public void setShortDesc(String short_desc) {
		this.short_desc = short_desc;
	}
	
}
