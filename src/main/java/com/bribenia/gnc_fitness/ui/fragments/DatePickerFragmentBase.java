/*
 * Base for date-browsing screens: previous and next move the calendar by one unit of the mode, the
 * mode buttons call onDateModeChanged, and update() redraws the label and mode buttons before
 * sending the range to currentFragmentPeriodListener. Subclasses call initDateControls from their
 * view setup and assign the listener.
 */
package com.bribenia.gnc_fitness.ui.fragments;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.bribenia.gnc_fitness.DateRange;
import com.bribenia.gnc_fitness.R;
import com.bribenia.gnc_fitness.ui.IPeriodDateListener;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Holds a date and a mode (day, month or year), shows them, and hands the mode's period to the
 * current child listener.
 */
public abstract class DatePickerFragmentBase extends Fragment {

	public enum DateMode {Day, Month, Year}

	/**
	 * Both arrays are indexed by DateMode ordinal, so their order must stay Day, Month, Year.
	 */
	private static final int[] MODE_IDS = {R.id.modeDay, R.id.modeMonth, R.id.modeYear};
	private static final String[] MODE_FORMATS = {"EEE, MMMM d, yyyy", "MMMM yyyy", "yyyy"};

	/**
	 * Starts at the current moment; only moveDate changes it here.
	 */
	protected Calendar calendar = Calendar.getInstance();
	protected DateMode dateMode = DateMode.Day;
	protected TextView currentDateTextView;
	protected IPeriodDateListener currentFragmentPeriodListener;
	private RadioGroup modeGroup;

	protected void initDateControls(View view) {
		currentDateTextView = (TextView) view.findViewById(R.id.currentDate);
		view.findViewById(R.id.btnPrevious).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				moveDate(-1);
			}
		});
		view.findViewById(R.id.btnNext).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				moveDate(1);
			}
		});
		modeGroup = (RadioGroup) view.findViewById(R.id.dateModeGroup);
		// Layouts without a dateModeGroup get no mode buttons, and update() skips them too.
		if (modeGroup != null) {
			for (int i = 0; i < MODE_IDS.length; i++) {
				final DateMode mode = DateMode.values()[i];
				view.findViewById(MODE_IDS[i]).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onDateModeChanged(mode);
					}
				});
			}
		}
	}

	private void moveDate(int amount) {
		// Calendar.add carries into larger fields and clamps the day: January 31 plus one month
		// gives the last day of February.
		calendar.add(dateMode == DateMode.Day ? Calendar.DAY_OF_MONTH
				: dateMode == DateMode.Month ? Calendar.MONTH : Calendar.YEAR, amount);
		update();
	}

	/**
	 * Switches to the mode; update() falls back to the child's first supported mode when the
	 * child cannot show it.
	 */
	protected void onDateModeChanged(DateMode mode) {
		dateMode = mode;
		update();
	}

	protected boolean supportsMode(DateMode mode) {
		return currentFragmentPeriodListener == null || currentFragmentPeriodListener.supportsMode(mode);
	}

	protected void update() {
		if (!supportsMode(dateMode))
			dateMode = currentFragmentPeriodListener.getFirstSupportedMode();
		if (modeGroup != null) {
			for (int i = 0; i < MODE_IDS.length; i++) {
				RadioButton button = (RadioButton) modeGroup.findViewById(MODE_IDS[i]);
				DateMode mode = DateMode.values()[i];
				// Modes the child cannot show are disabled, and only the current mode is checked.
				button.setEnabled(supportsMode(mode));
				button.setChecked(mode == dateMode);
			}
		}
		currentDateTextView.setText(new SimpleDateFormat(MODE_FORMATS[dateMode.ordinal()],
				Locale.getDefault()).format(calendar.getTime()));
		// The range and the mode sent below are taken after any fallback above.
		DateRange range = new DateRange(dateMode, calendar).getRange();
		if (currentFragmentPeriodListener != null)
			currentFragmentPeriodListener.onPeriodChange(range.beginDate, range.endDate, dateMode);
	}

	protected boolean isToday(Calendar day) {
		Calendar now = Calendar.getInstance();
		// Compared by year and day of year only, so the time of day does not matter.
		return day.get(Calendar.YEAR) == now.get(Calendar.YEAR)
				&& day.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR);
	}
}
