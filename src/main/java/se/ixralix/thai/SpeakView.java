/*
 * Custom view that draws one sprite frame of the active gender and, while running, steps through
 * the frames to animate speech. The constructor reads the sprite width and two drawable names from
 * XML attributes and has BitmapCreator fill one frame array per gender. onDraw draws and then
 * invalidates, so the view redraws continuously. While running, every twelfth draw moves to the
 * next frame and counts one step, and the animation stops once the step count reaches the limit
 * the caller set.
 */
package se.ixralix.thai;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class SpeakView extends View {

    public static final int DEFAULT_IMAGE = 0;
    private int frameCnt;
    private Bitmap[][] sprites;
    private Paint paint = new Paint();
    private boolean isRunning;
    private int index;
    public static final int FEMALE = 0;
    public static final int MALE = 1;
    public static final int N_FRAMES = 4;
    public static final int N_GENDERS = 2;
    private int activeGender = FEMALE;
    private int width;
    private int height;
    private int loopCount;
    private int loopCountLimit;
    private int modulo;



    public SpeakView(Context context, AttributeSet attrs) {
        super(context, attrs);
        sprites = new Bitmap[N_GENDERS][N_FRAMES];
        modulo = 12;

        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.SpeakAttributes);
        width =  array.getDimensionPixelSize(R.styleable.SpeakAttributes_sprite_width, 150);
        String maleImageID = array.getString(R.styleable.SpeakAttributes_male_sprite);
        String femaleImageID = array.getString(R.styleable.SpeakAttributes_female_sprite);
        array.recycle();
        BitmapCreator.createBitmaps(femaleImageID, sprites[FEMALE], context, "drawable", width, Bitmap.Config.RGB_565);
        BitmapCreator.createBitmaps(maleImageID, sprites[MALE], context, "drawable", width, Bitmap.Config.RGB_565);

        // Height comes from the first female frame, so that set must be filled before this line.
        height = sprites[FEMALE][0].getHeight();
    }

    @Override
    public void onDraw(Canvas canvas) {
        drawSpeak(canvas);
        invalidate();
    }

    private void drawSpeak(Canvas canvas) {

        if (isRunning) {

            canvas.drawBitmap(sprites[activeGender][index], 0, 0, paint);
            // The stop check comes before the step, so with a limit of 12 the view steps at draws
            // 0, 12, …, 132 and stops on the next draw.
            if (loopCount>=loopCountLimit) {
                isRunning=false;
                loopCount=0;
            }
            if (frameCnt%modulo==0) {
                index++;
                loopCount++;
            }
            if (index>=N_FRAMES) {
                index=0;
            }

        } else canvas.drawBitmap(sprites[activeGender][DEFAULT_IMAGE], 0, 0, paint);
        frameCnt++;
    }

    public void setActiveGender(int newGender) {
        activeGender = newGender;
    }

    public void setLoopCountLimit(int value) {
        loopCountLimit = value;

    }

    public void setLoopCount(int value) {
        loopCount = value;

    }

    public void setIsRunning(boolean running) {
        isRunning = running;
        // Restarting clears all counters, and a frameCnt of 0 makes the first draw step at once.
        loopCount=0;
        frameCnt=0;
        index=0;

    }

    public boolean isRunning() {
        return isRunning;
    }
}
