/*
 * Draws a board of randomly picked level images at random, mostly non-overlapping positions.
 * setLevel picks which image list to use, and setImageCount sets how many images to draw, reseeds
 * the layout and requests a redraw. onDraw decodes the level's bitmaps, then for each image
 * retries random positions, checking each against the ones already placed with CheckRandom, before
 * drawing it. The layout depends only on the seed, count, level and view size, so repeated draws
 * show the same board.
 */
package com.Rendaza.findtheowl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import java.util.Random;

public class WimmelView extends View {

    /**
     * Bitmaps for the current level, decoded anew in every onDraw.
     */
    Bitmap[] bitmapArray;

    private int iPictureCount;
    private int level;
    private Paint paint = new Paint();

    /**
     * Seed for the layout; stays 1 until setImageCount replaces it with the current time.
     */
    private long randomSeed = 1;

    /**
     * Recreated from randomSeed at the start of each draw.
     */
    private Random rnd;

    public WimmelView(Context c) {
        super(c);

        paint.setAntiAlias(true);
    }

    /**
     * Drawable ids for level 1; each level list holds eleven images.
     */
    private static final int[] imagesLevel1 = {
            R.drawable.level1_1,
            R.drawable.level1_2,
            R.drawable.level1_3,
            R.drawable.level1_4,
            R.drawable.level1_5,
            R.drawable.level1_6,
            R.drawable.level1_7,
            R.drawable.level1_8,
            R.drawable.level1_9,
            R.drawable.level1_10,
            R.drawable.level1_11
    };
    private static final int[] imagesLevel2 = {
            R.drawable.level2_1,
            R.drawable.level2_2,
            R.drawable.level2_3,
            R.drawable.level2_4,
            R.drawable.level2_5,
            R.drawable.level2_6,
            R.drawable.level2_7,
            R.drawable.level2_8,
            R.drawable.level2_9,
            R.drawable.level2_10,
            R.drawable.level2_11
    };
    private static final int[] imagesLevel3 = {
            R.drawable.level3_1,
            R.drawable.level3_2,
            R.drawable.level3_3,
            R.drawable.level3_4,
            R.drawable.level3_5,
            R.drawable.level3_6,
            R.drawable.level3_7,
            R.drawable.level3_8,
            R.drawable.level3_9,
            R.drawable.level3_10,
            R.drawable.level3_11
    };
    private static final int [] imagesLevel4 = {
            R.drawable.level4_1,
            R.drawable.level4_2,
            R.drawable.level4_3,
            R.drawable.level4_4,
            R.drawable.level4_5,
            R.drawable.level4_6,
            R.drawable.level4_7,
            R.drawable.level4_8,
            R.drawable.level4_9,
            R.drawable.level4_10,
            R.drawable.level4_11
    };
    private static final int [] imagesLevel5 = {
        R.drawable.level5_1,
            R.drawable.level5_2,
            R.drawable.level5_3,
            R.drawable.level5_4,
            R.drawable.level5_5,
            R.drawable.level5_6,
            R.drawable.level5_7,
            R.drawable.level5_8,
            R.drawable.level5_9,
            R.drawable.level5_10,
            R.drawable.level5_11
    };


 // Prüft, ob die neue Koordinate mit keinem bisher gesetzten Bild überlappt
    private boolean CheckRandom(float[] fArrayX, float fKoordinateX, float [] fArrayY, float fKoordinateY, int iArrayCount, int iBitmapWidth, int iBitmapHeight) {

        // For each earlier image the candidate first passes if it lies at least one width to the
        // right or one height below, then passes if it lies at least one width to the left or one
        // height above; the new image's size is used for both. With size 50 and an earlier image
        // at (100, 100), (160, 120) passes since 150 <= 160, while (120, 120) fails both tests.
        boolean bReturn = true;


        // Covers indices 0 to iArrayCount inclusive; for the first image onDraw passes -1, so the
        // loop runs zero times and the result is true.
        for (int i = 0;i <= iArrayCount;i++) {

            float fX1 = (fArrayX[i] + iBitmapWidth);
            float fY1 = (fArrayY[i] + iBitmapHeight);
            float fX2 = (fArrayX[i] - iBitmapWidth);
            float fY2 = (fArrayY[i] - iBitmapHeight);

            // Once one earlier image clashes, later ones are skipped and the result stays false.
            if(bReturn == true) {

                if (((fX1 <= fKoordinateX) || (fY1 <= fKoordinateY))) {
                    bReturn = true;
                }
                else
                    bReturn = false;


                // A candidate at least one width to the left or one height above clears this image
                // even when the first test failed.
                if (((fX2 >= fKoordinateX) || (fY2 >= fKoordinateY))) {
                    bReturn = true;
                }
                else if (bReturn != true)
                    bReturn = false;

            }

        }
        return bReturn;
    }


