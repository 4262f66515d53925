/*
 * Reads and writes city rows in the "ville" table through the inherited database handle. Each
 * Ville field maps to one column, and the read methods rebuild Ville objects from cursors column
 * by column. insertVille combines get, add and update into an insert-or-update. getAll differs
 * from the other reads because it takes the hotel count from a join on the "hotel" table, not from
 * the stored nbre_hotel column. Each method that opens a cursor closes it before returning.
 */
package com.privifen.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.privifen.pojo.Ville;

import java.util.ArrayList;
import java.util.List;

public class VilleDataSource extends DataSource<Ville> {
	
	public VilleDataSource(Context context) {
		super(context);
	}

	@Override
	public long add(Ville object) {
		ContentValues values = new ContentValues();
		// The id is written explicitly, so the row keeps the id carried by the object instead of a
		// generated one.
		values.put("_id", object.getId());
		values.put("nbre_hotel", object.getNbHotel());
		values.put("latitude", object.getLatitude());
		values.put("longitude", object.getLongitude());
		values.put("nom_fr", object.getNomFr());
		values.put("nom_mg", object.getNomMg());
		values.put("aeroport", object.getAeroport());
		values.put("img", object.getImg());
		values.put("aeroport_code", object.getAeroportCode());
		values.put("a_voir", object.getaVoir());
		values.put("description", object.getDescription());
		values.put("intro", object.getIntro());
		values.put("nom_region", object.getNomRegion());
		values.put("short_desc", object.getShortDesc());
		values.put("map", object.getMap());
		values.put("formated_address", object.getFormattedAddress());

	    // Returns the row id reported by insert; the value is passed to the caller unchanged.
	    long insertId = database.insert("ville", null, values);
	   
	    return insertId;
	}

	@Override
	public Ville get(int id) {
		// Only the first matching row is read, so when no row has this id the method returns null.
		Cursor cursor = database.query("ville",	null, "_id = " + id, null, null, null, null, null);

		Ville ville = null;
		if(cursor != null){
			if (cursor.moveToFirst()) {
				ville = new Ville();
		    	ville.setId(cursor.getInt(cursor.getColumnIndexOrThrow("_id")));
		    	ville.setNbHotel(cursor.getInt(cursor.getColumnIndexOrThrow("nbre_hotel")));
		    	ville.setLatitude(cursor.getDouble(cursor.getColumnIndexOrThrow("latitude")));
		    	ville.setLongitude(cursor.getDouble(cursor.getColumnIndexOrThrow("longitude")));
		    	ville.setNomFr(cursor.getString(cursor.getColumnIndexOrThrow("nom_fr")));
		    	ville.setNomMg(cursor.getString(cursor.getColumnIndexOrThrow("nom_mg")));
		    	ville.setAeroport(cursor.getString(cursor.getColumnIndexOrThrow("aeroport")));
		    	ville.setImg(cursor.getString(cursor.getColumnIndexOrThrow("img")));
		    	ville.setAeroportCode(cursor.getString(cursor.getColumnIndexOrThrow("aeroport_code")));
		    	ville.setaVoir(cursor.getString(cursor.getColumnIndexOrThrow("a_voir")));
		    	ville.setShortDesc(cursor.getString(cursor.getColumnIndexOrThrow("short_desc")));
		    	ville.setDescription(cursor.getString(cursor.getColumnIndexOrThrow("description")));
		    	ville.setIntro(cursor.getString(cursor.getColumnIndexOrThrow("intro")));
		    	ville.setNomRegion(cursor.getString(cursor.getColumnIndexOrThrow("nom_region")));
		    	ville.setMap(cursor.getString(cursor.getColumnIndexOrThrow("map")));
		    	ville.setFormattedAddress(cursor.getString(cursor.getColumnIndexOrThrow("formated_address")));
			}
			if(!cursor.isClosed()){
				cursor.close();
			}
		}
		return ville;
	}

