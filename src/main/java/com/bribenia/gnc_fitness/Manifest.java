/*
 * Holds the package's C2D_MESSAGE permission name as a string constant.
 */
package com.bribenia.gnc_fitness;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.bribenia.gnc_fitness.permission.C2D_MESSAGE";
    }
}
