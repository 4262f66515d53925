/*
 * Maps Hotel objects to rows of the hotel table, and their image names to rows of hotel_image,
 * through the database handle inherited from DataSource. Writes copy every Hotel field into
 * ContentValues under column names that the readers look up again with getColumnIndexOrThrow. A
 * column renamed in one place must therefore be renamed in add, update and all three readers. The
 * hotel's own id is stored as _id, which lets insertHotel use get to choose between insert and
 * update, and lets delete clear a hotel's image rows before its own row. Read methods return null
 * rather than an empty list when nothing matches.
 */
package com.privifen.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.privifen.pojo.Hotel;

import java.util.ArrayList;
import java.util.List;

public class HotelDataSource extends DataSource<Hotel> {

	public HotelDataSource(Context context) {
		super(context);
	}



	@Override
	public long add(Hotel object) {
		ContentValues values = new ContentValues();
		// _id is filled from the hotel's own id instead of being left to the database, so get,
		// update and delete can all find the row by the same id the Hotel object carries.
		values.put("_id", object.getId());
		values.put("id_ville", object.getIdVille());
		values.put("nbre_chambre", object.getNbChambre());
		values.put("etoile", object.getEtoile());
		values.put("tarif", object.getTarif());
		values.put("tarif_ariary", object.getTarifAriary());
		values.put("latitude", object.getLatitude());
		values.put("longitude", object.getLongitude());
		values.put("nom", object.getNom());
		values.put("nom_ville", object.getNomVille());
		values.put("type", object.getType());
		values.put("adresse", object.getAdresse());
		values.put("telephone", object.getTelephone());
		values.put("web_site", object.getWebsite());
		values.put("description", object.getDescription());
		values.put("intro", object.getIntro());
		values.put("img", object.getImg());
		values.put("map", object.getMap());
		values.put("formated_address", object.getFormattedAddress());

		// SQLiteDatabase.insert returns the new row id, or -1 if the insert fails; that value is
		// passed straight back to the caller.
		long insertId = database.insert("hotel", null,
				values);

		return insertId;
	}

	@Override
	public Hotel get(int id) {
		Hotel hotel = null;
		// The filter is on _id only, so at most the first matching row is read; an id with no row
		// leaves hotel null and null is returned.
		Cursor cursor  = database.query("hotel", null, "_id = "+id, null, null, null, null, null);
		if (cursor!=null) {
			if (cursor.moveToFirst()) {
				hotel = new Hotel();
				// Each getColumnIndexOrThrow throws IllegalArgumentException if the column is
				// absent, so these names must match the ones written in add and update.
				hotel.setId(cursor.getInt(cursor.getColumnIndexOrThrow("_id")));
				hotel.setIdVille(cursor.getInt(cursor.getColumnIndexOrThrow("id_ville")));
				hotel.setNbChambre(cursor.getInt(cursor.getColumnIndexOrThrow("nbre_chambre")));
				hotel.setEtoile(cursor.getInt(cursor.getColumnIndexOrThrow("etoile")));
				hotel.setTarif(cursor.getDouble(cursor.getColumnIndexOrThrow("tarif")));
				hotel.setTarifAriary(cursor.getDouble(cursor.getColumnIndexOrThrow("tarif_ariary")));
				hotel.setLatitude(cursor.getDouble(cursor.getColumnIndexOrThrow("latitude")));
				hotel.setLongitude(cursor.getDouble(cursor.getColumnIndexOrThrow("longitude")));
				hotel.setNom(cursor.getString(cursor.getColumnIndexOrThrow("nom")));
				hotel.setNomVille(cursor.getString(cursor.getColumnIndexOrThrow("nom_ville")));
				hotel.setType(cursor.getString(cursor.getColumnIndexOrThrow("type")));
				hotel.setAdresse(cursor.getString(cursor.getColumnIndexOrThrow("adresse")));
				hotel.setTelephone(cursor.getString(cursor.getColumnIndexOrThrow("telephone")));
				hotel.setWebsite(cursor.getString(cursor.getColumnIndexOrThrow("web_site")));
				hotel.setDescription(cursor.getString(cursor.getColumnIndexOrThrow("description")));
				hotel.setIntro(cursor.getString(cursor.getColumnIndexOrThrow("intro")));
				hotel.setImg(cursor.getString(cursor.getColumnIndexOrThrow("img")));
				hotel.setMap(cursor.getString(cursor.getColumnIndexOrThrow("map")));
				hotel.setFormattedAddress(cursor.getString(cursor.getColumnIndexOrThrow("formated_address")));
			}
			// The cursor is closed whether or not a row was found, so no cursor outlives the call.
			if (!cursor.isClosed()) {
				cursor.close();
			}
		}
		return hotel;
	}

