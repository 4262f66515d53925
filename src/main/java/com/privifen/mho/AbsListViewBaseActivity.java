package com.privifen.mho;

import android.widget.AbsListView;

/**
 * Activité de base des écrans qui affichent une liste.
 */
public class AbsListViewBaseActivity extends BaseActivity {
	/**
	 * Liste de l'écran, chargée par la sous-classe (les fiches ne la chargent pas).
	 */
	protected AbsListView listView;
}
