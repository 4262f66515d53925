/*
 * Compound view that inflates a navigation bar into itself: four section buttons, a save/delete
 * button, a logo and a trip caption. Taps go to one NavigationListener: the section buttons report
 * indices 0 to 3, the logo asks for the home page, and the save button calls save or delete
 * depending on isConnected. Only the two-argument constructor, the one used when inflating from
 * XML, inflates the layout and wires the listeners. The setters that touch child views need an
 * instance built that way, and a listener must be set before any tap, because the click handlers
 * call it without a null check.
 */
package com.privifen.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privifen.mho.R;

public class NavigationView extends RelativeLayout {

	private View mConvertView;
	private FrameLayout navBtn1, navBtn2, navBtn3, navBtn4, saveFiche;
	private ImageView logo;
	private TextView txtMonVoyage, appName;
	/**
	 * 1, the default, makes the save button call onSaveClick; any other value makes it call
	 * onDeleteClick.
	 */
	private int isConnected = 1;

	public NavigationView(Context context) {
		super(context);
	}

	public interface NavigationListener {
		void onNavigationClick(int id);

		void onBackToHPClick();

		void onSaveClick();

		void onDeleteClick();

	}

	private NavigationListener mListener;

	public void setNavigationClickListener(NavigationListener listener) {
		mListener = listener;
	}

	public void setIsConnected(int isConnected) {
		this.isConnected = isConnected;
	}

	public NavigationView(Context context, AttributeSet attrs) {
		super(context, attrs);

		// With this view as the root, the layout's children are attached to this RelativeLayout,
		// and inflate returns this same view.
		mConvertView = LayoutInflater.from(context).inflate(R.layout.bloc_navigation_new, this);

		txtMonVoyage = (TextView) mConvertView.findViewById(R.id.txt_mon_voyage);

		navBtn1 = (FrameLayout) mConvertView.findViewById(R.id.nav_btn_1);
		navBtn2 = (FrameLayout) mConvertView.findViewById(R.id.nav_btn_2);
		navBtn3 = (FrameLayout) mConvertView.findViewById(R.id.nav_btn_3);
		navBtn4 = (FrameLayout) mConvertView.findViewById(R.id.nav_btn_4);
		saveFiche = (FrameLayout) mConvertView.findViewById(R.id.nav_btn_6);
		logo = (ImageView) mConvertView.findViewById(R.id.logo_mho);

		// The caption starts hidden and is shown only by setTxtMonVoyage with non-empty text.
		txtMonVoyage.setVisibility(View.GONE); 

		navBtn1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The indices 0 to 3 sent by the four buttons match the cases of setImageBtn.
				mListener.onNavigationClick(0);
			}
		});

		navBtn2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mListener.onNavigationClick(1);
			}
		});

		navBtn3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mListener.onNavigationClick(2);
			}
		});

		navBtn4.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mListener.onNavigationClick(3);
			}
		});

		saveFiche.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// isConnected is read at tap time, so a later setIsConnected changes what an
				// already wired button does.
				if (isConnected == 1) {
					mListener.onSaveClick();
				} else {
					mListener.onDeleteClick();
				}
			}
		});

		logo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mListener.onBackToHPClick();
			}
		});

	}

	public NavigationView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * The index picks one button and sets its fixed active drawable; ids outside 0 to 3 change
	 * nothing.
	 */
	public void setImageBtn(int id, int resId) {
		switch (id) {
		case 0:
			navBtn1.setBackgroundResource(R.drawable.bt_hotel_active);
			break;
		case 1:
			navBtn2.setBackgroundResource(R.drawable.bt_destination_actif);
			break;
		case 2:
			navBtn3.setBackgroundResource(R.drawable.bt_restaurant_active);
			break;
		case 3:
			navBtn4.setBackgroundResource(R.drawable.bt_activites_active);
			break;
		}

	}

	public void setTxtMonVoyage(CharSequence text) {
		// Hiding first means null or empty text hides a caption that was shown before.
		txtMonVoyage.setVisibility(View.GONE);
		if (!TextUtils.isEmpty(text)) {
			txtMonVoyage.setText(text);
			txtMonVoyage.setVisibility(View.VISIBLE);
		}
	}

	public void showBtnSaveFiche() {
		// Shows the save button; nothing in this class hides it again.
		saveFiche.setVisibility(View.VISIBLE);
	}

}
