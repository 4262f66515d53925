package com.privifen.utils;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.privifen.mho.R;
import com.privifen.pojo.Chambre;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.List;

/**
 * Class  ChambreListAdapter 
 * Reponsable du remplissage de données au liste déroulante 
 * @see ChambreListAdapter(Context context, list<Chambre> chambres)
 */
public class ChambreListAdapter extends BaseAdapter {
	private LayoutInflater inflator;
	private Context context;
	private List<Chambre> chambres;
	private NumberFormat formatMonnaie;

	/**
	 * Constructeur a deux arguments
	 * @param context
	 * @param chambres
	 */
	public ChambreListAdapter(Context context, List<Chambre> chambres) {
		this.context = context;
		this.chambres = chambres;
		inflator = LayoutInflater.from(this.context);
		// Pattern with grouping and two decimal places; 12345.5 becomes "12,345.50" when the
		// locale uses a comma for grouping.
		formatMonnaie = new DecimalFormat("#,##0.00");
	}
	/**
	 * @return nombre de chambres dans la liste
	 */
	@Override
	public int getCount() {
		return chambres != null ? chambres.size() : 0;
	}
	/**
	 * @return chambre à la position donnée
	 */
	@Override
	public Object getItem(int position) {
		return chambres != null ? chambres.get(position) : null;
	}
	/**
	 * @return id du chambre en intereg
	 */
	@Override
	public long getItemId(int position) {
		return chambres != null ? chambres.get(position).getId() : 0;
	}
	/**
	 * Affichage en cours
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		View view = convertView;
		if (view == null) {
			// A new row is inflated only when no recycled view is given; a recycled view reuses
			// the holder stored in its tag.
			view = inflator.inflate(R.layout.item_list_chambre, null);
			viewHolder = new ViewHolder();
			viewHolder.nom = (TextView) view.findViewById(R.id.nom);
			viewHolder.desc = (TextView) view.findViewById(R.id.desc);
			viewHolder.tarifBasseSaison = (TextView) view.findViewById(R.id.prix_chambre_basse);
			viewHolder.tarifHauteSaison = (TextView) view.findViewById(R.id.prix_chambre_haute);
			
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		Chambre chambre = null;
		if(this.chambres!=null)
			chambre = this.chambres.get(position);
		viewHolder.nom.setText(chambre != null && !TextUtils.isEmpty(chambre.getNom()) ? chambre.getNom() : "");
		// The description is rendered as HTML, and the LinkMovementMethod set next makes the links
		// in it clickable.
		viewHolder.desc.setText(chambre != null && !TextUtils.isEmpty(chambre.getDescription()) ? Html.fromHtml(chambre.getDescription()) : "");
		viewHolder.desc.setMovementMethod(LinkMovementMethod.getInstance());
		// Unlike the name and description, the prices do not check for a null room, so this line
		// requires a non-null chambres list.
		viewHolder.tarifBasseSaison.setText(formatMonnaie.format(chambre.getTarifBasseSaison())+" "+context.getResources().getString(R.string.euro));
		viewHolder.tarifHauteSaison.setText(formatMonnaie.format(chambre.getTarifHauteSaison())+" "+context.getResources().getString(R.string.euro));
		return view;
	}
	
	/**
	 * fonction permettant la désactivation des listener 
	 */
	@Override
	public boolean isEnabled(int position) {
		return false;
	}
	
	/**
	 * Champs d'une ligne de la liste
	 */
	static class ViewHolder {
		/**
		 * Nom de la chambre
		 */
		protected TextView nom;
		/**
		 * Description de la chambre
		 */
		protected TextView desc;
		/**
		 * Tarif en basee saison
		 */
		protected TextView tarifBasseSaison;
		/**
		 * Tarif haute saison
		 */
		protected TextView tarifHauteSaison;
	}
}
