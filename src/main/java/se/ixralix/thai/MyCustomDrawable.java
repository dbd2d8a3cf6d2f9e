/*
 * Forwards the end of a CustomAnimationDrawable's timed run to the DrawableInterface given at
 * construction, which must not be null; the start callback does nothing.
 */
package se.ixralix.thai;

import android.graphics.drawable.AnimationDrawable;

public class MyCustomDrawable extends CustomAnimationDrawable {

    interface DrawableInterface {
        void notifyOnAnimationFinished();
    }

    private DrawableInterface drawableInterface;

    public MyCustomDrawable(AnimationDrawable animationDrawable, DrawableInterface drawableInterface) {
        super(animationDrawable);
        this.drawableInterface = drawableInterface;
    }
    @Override
    public void onAnimationFinish() {
       drawableInterface.notifyOnAnimationFinished();
    }

    @Override
    public void onAnimationStart() {

    }

}
