/*
 * Turns a list of InfoVille records into list rows, inflating the info item layout only when no
 * recycled row is passed in. Each row caches its four TextViews in a ViewHolder stored as the
 * view's tag, so later binds skip the lookups. getView sets the name as plain text and parses
 * address, phone and mail as HTML with link movement, so links inside them respond to taps. A null
 * list is treated as an empty one.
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
import android.widget.TextView;

import com.privifen.mho.R;
import com.privifen.pojo.InfoVille;

import java.util.List;

public class InfoListAdapter extends BaseAdapter {

	/**
	 * Holds the row's four TextViews after the one lookup done at inflation; recycled rows read it
	 * back from the view's tag.
	 */
	static class ViewHolder {

		protected TextView nom;
		protected TextView adresse;
		protected TextView mail;
		protected TextView telephone;
	}

	private LayoutInflater inflator;
	private List<InfoVille> infos;

	public InfoListAdapter(Context context, List<InfoVille> infos) {
		super();

		this.infos = infos;
		inflator = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list gives zero rows, so the list view asks for no positions.
		return (infos != null ? infos.size() : 0);
	}

	@Override
	public Object getItem(int position) {
		return (infos != null ? infos.get(position) : null);
	}

	@Override
	public long getItemId(int position) {
		// The id comes from the record's own getId, not from its position.
		return (infos != null ? infos.get(position).getId() : 0);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View currentView = convertView;
		if (currentView == null) {
			currentView = inflator.inflate(R.layout.item_list_info_ville, null);
			
			final ViewHolder holder = new ViewHolder();

			holder.nom = (TextView) currentView.findViewById(R.id.nom_banque);
			holder.adresse = (TextView) currentView.findViewById(R.id.adresse);
			holder.mail = (TextView) currentView.findViewById(R.id.mail);
			holder.telephone = (TextView) currentView.findViewById(R.id.tel);

			// The tag links the holder to the row, so the read just below works for new and
			// recycled rows alike.
			currentView.setTag(holder);
		}

		final ViewHolder holder = (ViewHolder) currentView.getTag();
		final InfoVille info = (infos != null ? infos.get(position) : null);

		// Missing or empty values are set to "" so a recycled row does not keep the previous
		// record's text.
		holder.nom.setText(info != null && !TextUtils.isEmpty(info.getNom()) ? info
				.getNom() : "");
		
		holder.adresse
				.setText(info != null && !TextUtils.isEmpty(info.getAdresse()) ? Html
						.fromHtml(info.getAdresse()) : "");
		// LinkMovementMethod lets the links produced by Html.fromHtml be tapped; it is set on each
		// bind, so recycled rows get it too.
		holder.adresse.setMovementMethod(LinkMovementMethod.getInstance());
		
		holder.telephone.setText(info != null && !TextUtils.isEmpty(info
						.getTelephone()) ? Html
				.fromHtml(info.getTelephone()) : "");
		holder.telephone.setMovementMethod(LinkMovementMethod.getInstance());
		
		holder.mail.setText(info != null && !TextUtils.isEmpty(info.getMail()) ? Html
				.fromHtml(info.getMail()) : "");
		holder.mail.setMovementMethod(LinkMovementMethod.getInstance());

		return currentView;
	}
}