    @Override
    protected void onDraw(Canvas canvas) {


        // Rebuilding the generator from the same seed makes every redraw repeat the same layout
        // until setImageCount sets a new seed.
        rnd = new Random(randomSeed);
        boolean bRepeat = false;
        //X Bildkoordinaten
        float fX[] = new float[iPictureCount];
        // Y Bildkoordinaten
        float fY[] = new float[iPictureCount];

        //Koordinaten aktuelles Bild
        float left = 0, top = 0;
        // i counts placed images and indexes fX and fY; it is borrowed as the bitmap index while
        // decoding and then set back to 0.
        int i = 0,iPictureRnd, iVersuche = 0;


        //Bilder anlegen
        switch(level) {
            // Each case decodes the level's eleven images into a new bitmapArray.
            case 1:
                bitmapArray = new Bitmap[imagesLevel1.length];
                for (int iImage : imagesLevel1){
                    bitmapArray[i] = BitmapFactory.decodeResource(getResources(),iImage);
                    i++;
                }
                i = 0;
                break;
            case 2:
                bitmapArray = new Bitmap[imagesLevel2.length];
                for (int iImage : imagesLevel2){
                    bitmapArray[i] = BitmapFactory.decodeResource(getResources(),iImage);
                    i++;
                }
                i = 0;
                break;
            case 3:
                bitmapArray = new Bitmap[imagesLevel3.length];
                for (int iImage : imagesLevel3){
                    bitmapArray[i] = BitmapFactory.decodeResource(getResources(),iImage);
                    i++;
                }
                i = 0;
                break;
            case 4:
                bitmapArray = new Bitmap[imagesLevel4.length];
                for (int iImage : imagesLevel4){
                    bitmapArray[i] = BitmapFactory.decodeResource(getResources(),iImage);
                    i++;
                }
                i = 0;
                break;
            case 5:
                bitmapArray = new Bitmap[imagesLevel5.length];
                for (int iImage : imagesLevel5){
                    bitmapArray[i] = BitmapFactory.decodeResource(getResources(),iImage);
                    i++;
                }
                i = 0;
                break;
            // Levels 6 and above reuse the level 5 images.
            case 6:

                bitmapArray = new Bitmap[imagesLevel5.length];
                for(int iImage : imagesLevel5) {
                    bitmapArray[i] = BitmapFactory.decodeResource(getResources(),iImage);
                    i++;
                }
                i = 0;
                break;
            case 7:

                bitmapArray = new Bitmap[imagesLevel5.length];
                for(int iImage : imagesLevel5) {
                    bitmapArray[i] = BitmapFactory.decodeResource(getResources(),iImage);
                    i++;
                }
                i = 0;
                break;
            case 8:

                bitmapArray = new Bitmap[imagesLevel5.length];
                for(int iImage : imagesLevel5) {
                    bitmapArray[i] = BitmapFactory.decodeResource(getResources(),iImage);
                    i++;
                }
                i = 0;
                break;
            // Level 9 and any unmatched value, including 0, use the level 5 images.
            case 9:
            default:

                bitmapArray = new Bitmap[imagesLevel5.length];
                for(int iImage : imagesLevel5) {
                    bitmapArray[i] = BitmapFactory.decodeResource(getResources(),iImage);
                    i++;
                }
                i = 0;
                break;
        }



        // Places iPictureCount images, each a random index from 0 to 9 in bitmapArray; a count of
        // 0 draws nothing.
        for (int iCounter = 0;iCounter <= (iPictureCount -1 ) ;iCounter++) {

            //Bildnummer Random bsp 0-9
            iPictureRnd = rnd.nextInt(10);

            // Retries random positions until one overlaps no earlier image; after 1000 tries the
            // view counts as full, and the image takes the last position tried.
            while(bRepeat != true) {


                // x ranges from 0 up to the view width minus the bitmap width, so the image stays
                // inside horizontally.
                fX[i] = (rnd.nextFloat() * (getWidth() - bitmapArray[iPictureRnd].getWidth()));

                fY[i] = (rnd.nextFloat() * (getHeight() - bitmapArray[iPictureRnd].getHeight()));

                // Images in the top 40 px move down 40, so y 10 becomes 50.
                if (fY[i] < 40) {
                    fY[i] = fY[i] + 40;

                }

                // Then images within 120 px of the bottom move up 120: in an 800 px view, y 700
                // becomes 580.
                if ((fY[i] + 120) > getHeight()) {
                    fY[i] = fY[i] - 120;


                }

                // The check covers only the i images already placed; ++iVersuche runs only after a
                // failed check, because || stops at a true result.
                bRepeat = CheckRandom(fX, fX[i], fY, fY[i], i - 1, bitmapArray[iPictureRnd].getWidth(), bitmapArray[iPictureRnd].getHeight()) || ++iVersuche >= 1000;


                // An accepted position is kept at index i and becomes the draw position.
                if (bRepeat == true) {
                    left = fX[i];
                    top = fY[i];
                    i++;
                } else
                    bRepeat = false;
            }

            // Resets the retry state so the next image gets a fresh 1000 tries.
            bRepeat = false;
            iVersuche = 0;

            canvas.drawBitmap(bitmapArray[iPictureRnd], left, top, paint);
        }

        super.onDraw(canvas);
    }

    /**
     * Takes effect on the next draw; it does not request one itself.
     */
    public void setLevel(int iLevel) {
        level = iLevel;
    }
    /**
     * A new seed gives a new layout, and invalidate asks for the redraw that builds it.
     */
    public void setImageCount(int iImageCount) {
        iPictureCount = iImageCount;
        randomSeed = System.currentTimeMillis();
        invalidate();
    }
}
