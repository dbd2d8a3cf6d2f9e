/*
 * Wraps an existing AnimationDrawable by copying its frames and durations into itself, and reports
 * the animation's start and end to subclasses. start begins the frame animation, then posts
 * onAnimationStart at once and onAnimationFinish after the summed frame durations. Both callbacks
 * run on a Handler bound to the calling thread's Looper.
 */
package se.ixralix.thai;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;

/**
 * A custom AnimationDrawable class
 */
public abstract class CustomAnimationDrawable extends AnimationDrawable {

    /**
     * Handles the animation callback.
     */
    Handler mAnimationHandler;
    private AnimationDrawable animationDrawable;
    public CustomAnimationDrawable(AnimationDrawable animationDrawable) {
        super();
        this.animationDrawable = animationDrawable;

        for (int i = 0; i < animationDrawable.getNumberOfFrames(); i++) {
            Drawable frame = animationDrawable.getFrame(i);
            addFrame(frame, animationDrawable.getDuration(i));
        }

    }

    @Override
    public void start() {
        // The finish callback is timed, not tied to the frames, so it fires once after one pass
        // even if the animation repeats. start must be called on a thread that has a Looper.
        super.start();

        mAnimationHandler = new Handler();
        mAnimationHandler.post(new Runnable() {
            @Override
            public void run() {
                onAnimationStart();
                System.err.println("running");
            }
        });
        mAnimationHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                onAnimationFinish();

            }
        }, getTotalDuration_2());
    }

    /**
     * Gives the total duration of the animation in milli second.
     */
    public int getTotalDuration_2() {
        // Example: three frames of 100, 100 and 200 ms give 400, so onAnimationFinish is posted
        // 400 ms after start.
        int iDuration = 0;

        for (int i = 0; i < getNumberOfFrames(); i++) {
            iDuration += getDuration(i);
            System.err.println(iDuration);
        }

        return iDuration;
    }


    public void removeHandler() {

    }


    public abstract void onAnimationFinish();


    /**
     * A stub method which gets called when animation starts.
     */

    public abstract void onAnimationStart();




}
