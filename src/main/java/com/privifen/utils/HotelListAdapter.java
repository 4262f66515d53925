package com.privifen.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privifen.mho.R;
import com.privifen.pojo.Hotel;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.List;

/**
 * Class HotelListAdapter
 * Reponsable du remplissage des hotels listes
 * class ViewHolder
 *  
 */
public class HotelListAdapter extends BaseAdapter {

	private LayoutInflater inflator;
	private HotelListListener mListener;
	private Context context;
	private List<Hotel> hotels;
	private NumberFormat formatMonnaie;

	/**
	 * Constructeur du Hotel liste adapter
	 * @param context
	 * @param hotels
	 */
	public HotelListAdapter(Context context, List<Hotel> hotels) {
		this.context = context;
		this.hotels = hotels;
		inflator = LayoutInflater.from(this.context);
		// Same "#,##0.00" pattern as the room list; this one is used for both the euro and the
		// ariary amounts.
		formatMonnaie = new DecimalFormat("#,##0.00");
	}

	/**
	 * Retourn le nombre d'hotels de la liste, 0 si la liste est absente
	 */
	@Override
	public int getCount() {
		return hotels != null ? hotels.size() : 0;
	}

	/**
	 * Retourn l'hotel à la position donnée, sinon null en manque de liste
	 * @param position
	 * @return hotel
	 */
	@Override
	public Object getItem(int position) {
		return hotels != null ? hotels.get(position) : null;
	}

	/**
	 * Retourn l'id de l'hotel à la position donnée
	 * @param position 
	 * @return id d'hotel
	 */
	@Override
	public long getItemId(int position) {
		return hotels != null ? hotels.get(position).getId() : 0;
	}

