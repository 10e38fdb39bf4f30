/*
 * Holds app-wide mutable static settings: the database version, a default height value, keys for
 * outside services and test-mode flags. Every flag starts false.
 */
package com.bribenia.gnc_fitness;

public class Settings {

    public static int databaseVersion = 31;
    public static String BugSenseKey = "YOUR_BUGSENSE_KEY";
    public static Integer default_height_cm = 122;
    public static String mapmyfitness_key = "YOUR_MAPMYFITNESS_KEY";
    public static String mapmyfitness_secret_key = "YOUR_MAPMYFITNESS_SECRET_KEY";
    public static boolean startTestService = false;
    public static boolean testHRM = false;
    public static boolean testVIDDON_REALTIME = false;
    public static boolean testVIDDON_OFFLINE = false;
    public static boolean testVICRO = false;

}
