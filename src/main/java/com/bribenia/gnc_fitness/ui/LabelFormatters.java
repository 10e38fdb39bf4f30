/*
 * Builds SimpleDateFormat objects for chart labels from the date mode and the chart's current
 * button state. Each factory checks that the state belongs to its own chart, picks a unit string
 * resource for it, and passes both to format, which joins the date pattern for the mode with a
 * quoted suffix. A null mode or another chart's state yields null.
 */
package com.bribenia.gnc_fitness.ui;

import android.content.Context;

import com.bribenia.gnc_fitness.R;
import com.bribenia.gnc_fitness.ui.View.ParametrsViews.Providers.UnitMeasureProvider;
import com.bribenia.gnc_fitness.ui.fragments.DatePickerFragmentBase.DateMode;
import com.bribenia.gnc_fitness.ui.fragments.chart.ChartDailyActivityFragment;
import com.bribenia.gnc_fitness.ui.fragments.chart.ChartHeartRateFragment;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Formats for the chart's value label: the bar's hour, day or month, then a literal '*' that the
 * chart replaces with the bar's value, then the unit of the chosen button.
 */
public class LabelFormatters {

    /**
     * Indexed by DateMode.ordinal(), so DateMode's constants must match these patterns in order,
     * and a mode past the third has no pattern and makes format throw
     * ArrayIndexOutOfBoundsException.
     */
    private static final String[] DATE_PATTERNS = {"MMM d, HH:mm", "MMM d", "MMMM yyyy"};

    public interface IFormatFactory {
        SimpleDateFormat getFormatter(DateMode dateMode, Object state);
    }

    private static SimpleDateFormat format(Context context, DateMode dateMode, int unit) {
        // Text inside single quotes is literal in SimpleDateFormat, so the star and unit pass
        // through unformatted; if chart_unit_kcal reads kcal, the day pattern becomes MMM d - '*
        // kcal'.
        return new SimpleDateFormat(DATE_PATTERNS[dateMode.ordinal()] + " - '* " + context.getString(unit) + "'", Locale.getDefault());
    }

    public static class DailyFormatFactory implements IFormatFactory {
        private final Context context;

        public DailyFormatFactory(Context context) {
            this.context = context;
        }

        @Override
        public SimpleDateFormat getFormatter(DateMode dateMode, Object state) {
            if (dateMode == null || !(state instanceof ChartDailyActivityFragment.buttons_state))
                return null;
            switch ((ChartDailyActivityFragment.buttons_state) state) {
                case activity_level:
                    return format(context, dateMode, R.string.chart_unit_percent);
                case steps:
                    return format(context, dateMode, R.string.chart_unit_steps);
                case calories:
                    return format(context, dateMode, R.string.chart_unit_kcal);
                default:
                    // Distance is the remaining case: a unit setting of US, in any letter case,
                    // picks miles, and anything else picks kilometres.
                    boolean us = new UnitMeasureProvider(context).load().equalsIgnoreCase("US");
                    return format(context, dateMode, us ? R.string.chart_unit_mi : R.string.chart_unit_km);
            }
        }
    }

    public static class HeartRateFormatFactory implements IFormatFactory {
        private final Context context;

        public HeartRateFormatFactory(Context context) {
            this.context = context;
        }

        @Override
        public SimpleDateFormat getFormatter(DateMode dateMode, Object state) {
            if (dateMode == null || !(state instanceof ChartHeartRateFragment.buttons_state))
                return null;
            switch ((ChartHeartRateFragment.buttons_state) state) {
                case heart_rate:
                    return format(context, dateMode, R.string.chart_unit_bpm);
                case calories:
                    return format(context, dateMode, R.string.chart_unit_kcal);
                default:
                    // Any heart-rate state other than heart_rate and calories is labelled in
                    // percent.
                    return format(context, dateMode, R.string.chart_unit_percent);
            }
        }
    }
}
