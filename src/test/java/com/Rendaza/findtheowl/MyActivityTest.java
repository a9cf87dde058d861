/*
 * Drives MyActivity under Robolectric with clicks and simulated main-looper time, then checks the
 * start screen, the search dialog, scoring, the countdown, game over, level changes, the stored
 * highscore and pause/resume. Each test begins with a freshly set-up activity from launch. tap
 * clicks a view and then runs whatever the click posted, while idle moves the looper clock forward
 * so countdown seconds pass instantly. Round assertions need startGame first, because a round only
 * begins after the start dialog's own start button is tapped.
 */
package com.Rendaza.findtheowl;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyActivityTest {
    /**
     * Id under which the owl ImageView is found on the activity; tests both tap it and read its
     * drawable through it.
     */
    private static final int OWL_ID = 212125;
    /**
     * Kept so tests can pause and resume the activity; the highscore test swaps in a second
     * activity while the controller still drives the first.
     */
    private ActivityController<MyActivity> controller;
    private MyActivity activity;

    @Before
    public void launch() {
        // Frames take no time of the game's clock, so the countdown's timings are exact.
        ShadowChoreographer.setFrameDelay(Duration.ZERO);
        // setup() runs create, start and resume, so the start screen is already showing when a
        // test body runs.
        controller = Robolectric.buildActivity(MyActivity.class).setup();
        activity = controller.get();
    }

    private void idle(long ms) {
        // Runs every main-looper task due within ms of simulated time, which is how countdown
        // seconds and ticks pass without real waiting.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private void tap(View view) {
        // The click listener runs at once; the idle afterwards runs what it posted, such as a
        // dismissal or a new round.
        view.performClick();
        shadowOf(getMainLooper()).idle();
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    private String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private Dialog dialog() {
        // The latest dialog created in the test, whether or not it is still showing.
        return ShadowDialog.getLatestDialog();
    }

    private void startGame() {
        // Opens the start dialog, then taps that dialog's own start button to begin round one.
        tap(view(R.id.start));
        tap(dialog().findViewById(R.id.start));
    }

    private long vibrated() {
        // The shadow reports the duration of the last vibration, so 200 marks a find and 400 a
        // game over.
        return shadowOf(activity.getSystemService(Vibrator.class)).getMilliseconds();
    }

    private void assertCountdownEndsAfter(long ms) {
        // Checking 1 ms early and then at the exact moment pins the end precisely: for 3000,
        // GameOver is absent after 2999 ms and present at 3000.
        idle(ms - 1);
        assertNull(view(R.id.GameOver));
        idle(1);
        assertNotNull(view(R.id.GameOver));
    }

    private ViewGroup container() {
        return (ViewGroup) view(R.id.container);
    }

    // Draws the view as the screen would and returns where each bitmap went.
    private List<RectF> draw(View view) {
        List<RectF> drawn = new ArrayList<>();
        // Only this drawBitmap overload is recorded; the backing bitmap just gives the canvas the
        // view's size.
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
                drawn.add(new RectF(left, top, left + bitmap.getWidth(), top + bitmap.getHeight()));
            }
        });
        return drawn;
    }

    private boolean isPicture(Bitmap bitmap, int drawable) {
        // Compares pixels with the decoded resource, so it identifies the picture, not the Bitmap
        // object.
        return bitmap.sameAs(BitmapFactory.decodeResource(activity.getResources(), drawable));
    }

    @Test
    public void launchShowsTheStartScreenInTheGameFont() {
        // The points label's font serves as the reference; assertSame then requires every other
        // label to share that very Typeface object.
        Typeface font = ((TextView) view(R.id.points)).getTypeface();
        assertNotNull(font);
        assertNotSame(Typeface.DEFAULT, font);
        for (int id : new int[] {R.id.round, R.id.highscore, R.id.countdown, R.id.bonusText, R.id.FindTheOwl, R.id.start, R.id.help}) {
            assertSame(font, ((TextView) view(id)).getTypeface());
        }
        assertEquals(View.INVISIBLE, view(R.id.countdown).getVisibility());
        assertEquals(View.INVISIBLE, view(R.id.bonusText).getVisibility());
        assertEquals("FindTheOwl", text(view(R.id.FindTheOwl)));
    }

    @Test
    public void helpShowsTheTutorialWhoseStartBeginsTheGame() {
        tap(view(R.id.help));
        Dialog tutorial = dialog();
        assertTrue(tutorial.isShowing());
        assertTrue(text(tutorial.findViewById(R.id.text)).startsWith("Finde die Eule"));
        tap(tutorial.findViewById(R.id.start));
        assertFalse(tutorial.isShowing());
        assertEquals("1 ", text(view(R.id.round)));
        assertNotNull(view(OWL_ID));
    }

    @Test
    public void startShowsTheSearchedOwlThenLevelOneRoundOne() {
        tap(view(R.id.start));
        Dialog gesucht = dialog();
        assertEquals(View.VISIBLE, gesucht.findViewById(R.id.figur).getVisibility());
        tap(gesucht.findViewById(R.id.start));
        assertFalse(gesucht.isShowing());
        assertEquals("0  ", text(view(R.id.points)));
        assertEquals("1 ", text(view(R.id.round)));
        assertEquals(View.VISIBLE, view(R.id.countdown).getVisibility());
    }

    @Test
    public void roundShowsTwoLevelOnePicturesAndTheOwlForThreeSeconds() {
        startGame();
        // Once a round starts, the board is the container's first child.
        WimmelView board = (WimmelView) container().getChildAt(0);
        assertEquals(2, draw(board).size());
        assertTrue(isPicture(board.bitmapArray[0], R.drawable.level1_1));
        assertEquals(R.drawable.figur, shadowOf(((ImageView) view(OWL_ID)).getDrawable()).getCreatedFromResId());
        assertCountdownEndsAfter(3000);
    }

    @Test
    public void findingTheOwlScoresTheSecondsLeftAndStartsTheNextRoundWithTheBonus() {
        startGame();
        ImageView owl = (ImageView) view(OWL_ID);
        // Tapped at once with 3 s left, which scores 3 × 50 = 150 and one bonus second.
        tap(owl);
        assertEquals(200, vibrated());
        assertEquals("Runde 1\n1 sec Bonuszeit", text(ShadowToast.getLatestToast().getView()));
        assertEquals(R.drawable.figur2, shadowOf(owl.getDrawable()).getCreatedFromResId());
        assertEquals("150  ", text(view(R.id.points)));
        assertEquals("+ 150", text(view(R.id.bonusText)));
        assertEquals(View.VISIBLE, view(R.id.bonusText).getVisibility());
        // Taps while the found owl shows neither cost nor score.
        tap(container());
        tap(owl);
        assertEquals("150  ", text(view(R.id.points)));
        // The found owl stays up for 2000 ms before round 2 begins.
        idle(2000);
        assertEquals("2 ", text(view(R.id.round)));
        assertEquals(View.INVISIBLE, view(R.id.bonusText).getVisibility());
        // 3000 ms plus the 1000 ms bonus earned in round 1.
        assertCountdownEndsAfter(4000);
        // A new game starts without the lost game's bonus.
        tap(view(R.id.PlayAgain));
        startGame();
        // Back to 3000 ms, so the earlier bonus is not carried into a new game.
        assertCountdownEndsAfter(3000);
    }

    @Test
    public void missingTheOwlCostsTwoHundred() {
        startGame();
        tap(container());
        assertEquals("-200  ", text(view(R.id.points)));
    }

    @Test
    public void countdownCostsFiftyASecondAndTenATickWhileTheBarDrifts() {
        startGame();
        // One 10-point tick has fallen due by 200 ms; at 1000 ms, five ticks (50) plus one second
        // (50) make -100.
        idle(200);
        assertEquals("-10  ", text(view(R.id.points)));
        // At 200 ms the bar has moved a third of the screen width times 0.2 to the left; on a 300
        // px wide screen that is -20.
        assertEquals(-activity.getResources().getDisplayMetrics().widthPixels / 3f * 0.2f, view(R.id.countdown).getX(), 0.01);
        idle(800);
        assertEquals("-100  ", text(view(R.id.points)));
    }

    @Test
    public void gameOverVibratesAndLiesOverTheStoppedBoard() {
        startGame();
        idle(3000);
        // 400 ms distinguishes the game-over vibration from the 200 ms of a find.
        assertEquals(400, vibrated());
        assertEquals("Game Over", text(view(R.id.GameOver)));
        assertTrue(container().getChildAt(0) instanceof WimmelView);
        // Three seconds cost 150 and fourteen ticks 140; a further idle second leaves -290, so
        // scoring stops with the countdown.
        idle(1000);
        assertEquals("-290  ", text(view(R.id.points)));
    }

    @Test
    public void playAgainShowsTheStartScreenWithHelpWorking() {
        startGame();
        idle(3000);
        tap(view(R.id.PlayAgain));
        assertEquals(View.INVISIBLE, view(R.id.countdown).getVisibility());
        // The container keeps exactly one child after returning to the start screen.
        assertEquals(1, container().getChildCount());
        tap(view(R.id.help));
        assertTrue(text(dialog().findViewById(R.id.text)).startsWith("Finde die Eule"));
    }

    @Test
    public void roundSeventeenLeadsToTheNextLevelWithItsPicturesAndThreeSeconds() {
        startGame();
        // Sixteen finds, each followed by its 2000 ms pause, advance round 1 to round 17.
        for (int round = 1; round < 17; round++) {
            tap(view(OWL_ID));
            idle(2000);
        }
        assertEquals("17 ", text(view(R.id.round)));
        // A find in round 17 opens the level dialog instead of starting round 18; unlike the
        // search dialog, it hides the owl picture.
        tap(view(OWL_ID));
        Dialog level = dialog();
        assertEquals("In Level 2 wir es ein bisschen schwieriger", text(level.findViewById(R.id.text)));
        assertEquals("Weiter geht´s", text(level.findViewById(R.id.start)));
        assertEquals(View.INVISIBLE, level.findViewById(R.id.figur).getVisibility());
        tap(level.findViewById(R.id.start));
        assertEquals("1 ", text(view(R.id.round)));
        WimmelView board = (WimmelView) container().getChildAt(0);
        draw(board);
        assertTrue(isPicture(board.bitmapArray[0], R.drawable.level2_1));
        // Although round 17's owl was found with 3 s left, level 2's first round still lasts 3000
        // ms.
        assertCountdownEndsAfter(3000);
    }

    @Test
    public void beatenHighscoreIsStoredKeptAndShownAfterARestart() {
        startGame();
        tap(view(OWL_ID));
        idle(2000);
        tap(view(OWL_ID));
        idle(2000);
        // 150 + 400, then the 5 s countdown of round 3 costs 250 and 24 ticks 240.
        idle(5000);
        assertEquals(60, activity.getPreferences(Activity.MODE_PRIVATE).getLong("highscore", 0));
        // A new activity reads the same private preferences and so shows 60 before any new score
        // is made.
        activity = Robolectric.buildActivity(MyActivity.class).setup().get();
        startGame();
        assertEquals("60 ", text(view(R.id.highscore)));
        idle(3000);
        assertEquals("-290  ", text(view(R.id.points)));
        // A worse game ending at -290 leaves both the shown and the stored highscore at 60.
        assertEquals("60 ", text(view(R.id.highscore)));
        assertEquals(60, activity.getPreferences(Activity.MODE_PRIVATE).getLong("highscore", 0));
    }

    @Test
    public void pauseStopsTheRoundAndResumeGoesOnWithIt() {
        startGame();
        controller.pause();
        // Five paused seconds bring neither game over nor lost points.
        idle(5000);
        assertNull(view(R.id.GameOver));
        assertEquals("0  ", text(view(R.id.points)));
        controller.resume();
        idle(1000);
        // 1 s and 5 ticks cost 100, and the 2 s left give 100: the paused time does not count.
        tap(view(OWL_ID));
        assertEquals("0  ", text(view(R.id.points)));
        controller.pause();
        // Pausing during the found-owl pause holds round 1 until resume plus the remaining 2000
        // ms.
        idle(5000);
        assertEquals("1 ", text(view(R.id.round)));
        controller.resume();
        idle(2000);
        assertEquals("2 ", text(view(R.id.round)));
        // The 2 s left at the find earned one bonus second: 3000 + 1000.
        assertCountdownEndsAfter(4000);
    }

    @Test
    @Config(qualifiers = "w100dp-h160dp-xxxhdpi")
    public void owlLiesWithinTheBoardOnADenseScreen() {
        startGame();
        for (int round = 1; round < 17; round++) {
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) view(OWL_ID).getLayoutParams();
            assertTrue(lp.leftMargin + lp.width <= container().getWidth());
            assertTrue(lp.topMargin + lp.height <= container().getHeight());
            tap(view(OWL_ID));
            idle(2000);
        }
    }

    @Test
    public void findingTheOwlLateGivesTheSecondsLeftAndNoBonus() {
        startGame();
        // Tapped with 500 ms of round 1 left.
        idle(2500);
        tap(view(OWL_ID));
        // 2 s cost 100 and 12 ticks 120; 1 s left in round 1 gives 50 and half of it no bonus.
        assertEquals("-170  ", text(view(R.id.points)));
        assertEquals("Runde 1", text(ShadowToast.getLatestToast().getView()));
        // The 2000 ms found-owl pause, then a bonus-free 3000 ms round 2.
        assertCountdownEndsAfter(2000 + 3000);
    }

    @Test
    public void everyLevelDrawsItsOwnPicturesApart() throws InterruptedException {
        int[] firstPicture = {R.drawable.level1_1, R.drawable.level2_1, R.drawable.level3_1, R.drawable.level4_1, R.drawable.level5_1};
        // Levels above 5 must reuse level 5's first picture, per Math.min.
        for (int level = 1; level <= 12; level++) {
            WimmelView board = new WimmelView(activity);
            board.setLevel(level);
            board.setImageCount(34);
            // layout gives the unattached board its size; each of the 34 pictures must then lie
            // within the 320 px width and overlap no earlier one.
            board.layout(0, 0, 320, 414);
            List<RectF> drawn = draw(board);
            assertEquals(34, drawn.size());
            for (int i = 0; i < drawn.size(); i++) {
                assertTrue(drawn.get(i).left >= 0 && drawn.get(i).right <= 320);
                for (int j = 0; j < i; j++) {
                    assertFalse("level " + level, RectF.intersects(drawn.get(i), drawn.get(j)));
                }
            }
            assertTrue("level " + level, isPicture(board.bitmapArray[0], firstPicture[Math.min(level, 5) - 1]));
        }
        // A board too small for its pictures still draws them all.
        WimmelView small = new WimmelView(activity);
        small.setLevel(1);
        small.setImageCount(34);
        small.layout(0, 0, 100, 200);
        List<List<RectF>> drawn = new ArrayList<>();
        // Drawn on a daemon thread joined for at most 10 s, so placement that never finishes
        // leaves drawn empty and fails at get(0) instead of hanging the run.
        Thread drawing = new Thread(() -> drawn.add(draw(small)));
        drawing.setDaemon(true);
        drawing.start();
        drawing.join(10000);
        assertEquals(34, drawn.get(0).size());
    }
}