	/**
	 * Setting des données envoyées par la listes aux fichier "item_list_hotel_new" 
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		View view = convertView;
		if (view == null) {
			view = inflator.inflate(R.layout.item_list_hotel_new, null);
			viewHolder = new ViewHolder();
			viewHolder.nomHotel = (TextView) view.findViewById(R.id.nom);
			viewHolder.nomVille = (TextView) view.findViewById(R.id.nom_ville);
			viewHolder.type = (TextView) view.findViewById(R.id.type_hotel);
			viewHolder.nombreChambre = (TextView) view.findViewById(R.id.nombre_chambre);
			viewHolder.euro = (TextView) view.findViewById(R.id.prix_hotel);
			viewHolder.ariary = (TextView) view.findViewById(R.id.prix_ariary);
			viewHolder.img = (ImageView) view.findViewById(R.id.img);
			viewHolder.blocInfoTarif = (RelativeLayout) view.findViewById(R.id.port_prix);  
			viewHolder.optionList = (GridView) view.findViewById(R.id.grid_services);
			viewHolder.labelOption = (TextView) view.findViewById(R.id.texte_service);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		Hotel hotel = null;
		if (this.hotels != null)
			hotel = this.hotels.get(position);
		
		/*
		 * traitement sur etoile
		 */
		String etoile = "";
		// Only ratings from 1 to 5 give stars, so 0, a negative value or anything above 5 shows
		// none.
		if (hotel != null && hotel.getEtoile() == 1) { etoile = "*"; }
		else if (hotel != null && hotel.getEtoile() == 2) { etoile = "**"; }
		else if (hotel != null && hotel.getEtoile() == 3) { etoile = "***"; }
		else if (hotel != null && hotel.getEtoile() == 4) { etoile = "****"; }
		else if (hotel != null && hotel.getEtoile() == 5) { etoile = "*****"; }
		/*
		 * traitement nom d'hotel
		 */
		viewHolder.nomHotel.setText(hotel != null && !TextUtils.isEmpty(hotel.getNom()) ? hotel.getNom() + " "+etoile : "");
		// Each field is explicitly cleared when it has no value, because a recycled row still
		// holds the text of an earlier hotel.
		if (hotel != null && !TextUtils.isEmpty(hotel.getNomVille())) { viewHolder.nomVille.setText(hotel.getNomVille()); }
		else { viewHolder.nomVille.setText(null); }
		if (hotel != null && !TextUtils.isEmpty(hotel.getType())) { viewHolder.type.setText(hotel.getType()); }
		else { viewHolder.type.setText(null); }
		if (hotel != null && hotel.getNbChambre() > 0) { viewHolder.nombreChambre.setText(context.getResources().getString(R.string.Nb_Chambres)+" : "+hotel.getNbChambre()); }
		else { viewHolder.nombreChambre.setText(null); }
		/*
		 * traitement sur les tarifs
		 */
		viewHolder.euro.setText(hotel != null && hotel.getTarif() > 0 ? formatMonnaie.format(hotel.getTarif()) + " "+context.getResources().getString(R.string.euro) : "");
		viewHolder.ariary.setText(hotel != null && hotel.getTarifAriary() > 0 ? formatMonnaie.format(hotel.getTarifAriary()) + " "+context.getResources().getString(R.string.ariary) : "");
		// The price block is shown only when both prices are positive; if either one is missing,
		// the whole block is hidden.
		if (hotel == null || hotel.getTarif() <= 0 || hotel.getTarifAriary() <= 0) { viewHolder.blocInfoTarif.setVisibility(View.GONE); }
		else { viewHolder.blocInfoTarif.setVisibility(View.VISIBLE); }
		/*
		 * Traitement sur image
		 */
		if (viewHolder.img != null) {
			// une ligne recyclée ne garde ni l'image ni le téléchargement de l'hôtel précédent
			viewHolder.img.setImageDrawable(null);
			viewHolder.img.setTag(null);
		}
		if (viewHolder.img != null && hotel != null && !TextUtils.isEmpty(hotel.getImg()))
			new ImageDownloaderTask(viewHolder.img).execute(hotel.getImg());
		/*
		 * Traitement sur listes de services  
		 */
		if (hotel != null && hotel.getServices() != null && hotel.getServices().size() > 0) {
		viewHolder.labelOption.setVisibility(View.VISIBLE);
		// A new grid adapter is built each time the row is bound. Clicks on a service report the
		// hotel row position, not the service position.
		ServiceGridAdapter adapter = new ServiceGridAdapter(context, hotel.getServices());
		adapter.setServiceListListener(new ServiceGridAdapter.ServiceListListener() {
			@Override
			public void onItemClick(BaseAdapter adapter, int pos) {
				Log.i(getClass().getName(), "ServiceListListener - onItemClick");
				// The listener is used without a null check, so setHotelListListener must be
				// called before any row or service can be clicked.
				mListener.onItemClick(HotelListAdapter.this, position);
			}
		});
		if (viewHolder.optionList != null) { viewHolder.optionList.setAdapter(adapter); }
		} else {
			viewHolder.labelOption.setVisibility(View.GONE);
			if (viewHolder.optionList != null) { viewHolder.optionList.setAdapter(null); }
		}
		/*
		 * Execution du listener
		 */
		view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mListener.onItemClick(HotelListAdapter.this, position);
			}
		});
		
		return view;
	}
	/**
	 *  Le HotelListAdapter implemente le single listener item click
	 */
	public interface HotelListListener {
		void onItemClick(BaseAdapter adapter, int position);
	}
	
	/**
	 * Initialisation du listener
	 * @param listener sur hotelListAdapter.HotelListListener
	 */
	public void setHotelListListener(HotelListListener listener) {
		this.mListener = listener;
	}
	
	/**
	 * Representation de champ remplis dan la listes
	 *
	 */
	static class ViewHolder {
		protected TextView nomHotel;
		protected TextView nomVille;
		/**
		 * Champ type dans la hotel liste
		 */
		protected TextView type;
		/**
		 * Nombre de chambre dans l'hotel
		 */
		protected TextView nombreChambre;
		/**
		 * Tarif en euro
		 */
		protected TextView euro;
		/**
		 * Tarif en ariary
		 */
		protected TextView ariary;
		/**
		 * Image reserve
		 */
		protected ImageView img;
		/**
		 * Bloc d'affichage des tarifs
		 */
		protected RelativeLayout blocInfoTarif;
		/**
		 * Allocation des option sur la liste 
		 * @see ServiceGridAdapter
		 */
		protected GridView optionList;
		
		protected TextView labelOption;
	}
}
