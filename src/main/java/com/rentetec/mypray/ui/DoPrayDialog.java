/*
 * Two-step dialog that records how a prayer was done. A single-choice list of modes comes first,
 * then a time picker unless the mode is 3 (absent). The chosen mode, the time and a timer value
 * are written into the Pray through setData, and the Pray is handed to the host activity, which
 * onAttach requires to implement DoPrayDialogListener. Sunnah prayers offer only modes 2 and 3;
 * other prayers also offer mode 1.
 */
package com.rentetec.mypray.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.format.DateFormat;
import android.widget.TimePicker;

import com.rentetec.mypray.R;
import com.rentetec.mypray.db.Pray;
import com.rentetec.mypray.db.PrayTime;
import com.rentetec.mypray.db.PrayTimeInDay;

import java.util.Calendar;

public class DoPrayDialog extends DialogFragment implements
		TimePickerDialog.OnTimeSetListener, DialogInterface.OnClickListener {
	private Pray mPray;
	/**
	 * Mode chosen in the list; onClick must set it before onTimeSet reads it.
	 */
	private int mPrayMode = 0;
	private PrayTimeInDay mPrayTime;
	/**
	 * Maps a list position to a mode id. It is filled in onCreateDialog and read in onClick.
	 */
	private int[] mIds;

	public interface DoPrayDialogListener {
		void onDoPraySet(Pray pray);
	}

	/**
	 * Set in onAttach; the dialog reports every result through it.
	 */
	DoPrayDialogListener mListener;

	/**
	 * Used when the system recreates the dialog; onCreateDialog then reads the prayer back from
	 * the arguments.
	 */
	public DoPrayDialog() {
	}

	public DoPrayDialog(Pray pray, PrayTimeInDay prayTime) {
		mPray = pray;
		mPrayTime = prayTime;
		Bundle args = new Bundle();
		args.putIntArray("pray", new int[] { pray.getId(), pray.getRaw() });
		setArguments(args);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		if (mPray == null) {
			int[] pray = getArguments().getIntArray("pray");
			mPray = new Pray(pray[0], pray[1]);
			mPrayTime = PrayTimeInDay.getInstance(getActivity());
		}
		int[] images;
		String[] items;
		// Leaving out mode 1 means positions 0 and 1 map to modes 2 and 3.
		if (mPray.isSunnah()) {
			mIds = new int[] { Pray.MODE_MUNFARID, Pray.MODE_ABSENT, };
			images = new int[] { R.drawable.ic_pray_munfarid,
					R.drawable.ic_absent, };
			items = getResources().getStringArray(R.array.do_pray_sunnah);
		} else {
			mIds = new int[] { Pray.MODE_JAMAAH, Pray.MODE_MUNFARID, Pray.MODE_ABSENT };
			images = new int[] { R.drawable.ic_pray_jamaah,
					R.drawable.ic_pray_munfarid, R.drawable.ic_absent };
			items = getResources().getStringArray(R.array.do_pray);
		}
		// items, images and mIds must have the same length and order, since a position indexes all
		// three.
		ArrayAdapterWithIcon adapter = new ArrayAdapterWithIcon(getActivity(),
				items, images);

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		return builder
				.setTitle(mPray.getName())
				.setSingleChoiceItems(adapter, -1, this)
				.setNegativeButton(android.R.string.cancel, null)
				.create();
	}

	@Override
	public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
		// The date part stays the current day; only the hour and minute come from the picker.
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, hourOfDay);
		c.set(Calendar.MINUTE, minute);
		int timer = 0;
		if (!mPray.isSunnah()) {
			PrayTime start = mPrayTime.getStart(mPray.getId());
			PrayTime limit = mPrayTime.getLimit(mPray.getId());
			// The progress between the start and limit times is scaled by 10 and truncated, so a
			// progress of 0.57 gives a timer of 5.
			timer = (int) (10.0 * start.getProgress(limit, c.getTimeInMillis()));
		}
		mPray.setData(timer, mPrayMode, c.getTimeInMillis());
		mListener.onDoPraySet(mPray);
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		// which is the tapped list position, used as an index into mIds.
		mPrayMode = mIds[which];
		// Mode 3 means absent: no time to pick
		if (mPrayMode == Pray.MODE_ABSENT) {
			// An absent prayer is stored with timer 0 and time 0, and the picker is skipped.
			mPray.setData(0, Pray.MODE_ABSENT, 0L);
			mListener.onDoPraySet(mPray);
		} else {
			createTimePickerDialog().show();
		}
	}

	private TimePickerDialog createTimePickerDialog() {
		Calendar c = Calendar.getInstance();
		// A prayer that is already recorded (mode not 0) opens the picker at its saved time;
		// otherwise the picker opens at the current time.
		if (mPray.getMode() != Pray.MODE_NOPRAY)
			c.setTimeInMillis(mPray.getDoTime());
		final int hour = c.get(Calendar.HOUR_OF_DAY);
		final int minute = c.get(Calendar.MINUTE);
		final TimePickerDialog timeDialog = new TimePickerDialog(getActivity(),
				this, hour, minute,
				DateFormat.is24HourFormat(getActivity()));
		timeDialog.setTitle(mPray.getName());
		return timeDialog;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// A host that does not implement the interface fails on attach, with a message naming
			// the activity.
			mListener = (DoPrayDialogListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement DoPrayDialogListener");
		}
	}

}
