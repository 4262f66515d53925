/*
 * Stores Place objects as rows of the place table, each holding a name and a latitude and
 * longitude pair, through the database handle inherited from DataSource. Only these three columns
 * are written and read back. Read methods return null when nothing matches, and deleteAll empties
 * the table.
 */
package com.privifen.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.privifen.pojo.Place;

import java.util.ArrayList;
import java.util.List;

public class PlaceDataSource extends DataSource<Place> {

	public PlaceDataSource(Context context) {
		super(context);
	}

	@Override
	public long add(Place object) {
		// No id column is written; only the name and the two coordinates are stored.
		ContentValues values = new ContentValues();
		values.put("nom", object.getNom());
		values.put("latitude", object.getLatitude());
		values.put("longitude", object.getLongitude());
		
		long insertId = database.insert("place", null,
				values);

		return insertId;
	}

	@Override
	public Place get(int id) {
		Place place = null;
		// The lookup is by _id, but the returned Place carries only name and coordinates, so the
		// key cannot be read back from the result.
		Cursor cursor  = database.query("place", null, "_id = "+id, null, null, null, null, null);
		if (cursor!=null) {
			if (cursor.moveToFirst()) {
				  place = new Place();
				  place.setNom(cursor.getString(cursor.getColumnIndexOrThrow("nom")));
				  place.setLatitude(cursor.getDouble(cursor.getColumnIndexOrThrow("latitude")));
				  place.setLongitude(cursor.getDouble(cursor.getColumnIndexOrThrow("longitude")));

			}
			if (!cursor.isClosed()) {
				cursor.close();
			}
		}
		return place;
	}

	@Override
	public List<Place> getAll() {
		// Stays null when the table is empty; otherwise one Place per row, in cursor order.
		List<Place> placeList= null;
		String query = "SELECT  * FROM place";
		Cursor cursor = database.rawQuery(query,null);
		if (cursor!=null) {
			if (cursor.moveToFirst()) {
				placeList = new ArrayList<Place>();
				do {
					Place place = new Place();
					place.setNom(cursor.getString(cursor.getColumnIndexOrThrow("nom")));
					place.setLatitude(cursor.getDouble(cursor.getColumnIndexOrThrow("latitude")));
					place.setLongitude(cursor.getDouble(cursor.getColumnIndexOrThrow("longitude")));
					placeList.add(place);
				}
				while (cursor.moveToNext());
			}
			if (!cursor.isClosed()) {
				cursor.close();
			}
		}
		return placeList;
	}

	@Override
	public int getCount() {
		int count =0;
		// Counts by loading every row and taking the cursor's size; an empty table gives 0.
		String query = "SELECT  * FROM place";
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
	public int update(Place object) {
		return 0;
	}

	@Override
	public void delete(Place object) {
	}

	@Override
	public void deleteAll() {
		// A null WHERE clause makes the delete remove every place row.
		database.delete("place", null, null);
	}	
	

}
