package com.privifen.pojo;

/**
 * Class Service
 * service proposé par un hotel
 */
public class Service {
	/**
	 * Local row id, distinct from id. Inserting the same service twice still leaves one row for
	 * the hotel.
	 */
	private int idBDD;
	private int id;
	private int idHotel;
	/**
	 * Icon url that ServiceGridAdapter passes to ImageLoader.
	 */
	private String img;
	private String nom;
	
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
	 * @return id du service
	 */
	public int getId() {
		return id;
	}
	/**
	 * @param id id du service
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
	 * @return url de l'icone
	 */
	public String getImg() {
		return img;
	}
	/**
	 * @param img url de l'icone
	 */
	public void setImg(String img) {
		this.img = img;
	}
	/**
	 * @return nom du service
	 */
	public String getNom() {
		return nom;
	}
	/**
	 * @param nom nom du service
	 */
	public void setNom(String nom) {
		this.nom = nom;
	}
	
}