	@Override
	public List<Ville> getAll() {
		// The LEFT JOIN keeps cities that have no hotels; COUNT(h.id_ville) ignores the null join
		// columns, so such a city gets 0. A city with three hotel rows gets 3.
		String selectQuery = "SELECT  v.*, COUNT(h.id_ville) AS nbreHotel FROM ville AS v " +
				"LEFT JOIN hotel AS h ON h.id_ville = v._id " +
				"GROUP BY v._id";
		Cursor cursor = database.rawQuery(selectQuery, null);

		// Stays null when the table is empty, so callers get null rather than an empty list.
		List<Ville> villeList = null;
		
		if(cursor != null){
			if (cursor.moveToFirst()) {
				villeList = new ArrayList<Ville>();
				do {
					Ville ville = new Ville();
			    	ville.setId(cursor.getInt(cursor.getColumnIndexOrThrow("_id")));
			    	// The count comes from the joined alias nbreHotel, not from the stored
			    	// nbre_hotel column read by get and getByNameLike.
			    	ville.setNbHotel(cursor.getInt(cursor.getColumnIndexOrThrow("nbreHotel")));
			    	ville.setLatitude(cursor.getDouble(cursor.getColumnIndexOrThrow("latitude")));
			    	ville.setLongitude(cursor.getDouble(cursor.getColumnIndexOrThrow("longitude")));
			    	ville.setNomFr(cursor.getString(cursor.getColumnIndexOrThrow("nom_fr")));
			    	ville.setNomMg(cursor.getString(cursor.getColumnIndexOrThrow("nom_mg")));
			    	ville.setAeroport(cursor.getString(cursor.getColumnIndexOrThrow("aeroport")));
			    	ville.setImg(cursor.getString(cursor.getColumnIndexOrThrow("img")));
			    	ville.setAeroportCode(cursor.getString(cursor.getColumnIndexOrThrow("aeroport_code")));
			    	ville.setaVoir(cursor.getString(cursor.getColumnIndexOrThrow("a_voir")));
			    	ville.setShortDesc(cursor.getString(cursor.getColumnIndexOrThrow("short_desc")));
			    	ville.setDescription(cursor.getString(cursor.getColumnIndexOrThrow("description")));
			    	ville.setIntro(cursor.getString(cursor.getColumnIndexOrThrow("intro")));
			    	ville.setNomRegion(cursor.getString(cursor.getColumnIndexOrThrow("nom_region")));
			    	ville.setMap(cursor.getString(cursor.getColumnIndexOrThrow("map")));
			    	ville.setFormattedAddress(cursor.getString(cursor.getColumnIndexOrThrow("formated_address")));
			    	villeList.add(ville);
				}while(cursor.moveToNext());
			}
			if(!cursor.isClosed()){
				cursor.close();
			}
		}
		return villeList;
	}
	
	@Override
	public int update(Ville object) {
		// _id is left out so that only the data columns change, and the id is used only to find
		// the row.
		ContentValues values = new ContentValues();
		values.put("nbre_hotel", object.getNbHotel());
		values.put("latitude", object.getLatitude());
		values.put("longitude", object.getLongitude());
		values.put("nom_fr", object.getNomFr());
		values.put("nom_mg", object.getNomMg());
		values.put("aeroport", object.getAeroport());
		values.put("img", object.getImg());
		values.put("aeroport_code", object.getAeroportCode());
		values.put("a_voir", object.getaVoir());
		values.put("description", object.getDescription());
		values.put("intro", object.getIntro());
		values.put("nom_region", object.getNomRegion());
		values.put("short_desc", object.getShortDesc());
		values.put("map", object.getMap());
		values.put("formated_address", object.getFormattedAddress());
		
		// Returns 0 when no row has this id, and 1 when exactly one row matches.
		int numberOfRowsAffected = database.update("ville", values, "_id = " + object.getId(), null);
		
		return numberOfRowsAffected;
	}
	
	@Override
	public void delete(Ville object) {
		database.delete("ville", "_id = " + object.getId(), null);
	}

	@Override
	public void deleteAll() {
		// A null where clause removes every row in the table.
		database.delete("ville", null, null);
	}
	
	/**
	 * The return value means different things on each branch. A new id returns the insert row id,
	 * and an existing id returns the count of updated rows, usually 1.
	 */
	public long insertVille(Ville ville){
		if(get(ville.getId()) == null){
			return add(ville);
		}else{
			return update(ville);
		}
	}

	@Override
	public int getCount() {
		// Loads every row and counts the cursor rows; a null cursor yields 0.
		String countQuery = "SELECT  * FROM ville";
		Cursor cursor = database.rawQuery(countQuery, null);

		if(cursor != null){
			int count = cursor.getCount();
			if(!cursor.isClosed()){
				cursor.close();
			}
			return count;
		}else{
			return 0;
		}
	}
	
