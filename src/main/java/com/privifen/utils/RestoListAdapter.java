/*
 * Turns a list of Resto records into rows of the city item layout, keeping the looked-up views in
 * a ViewHolder stored as the row's tag. Name and city are set as plain text and the intro is
 * parsed as HTML. On each bind the layout's region, hotel-count and hotel-label views are hidden
 * or emptied, the image is cleared, and a new ImageDownloaderTask loads the record's image into
 * the ImageView. A null list is treated as an empty one.
 */
package com.privifen.utils;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.privifen.mho.R;
import com.privifen.pojo.Resto;

import java.util.List;

public class RestoListAdapter extends BaseAdapter {

	/**
	 * The three fields after img point at views of the shared layout that are only reset, never
	 * filled, by this adapter.
	 */
	static class ViewHolder {

		protected TextView nom;
		protected TextView nomVille;
		protected TextView intro;
		protected ImageView img;

		protected TextView nomRegion;
		protected TextView nbHotel;
		protected TextView txtHotels;
	}

	private LayoutInflater inflator;
	private List<Resto> restos;
	private Context context;

	public RestoListAdapter(Context context, List<Resto> restos) {
		super();

		this.restos = restos;
		inflator = LayoutInflater.from(context);
		this.context = context;
	}

	@Override
	public int getCount() {
		return (restos != null ? restos.size() : 0);
	}

	@Override
	public Object getItem(int position) {
		return (restos != null ? restos.get(position) : null);
	}

	@Override
	public long getItemId(int position) {
		// The row id is the restaurant's getId, not its position.
		return (restos != null ? restos.get(position).getId() : 0);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View currentView = convertView;
		if (currentView == null) {
			currentView = inflator.inflate(R.layout.item_list_ville, null);
			
			final ViewHolder holder = new ViewHolder();

			holder.nom = (TextView) currentView.findViewById(R.id.nom);
			holder.nomVille = (TextView) currentView.findViewById(R.id.aeroport);
			holder.intro = (TextView) currentView.findViewById(R.id.a_voir);
			holder.img = (ImageView) currentView.findViewById(R.id.img);
			holder.nomRegion = (TextView) currentView.findViewById(R.id.nom_region);
			holder.nbHotel = (TextView) currentView.findViewById(R.id.nb_hotel);
			holder.txtHotels = (TextView) currentView.findViewById(R.id.txt_hotels);
			
			currentView.setTag(holder);
		}

		final ViewHolder holder = (ViewHolder) currentView.getTag();
		final Resto resto = (restos != null ? restos.get(position) : null);

		// Empty values are set to "" so recycled rows lose the previous restaurant's text.
		holder.nom.setText(resto != null && !TextUtils.isEmpty(resto.getNom()) ? resto
				.getNom() : "");
		holder.nomVille
				.setText(resto != null && !TextUtils.isEmpty(resto.getNomVille()) ? resto
						.getNomVille() : "");
		holder.intro
				.setText(resto != null && !TextUtils.isEmpty(resto.getIntro()) ? Html
						.fromHtml(resto.getIntro()) : "");
		
		// These are reset on every bind, because a recycled row may come from a list that filled
		// them.
		holder.nomRegion.setVisibility(View.GONE);
		holder.nbHotel.setText("");
		holder.txtHotels.setText("");

		if (holder.img != null) {
			// une ligne recyclée ne garde ni l'image ni le téléchargement du restaurant précédent
			holder.img.setImageDrawable(null);
			holder.img.setTag(null);
		}
		// A download starts only when the record has a non-empty image string; otherwise the
		// cleared ImageView stays empty.
		if (holder.img != null && resto != null && !TextUtils.isEmpty(resto.getImg())) {
			new ImageDownloaderTask(holder.img).execute(resto.getImg());
		}

		return currentView;
	}
}
