/*
 * Runs one round of a swipe game: the screen names a move, the player flings, and each correct
 * fling scores a point, picks the next move and restarts a progress-bar timer that fails the round
 * if it fills first. Touches go through onTouchEvent to a GestureDetectorCompat. Its listener
 * turns each fling into one of four directions with getDirection and checks it against nextMove
 * with isGoodDirection. A wrong fling or a full timer calls failLevel, which saves the score as
 * BEST in the "flickupPrefs" preferences when it beats the saved one and blocks further flings.
 * The retry button calls restartGame, which drains the timer bar and resets counter, nextMove and
 * duration for a new round.
 */
package com.jalvofen.up;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.GestureDetectorCompat;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.jalvofen.up.util.Constants;

import java.util.Random;

public class GameActivity extends Activity {
    ProgressBar progressBar;
    ProgressBar progressBarRed;
    /**
     * Moves answered correctly this round. It is the score, it drives the duration steps, and once
     * it reaches 20 it switches generateRandom to the wider range.
     */
    private int counter= 0;

    private TextView progressString;

    Random randomGenerator;
    /**
     * Code of the move the player must make next, as isGoodDirection reads it: up to 4 is a plain
     * direction, 5 to 8 forbids one direction, and above 8 asks for the opposite.
     */
    int nextMove;
    /**
     * Length in milliseconds of one timer fill; it shrinks as the score grows and restartGame
     * resets it.
     */
    long duration;
    ObjectAnimator animation, animationRed;
    SharedPreferences prefs;
    private GestureDetectorCompat mDetector;
    Vibrator vibrator;
    TextView bestScore;
    int best;
    TextView newHighString;
    boolean vibrate;
    FloatingActionButton retryLevel;
    private TextView directionString;
    /**
     * Set by failLevel. While true, flings are ignored and the timer's end does not fail the round
     * again, until restartGame clears it.
     */
    boolean timeExpiredOrMistake = false;
    /**
     * True while restartGame's reverse run plays; it blocks flings and tells onAnimationEnd that
     * this end is the drain, not a timeout.
     */
    boolean restarted = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        randomGenerator = new Random();
        nextMove = Constants.DIRECTION_UP;
        super.onCreate(savedInstanceState);
        duration = Constants.START_DURATION;
        // Comes from the menu's intent; without the extra, vibration stays on.
        vibrate = getIntent().getBooleanExtra("shouldVibrate", true);
        prefs = getSharedPreferences("flickupPrefs", Context.MODE_PRIVATE);
        setContentView(R.layout.activity_game);
        mDetector = new GestureDetectorCompat(this,new MyGestureListener());
        MobileAds.initialize(this.getApplicationContext(), "ca-app-pub-0000000000000000~0000000000");

        AdView mAdView = (AdView) findViewById(R.id.adViewGame);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        best = prefs.getInt("BEST", 0);

        newHighString = (TextView) findViewById(R.id.newBest);
        bestScore = (TextView) findViewById(R.id.bestGame);
        bestScore.setText("" + best);

