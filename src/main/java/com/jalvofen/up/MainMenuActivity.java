/*
 * Shows the start menu and sends the player into GameActivity, to the leaderboard and to a rating
 * prompt. Settings and scores live in the "flickupPrefs" preferences it shares with GameActivity:
 * the game writes BEST and onResume reads it, and VIBRATION_PREF is passed on as the shouldVibrate
 * extra. A tap on the circle sets startPressed and reverses the menu bar animation, and the end of
 * that run opens the game. The Play Games client connects in onStart only when IS_LOGGED_IN was
 * saved as true on the last exit, and disconnects in onStop. Connection failures start the sign-in
 * resolution, whose result comes back through onActivityResult. Back asks for a rating until the
 * player has rated or chosen NEVER.
 */
package com.jalvofen.up;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesActivityResultCodes;
import com.jalvofen.up.basegameutils.BaseGameUtils;
import com.jalvofen.up.util.SquareImageView;

public class MainMenuActivity extends AppCompatActivity implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener{

    SharedPreferences prefs;
    /**
     * Request code for the sign-in resolution. Besides the reconnect-required code,
     * onActivityResult handles only results that carry this request code.
     */
    private static int RC_SIGN_IN = 9001;
    boolean vibrate;
    ProgressBar progressBar;
    TextView bestMain;
    SquareImageView circleBack;
    TextView ratedText;
    TextView vibrateMain;
    TextView globalBestTV;
    String LEADERBOARD_ID;
    /**
     * Loaded from didRate and neverRate; either one lets back exit without the rating dialog.
     */
    boolean rated;
    boolean neverWantsToRate;
    /**
     * Whether LATER or NEVER in the rating dialog closes the activity. It is true for a back press
     * and false for one dialog opened by rateApp, and it is set back to true after that answer and
     * on each resume.
     */
    boolean exitAfterRateAnswer;
    ObjectAnimator animation;
    Vibrator vibrator;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_menu);

        prefs = this.getSharedPreferences("flickupPrefs", Context.MODE_PRIVATE);
        startPressed = false;
        exitAfterRateAnswer= true;

        LEADERBOARD_ID = getString(R.string.leaderboard_up_high_scores);
        globalBestTV = (TextView)findViewById(R.id.highScoresGlobal);

        // Create the Google Api Client with access to the Play Games services
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(Games.API).addScope(Games.SCOPE_GAMES)
                .setViewForPopups(this.findViewById(android.R.id.content))
                .build();

        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        vibrate = prefs.getBoolean("VIBRATION_PREF", true);
        rated = prefs.getBoolean("didRate", false);
        neverWantsToRate = prefs.getBoolean("neverRate", false);
        ratedText = (TextView)findViewById(R.id.ratedMain);
        if (rated) {
            ratedText.setTextColor(Color.GREEN);
        }
        MobileAds.initialize(this.getApplicationContext(), "ca-app-pub-0000000000000000~0000000000");

        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        circleBack = (SquareImageView) findViewById(R.id.imageViewCircleMain);
        bestMain = (TextView) findViewById(R.id.bestMain);
        vibrateMain = (TextView)findViewById(R.id.vibrateMain);
        if (vibrate) {
            vibrateMain.setTextColor(Color.GREEN);
        } else {
            vibrateMain.setTextColor(getResources().getColor(R.color.backgroundForButton));
        }
        progressBar = (ProgressBar)findViewById(R.id.progressBarMain);
        // The menu bar: onResume fills it from 0 to 500 over 900 ms, and a circle tap reverses it
        // from wherever it is, so it drains before the game opens.
        animation = ObjectAnimator.ofInt(progressBar, "progress", 0, 500);
        animation.setDuration(900); //in milliseconds
        animation.setInterpolator(new DecelerateInterpolator());

        animation.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Every end passes here, including the forward fill from onResume. Only an end
                // that follows a tap opens the game, and clearing the flag first keeps the next
                // forward fill from opening it again.
                if (startPressed) {
                    startPressed=false;
                    goToGame();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        circleBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (vibrate)vibrator.vibrate(50);
                startPressed = true;
                animation.reverse();
            }
        });


    }

    /**
     * Set by a circle tap and cleared when the reverse run ends and goToGame runs.
     */
    boolean startPressed=false;

    public void goToGame() {
        Intent intent = new Intent(this,GameActivity.class);
        // GameActivity reads this extra and vibrates only if it is true.
        intent.putExtra("shouldVibrate",vibrate);
        startActivity(intent);
    }

    /**
     * Flips the setting and saves it with apply, which writes in the background. The 50 ms buzz
     * gives feedback only when turning it on, and onResume reads the saved value again.
     */
    public void toggleVibration(View view) {
        vibrate = !vibrate;
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("VIBRATION_PREF",vibrate);
        editor.apply();
        if (vibrate){
            vibrator.vibrate(50);
            vibrateMain.setTextColor(Color.GREEN);
        } else {
            vibrateMain.setTextColor(getResources().getColor(R.color.backgroundForButton));
        }
    }

    public void rateApp(View view) {
        exitAfterRateAnswer = false; // don't exit app when asking for rate
        showRateDialog(this);
    }


    private GoogleApiClient mGoogleApiClient;


    /**
     * Submits the local record only when it beats the last one sent, then stores it as
     * PUSHED_BEST. For example, best 12 with pushed 9 sends 12; a second tap with best still 12
     * sends nothing and just opens the board.
     */
    public void seeGlobalHighScores(View view) {
        int pushedBest = prefs.getInt("PUSHED_BEST",0);
        int best = prefs.getInt("BEST",0);
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            if (best > pushedBest) {
                Games.Leaderboards.submitScore(mGoogleApiClient, LEADERBOARD_ID, best);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("PUSHED_BEST", best);
                editor.commit();
            }

            // Request code 1 has no branch of its own in onActivityResult; only a
            // reconnect-required result from it is acted on.
            startActivityForResult( Games.Leaderboards.getLeaderboardIntent(mGoogleApiClient, LEADERBOARD_ID), 1);
        } else {
            // Not connected: this tap only starts connecting. The leaderboard opens on a later
            // tap, and a failure goes to onConnectionFailed, which prompts sign-in for this tap.
            mSignInClicked = true;
            mGoogleApiClient.connect();
        }
    }

    @Override
    public void onResume(){
        super.onResume();
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()){
            globalBestTV.setTextColor(Color.GREEN);
        } else {
            globalBestTV.setTextColor(getResources().getColor(R.color.backgroundForButton));
        }
        exitAfterRateAnswer = true;
        vibrate = prefs.getBoolean("VIBRATION_PREF", true);
        animation.start();
        int best = prefs.getInt("BEST",0);
        if (best > 0) {
            String bestString = "Best: " + best;
            bestMain.setText(bestString);
        }
        rated = prefs.getBoolean("didRate", false);
        neverWantsToRate = prefs.getBoolean("neverRate", false);
        if (rated) {
            ratedText.setTextColor(Color.GREEN);
        }
    }

    @Override
    public void onBackPressed() {
        // Records whether the client is connected, so the next onStart reconnects only if it was.
        if (rated || neverWantsToRate) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("IS_LOGGED_IN", mGoogleApiClient.isConnected());
            editor.commit();
            super.onBackPressed();
        } else {
            // A back press always means exit on LATER or NEVER, even after rateApp cleared it.
            exitAfterRateAnswer = true;
            showRateDialog(this);
        }
    }

    /**
     * Builds the three-button rating prompt. Only LATER and NEVER can close the activity, and only
     * when exitAfterRateAnswer is true.
     */
    public  void showRateDialog(final Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.RatePopup)
                .setTitle("Rate application")
                .setMessage("Please, rate Up!")
                .setPositiveButton("RATE", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (context != null) {
                            // Uses the market link when the com.android.vending package is
                            // installed and the web page when getPackageInfo throws
                            // NameNotFoundException; the app's own package name is appended either
                            // way.
                            String url = "market://details?id=";
                            try {
                                final PackageManager pm = context.getPackageManager();
                                pm.getPackageInfo("com.android.vending", 0);
                            } catch (final PackageManager.NameNotFoundException e) {
                                url = "https://play.google.com/store/apps/details?id=";
                            }
                            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url + context.getPackageName())));
                            // Only the preference is set here. The rated field catches up in
                            // onResume after the store returns, and from then on back exits
                            // directly.
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putBoolean("didRate",true);
                            editor.commit();
                        }
                    }
                })
                .setNegativeButton("LATER", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (exitAfterRateAnswer) {
                            // Calls the base implementation directly, so the rating check in this
                            // class's onBackPressed does not show the dialog again; IS_LOGGED_IN
                            // is saved here as that one saves it.
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putBoolean("IS_LOGGED_IN", mGoogleApiClient.isConnected());
                            editor.commit();
                            MainMenuActivity.super.onBackPressed();
                        } else {
                            // Answer to a dialog opened by rateApp: stay open and restore the
                            // default for the next back press.
                            exitAfterRateAnswer= true;
                        }
                    }
                })
                .setNeutralButton("NEVER", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putBoolean("neverRate",true);
                        editor.commit();
                        // Setting the field as well lets the next back press exit without waiting
                        // for onResume.
                        neverWantsToRate = true;
                        if (exitAfterRateAnswer) {
                            // Reuses the editor, so this commit writes IS_LOGGED_IN on top of the
                            // neverRate value already saved.
                            editor.putBoolean("IS_LOGGED_IN", mGoogleApiClient.isConnected());
                            editor.commit();
                            MainMenuActivity.super.onBackPressed();
                        } else {
                            exitAfterRateAnswer= true;
                        }
                    }

                });
        builder.show();
    }
    /**
     * Stops a second sign-in resolution from starting while one is open. It is cleared when
     * resolution could not start or when its result arrives.
     */
    private boolean mResolvingConnectionFailure = false;

    // Automatically start the sign-in flow when the Activity starts
    private boolean mAutoStartSignInflow = true;

    // Set to true when the user actually clicks the sign-in button.
    private boolean mSignInClicked = false;

    @Override
    protected void onStart() {
        super.onStart();
        // Connects on its own only if the last exit recorded a live connection; otherwise the
        // leaderboard button starts the first connection.
        if (prefs.getBoolean("IS_LOGGED_IN", false)){
            mGoogleApiClient.connect();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Disconnects whenever the activity stops, so onStart decides again on each return.
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()){
            mGoogleApiClient.disconnect();
        }
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // Green marks the leaderboard label as reachable; onResume sets the color again from the
        // live connection state.
        globalBestTV.setTextColor(Color.GREEN);

    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        if (mResolvingConnectionFailure) {
            // already resolving
            return;
        }

        // if the sign-in button was clicked or if auto sign-in is enabled,
        // launch the sign-in flow
        if (mSignInClicked || mAutoStartSignInflow) {
            // Both triggers are used up here, so a later failure prompts again only after another
            // leaderboard tap. The auto flag starts true, so the first failure in this activity
            // prompts even with no tap.
            mAutoStartSignInflow = false;
            mSignInClicked = false;
            mResolvingConnectionFailure = true;

            // Attempt to resolve the connection failure using BaseGameUtils.
            // The R.string.sign_in_other_error value should reference a generic
            // error string in your strings.xml file, such as "There was
            // an issue with sign in, please try again later."
            if (!BaseGameUtils.resolveConnectionFailure(this,
                    mGoogleApiClient, connectionResult,
                    RC_SIGN_IN, R.string.sign_in_other_error)) {
                // resolveConnectionFailure returned false, so no resolution is running and a later
                // failure may try again.
                mResolvingConnectionFailure = false;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // A reconnect-required result from any request, such as the leaderboard screen, drops the
        // connection.
        if (resultCode == GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED) {
            mGoogleApiClient.disconnect();
        } else if (requestCode == RC_SIGN_IN) {
            mSignInClicked = false;
            mResolvingConnectionFailure = false;
            // A successful sign-in connects the client, and onConnected then turns the leaderboard
            // label green.
            if (resultCode == RESULT_OK) {
                mGoogleApiClient.connect();
            } else {
                // Bring up an error dialog to alert the user that sign-in
                // failed. The R.string.sign_in_failed should reference an error
                // string in your strings.xml file that tells the user they
                // could not be signed in, such as "Unable to sign-in."
                BaseGameUtils.showActivityResultError(this, requestCode, resultCode,
                        R.string.sign_in_failed);
            }
        }
    }
}
