package com.privifen.serializable;

import java.io.Serializable;

/**
 * Classe à sérialiser qui sert de conteneur des critères de la recherche des hotels.
 */
public class SearchHotelRequest implements Serializable {
	/**
	 * A fixed id keeps the serialized form stable across recompiles. Raise it if a field change
	 * makes stored data unreadable.
	 */
	private static final long serialVersionUID = 1L;

	private long id;

	private long ville;

	private String name;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getVille() {
		return ville;
	}

	public void setVille(long ville) {
		this.ville = ville;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
