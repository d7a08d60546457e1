/*
 * Drives MainMenuActivity under Robolectric and checks its labels, stored preferences, started
 * intents, dialogs and the stub Play services client. open builds the activity through resume and
 * then idles the main looper, so posted work such as the client's onConnected has already run when
 * a test looks; a test may call it again for a fresh activity while preferences stay as written.
 * Taps go through performClick, and dialog answers through answer, which also idles.
 */
package com.jalvofen.up;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesActivityResultCodes;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainMenuActivityTest {
    private SharedPreferences prefs;
    private ActivityController<MainMenuActivity> controller;
    private MainMenuActivity menu;

    @Before
    public void setUp() {
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("flickupPrefs", Context.MODE_PRIVATE);
        // The stub leaderboard map is static and outlives each test, so it is emptied here.
        Games.Leaderboards.scores.clear();
    }

    private void open() {
        controller = Robolectric.buildActivity(MainMenuActivity.class).setup();
        menu = controller.get();
        idle();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int colour(int id) {
        return ((TextView) menu.findViewById(id)).getCurrentTextColor();
    }

    private int off() {
        // Text colour of a switched-off label; switched-on labels use Color.GREEN.
        return menu.getResources().getColor(R.color.backgroundForButton);
    }

    private long vibrated() {
        // Last vibration length in ms from the application's vibrator, 0 when none ran.
        return shadowOf(RuntimeEnvironment.getApplication().getSystemService(Vibrator.class)).getMilliseconds();
    }

    private AlertDialog dialog() {
        // Error dialogs are framework AlertDialogs while the rate prompt is a support-library one,
        // hence two casts.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private android.support.v7.app.AlertDialog rateDialog() {
        return (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
    }

    private void answer(int button) {
        // Idling afterwards lets the dismissal and any work posted by the click run before the
        // test checks.
        rateDialog().getButton(button).performClick();
        idle();
    }

    @Test
    public void opensWithStoredBestAndLabels() {
        prefs.edit().putInt("BEST", 7).putBoolean("didRate", true).putBoolean("VIBRATION_PREF", false).commit();
        open();
        assertEquals("Best: 7", ((TextView) menu.findViewById(R.id.bestMain)).getText().toString());
        assertEquals(Color.GREEN, colour(R.id.ratedMain));
        assertEquals(off(), colour(R.id.vibrateMain));
        assertEquals(off(), colour(R.id.highScoresGlobal));
        // The bar starts at 500 and runs down to 0 before a round starts.
        assertEquals(500, ((ProgressBar) menu.findViewById(R.id.progressBarMain)).getProgress());
        assertTrue(((AdView) menu.findViewById(R.id.adView)).loadedRequest != null);
    }

    @Test
    public void opensWithNothingStored() {
        open();
        // With no stored best the label is empty rather than showing a zero, and vibration
        // defaults to on.
        assertEquals("", ((TextView) menu.findViewById(R.id.bestMain)).getText().toString());
        assertEquals(Color.GREEN, colour(R.id.vibrateMain));
        assertEquals(off(), colour(R.id.ratedMain));
    }

    @Test
    public void circleTapStartsRoundAtBarsEnd() {
        open();
        assertNull(shadowOf(menu).getNextStartedActivity());
        long tap = SystemClock.uptimeMillis();
        // The tap vibrates at once, but the game starts only after the looper runs at least 900 ms
        // and the bar reaches 0.
        menu.findViewById(R.id.imageViewCircleMain).performClick();
        assertEquals(50, vibrated());
        assertNull(shadowOf(menu).getNextStartedActivity());
        idle();
        assertTrue(SystemClock.uptimeMillis() - tap >= 900);
        assertEquals(0, ((ProgressBar) menu.findViewById(R.id.progressBarMain)).getProgress());
        Intent game = shadowOf(menu).getNextStartedActivity();
        assertEquals(GameActivity.class.getName(), game.getComponent().getClassName());
        // The vibration setting travels to the round as the shouldVibrate extra.
        assertTrue(game.getBooleanExtra("shouldVibrate", false));
    }

    @Test
    public void vibrationToggleIsKeptAndReachesNextRound() {
        open();
        menu.findViewById(R.id.vibrateMain).performClick();
        // The toggle is saved to VIBRATION_PREF at once.
        assertFalse(prefs.getBoolean("VIBRATION_PREF", true));
        assertEquals(off(), colour(R.id.vibrateMain));
        menu.findViewById(R.id.imageViewCircleMain).performClick();
        idle();
        assertFalse(shadowOf(menu).getNextStartedActivity().getBooleanExtra("shouldVibrate", true));
        assertEquals(0, vibrated());

        menu.findViewById(R.id.vibrateMain).performClick();
        assertTrue(prefs.getBoolean("VIBRATION_PREF", false));
        assertEquals(Color.GREEN, colour(R.id.vibrateMain));
        // Turning vibration back on gives a 50 ms buzz, while switching it off gave none.
        assertEquals(50, vibrated());
    }

    @Test
    public void rateOpensStorePageAndIsKept() {
        open();
        menu.findViewById(R.id.ratedMain).performClick();
        // The positive button marks the app as rated and opens the store page.
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("https://play.google.com/store/apps/details?id=com.jalvofen.up",
                shadowOf(menu).getNextStartedActivity().getDataString());
        assertTrue(prefs.getBoolean("didRate", false));

        android.content.pm.PackageInfo store = new android.content.pm.PackageInfo();
        store.packageName = "com.android.vending";
        // With the Play Store package installed the market: scheme is used; without it, the web
        // page.
        shadowOf(menu.getPackageManager()).installPackage(store);
        menu.findViewById(R.id.ratedMain).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("market://details?id=com.jalvofen.up", shadowOf(menu).getNextStartedActivity().getDataString());
    }

    @Test
    public void rateLaterAndNeverStayInMenu() {
        open();
        menu.findViewById(R.id.ratedMain).performClick();
        // Negative closes the prompt without storing neverRate; neutral stores it; neither closes
        // the menu.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(rateDialog().isShowing());
        assertFalse(prefs.getBoolean("neverRate", false));
        menu.findViewById(R.id.ratedMain).performClick();
        answer(DialogInterface.BUTTON_NEUTRAL);
        assertTrue(prefs.getBoolean("neverRate", false));
        assertFalse(menu.isFinishing());
    }

    @Test
    public void backAsksToRateThenLaterOrNeverExits() {
        open();
        // Back before rating shows the prompt instead of finishing; later and never then both
        // finish.
        menu.onBackPressed();
        assertFalse(menu.isFinishing());
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(menu.isFinishing());

        // A fresh activity; the preferences written above persist.
        open();
        menu.onBackPressed();
        answer(DialogInterface.BUTTON_NEUTRAL);
        assertTrue(menu.isFinishing());
        assertTrue(prefs.getBoolean("neverRate", false));
    }

    @Test
    public void backWhenRatedExitsAndKeepsConnection() {
        prefs.edit().putBoolean("didRate", true).putBoolean("IS_LOGGED_IN", true).commit();
        open();
        // Once rated, back finishes at once with no prompt and leaves IS_LOGGED_IN set.
        menu.onBackPressed();
        assertTrue(menu.isFinishing());
        assertTrue(prefs.getBoolean("IS_LOGGED_IN", false));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void globalScoresConnectThenSubmitBestOnceAndOpenLeaderboard() {
        prefs.edit().putInt("BEST", 5).commit();
        open();
        // Without a connection the first tap connects instead of opening the leaderboard; the
        // connection arrives on idle.
        menu.findViewById(R.id.highScoresGlobal).performClick();
        assertNull(shadowOf(menu).getNextStartedActivityForResult());
        idle();
        assertEquals(Color.GREEN, colour(R.id.highScoresGlobal));

        menu.findViewById(R.id.highScoresGlobal).performClick();
        // The connected tap submits the best of 5 and records it as PUSHED_BEST before opening the
        // board with request code 1.
        assertEquals(Long.valueOf(5), Games.Leaderboards.scores.get("up_high_scores"));
        assertEquals(5, prefs.getInt("PUSHED_BEST", 0));
        ShadowActivity.IntentForResult board = shadowOf(menu).getNextStartedActivityForResult();
        assertEquals(1, board.requestCode);
        assertEquals("up_high_scores", board.intent.getStringExtra("leaderboardId"));

        Games.Leaderboards.scores.clear();
        // With PUSHED_BEST equal to BEST nothing is resubmitted, yet the board still opens.
        menu.findViewById(R.id.highScoresGlobal).performClick();
        assertTrue(Games.Leaderboards.scores.isEmpty());
        assertEquals(1, shadowOf(menu).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void connectsAtStartOnlyWhenLoggedInAndDisconnectsOnStop() {
        prefs.edit().putBoolean("IS_LOGGED_IN", true).commit();
        open();
        assertEquals(Color.GREEN, colour(R.id.highScoresGlobal));
        prefs.edit().putBoolean("IS_LOGGED_IN", false).commit();
        // Stopping disconnects, and with IS_LOGGED_IN now false the restart does not reconnect.
        controller.pause().stop().restart().start().resume();
        idle();
        assertEquals(off(), colour(R.id.highScoresGlobal));
    }

    @Test
    public void failedConnectionStartsResolutionOrShowsError() {
        open();
        PendingIntent resolution = PendingIntent.getActivity(menu, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE);
        menu.onConnectionFailed(new ConnectionResult(4, resolution));
        // A failure with a resolution starts it for result with request code 9001.
        assertEquals(9001, shadowOf(menu).getLastIntentSenderRequest().requestCode);
        // Cancelled, then the user taps global scores to sign in: that failure prompts again.
        menu.onActivityResult(9001, Activity.RESULT_CANCELED, null);
        menu.findViewById(R.id.highScoresGlobal).performClick();
        // A distinct request code makes a distinct PendingIntent, so the match proves a new
        // resolution was started.
        PendingIntent again = PendingIntent.getActivity(menu, 1, new Intent(), PendingIntent.FLAG_IMMUTABLE);
        menu.onConnectionFailed(new ConnectionResult(4, again));
        assertEquals(again.getIntentSender(), shadowOf(menu).getLastIntentSenderRequest().intentSender);

        open();
        // Without a resolution an error dialog appears instead.
        menu.onConnectionFailed(new ConnectionResult(4, null));
        assertEquals(menu.getString(R.string.sign_in_other_error), shadowOf(dialog()).getMessage());
    }

    @Test
    public void signInResultReconnectsOrShowsErrorAndReconnectRequiredDisconnects() {
        open();
        // RESULT_OK for 9001 triggers a connect, which completes on idle.
        menu.onActivityResult(9001, Activity.RESULT_OK, null);
        idle();
        assertEquals(Color.GREEN, colour(R.id.highScoresGlobal));
        menu.onActivityResult(1, GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED, null);
        // RESULT_RECONNECT_REQUIRED on request 1 disconnects, so the label reads off after pause
        // and resume.
        controller.pause().resume();
        assertEquals(off(), colour(R.id.highScoresGlobal));

        // Cancelling the sign-in shows the sign_in_failed message.
        menu.onActivityResult(9001, Activity.RESULT_CANCELED, null);
        assertEquals(menu.getString(R.string.sign_in_failed), shadowOf(dialog()).getMessage());
    }
}
