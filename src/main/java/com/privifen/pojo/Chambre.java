package com.privifen.pojo;

/**
 * Class Chambre
 * chambre d'un hotel
 */
public class Chambre {
	private int id;
	/**
	 * This must equal the owning Hotel's id, because rooms are read and deleted by this value
	 * (getByIdHotel, deleteByIdHotel).
	 */
	private int idHotel;
	private String nom;
	private String img;
	private String description;
	/**
	 * Seasonal tariffs are float, unlike the double tariffs of Hotel. Both stay 0 when never set.
	 */
	private float tarifBasseSaison;
	private float tarifHauteSaison;
	
	/**
	 * @return id de la chambre
	 */
	public int getId() {
		return id;
	}
	/**
	 * @param id id de la chambre
	 */
	public void setId(int id) {
		this.id = id;
	}
	/**
	 * @return id de l'hotel
	 */
	public int getIdHotel() {
		return idHotel;
	}
	/**
	 * @param idHotel id de l'hotel
	 */
	public void setIdHotel(int idHotel) {
		this.idHotel = idHotel;
	}
	/**
	 * @return nom de la chambre
	 */
	public String getNom() {
		return nom;
	}
	/**
	 * @param nom nom de la chambre
	 */
	public void setNom(String nom) {
		this.nom = nom;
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
	 * @return tarif en basse saison
	 */
	public float getTarifBasseSaison() {
		return tarifBasseSaison;
	}
	/**
	 * @param tarifBasseSaison tarif en basse saison
	 */
	public void setTarifBasseSaison(float tarifBasseSaison) {
		this.tarifBasseSaison = tarifBasseSaison;
	}
	/**
	 * @return tarif en haute saison
	 */
	public float getTarifHauteSaison() {
		return tarifHauteSaison;
	}
	/**
	 * @param tarifHauteSaison tarif en haute saison
	 */
	public void setTarifHauteSaison(float tarifHauteSaison) {
		this.tarifHauteSaison = tarifHauteSaison;
	}
	
}
