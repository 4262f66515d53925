/*
 * Turns a list of Service objects into square image cells of a GridView. Each cell's icon is
 * loaded through the shared ImageLoader, and a tap on a cell is passed to the registered listener
 * with the tapped position.
 */
package com.privifen.utils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.privifen.pojo.Service;

import java.util.List;

/**
 * Grille des services d'un hotel : une icone par service.
 */
public class ServiceGridAdapter extends BaseAdapter {

	private Context context;
	private List<Service> services;
	/**
	 * Set this with setServiceListListener before any cell can be tapped, because the click
	 * handler calls it with no null check.
	 */
	private ServiceListListener mListener;

	public interface ServiceListListener {
		void onItemClick(BaseAdapter adapter, int position);
	}

	public ServiceGridAdapter(Context context, List<Service> services) {
		this.context = context;
		this.services = services;
	}

	public void setServiceListListener(ServiceListListener listener) {
		this.mListener = listener;
	}

	@Override
	public int getCount() {
		return services.size();
	}

	@Override
	public Object getItem(int position) {
		return services.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The item id is the service's own id from the data, not its position in the list.
		return services.get(position).getId();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ImageView imageView = (ImageView) convertView;
		if (imageView == null) {
			// A new cell gets the grid's requested column width as both width and height, so icons
			// stay square. A recycled cell keeps the size it was given when first created.
			int taille = ((GridView) parent).getRequestedColumnWidth();
			imageView = new ImageView(context);
			imageView.setLayoutParams(new GridView.LayoutParams(taille, taille));
		}
		// This runs for new and recycled cells alike, so a reused view shows the icon of its new
		// position.
		ImageLoader.getInstance().displayImage(services.get(position).getImg(), imageView);
		// The click listener is set again on every bind so that the captured position matches the
		// row the view now shows.
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mListener.onItemClick(ServiceGridAdapter.this, position);
			}
		});
		return imageView;
	}
}
