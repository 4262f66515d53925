/*
 * ArrayAdapter of strings backed by two parallel lists: position i shows itemList[i] and has id
 * itemIdList[i]. The superclass gets no items; the count, items and ids come from these lists.
 */
package com.privifen.utils;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

public class SelectAdapter extends ArrayAdapter<String> {

	private ArrayList<String> itemList;
	private ArrayList<Integer> itemIdList;

	public SelectAdapter(Context context, int textViewResourceId,
			ArrayList<String> itemList, ArrayList<Integer> itemIdList) {
		super(context, textViewResourceId);

		this.itemList = itemList;
		this.itemIdList = itemIdList;
	}

	public int getCount() {
		return (itemList != null ? itemList.size() : 0);
	}

	public String getItem(int position) {
		return (itemList != null ? itemList.get(position) : null);
	}

	@Override
	public long getItemId(int position) {
		return (itemIdList != null ? itemIdList.get(position) : null);
	}

	/**
	 * Linear search that returns the first position holding the id, or 0 when none does, so an
	 * unknown id cannot be told apart from position 0.
	 */
	public int getItemPos(long id) {
		for (int i = 0; i < itemIdList.size(); i++) {
			// The Integer is unboxed and widened to long, so values are compared, not references.
			if (itemIdList.get(i) == id) return i;
		}
		
		return 0;
	}
}
