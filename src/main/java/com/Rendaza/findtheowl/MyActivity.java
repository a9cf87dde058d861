/*
 * Runs a timed game of finding an owl: each round initRound fills the container with a new
 * WimmelView board of twice the round number of images and puts one tappable owl at a random spot.
 * One handler ticks the countdown every second, and another drains points and slides the countdown
 * text every 200 ms. Tapping the owl stops both, adds points and bonus seconds and starts the next
 * round two seconds later, or after round 17 shows a level dialog. At zero the score may become
 * the stored highscore and a game-over screen appears; onPause and onResume stop and restart the
 * handlers.
 */
package com.Rendaza.findtheowl;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Random;

public class MyActivity extends Activity
        implements View.OnClickListener {

    /**
     * Wall-clock time in milliseconds when the current round began; onResume moves it forward by
     * the paused span so the bonus ignores pauses.
     */
    long start;
    /**
     * Time of the owl tap, used with start to get the elapsed seconds in findOwl.
     */
    long ende;
    /**
     * Bonus seconds earned in the last round, added to the next round's three-second countdown in
     * initRound; reset to zero by newGame and at each new level.
     */
    long bonusZeit;
    /**
     * Time of the last onPause, read by onResume.
     */
    long pausiert;
    /**
     * Fixed id given to each owl ImageView so onClick and findOwl can tell an owl tap from other
     * views.
     */
    private static final int OWL_ID = 212125;
    /**
     * Current x position of the countdown text, moved left by punktabzug and reset to zero each
     * round.
     */
    double fXpos;
    private ImageView owl;
    long lHighscore;
    private Figur eule;
    private Typeface ttf;
    /**
     * Runs the one-second countdown ticks.
     */
    private Handler handler = new Handler();
    /**
     * Runs the 200 ms point drain and the two-second pause after a find.
     */
    private Handler handlerPoints = new Handler();
    private int iLevel;
    /**
     * True from the moment the owl is found until initRound starts the next round; onResume uses
     * it to tell a found owl's pause from a running round.
     */
    boolean bLock;
    /**
     * Round within the level, 1 to 17; set to 0 at a level change and raised back to 1 when the
     * level dialog is closed.
     */
    private int iRound;
    long lPoints;
    /**
     * lCountdownSpeicher keeps the countdown length the round started with, which sets both the
     * bonus and how fast the countdown text drifts; lCountdown holds the seconds left.
     */
    long lCountdownSpeicher = 0, lCountdown;


    //Anzeige das das gesucht wird
    private void showGesucht() {
        // Full-screen translucent dialog whose button starts a new game; it opens from the start
        // screen's start button.
        final Dialog gesucht = new Dialog(this,android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        gesucht.setContentView(R.layout.gesucht);
        ((TextView)gesucht.findViewById(R.id.text)).setTypeface(ttf);
        ((TextView)gesucht.findViewById(R.id.start)).setTypeface(ttf);
        gesucht.findViewById(R.id.start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gesucht.dismiss();
                startGame();
            }
        });
        gesucht.show();
    }

    //Anzeigte das des Level
    private void showLevel() {
        // Reuses the gesucht layout for the level message, with the figure hidden and the button
        // relabelled.
        final Dialog level = new Dialog(this,android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        level.setContentView(R.layout.gesucht);
        ((TextView)level.findViewById(R.id.text)).setTypeface(ttf);
        ((TextView)level.findViewById(R.id.start)).setTypeface(ttf);

        // Picks a message by the new level number; above 10 no case matches and the layout's own
        // text stays.
        switch (iLevel) {
            case 1:
                ((TextView)level.findViewById(R.id.text)).setText("Das war einfach weiter geht´s mit Level " + iLevel);
                break;
            case 2:
                ((TextView)level.findViewById(R.id.text)).setText("In Level " + iLevel + " wir es ein bisschen schwieriger");
                break;
            case 3:
                ((TextView)level.findViewById(R.id.text)).setText("Du lässt dich nicht aus der Ruhe bringen. Weiter so Level " + iLevel);
                break;
            case 4:
                ((TextView)level.findViewById(R.id.text)).setText("Level " + iLevel + " und es geht immer weiter");
                break;
            case 5:
                ((TextView)level.findViewById(R.id.text)).setText("Kaum zu glauben du bist in Level " + iLevel);
                break;
            case 6:
                ((TextView)level.findViewById(R.id.text)).setText("Weiter mit Level " + iLevel);
                break;
            case 7:
                ((TextView)level.findViewById(R.id.text)).setText("Level " + iLevel);
            case 8:
                ((TextView)level.findViewById(R.id.text)).setText("Level " + iLevel);
            case 9:
                ((TextView)level.findViewById(R.id.text)).setText("Level " + iLevel);
            case 10:
                ((TextView)level.findViewById(R.id.text)).setText("Level " + iLevel);
                break;
        }
        ((TextView)level.findViewById(R.id.start)).setText("Weiter geht´s");
        level.findViewById(R.id.figur).setVisibility(View.INVISIBLE);


        level.findViewById(R.id.start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                level.dismiss();
                // findOwl set iRound to 0 before this dialog, so this makes the first round of the
                // new level round 1.
                iRound++;
                initRound();
            }
        });
        level.show();
    }


    /**
     * Same flow as showGesucht but with the tutorial layout; it opens from the help button.
     */
    private void showTutorial() {
        final Dialog dialog = new Dialog(this,android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        dialog.setContentView(R.layout.dialog_tutorial);
        ((TextView)dialog.findViewById(R.id.text)).setTypeface(ttf);
        ((TextView)dialog.findViewById(R.id.start)).setTypeface(ttf);
        dialog.findViewById(R.id.start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                startGame();
            }
        });
        dialog.show();
    }

    @Override
    public void onClick(View view) {
        // Looked up on every click because findOwl vibrates on an owl tap.
        Vibrator v = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
        //Anzeige das gesucht wird
        if (view.getId() == R.id.start) {
            //Dialog starten
            showGesucht();

        }

        // Play Again hides the countdown and inflates the start screen afresh, so its texts get
        // the typeface again and help gets its listener again.
        if (view.getId() == R.id.PlayAgain) {
            findViewById(R.id.countdown).setVisibility(View.INVISIBLE);
            showStartFragment();
            ((TextView) findViewById(R.id.start)).setTypeface(ttf);
            ((TextView) findViewById(R.id.FindTheOwl)).setTypeface(ttf);
            ((TextView) findViewById(R.id.help)).setTypeface(ttf);
            findViewById(R.id.help).setOnClickListener(this);
        }

        // A tap on the board outside the owl costs 200 points; initRound sets this listener and
        // findOwl and countdown remove it.
        if (view.getId() == R.id.container) {
            lPoints = lPoints - 200;
            update();
        }


        if (view.getId() == R.id.help) {
            showTutorial();
        }

        // Eule gefunden: Bonus vergeben, nach Runde 17 nächstes Level
        findOwl(view, v);
    }

    /**
     * Acts only when the tapped view is the owl; every other id passes through with no effect.
     */
    private void findOwl(View view, Vibrator v) {
        if(view.getId() == OWL_ID) {
            // Locks the round and drops both listeners so further taps neither score nor cost
            // points while the result shows.
            bLock = true;
            findViewById(R.id.container).setOnClickListener(null);
            findViewById(OWL_ID).setOnClickListener(null);

            // Stops the drain and the countdown so time and points freeze at the moment of the
            // find.
            handlerPoints.removeCallbacks(negativPoints);
            handler.removeCallbacks(runnable);
            v.vibrate(200);

            // Finding the owl in round 17 ends the level: no points are added, the bonus is
            // cleared and the level dialog leads into the next level's round 1.
            if(iRound == 17) {
                iLevel++;
                iRound = 0;
                lCountdown = 3;
                bonusZeit = 0;
                showLevel();
            }
            else {

                ende = System.currentTimeMillis();
                // Bonus is half the whole seconds left, rounded down: with a 3 s countdown found
                // after 1.4 s, elapsed is 1 s, and (3 - 1) / 2 gives 1 second for the next round.
                bonusZeit = ((lCountdownSpeicher - ((ende - start) / 1000)) / 2);

                if (bonusZeit <= 0) {
                    showToast("Runde ",iRound,"");
                    bonusZeit = 0;
                } else {
                    showToast("Runde " + Long.toString(iRound) + "\n",bonusZeit," sec Bonuszeit");
                }

                owl.setImageResource(R.drawable.figur2);
                // Shows the found-owl image for two seconds before pointAnimation starts the next
                // round.
                handlerPoints.postDelayed(runnablePoints, 2000);

                // Points are the whole seconds left times 50 times the round: 2 seconds left in
                // round 4 gives 2 * 50 * 4 = 400.
                lPoints = lPoints + (((lCountdownSpeicher - ((ende - start) / 1000)) * 50) * iRound);

                ((TextView) findViewById(R.id.bonusText)).setText("+ " + Long.toString(((lCountdownSpeicher - ((ende - start) / 1000)) * 50) * iRound));
                findViewById(R.id.bonusText).setVisibility(View.VISIBLE);
                update();
            }
        }
    }

    /**
     * Builds the toast around its own TextView so it can use the game font and colour; the number
     * is placed between the two texts.
     */
    private void showToast(String sText1, long lZahl, String sText) {
        Toast toast = new Toast(this);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        TextView tv = new TextView(this);
        tv.setText(sText1 + Long.toString(lZahl) + sText);
        tv.setTextColor(getResources().getColor(R.color.toast));
        tv.setTextSize(20);
        tv.setTypeface(ttf);
        tv.setGravity(Gravity.CENTER);
        toast.setView(tv);
        toast.show();
    }


    //Spiel wird gestartet
    private void startGame() {
        // initRound sets start again when the first round begins.
        start = System.currentTimeMillis();
        findViewById(R.id.countdown).setVisibility(View.VISIBLE);
        newGame();
    }


    /**
     * Clears the board and puts the start screen in its place; only the start button is wired
     * here, and callers wire help.
     */
    private void showStartFragment() {
        ViewGroup container = findViewById(R.id.container);
       container.removeAllViews();
        container.addView(getLayoutInflater().inflate(R.layout.fragment_start, null));
        container.findViewById(R.id.start).setOnClickListener(this);
    }

    private void showGameOverFragment() {
        ViewGroup container = findViewById(R.id.container);
        // Adds the game-over screen on top of the finished board without removing it, so the last
        // board stays beneath.
        container.addView(getLayoutInflater().inflate(R.layout.fragment_gameover, null));
        container.findViewById(R.id.PlayAgain).setOnClickListener(this);
    }

    private void newGame(){
        // Resets level, points and round for a fresh game.
        iLevel = 1;
        lPoints = 0;
        iRound = 1;
        // A new game starts without the last game's bonus time.
        bonusZeit = 0;
        initRound();
    }

    private void initRound() {
        // Unlocks the round so onResume treats it as running again.
        bLock = false;
        start = System.currentTimeMillis();
        // Countdown is three seconds plus any bonus, so 1 bonus second gives 4.
        lCountdown = 3 + bonusZeit;
        lCountdownSpeicher = lCountdown;
        fXpos = 0;
        ((TextView)findViewById(R.id.countdown)).setX((float) fXpos);
        //prepares the view for the game

        ViewGroup container = findViewById(R.id.container);
        // Drops the previous board and owl so each round starts from an empty container.
        container.removeAllViews();

        WimmelView wv = new WimmelView(this);
        container.addView(wv, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Level is set before the image count, whose setter requests the redraw.
        wv.setLevel(iLevel);

        // Board holds twice the round number of images: round 1 has 2, round 17 has 34.
        wv.setImageCount((iRound * 4)/2);

        owl = new ImageView(this);
        owl.setId(OWL_ID);
        owl.setImageResource(R.drawable.figur);
        owl.setScaleType(ImageView.ScaleType.CENTER);
        // Set the layout parameters for the ImageView
        float scale = getResources().getDisplayMetrics().density;
        DisplayMetrics metrics = getResources().getDisplayMetrics();

        // Owl is 38 dp wide and 64 dp high in pixels, 120 px lower if that height plus 120 would
        // pass the screen height; at density 2 it is 76 by 128 px.
        int yPos = Math.round(64f*scale);
        if(yPos + 120 > metrics.heightPixels) {
            yPos = yPos - 120;
        }
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(Math.round(38f*scale), yPos);

        Random rnd = new Random();
        // nextInt throws IllegalArgumentException unless the bound is positive, so the container
        // must already be laid out and larger than the owl.
        lp.leftMargin = rnd.nextInt(container.getWidth() - lp.width);
        lp.topMargin = rnd.nextInt(container.getHeight() - lp.height);
        // Top-left gravity makes the margins count from the container's top-left corner, so the
        // owl lies fully inside it.
        lp.gravity = Gravity.TOP | Gravity.LEFT;
        owl.setOnClickListener(this);
        // Taps on the container outside the owl now cost points through onClick.
        container.setOnClickListener(this);
        container.addView(owl, lp);

        // update points, round and highscore
        update();
        //start the countdown
        //1000ms sind eine Sekunde
        handler.postDelayed(runnable, 1000);

        // The drain starts after 200 ms and reschedules itself, while the countdown's first tick
        // comes after one second.
        handlerPoints.postDelayed(negativPoints, 200);
    }

    private void fillTextView(int iID, String sText) {
        TextView tv = findViewById(iID);
        tv.setText(sText);
    }

    private void loadHighscore() {
        // Reads the stored highscore, 0 if none has been saved yet.
        lHighscore = getPreferences(MODE_PRIVATE).getLong("highscore",0);
    }

    private void saveHighscore(long Points) {
        lHighscore = Points;
        SharedPreferences sp = getPreferences(MODE_PRIVATE);
        SharedPreferences.Editor e = sp.edit();
        e.putLong("highscore", lHighscore);
        // commit writes synchronously, so the new highscore is stored before the game-over screen
        // appears.
        e.commit();
    }
    private void update() {
        fillTextView(R.id.points, Long.toString(lPoints) + "  ");
        fillTextView(R.id.round, Integer.toString(iRound) + " ");
        // Reloaded from preferences on each update, so the display shows the stored value.
        loadHighscore();
        fillTextView(R.id.highscore, Long.toString(lHighscore) + " ");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my);

        // Loads the game font once; the dialogs, toasts and screens reuse this Typeface.
        ttf = Typeface.createFromAsset(getAssets(),"TeleVision.ttf");
        ((TextView)findViewById(R.id.points)).setTypeface(ttf);
        ((TextView)findViewById(R.id.round)).setTypeface(ttf);
        ((TextView)findViewById(R.id.countdown)).setTypeface(ttf);
        ((TextView)findViewById(R.id.bonusText)).setTypeface(ttf);
        ((TextView)findViewById(R.id.highscore)).setTypeface(ttf);

        // Countdown and bonus text stay hidden until a game starts or an owl is found.
        findViewById(R.id.countdown).setVisibility(View.INVISIBLE);

        findViewById(R.id.bonusText).setVisibility(View.INVISIBLE);

        showStartFragment();
        ((TextView)findViewById(R.id.start)).setTypeface(ttf);
        ((TextView)findViewById(R.id.FindTheOwl)).setTypeface(ttf);
        ((TextView)findViewById(R.id.help)).setTypeface(ttf);
        findViewById(R.id.help).setOnClickListener(this);
    }

    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            countdown();
        }
    };


    private void countdown() {
        Vibrator v = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
        // Each tick costs 50 points and one second; with punktabzug's 10 points every 200 ms a
        // running round loses 100 points per second.
        lPoints = lPoints - 50;
        lCountdown = lCountdown - 1;
        update();
        // At zero the game ends: the drain stops, both listeners go, a higher score is saved and
        // the game-over screen covers the board; not rescheduling the tick stops the countdown.
        if (lCountdown <= 0){
            v.vibrate(400);
            handlerPoints.removeCallbacks(negativPoints);
            owl.setOnClickListener(null);
            // Taps beside the owl cost nothing once the game is over.
            findViewById(R.id.container).setOnClickListener(null);
            // Only a strictly higher score replaces the stored one.
            if(lPoints > lHighscore) {
                saveHighscore(lPoints);
            }
            showGameOverFragment();
            ((TextView) findViewById(R.id.PlayAgain)).setTypeface(ttf);
            ((TextView) findViewById(R.id.GameOver)).setTypeface(ttf);
        } else {
            handler.postDelayed(runnable, 1000);
        }
    }

    private Runnable runnablePoints = new Runnable() {
        @Override
        public void run() {
            pointAnimation();
        }
    };



    /**
     * After the two-second pause, hides the bonus, restores the owl image and builds the next
     * round.
     */
    private void pointAnimation() {
        findViewById(R.id.bonusText).setVisibility(View.INVISIBLE);
        owl.setImageResource(R.drawable.figur);
        iRound++;
        initRound();
        // Clears any other pending post of runnablePoints so it cannot start a second round.
        handlerPoints.removeCallbacks(runnablePoints);
    }

    private Runnable negativPoints = new Runnable() {
        @Override
        public void run() {
            punktabzug();
        }
    };

    /**
     * Every 200 ms moves the countdown text left by a fifth of the screen width divided by the
     * round's countdown, so it crosses one screen width over the whole countdown: at 1080 px and 3
     * s that is 72 px a tick, 360 px a second.
     */
    private void punktabzug(){
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        float xSize = metrics.widthPixels;

        fXpos = ((TextView) findViewById(R.id.countdown)).getX();
        fXpos = fXpos - ((xSize / lCountdownSpeicher) * 0.2);

        ((TextView) findViewById(R.id.countdown)).setX((float) fXpos);
        // Ten points are lost per tick, 50 per second.
        lPoints = lPoints - (10);

        // Reschedules itself until findOwl, countdown or onPause removes it.
        handlerPoints.postDelayed(negativPoints, 200);
        update();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The countdown, the drift and point loss, and the found owl's pause stop until onResume.
        handler.removeCallbacks(runnable);
        handlerPoints.removeCallbacks(negativPoints);
        handlerPoints.removeCallbacks(runnablePoints);
        pausiert = System.currentTimeMillis();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A running round goes on, and its paused time does not count as elapsed.
        if (lCountdown > 0 && !bLock) {
            // Shifts start by the paused span, so 5 s away moves it 5000 ms later and the bonus
            // ignores the pause; before the first game and after game over lCountdown is 0, so
            // nothing is posted.
            start = start + System.currentTimeMillis() - pausiert;
            handler.postDelayed(runnable, 1000);
            handlerPoints.postDelayed(negativPoints, 200);
        } else if (bLock && iRound > 0) {
            // The found owl's pause starts again; in round 17 the level dialog goes on instead.
            handlerPoints.postDelayed(runnablePoints, 2000);
        }
    }
}