	@Override
	public List<Hotel> getAll() {
		// Stays null when the table is empty, so callers must test for null rather than for an
		// empty list.
		List<Hotel> hotels = null;
		String query = "SELECT  * FROM hotel";
		Cursor cursor = database.rawQuery(query,null);
		if (cursor!=null) {
			if (cursor.moveToFirst()) {
				hotels = new ArrayList<Hotel>();
				// A do/while is needed because moveToFirst has already placed the cursor on the
				// first row; a plain while on moveToNext would skip that row.
				do {
					Hotel hotel = new Hotel();
					hotel.setId(cursor.getInt(cursor.getColumnIndexOrThrow("_id")));
					hotel.setIdVille(cursor.getInt(cursor.getColumnIndexOrThrow("id_ville")));
					hotel.setNbChambre(cursor.getInt(cursor.getColumnIndexOrThrow("nbre_chambre")));
					hotel.setEtoile(cursor.getInt(cursor.getColumnIndexOrThrow("etoile")));
					hotel.setTarif(cursor.getDouble(cursor.getColumnIndexOrThrow("tarif")));
					hotel.setTarifAriary(cursor.getDouble(cursor.getColumnIndexOrThrow("tarif_ariary")));
					hotel.setLatitude(cursor.getDouble(cursor.getColumnIndexOrThrow("latitude")));
					hotel.setLongitude(cursor.getDouble(cursor.getColumnIndexOrThrow("longitude")));
					hotel.setNom(cursor.getString(cursor.getColumnIndexOrThrow("nom")));
					hotel.setNomVille(cursor.getString(cursor.getColumnIndexOrThrow("nom_ville")));
					hotel.setType(cursor.getString(cursor.getColumnIndexOrThrow("type")));
					hotel.setAdresse(cursor.getString(cursor.getColumnIndexOrThrow("adresse")));
					hotel.setTelephone(cursor.getString(cursor.getColumnIndexOrThrow("telephone")));
					hotel.setWebsite(cursor.getString(cursor.getColumnIndexOrThrow("web_site")));
					hotel.setDescription(cursor.getString(cursor.getColumnIndexOrThrow("description")));
					hotel.setIntro(cursor.getString(cursor.getColumnIndexOrThrow("intro")));
					hotel.setImg(cursor.getString(cursor.getColumnIndexOrThrow("img")));
					hotel.setMap(cursor.getString(cursor.getColumnIndexOrThrow("map")));
					hotel.setFormattedAddress(cursor.getString(cursor.getColumnIndexOrThrow("formated_address")));
					hotels.add(hotel);
				}
				while (cursor.moveToNext());
			}
			if (!cursor.isClosed()) {
				cursor.close();
			}
		}
		return hotels;
	}
	
	/**
	 * Same row mapping as getAll, restricted to hotels whose id_ville equals idVille; a city with
	 * no hotels gives null, not an empty list.
	 */
	public List<Hotel> getByIdVille(int idVille) {
		List<Hotel> hotels = null;
		String query = "SELECT  * FROM hotel WHERE id_ville = "+idVille;
		Cursor cursor = database.rawQuery(query,null);
		if (cursor!=null) {
			if (cursor.moveToFirst()) {
				hotels = new ArrayList<Hotel>();
				do {
					Hotel hotel = new Hotel();
					hotel.setId(cursor.getInt(cursor.getColumnIndexOrThrow("_id")));
					hotel.setIdVille(cursor.getInt(cursor.getColumnIndexOrThrow("id_ville")));
					hotel.setNbChambre(cursor.getInt(cursor.getColumnIndexOrThrow("nbre_chambre")));
					hotel.setEtoile(cursor.getInt(cursor.getColumnIndexOrThrow("etoile")));
					hotel.setTarif(cursor.getDouble(cursor.getColumnIndexOrThrow("tarif")));
					hotel.setTarifAriary(cursor.getDouble(cursor.getColumnIndexOrThrow("tarif_ariary")));
					hotel.setLatitude(cursor.getDouble(cursor.getColumnIndexOrThrow("latitude")));
					hotel.setLongitude(cursor.getDouble(cursor.getColumnIndexOrThrow("longitude")));
					hotel.setNom(cursor.getString(cursor.getColumnIndexOrThrow("nom")));
					hotel.setNomVille(cursor.getString(cursor.getColumnIndexOrThrow("nom_ville")));
					hotel.setType(cursor.getString(cursor.getColumnIndexOrThrow("type")));
					hotel.setAdresse(cursor.getString(cursor.getColumnIndexOrThrow("adresse")));
					hotel.setTelephone(cursor.getString(cursor.getColumnIndexOrThrow("telephone")));
					hotel.setWebsite(cursor.getString(cursor.getColumnIndexOrThrow("web_site")));
					hotel.setDescription(cursor.getString(cursor.getColumnIndexOrThrow("description")));
					hotel.setIntro(cursor.getString(cursor.getColumnIndexOrThrow("intro")));
					hotel.setImg(cursor.getString(cursor.getColumnIndexOrThrow("img")));
					hotel.setMap(cursor.getString(cursor.getColumnIndexOrThrow("map")));
					hotel.setFormattedAddress(cursor.getString(cursor.getColumnIndexOrThrow("formated_address")));
					hotels.add(hotel);
				}
				while (cursor.moveToNext());
			}
			if (!cursor.isClosed()) {
				cursor.close();
			}
		}
		return hotels;
	}

