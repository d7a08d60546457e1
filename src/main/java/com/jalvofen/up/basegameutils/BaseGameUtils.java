package com.jalvofen.up.basegameutils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.IntentSender;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Sign-in helpers for Play Games: resolves a failed connection or tells the user why it failed.
 */
public class BaseGameUtils {

    /**
     * Starts the result's resolution for result with requestCode and returns true. Without a
     * resolution, shows fallbackErrorMessage in a dialog; where the resolution cannot be started,
     * connects again. Both return false.
     */
    public static boolean resolveConnectionFailure(Activity activity, GoogleApiClient client,
            ConnectionResult result, int requestCode, int fallbackErrorMessage) {
        if (result.hasResolution()) {
            try {
                result.startResolutionForResult(activity, requestCode);
                return true;
            } catch (IntentSender.SendIntentException e) {
                client.connect();
                return false;
            }
        }
        new AlertDialog.Builder(activity).setMessage(fallbackErrorMessage)
                .setNeutralButton(android.R.string.ok, null).show();
        return false;
    }

    /**
     * Shows errorDescription in a dialog after a sign-in activity returned actResp.
     */
    public static void showActivityResultError(Activity activity, int requestCode, int actResp,
            int errorDescription) {
        new AlertDialog.Builder(activity).setMessage(errorDescription)
                .setNeutralButton(android.R.string.ok, null).show();
    }
}
