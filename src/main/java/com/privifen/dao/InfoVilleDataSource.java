/*
 * Maps InfoVille objects to rows of the info_ville table through the database handle inherited
 * from DataSource. The row key _id and the entry's own id are kept apart: _id is read into idBDD,
 * while the entry's id goes to id_info_ville. get, update and delete address a row by _id, whereas
 * deleteBy and insertInfoVille address it by the pair of city id and info id. Read methods return
 * null instead of an empty list when no row matches.
 */
package com.privifen.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.privifen.pojo.InfoVille;

import java.util.ArrayList;
import java.util.List;

public class InfoVilleDataSource extends DataSource<InfoVille> {

	public InfoVilleDataSource(Context context) {
		super(context);
	}



	@Override
	public long add(InfoVille object) {
		ContentValues values = new ContentValues();
		
		// _id is not supplied here; the entry's own id goes into id_info_ville, and only rows read
		// back later carry _id in idBDD.
		values.put("id_info_ville", object.getId());
		values.put("id_ville", object.getIdVille());
		values.put("type", object.getType());
		values.put("nom", object.getNom());
		values.put("adresse", object.getAdresse());
		values.put("telephone", object.getTelephone());
		values.put("mail", object.getMail());
		values.put("latitude", object.getLatitude());
		values.put("longitude", object.getLongitude());

		long insertId = database.insert("info_ville", null,
				values);

		return insertId;
	}

	@Override
	public InfoVille get(int id) {
		InfoVille infoVille = null;
		// Matches on the row key _id, not on id_info_ville, so the argument must be an idBDD value
		// taken from a row read earlier.
		Cursor cursor  = database.query("info_ville", null, "_id = "+id, null, null, null, null, null);
		if (cursor!=null) {
			if (cursor.moveToFirst()) {
				infoVille = new InfoVille();
				// idBDD receives the row key so that a later update or delete can target this
				// exact row.
				infoVille.setIdBDD(cursor.getInt(cursor.getColumnIndexOrThrow("_id")));
				infoVille.setId(cursor.getInt(cursor.getColumnIndexOrThrow("id_info_ville")));
				infoVille.setIdVille(cursor.getInt(cursor.getColumnIndexOrThrow("id_ville")));
				// type is read here as an int, while the hotel readers read their type column as a
				// string.
				infoVille.setType(cursor.getInt(cursor.getColumnIndexOrThrow("type")));
				infoVille.setNom(cursor.getString(cursor.getColumnIndexOrThrow("nom")));
				infoVille.setAdresse(cursor.getString(cursor.getColumnIndexOrThrow("adresse")));
				infoVille.setTelephone(cursor.getString(cursor.getColumnIndexOrThrow("telephone")));
				infoVille.setMail(cursor.getString(cursor.getColumnIndexOrThrow("mail")));
				infoVille.setLatitude(cursor.getDouble(cursor.getColumnIndexOrThrow("latitude")));
				infoVille.setLongitude(cursor.getDouble(cursor.getColumnIndexOrThrow("longitude")));
			}
			if (!cursor.isClosed()) {
				cursor.close();
			}
		}
		return infoVille;
	}

	@Override
	public List<InfoVille> getAll() {
		// Stays null when the table is empty; the do/while starts on the row moveToFirst already
		// selected.
		List<InfoVille> infoVilleList= null;
		String query = "SELECT  * FROM info_ville";
		Cursor cursor = database.rawQuery(query,null);
		if (cursor!=null) {
			if (cursor.moveToFirst()) {
				infoVilleList = new ArrayList<InfoVille>();
				do {
					InfoVille infoVille = new InfoVille();
					infoVille.setIdBDD(cursor.getInt(cursor.getColumnIndexOrThrow("_id")));
					infoVille.setId(cursor.getInt(cursor.getColumnIndexOrThrow("id_info_ville")));
					infoVille.setIdVille(cursor.getInt(cursor.getColumnIndexOrThrow("id_ville")));
					infoVille.setType(cursor.getInt(cursor.getColumnIndexOrThrow("type")));
					infoVille.setNom(cursor.getString(cursor.getColumnIndexOrThrow("nom")));
					infoVille.setAdresse(cursor.getString(cursor.getColumnIndexOrThrow("adresse")));
					infoVille.setTelephone(cursor.getString(cursor.getColumnIndexOrThrow("telephone")));
					infoVille.setMail(cursor.getString(cursor.getColumnIndexOrThrow("mail")));
					infoVille.setLatitude(cursor.getDouble(cursor.getColumnIndexOrThrow("latitude")));
					infoVille.setLongitude(cursor.getDouble(cursor.getColumnIndexOrThrow("longitude")));
					infoVilleList.add(infoVille);
				}
				while (cursor.moveToNext());
			}
			if (!cursor.isClosed()) {
				cursor.close();
			}
		}
		return infoVilleList;
	}
	
