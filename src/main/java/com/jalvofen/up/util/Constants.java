/*
 * Shared compile-time constants: timing numbers, string keys for stored preferences and intent
 * extras, and integer direction codes.
 */
package com.jalvofen.up.util;

public class Constants {
    /**
     * START_DURATION and DURATION_STEP_FREQUENCY are long while DURATION_STEP is int, so
     * arithmetic that mixes them widens to long.
     */
    public static final long START_DURATION = 2000;
    public static final long DURATION_STEP_FREQUENCY = 10;
    public static final int DURATION_STEP = 50;

    /**
     * Every key string here is distinct, so a value saved under one key never overwrites another.
     */
    public static final String PREFS = "flickupPrefs";
    public static final String LOGGED_IN = "IS_LOGGED_IN";
    public static final String BEST = "BEST";
    public static final String PUSHED_BEST = "PUSHED_BEST";
    public static final String DID_RATE = "didRate";
    public static final String NEVER_WANTS_TO_RATE = "neverRate";

    public static final String VIBRATION_PREF = "VIBRATION_PREF";
    public static final String VIBRATION_INTENT = "shouldVibrate";



    /**
     * The direction codes run from 1 to 12 with no repeats: 1 to 4 are single directions, 5 to 8
     * the all-but variants and 9 to 12 the opposite variants.
     */
    public static final int DIRECTION_ALL_BUT_DOWN = 6;
    public static final int DIRECTION_RIGHT_OPPOSITE = 12;
    public static final int DIRECTION_DOWN_OPPOSITE = 10;
    public static final int DIRECTION_UP_OPPOSITE = 9;
    public static final int DIRECTION_LEFT_OPPOSITE = 11;
    public static final int DIRECTION_ALL_BUT_RIGHT = 8;
    public static final int DIRECTION_ALL_BUT_LEFT = 7;
    public static final int DIRECTION_ALL_BUT_UP = 5;
    public static final int DIRECTION_RIGHT = 4;
    public static final int DIRECTION_LEFT = 3;
    public static final int DIRECTION_DOWN = 2;
    public static final int DIRECTION_UP = 1;

    public static final String AD_APP_ID = "ca-app-pub-XXXXXXXXXXXXXXXX~XXXXXXXXXX";


}
