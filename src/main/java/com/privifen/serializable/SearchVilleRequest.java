/*
 * Holds the criteria of a city search as a serializable value: an id, a name fragment, a result
 * limit and two flags whose accessors share one name, the no-argument form reading and the boolean
 * form writing.
 */
package com.privifen.serializable;

import java.io.Serializable;

/**
 * Classe à scialiser qui sert de conteneur es criters de la recherche des villes.
 */
public class SearchVilleRequest implements Serializable {
	private static final long serialVersionUID = 1L;

	private long id;

	private String name;

	private boolean all;

	private boolean principalOnly;
	
	private int limit;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean all() {
		return all;
	}

	public void all(boolean all) {
		this.all = all;
	}

	public boolean principalOnly() {
		return principalOnly;
	}

	public void principalOnly(boolean principalOnly) {
		this.principalOnly = principalOnly;
	}

	public int getLimit() {
		return limit;
	}

	public void setLimit(int limit) {
		this.limit = limit;
	}
}