	/**
	 * Same mapping as getAll, restricted to one city; a city with no entries gives null.
	 */
	public List<InfoVille> getByIdVille(int idVille) {
		List<InfoVille> infoVilleList= null;
		String query = "SELECT  * FROM info_ville WHERE id_ville = "+idVille;
		Cursor cursor = database.rawQuery(query,null);
		if (cursor!=null) {
			if (cursor.moveToFirst()) {
				infoVilleList = new ArrayList<InfoVille>();
				do {
					InfoVille infoVille = new InfoVille();
					infoVille.setIdBDD(cursor.getInt(cursor.getColumnIndexOrThrow("_id")));
					infoVille.setId(cursor.getInt(cursor.getColumnIndexOrThrow("id_info_ville")));
					infoVille.setIdVille(cursor.getInt(cursor.getColumnIndexOrThrow("id_ville")));
					infoVille.setType(cursor.getInt(cursor.getColumnIndexOrThrow("type")));
					infoVille.setNom(cursor.getString(cursor.getColumnIndexOrThrow("nom")));
					infoVille.setAdresse(cursor.getString(cursor.getColumnIndexOrThrow("adresse")));
					infoVille.setTelephone(cursor.getString(cursor.getColumnIndexOrThrow("telephone")));
					infoVille.setMail(cursor.getString(cursor.getColumnIndexOrThrow("mail")));
					infoVille.setLatitude(cursor.getDouble(cursor.getColumnIndexOrThrow("latitude")));
					infoVille.setLongitude(cursor.getDouble(cursor.getColumnIndexOrThrow("longitude")));
					infoVilleList.add(infoVille);
				}
				while (cursor.moveToNext());
			}
			if (!cursor.isClosed()) {
				cursor.close();
			}
		}
		return infoVilleList;
	}

	@Override
	public int getCount() {
		int count =0;
		// Counts by loading every row and taking the cursor's size; an empty table gives 0.
		String query = "SELECT  * FROM info_ville";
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
	public int update(InfoVille object) {
		ContentValues values = new ContentValues();

		// _id is not in the values, so the row keeps its key; the WHERE clause below relies on
		// idBDD having been set by a read.
		values.put("id_info_ville", object.getId());
		values.put("id_ville", object.getIdVille());
		values.put("type", object.getType());
		values.put("nom", object.getNom());
		values.put("adresse", object.getAdresse());
		values.put("telephone", object.getTelephone());
		values.put("mail", object.getMail());
		values.put("latitude", object.getLatitude());
		values.put("longitude", object.getLongitude());

		// Returns the number of rows changed, 0 when no row has that _id.
		int nbRow = database.update("info_ville", values, "_id = "+object.getIdBDD(), null);
		return nbRow;
	}

	@Override
	public void delete(InfoVille object) {
		database.delete("info_ville", "_id = "+object.getIdBDD(), null);
	}
	
	/**
	 * Removes every entry of a city at once, whatever its info id.
	 */
	public void deleteByIdVille(int idVille) {
		database.delete("info_ville", "id_ville = "+idVille, null);
	}
	
	/**
	 * Both ids must match: deleteBy(3, 12) removes the row with id_ville 3 and id_info_ville 12,
	 * but keeps a row with id_ville 4 and id_info_ville 12.
	 */
	public void deleteBy(int idVille, int idInfoVille) {
		database.delete("info_ville", "id_ville = "+idVille+" AND id_info_ville = "+idInfoVille, null);
	}

	@Override
	public void deleteAll() {
		database.delete("info_ville", null, null);
	}	
	
	/**
	 * Replace an info_ville: delete any existing row with the same
	 * city id and info id, then add it to db
	 * @param infoVille
	 * @return the insert id
	 */
	public long insertInfoVille(InfoVille infoVille) {
		// first delete and insert:
		deleteBy(infoVille.getIdVille(), infoVille.getId());
		// Returns add's result, the new row id or -1 if the insert fails; the delete above has
		// already run either way.
		return add(infoVille);
	}

}
