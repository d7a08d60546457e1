/*
 * Drives GameActivity under Robolectric with synthetic swipes and checks its views, preferences
 * and the shadow vibrator. start must run first in each test, since every helper reads game. fling
 * builds a four-event swipe around a fixed point, flingShown reads the prompt to choose a matching
 * or mismatching direction, and idle runs the main looper, which is what expires the countdown and
 * ends delayed steps.
 */
package com.jalvofen.up;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import static com.jalvofen.up.util.Constants.DIRECTION_ALL_BUT_UP;
import static com.jalvofen.up.util.Constants.DIRECTION_DOWN;
import static com.jalvofen.up.util.Constants.DIRECTION_LEFT;
import static com.jalvofen.up.util.Constants.DIRECTION_RIGHT;
import static com.jalvofen.up.util.Constants.DIRECTION_UP;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {
    private static final List<String> WORDS = Arrays.asList("Up", "Down", "Left", "Right");
    private SharedPreferences prefs;
    private GameActivity game;

    @Before
    public void setUp() {
        // Same preferences file the app reads; Robolectric starts each test with it empty, so
        // tests that need a stored best write it before start.
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("flickupPrefs", Context.MODE_PRIVATE);
    }

    private void start(boolean vibrate) {
        game = Robolectric.buildActivity(GameActivity.class, new Intent().putExtra("shouldVibrate", vibrate))
                .setup().get();
    }

    private String text(int id) {
        return ((TextView) game.findViewById(id)).getText().toString();
    }

    private void fling(float dx, float dy) {
        // Centres the swipe on (160, 140): fling(0, -210) starts at (160, 245) and ends at (160,
        // 35), with two moves between, 10 ms apart.
        float x = 160 - dx / 2, y = 140 - dy / 2;
        long t = SystemClock.uptimeMillis();
        game.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        game.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x + dx / 3, y + dy / 3, 0));
        game.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x + dx * 2 / 3, y + dy * 2 / 3, 0));
        game.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
    }

    private void fling(int direction) {
        // Directions below DIRECTION_LEFT are treated as vertical; up and left swipe 210 px
        // towards smaller coordinates.
        int sign = direction == DIRECTION_UP || direction == DIRECTION_LEFT ? -1 : 1;
        if (direction < DIRECTION_LEFT) fling(0, 210 * sign); else fling(210 * sign, 0);
    }

    /** Flings the shown direction (right) or one that the shown move does not take. */
    private void flingShown(boolean right) {
        String shown = text(R.id.directions).replaceAll("[ !]", "");
        boolean not = shown.startsWith("Not");
        // Needs the constants to number Up, Down, Left, Right from 1 in WORDS order; "Not Left!"
        // strips to "NotLeft" and gives 3.
        int direction = WORDS.indexOf(shown.replace("Not", "")) + 1;
        // Odd and even neighbours are opposites (1 and 2, 3 and 4), so for "Not Left" a right
        // fling goes Right (4) and a wrong one Left (3); a plain prompt swaps the cases.
        fling(right == not ? direction + (direction % 2 == 1 ? 1 : -1) : direction);
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private long vibrated() {
        // Last vibration length recorded by the shadow, 0 if none ran.
        return shadowOf(game.getSystemService(Vibrator.class)).getMilliseconds();
    }

    @Test
    public void flingInShownDirectionCounts() {
        start(true);
        assertEquals("Up!", text(R.id.directions).trim());
        fling(DIRECTION_UP);
        assertEquals("1", text(R.id.progress));
        assertTrue(WORDS.contains(text(R.id.directions)));
        assertEquals("1", text(R.id.bestGame));
        assertEquals(Color.GREEN, ((TextView) game.findViewById(R.id.newBest)).getCurrentTextColor());
    }

    @Test
    public void notXTakesAnyOtherDirectionAndTiesGoHorizontal() {
        start(true);
        game.nextMove = DIRECTION_ALL_BUT_UP;
        fling(DIRECTION_DOWN);
        assertEquals("1", text(R.id.progress));
        game.nextMove = DIRECTION_RIGHT;
        // Equal horizontal and vertical travel counts as Right, so ties go horizontal.
        fling(210, -210);
        assertEquals("2", text(R.id.progress));
        game.nextMove = DIRECTION_ALL_BUT_UP;
        // Vertical travel dominates here, so this reads as Up, the one move excluded.
        fling(100, -210);
        assertEquals("WRONG!", text(R.id.directions));
    }

    @Test
    public void countdownShortensEveryTenMovesAndNotXComesFromTwenty() {
        start(false);
        int firstNot = 0;
        // The looper is never idled, so the countdown cannot run out during the 331 moves.
        for (int move = 1; move <= 331; move++) {
            flingShown(true);
            if (firstNot == 0 && text(R.id.directions).startsWith("Not")) firstNot = move;
            if (move == 1 || move == 10) assertEquals(1950, game.animation.getDuration());
            if (move == 11) assertEquals(1900, game.animation.getDuration());
        }
        assertEquals("331", text(R.id.progress));
        assertEquals(350, game.animation.getDuration());
        assertTrue(firstNot > 20);
    }

    @Test
    public void wrongFlingFailsKeepsBestAndIgnoresFlings() {
        start(true);
        fling(DIRECTION_UP);
        flingShown(true);
        flingShown(false);
        assertEquals("WRONG!", text(R.id.directions));
        assertEquals(Color.RED, ((TextView) game.findViewById(R.id.directions)).getCurrentTextColor());
        assertEquals(View.VISIBLE, game.findViewById(R.id.progressBarRed).getVisibility());
        // The best is stored at the failure, counting the two moves made before it.
        assertEquals(2, prefs.getInt("BEST", 0));
        fling(DIRECTION_UP);
        // After failing, neither a fling nor the expired countdown changes the view: the text
        // stays WRONG! rather than Too Slow!.
        idle();
        assertEquals("2", text(R.id.progress));
        assertEquals("WRONG!", text(R.id.directions));
    }

    @Test
    public void tooSlowKeepsBestOnlyWhenBeaten() {
        prefs.edit().putInt("BEST", 5).commit();
        start(true);
        fling(DIRECTION_UP);
        assertEquals("5", text(R.id.bestGame));
        idle();
        assertEquals("Too Slow!", text(R.id.directions));
        assertEquals(5, prefs.getInt("BEST", 0));
    }

    @Test
    public void retryRestartsFailedRoundAfterRewind() {
        start(true);
        fling(DIRECTION_UP);
        game.findViewById(R.id.retryLevel).performClick();
        assertEquals("1", text(R.id.progress));
        flingShown(false);
        idle();
        game.findViewById(R.id.retryLevel).performClick();
        assertEquals("Up!", text(R.id.directions));
        assertEquals("", text(R.id.progress));
        // After retry a rewind runs before play resumes; a fling during it is not counted, and
        // idling ends it within a second of looper time.
        long rewind = SystemClock.uptimeMillis();
        fling(DIRECTION_UP);
        assertEquals("", text(R.id.progress));
        idle();
        assertTrue(SystemClock.uptimeMillis() - rewind < 1000);
        fling(DIRECTION_UP);
        assertEquals("1", text(R.id.progress));
    }

    @Test
    public void vibratesOnFlingAndFailAndShowsBanner() {
        start(true);
        // The stub AdView keeps the request passed to loadAd, so non-null means the banner was
        // asked to load.
        assertTrue(((AdView) game.findViewById(R.id.adViewGame)).loadedRequest != null);
        fling(DIRECTION_UP);
        // A counted fling vibrates 50 ms and a failure 500 ms.
        assertEquals(50, vibrated());
        flingShown(false);
        assertEquals(500, vibrated());
    }

    @Test
    public void noVibrationWhenExtraIsFalse() {
        start(false);
        fling(DIRECTION_UP);
        flingShown(false);
        assertEquals("WRONG!", text(R.id.directions));
        assertEquals(0, vibrated());
    }
}