	/**
	 * Replaces the hotel's whole image set. The delete runs first, so calling this twice with the
	 * same list leaves one row per name, and an empty list leaves no image rows. getHotel_images
	 * must not be null, or the loop throws after the old rows are already deleted.
	 */
	public void InsertHotelImages(Hotel object) {
		// remove first
		database.delete("hotel_image", "id_hotel= "+ object.getId(), null);
		for (String img : object.getHotel_images()) {
			// A fresh ContentValues per image, so each insert carries only this hotel's id and one
			// image name.
			ContentValues values =	new ContentValues();
			values.put("id_hotel", object.getId());
			values.put("img", img);
			// insert
			database.insert("hotel_image", null,values);
		}
	}

	/**
	 * Get all images for hotel
	 * @param id_hotel id of the hotel
	 * @return List<String> images, or null if none
	 */
	public List<String> getHotelImages(int id_hotel) {
		List<String> images = null;
		String query = "SELECT  * FROM hotel_image WHERE id_hotel = "+id_hotel;
		Cursor cursor = database.rawQuery(query,null);
		if (cursor!=null) {
			if (cursor.moveToFirst()) {
				images= new ArrayList<String>();
				do {
					// Only the img column is read; rows come back in whatever order the query
					// yields them.
					String img  = cursor.getString(cursor.getColumnIndexOrThrow("img"));			
					images.add(img);
				}
				while (cursor.moveToNext());
			}
			if (!cursor.isClosed()) {
				cursor.close();
			}
		}
		return images;
	}

	/**
	 * Also called by delete so that a hotel's image rows are removed before its own row.
	 */
	public void DeleteHotelImages(int idHotel) {
		database.delete("hotel_image", "id_hotel= "+idHotel, null);
	}

	@Override
	public int getCount() {
		int count =0;
		// Counts by loading every row and taking the cursor's size, with no COUNT query; with
		// three hotels stored, the cursor holds 3 rows and 3 is returned.
		String query = "SELECT  * FROM hotel";
		Cursor cursor = database.rawQuery(query,null);
		if (cursor==null) {
			return 0;
		}
		else {
			count = cursor.getCount();
			if (!cursor.isClosed()) {
				cursor.close();	
			}
			return count;
		}
	}
	
	public int getCountByIdVille(int idVille) {
		int count =0;
		// Same counting approach as getCount, limited to one city; a city with no hotels yields a
		// cursor of 0 rows and returns 0.
		String query = "SELECT  * FROM hotel WHERE id_ville = "+idVille;
		Cursor cursor = database.rawQuery(query,null);
		if (cursor==null) {
			return 0;
		}
		else {
			count = cursor.getCount();
			if (!cursor.isClosed()) {
				cursor.close();	
			}
			return count;
		}
	}

	@Override
	public int update(Hotel object) {
		ContentValues values = new ContentValues();
		// _id is written with the same value the WHERE clause matches on, so the row keeps its
		// key.
		values.put("_id", object.getId());
		values.put("id_ville", object.getIdVille());
		values.put("nbre_chambre", object.getNbChambre());
		values.put("etoile", object.getEtoile());
		values.put("tarif", object.getTarif());
		values.put("tarif_ariary", object.getTarifAriary());
		values.put("latitude", object.getLatitude());
		values.put("longitude", object.getLongitude());
		values.put("nom", object.getNom());
		values.put("nom_ville", object.getNomVille());
		values.put("type", object.getType());
		values.put("adresse", object.getAdresse());
		values.put("telephone", object.getTelephone());
		values.put("web_site", object.getWebsite());
		values.put("description", object.getDescription());
		values.put("intro", object.getIntro());		
		values.put("img", object.getImg());
		values.put("map", object.getMap());
		values.put("formated_address", object.getFormattedAddress());
		
		// Returns the number of rows changed, 0 when no hotel row has this id.
		int nbRow = database.update("hotel", values, "_id = "+object.getId(), null);
		return nbRow;
	}

	@Override
	public void delete(Hotel object) {
		DeleteHotelImages(object.getId()); // delete all images for hotel first
		database.delete("hotel", "_id = "+object.getId(), null);
	}

	@Override
	public void deleteAll() {
		database.delete("hotel", null, null);
	}
	
	/**
	 * Insert or update: Check first if hotel exist or not
	 * then add to db if not exist or update if exist
	 * @param hotel
	 * @return the insert id, or the number of updated rows
	 */
	public long insertHotel(Hotel hotel) {
		// get serves only as an existence test here; the Hotel it builds is discarded. For an id
		// not yet stored, the result is add's new row id (or -1 on failure); for a stored id, it
		// is update's changed-row count.
		if (get(hotel.getId()) == null) { // then insert
			return add(hotel);
		}
		else { // then update
			return update(hotel);
		}
	}



}
