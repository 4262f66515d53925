package com.privifen.utils;

import android.widget.AbsListView;

/**
 * Chargement de la page suivante quand la liste arrive près de sa fin.
 * La page 0 est chargée par l'écran : le premier chargement demande la page 1.
 */
public abstract class EndlessScrollListener implements AbsListView.OnScrollListener {

	private int visibleThreshold;
	private int page = 0;
	private int previousTotal = 0;
	/**
	 * This starts true, so nothing is requested until the list first holds at least one item.
	 */
	private boolean loading = true;

	public EndlessScrollListener(int visibleThreshold) {
		this.visibleThreshold = visibleThreshold;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// la page demandée est arrivée quand la liste grandit
		if (loading && totalItemCount > previousTotal) {
			loading = false;
			previousTotal = totalItemCount;
		}
		// Loading starts near the end. With 20 items, 5 visible and a threshold of 5, it fires
		// from first visible 10 on (20 - 5 <= 10 + 5).
		if (!loading && hasMoreDataToLoad()
				&& (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)) {
			loadMoreData(++page);
			// The next page waits until totalItemCount grows. If a page adds no rows, no further
			// page is requested.
			loading = true;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	protected abstract void loadMoreData(int page);

	protected abstract boolean hasMoreDataToLoad();
}
