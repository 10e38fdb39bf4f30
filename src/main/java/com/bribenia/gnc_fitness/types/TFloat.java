/*
 * Keeps an immutable double and its decimal count, 2 unless given; getString rounds half up
 * through BigDecimal, and the getters convert without changing the stored value.
 */
package com.bribenia.gnc_fitness.types;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * A float value with a display precision: getString() rounds to the given number of decimals and
 * drops trailing zeros, so 70.0 shows as "70" and 27.559 with 2 decimals as "27.56".
 */
public class TFloat {
    private final double value;
    private final int decimals;

    public TFloat(double value) {
        this(value, 2);
    }

    public TFloat(double value, int decimals) {
        this.value = value;
        this.decimals = decimals;
    }

    /**
     * Reads the leading number of a UI text such as "27.5" or "27.5 in".
     */
    public TFloat(String value) {
        // The text is trimmed and split on whitespace, so "27.5 in" parses as 27.5; a text without
        // a leading number throws NumberFormatException.
        this(Double.parseDouble(value.trim().split("\\s+")[0]));
    }

    public double getDouble() {
        return value;
    }

    public float getFloat() {
        return (float) value;
    }

    public long getLong() {
        // Math.round rounds halves upward: 2.5 gives 3 and -2.5 gives -2.
        return Math.round(value);
    }

    public String getString() {
        return BigDecimal.valueOf(value).setScale(decimals, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
    }

    @Override
    public String toString() {
        return getString();
    }
}
