/*
 * Shows a date dialog that opens on today's date and hands the chosen date back to the hosting
 * activity. The activity must implement DatePickerListener, or the cast in onDateSet fails.
 */
package com.privifen.views;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;

import java.util.Calendar;

/**
 * Choix d'une date, ouvert sur la date du jour ; la date choisie est donnée à l'activité.
 */
public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

	public interface DatePickerListener {
		void onDateClick(DialogFragment dialog, int year, int monthOfYear, int dayOfMonth);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final Calendar c = Calendar.getInstance();
		// Calendar.MONTH is zero-based, so January is 0. The monthOfYear given back by the dialog
		// uses the same form.
		return new DatePickerDialog(getActivity(), this, c.get(Calendar.YEAR), c.get(Calendar.MONTH),
				c.get(Calendar.DAY_OF_MONTH));
	}

	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		((DatePickerListener) getActivity()).onDateClick(this, year, monthOfYear, dayOfMonth);
	}
}
