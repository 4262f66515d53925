package com.privifen.pojo;

/**
 * Class Activite
 */
public class Activite {
	private int id;
	/**
	 * Refers to a city by its numeric id; nomVille and nomVilleMg are kept alongside it, so
	 * changing one does not update the others.
	 */
	private int idVille;
	private String titre;
	private String nomVille;
	private String nomVilleMg;
	private String description;
	/**
	 * Read and written through getShortDesc and setShortDesc, so renaming this field leaves those
	 * accessor names unchanged.
	 */
	private String short_desc;
	private String aeroport;
	private String aeroportCode;
	private String img;
	
	/**
	 * @return id en integer
	 */
	public int getId() {
		return id;
	}
	/**
	 * @param id en integer
	 * chargement de id
	 */
	public void setId(int id) {
		this.id = id;
	}
	/**
	 * @return nom ville en Malagasy
	 */
	public String getNomVilleMg() {
		return nomVilleMg;
	}
	/**
	 * @param nom ville en malagasy en String
	 * chargement de nomVilleMg
	 */
	public void setNomVilleMg(String nomVilleMg) {
		this.nomVilleMg = nomVilleMg;
	} 
	/**
	 * @return nom d'aeroport en String
	 */
	public String getAeroport(){
		return aeroport;
	}
	/**
	 * @param nom d'aeroport en String 
	 * chargement le nom aeroport dans la variable aeroport
	 */
	public void setAeroport(String aeroport){
		this.aeroport=aeroport;
	}
	/**
	 * @return AerportCode en String
	 * recuperer le code d'aeroport
	 */
	public String getAeroportCode(){
		return aeroportCode;
	}
	/**
	 * @param Code d'aeroport en String
	 * chargement le code aeroport dans la variable aeroport code
	 */
	public void setAeroportCode(String aeroportCode){
		this.aeroportCode=aeroportCode;
	}
	/**
	 * @return id du ville en integer
	 */
	public int getIdVille() {
		return idVille;
	}
	/**
	 * @param idville en integer
	 * charger id du ville dans la variable idVille
	 */
	public void setIdVille(int idVille) {
		this.idVille = idVille;
	}
	/**
	 * @return titre du activité en String
	 */
	public String getTitre() {
		return titre;
	}
	/**
	 * @param Titre d'activités en String
	 * charger le titre dans le varible titre
	 */
	public void setTitre(String titre) {
		this.titre = titre;
	}
	/**
	 * @return nom ville en String
	 */
	public String getNomVille() {
		return nomVille;
	}
	/**
	 * @param NomVille
	 * chargement le nom ville dans le variable nom ville
	 */
	public void setNomVille(String nomVille) {
		this.nomVille = nomVille;
	}
	/**
	 * @return URL d'image
	 */
	public String getImg() {
		return img;
	}
	/**
	 * @param url d'image en String
	 * 		  var chargement le chemin de l'adresse dans le variable img
	 */
	public void setImg(String img) {
		this.img = img;
	}
	/**
	 * @return description de l'activité
	 */
	public String getDescription() {
		return description;
	}
	/**
	 * @param description de l'activité en String
	 *        Charge la description dans le variable dédie
	 */
	public void setDescription(String description) {
		this.description = description;
	}
	/**
	 * @return titre de l'activité
	 */
	@Override
	public String toString() {
		// Returns null when no title has been set, so any caller that concatenates or measures the
		// result must handle null.
		return getTitre();
	}
	/**
	 * @return la description raccourci
	 */
	public String getShortDesc() {
		return short_desc;
	}
	/**
	 * @param short_desc 
	 */
	public void setShortDesc(String short_desc) {
		this.short_desc = short_desc;
	}
	
}