	public List<Ville> getByNameLike(String recherche){
		String selectQuery = "SELECT  * FROM ville" +
				" WHERE nom_fr LIKE ? OR " +
				"nom_mg LIKE ?";
		// The pattern wraps the search in wildcards, so "tana" matches any name that contains it.
		// It is passed as a bound argument, so any % or _ typed by the user also works as a
		// wildcard.
		String pattern = "%" + recherche + "%";
		
		Cursor cursor = database.rawQuery(selectQuery, new String[]{pattern, pattern});

		// Null when nothing matches, the same as in getAll.
		List<Ville> villeList = null;
		
		if(cursor != null){
			if (cursor.moveToFirst()) {
				villeList = new ArrayList<Ville>();
				do {
					Ville ville = new Ville();
			    	ville.setId(cursor.getInt(cursor.getColumnIndexOrThrow("_id")));
			    	ville.setNbHotel(cursor.getInt(cursor.getColumnIndexOrThrow("nbre_hotel")));
			    	ville.setLatitude(cursor.getDouble(cursor.getColumnIndexOrThrow("latitude")));
			    	ville.setLongitude(cursor.getDouble(cursor.getColumnIndexOrThrow("longitude")));
			    	ville.setNomFr(cursor.getString(cursor.getColumnIndexOrThrow("nom_fr")));
			    	ville.setNomMg(cursor.getString(cursor.getColumnIndexOrThrow("nom_mg")));
			    	ville.setAeroport(cursor.getString(cursor.getColumnIndexOrThrow("aeroport")));
			    	ville.setImg(cursor.getString(cursor.getColumnIndexOrThrow("img")));
			    	ville.setAeroportCode(cursor.getString(cursor.getColumnIndexOrThrow("aeroport_code")));
			    	ville.setaVoir(cursor.getString(cursor.getColumnIndexOrThrow("a_voir")));
			    	ville.setShortDesc(cursor.getString(cursor.getColumnIndexOrThrow("short_desc")));
			    	ville.setDescription(cursor.getString(cursor.getColumnIndexOrThrow("description")));
			    	ville.setIntro(cursor.getString(cursor.getColumnIndexOrThrow("intro")));
			    	ville.setNomRegion(cursor.getString(cursor.getColumnIndexOrThrow("nom_region")));
			    	ville.setMap(cursor.getString(cursor.getColumnIndexOrThrow("map")));
			    	ville.setFormattedAddress(cursor.getString(cursor.getColumnIndexOrThrow("formated_address")));
			    	villeList.add(ville);
				}while(cursor.moveToNext());
			}
			if(!cursor.isClosed()){
				cursor.close();
			}
		}
		return villeList;
	}
	
	public ArrayList<String> getListForAutocomplete(String recherche){
		String selectQuery = "SELECT  * FROM ville" +
				" WHERE nom_fr LIKE ? OR " +
				"nom_mg LIKE ? ";
		String pattern = "%" + recherche + "%";
		
		Cursor cursor = database.rawQuery(selectQuery, new String[]{pattern, pattern});

		ArrayList<String> villeList = null;
		
		if(cursor != null){
			if (cursor.moveToFirst()) {
				villeList = new ArrayList<String>();
				do {
					// French name first, Malagasy name when the French one is empty
					String nomVille = "";
					// A null nom_fr is not equal to "", so null is added for that row. Only an
					// empty nom_fr falls through to nom_mg, and if both names are empty the empty
					// string is added.
					if(!"".equals(cursor.getString(cursor.getColumnIndexOrThrow("nom_fr")))){
						nomVille = cursor.getString(cursor.getColumnIndexOrThrow("nom_fr"));
					}else if(!"".equals(cursor.getString(cursor.getColumnIndexOrThrow("nom_mg")))){
						nomVille = cursor.getString(cursor.getColumnIndexOrThrow("nom_mg"));
					}
					// Adds one entry for each matching row, so two cities with the same name give
					// two identical strings.
					villeList.add(nomVille);
				}while(cursor.moveToNext());
			}
			if(!cursor.isClosed()){
				cursor.close();
			}
		}
		return villeList;
	}
	
	/**
	 * Strips repeated trailing "<br />" tags, each 6 characters long, by recursion. For example,
	 * "a<br /><br />" becomes "a<br />" and then "a".
	 */
	String trimEndBr(String str) {
	    return str.endsWith("<br />") ? trimEndBr(str.substring(0, str.length() - 6)) : str;
	}
	
}
