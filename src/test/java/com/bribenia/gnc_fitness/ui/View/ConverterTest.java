/*
 * Checks that the unit conversions round-trip with the exact factors of 1 mi = 1.609344 km, 1 in =
 * 2.54 cm and 1 lb = 0.45359237 kg. It also checks that AccessPreferences stores a TFloat as a
 * plain float, and that the Converter date helpers return new Calendars without changing their
 * input.
 */
package com.bribenia.gnc_fitness.ui.View;

import android.content.Context;

import com.bribenia.gnc_fitness.types.TFloat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class ConverterTest {

    @Test
    public void unitsConvertBothWaysAndPreferencesKeepTheirType() {
        assertEquals(1.0, Converter.milesFromKm(1.609344), 1e-9);
        assertEquals(16.09344, Converter.kmFromMiles(10), 1e-9);
        assertEquals(10.0, Converter.mphFromKmh(16.09344), 1e-9);
        assertEquals("25.4", Converter.cmFromInches(new TFloat(10)).getString());
        // 70 / 2.54 = 27.559…, which getString shows with two decimals as 27.56.
        assertEquals("27.56", Converter.inchesFromCm(new TFloat(70)).getString());
        assertEquals(1.0, Converter.lbFromKg(new TFloat(0.45359237)).getDouble(), 1e-9);
        assertEquals(45.359237, Converter.kgFromLb(new TFloat(100)).getDouble(), 1e-9);

        Context ctx = RuntimeEnvironment.getApplication();
        // An unset key returns the given default, here null.
        assertNull(AccessPreferences.get(ctx, "bracelet.uuid", null));
        // A TFloat is stored as a float, so plain float readers see it too.
        AccessPreferences.put(ctx, "weight", new TFloat(70.5));
        assertEquals(70.5f, AccessPreferences.get(ctx, "weight", 0f), 0f);
        assertEquals(70.5, AccessPreferences.get(ctx, "weight", new TFloat(1)).getDouble(), 1e-6);
    }

    @Test
    public void dateHelpersReturnNewCalendars() {
        Calendar date = Calendar.getInstance();
        date.set(2024, Calendar.JANUARY, 31, 15, 20, 5);
        long before = date.getTimeInMillis();
        Calendar end = Converter.getEndOfDay(date);
        Calendar month = Converter.getNextMonth(Converter.getBeginOfMonth(date));

        // The helpers must not change the Calendar passed in; its time is the same after both
        // calls.
        assertEquals(before, date.getTimeInMillis());
        // The end of a day is one millisecond before the next day begins.
        assertEquals(Converter.getBeginOfDay(Converter.getNextDay(date)).getTimeInMillis() - 1, end.getTimeInMillis());
        assertEquals(Calendar.FEBRUARY, month.get(Calendar.MONTH));
        // Starting from the 31st, the month start is taken first, so the next month lands on the
        // first of February at midnight.
        assertEquals(1, month.get(Calendar.DAY_OF_MONTH));
        assertEquals(0, month.get(Calendar.HOUR_OF_DAY));
    }
}
