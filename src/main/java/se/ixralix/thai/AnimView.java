/*
 * Draws one of two five-frame sprite sets, female or male, and animates a blink that runs the
 * frames forward and then back. onDraw draws the current frame and moves the blink state on
 * through blink and iterateBlink. It may then start a new blink at random, and it invalidates
 * itself so drawing repeats without end. setActiveGender picks which row of sprites is drawn.
 */
package se.ixralix.thai;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class AnimView extends View {
    public static final int FEMALE = 0;
    public static final int MALE = 1;

    private boolean awake;
    private Paint paint = new Paint();
    private Bitmap[][] sprites;
    private int actual_sprite = FEMALE;
    private int frameCnt;
    private static final int N_FRAMES = 5;

    private int width;
    private int height;
    private int index;
    private boolean isBlinking;
    /**
     * Number of draws each frame is held during a blink; index moves only on draws where frameCnt
     * % modulo is 0.
     */
    private int modulo;

    private int n_blinks = 1;

    public AnimView(Context context, AttributeSet attrs) {
        super(context, attrs);
        sprites = new Bitmap[2][N_FRAMES];

        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.ThaiSpriteAttributes);
        width = array.getDimensionPixelSize(R.styleable.ThaiSpriteAttributes_sprite_width, 150);
        String female_prefix = array.getString(R.styleable.ThaiSpriteAttributes_female_sprite);
        String male_prefix = array.getString(R.styleable.ThaiSpriteAttributes_male_sprite);
        array.recycle();

        Bitmap.Config config = Bitmap.Config.RGB_565;
        BitmapCreator.createBitmaps(female_prefix, sprites[FEMALE],
                context,"drawable",width, config);

        BitmapCreator.createBitmaps(male_prefix, sprites[MALE],
                context,"drawable",width, config);
        height = sprites[FEMALE][0].getHeight();

        isBlinking = true;
        modulo = 2;
    }

    @Override
    public void onDraw(Canvas canvas) {
        canvas.drawBitmap(sprites[actual_sprite][index], 0, 0, paint);
        blink();
        // Once a blink has ended, each draw has about a 1% chance to start another, split evenly
        // between one slow blink and two fast ones.
        if(!isBlinking && Math.random() > 0.99 ){
            isBlinking = true;
            if(Math.random() > 0.5 ){
                modulo = 2;
                n_blinks = 1;
            }
            else{
                modulo = 1;
                n_blinks = 2;
            }
        }
        invalidate();
    }


    /**
     * Example with modulo 2 and one blink: the limit is 16 draws, and index goes 0 to 4 and back
     * to 0, moving every other draw. With modulo 1 and two blinks the limit is also 16: two full
     * 0-4-0 passes, one step per draw. Reaching the limit resets to resting frame 0.
     */
    private void blink() {
        int frameLimit = 8*n_blinks;
        if(frameCnt != frameLimit*modulo && isBlinking)
            iterateBlink();
        else{
            frameCnt = 0;
            index = 0;
            isBlinking = false;
        }
    }

    private void iterateBlink(){
        int counter = modulo > 0 ? frameCnt % modulo : 0;
        if(index == N_FRAMES-1)
            awake = false;
        else if(index == 0)
            awake=true;
        if(counter == 0 && awake)
            index++;
        else if(counter == 0 && !awake)
            index--;
        frameCnt++;
    }

    public void setActiveGender(int i) {
        this.actual_sprite = i;
    }

    public int getImageWidth() {
        return width;
    }

    public int getImageHeight() {
        return height;
    }

}
