/*
 * Binds a list of Ville objects to list rows, building each row's name, airport and "a voir" text
 * from the object's fields and starting an image download for each row that has an image. Rows are
 * recycled through a ViewHolder kept as the view's tag, so every field is set or cleared on each
 * bind. A null list behaves as an empty one.
 */
package com.privifen.utils;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.privifen.mho.R;
import com.privifen.pojo.Ville;

import java.util.List;

public class VilleListAdapter extends BaseAdapter {

	private List<Ville> villes;
	private Context context;

	private LayoutInflater inflator;

	public VilleListAdapter(Context context, List<Ville> villes) {
		this.context = context;
		this.villes = villes;
		inflator = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return villes != null ? villes.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return villes != null ? villes.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// With no list the id is 0; otherwise it is the Ville's getId, so the position must be in
		// range.
		return villes != null ? villes.get(position).getId() : 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (convertView == null) {
			view = inflator.inflate(R.layout.item_list_ville, null);
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.nom = (TextView) view.findViewById(R.id.nom);
			viewHolder.aeroport = (TextView) view.findViewById(R.id.aeroport);
			viewHolder.aVoir = (TextView) view.findViewById(R.id.a_voir);
			viewHolder.img = (ImageView) view.findViewById(R.id.img);
			// Storing the holder as the tag lets a recycled row skip the findViewById lookups.
			view.setTag(viewHolder);
		}
		ViewHolder holder = (ViewHolder) view.getTag();
		Ville ville = null;
		if (villes != null) {
			ville = villes.get(position);
		}
		// The " / " separator is added only when the second name is non-empty: names "A" and "B"
		// give "A / B", while "A" and "" give "A".
		holder.nom.setText((ville != null && (!TextUtils.isEmpty(ville.getNomFr())) ? ville.getNomFr() : "") + (ville != null && (!TextUtils.isEmpty(ville.getNomMg())) ? " / " + ville.getNomMg() : ""));
		holder.aeroport.setText(context.getResources().getString(R.string.Aeroport) + " : " + (ville != null && (!TextUtils.isEmpty(ville.getAeroport())) ? ville.getAeroport() : "") + (ville != null && (!TextUtils.isEmpty(ville.getAeroportCode())) ? " (" + ville.getAeroportCode() + ")" : ""));
		// When neither airport field is set, the label built above is cleared so that no bare
		// "label : " text is left.
		if (ville == null || (TextUtils.isEmpty(ville.getAeroport()) && TextUtils.isEmpty(ville.getAeroportCode()))) {
			holder.aeroport.setText(null);
		}
		if (ville != null && (!TextUtils.isEmpty(ville.getaVoir()))) {
			holder.aVoir.setText(context.getResources().getString(R.string.a_voir_a_faire) + " : " + Html.fromHtml(ville.getaVoir()));
			holder.aVoir.setMovementMethod(LinkMovementMethod.getInstance());
			holder.aVoir.setVisibility(View.VISIBLE);
		} else {
			// Hiding the row's text with GONE means it takes no space in the row.
			holder.aVoir.setVisibility(View.GONE);
			holder.aVoir.setText(null);
		}
		if (holder.img != null) {
			// une ligne recyclée ne garde ni l'image ni le téléchargement de la ville précédente
			holder.img.setImageDrawable(null);
			holder.img.setTag(null);
		}
		// The image is fetched asynchronously into the holder's view, after the reset above.
		if (holder.img != null && ville != null && (!TextUtils.isEmpty(ville.getImg()))) {
			new ImageDownloaderTask(holder.img).execute(ville.getImg());
		}
		return view;
	}
	
	/**
	 * Caches a row's child views; img is null-checked because the layout may lack it.
	 */
	static class ViewHolder {
		protected TextView nom;
		protected TextView aeroport;
		protected TextView aVoir;
		protected ImageView img;
	}

}
