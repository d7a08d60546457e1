// Stand-in for Google Play Games (not served here): the result code the app reads.
package com.google.android.gms.games;

public class GamesActivityResultCodes {
    public static final int RESULT_RECONNECT_REQUIRED = 10001;
}
