/*
 * Wraps the map view made by SupportMapFragment in a FrameLayout that reports every press and drag
 * to a listener before the map handles the event. This lets the hosting screen react to gestures
 * on the map.
 */
package com.privifen.views;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.maps.SupportMapFragment;

/**
 * Carte qui prévient l'écran quand on la touche, pour que le ScrollView de la fiche ne prenne
 * pas le geste.
 */
public class CustomMapFragment extends SupportMapFragment {

	/**
	 * This must be set before the user touches the map, because the wrapper calls it with no null
	 * check.
	 */
	private OnTouchListener mListener;

	public interface OnTouchListener {
		void onTouch();
	}

	public void setListener(OnTouchListener listener) {
		mListener = listener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View mapView = super.onCreateView(inflater, container, savedInstanceState);
		TouchableWrapper wrapper = new TouchableWrapper(getActivity());
		wrapper.addView(mapView);
		return wrapper;
	}

	private class TouchableWrapper extends FrameLayout {

		public TouchableWrapper(Context context) {
			super(context);
		}

		@Override
		public boolean dispatchTouchEvent(MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_MOVE:
				mListener.onTouch();
				break;
			}
			// Events always go on to the map, whatever the listener does. Only down and move
			// actions are reported, not up or cancel.
			return super.dispatchTouchEvent(event);
		}
	}
}