        progressBarRed = (ProgressBar)findViewById(R.id.progressBarRed);
        // Red bar used only on failure: it fills from 0 to 1000 in half a second when failLevel
        // starts it.
        animationRed = ObjectAnimator.ofInt(progressBarRed, "progress", 0, 1000);
        animationRed.setDuration(500); //in milliseconds
        animationRed.setInterpolator(new DecelerateInterpolator());


        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        // The timer: its fill from 0 to 1000 spans duration milliseconds, and each accepted fling
        // starts it again.
        animation = ObjectAnimator.ofInt(progressBar, "progress", 0, 1000);
        animation.setDuration(duration); //in milliseconds
        animation.setInterpolator(new DecelerateInterpolator());
        animation.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Reaching the end means no fling came in time, unless the round already failed or
                // this end closes restartGame's reverse run, which only clears the restarted flag.
                if (!timeExpiredOrMistake && !restarted) failLevel("Too Slow!");
                if (restarted) restarted = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });


        imageView = (ImageView) findViewById(R.id.imageViewCircle);
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        directionString = (TextView) findViewById(R.id.directions);
        progressString = (TextView) findViewById(R.id.progress);
        retryLevel = (FloatingActionButton) findViewById(R.id.retryLevel);


        directionString.setText(" Up!");
        retryLevel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                restartGame();
            }
        });
        directionString.setTextColor(Color.GREEN);
    }

    /**
     * Does nothing unless the round has failed, so retry taps during play are ignored. best is
     * read again because failLevel may have just saved a new record, and the 900 ms reverse run
     * drains the bar while restarted blocks flings.
     */
    private void restartGame() {
        if (timeExpiredOrMistake) {
            imageView.setVisibility(View.VISIBLE);
            directionString.setText("Up!");
            progressString.setText("");
            best = prefs.getInt("BEST",0);
            started = false;
            newHighString.setTextColor(getResources().getColor(R.color.backgroundForButton));
            timeExpiredOrMistake = false;
            animation.setDuration(900);
            animation.reverse();
            restarted = true;
            counter = 0;
            nextMove = Constants.DIRECTION_UP;
            // The animator keeps the 900 ms until the first fling, where counter 0 passes the step
            // check and sets duration minus one step, if duration is above 399.
            duration = Constants.START_DURATION;
            progressString.setTextColor(Color.GREEN);
            directionString.setTextColor(Color.GREEN);
            progressBarRed.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event){
        // Every touch goes to the gesture detector first; the detector's result is not used as the
        // return value.
        this.mDetector.onTouchEvent(event);
        return super.onTouchEvent(event);
    }
    private boolean started;
    class MyGestureListener extends GestureDetector.SimpleOnGestureListener {
        private static final String DEBUG_TAG = "Gestures";

        @Override
        public boolean onDown(MotionEvent event) {
            if (!started) started=true;
            return true;
        }

        /**
         * Picks the next move code: 1 to 4 while fewer than 20 moves are scored, 1 to 8 from then
         * on, so the codes isGoodDirection treats as all-but moves appear only after 20 points.
         */
        int generateRandom() {
            return (counter < 20) ?
                    randomGenerator.nextInt(4) + 1:
                    randomGenerator.nextInt(8) + 1;
        }

        @Override
        public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY) {
            if (timeExpiredOrMistake || restarted) {
                return false;
            } else {
                vibrateIt(50);
                // The timer restarts before the direction check, so a wrong fling also starts it;
                // its later end is ignored because failLevel has set timeExpiredOrMistake.
                animation.start();

                // Shortens the timer by one step whenever counter is a multiple of
                // DURATION_STEP_FREQUENCY, including 0 on the first fling. The check uses the old
                // duration, so at 400 one more step still applies and the floor can fall below
                // 400.
                if (counter % Constants.DURATION_STEP_FREQUENCY ==0 && duration > 399) {
                    duration = duration - Constants.DURATION_STEP;
                    animation.setDuration(duration);
                }

                int direction = getDirection(event1, event2, velocityX, velocityY);
                if (!isGoodDirection(direction, nextMove)) {
                    failLevel("WRONG!");
                } else {
                    // A correct fling: choose and show the next move, then score it.
                    nextMove = generateRandom();
                    directionString.setText(translateIntToString(nextMove));
                    counter++;
                    progressString.setText("" + counter);
                    // best holds the stored record, not this round's score, so once it is passed
                    // each later move updates the shown best; saving waits for failLevel.
                    if (counter > best) {
                        newHighString.setTextColor(Color.GREEN);
                        bestScore.setText("" + counter);
                    }
                    Log.d(DEBUG_TAG, "onFling: " + event1.toString() + event2.toString());
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Codes above 8 pass only for the mapped opposite direction, codes 5 to 8 pass for any
     * direction but the named one, and the rest must match exactly; for "Not Up", any fling except
     * up passes.
     */
    private boolean isGoodDirection(int direction, int nextMove) {
        if (nextMove > 8) {
            if (direction != mapToOpposite(nextMove)) return false;
        } else if (nextMove > 4) {
            if (direction == mapForAllBut(nextMove)) return false;
        } else if (direction != nextMove) return false;
        return true;
    }

    /**
     * The axis with the larger speed wins, and ties count as horizontal. Screen y grows downward,
     * so a fling from y 800 to y 300 gives up.
     */
    private int getDirection(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY) {
        if (Math.abs(velocityX) >= Math.abs(velocityY)) {
            if (event1.getX() > event2.getX()) return Constants.DIRECTION_LEFT;
            else return Constants.DIRECTION_RIGHT;
        } else {
            if (event1.getY() > event2.getY()) return Constants.DIRECTION_UP;
            else return Constants.DIRECTION_DOWN;
        }
    }

    /**
     * Reads the stored record again and writes counter with commit, which saves before returning,
     * only when counter is higher; the best field keeps the old value.
     */
    private void failLevel(String hint){
        directionString.setText(hint);
        directionString.setTextColor(Color.RED);
        progressBar.setVisibility(View.INVISIBLE);
        progressBarRed.setVisibility(View.VISIBLE);
        best = prefs.getInt("BEST",0);
        if (counter > best) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("BEST", counter);
            editor.commit();
        }
        progressString.setTextColor(Color.RED);
        vibrateIt(500);
        timeExpiredOrMistake = true;
        animationRed.start();
    }

    /**
     * Vibrates only when the menu's setting allowed it.
     */
    void vibrateIt(long howmuch) {
        if (vibrate) vibrator.vibrate(howmuch);
    }

    ImageView imageView;

    /**
     * Label for each move code. Opposite moves are spelled backwards, and codes with no case show
     * ERROR.
     */
    private static String translateIntToString(int nextMove) {
        switch (nextMove) {
            case Constants.DIRECTION_UP:
                return "Up";
            case Constants.DIRECTION_DOWN:
                return "Down";
            case Constants.DIRECTION_LEFT:
                return "Left";
            case Constants.DIRECTION_RIGHT:
                return "Right";
            case Constants.DIRECTION_UP_OPPOSITE:
                return "pU";
            case Constants.DIRECTION_DOWN_OPPOSITE:
                return "nwoD";
            case Constants.DIRECTION_LEFT_OPPOSITE:
                return "tfeL";
            case Constants.DIRECTION_RIGHT_OPPOSITE:
                return "thgiR";
            case Constants.DIRECTION_ALL_BUT_UP:
                return "Not Up";
            case Constants.DIRECTION_ALL_BUT_DOWN:
                return "Not Down";
            case Constants.DIRECTION_ALL_BUT_LEFT:
                return "Not Left";
            case Constants.DIRECTION_ALL_BUT_RIGHT:
                return "Not Right";
            default:
                return "ERROR";
        }
    }

    /**
     * For an opposite move, returns the direction the player must actually fling, so "pU" needs
     * down; -1 for every other code.
     */
    private static int mapToOpposite(int nextMove) {

        switch (nextMove) {
            case Constants.DIRECTION_UP_OPPOSITE:
                return Constants.DIRECTION_DOWN;
            case Constants.DIRECTION_DOWN_OPPOSITE:
                return Constants.DIRECTION_UP;
            case Constants.DIRECTION_LEFT_OPPOSITE:
                return Constants.DIRECTION_RIGHT;
            case Constants.DIRECTION_RIGHT_OPPOSITE:
                return Constants.DIRECTION_LEFT;
            default:
                return -1;
        }
    }

    /**
     * For an all-but move, returns the one direction that fails; -1 for every other code.
     */
    private static int mapForAllBut(int nextMove) {

        switch (nextMove) {
            case Constants.DIRECTION_ALL_BUT_UP:
                return Constants.DIRECTION_UP;
            case Constants.DIRECTION_ALL_BUT_DOWN:
                return Constants.DIRECTION_DOWN;
            case Constants.DIRECTION_ALL_BUT_LEFT:
                return Constants.DIRECTION_LEFT;
            case Constants.DIRECTION_ALL_BUT_RIGHT:
                return Constants.DIRECTION_RIGHT;
            default:
                return -1;
        }
    }
}
