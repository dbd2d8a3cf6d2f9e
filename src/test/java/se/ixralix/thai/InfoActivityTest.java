/*
 * Robolectric tests of InfoActivity, started with the very intent that the home toolbar's info
 * item fires, so the setup also exercises that menu route. They check that each tapped word plays
 * its own raw clip and no later word's clip, and that the screen's SoundPool is released on
 * destroy but not when close merely finishes it.
 */
package se.ixralix.thai;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static se.ixralix.thai.PhraseActivityTest.idle;
import static se.ixralix.thai.PhraseActivityTest.playsWhenLoaded;
import static se.ixralix.thai.PhraseActivityTest.pool;
import static se.ixralix.thai.PhraseActivityTest.released;

import android.content.Intent;
import android.support.v7.widget.Toolbar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSoundPool;

/** The info screen, opened from the home screen's menu. */
@RunWith(RobolectricTestRunner.class)
public class InfoActivityTest {

    private ActivityController<InfoActivity> screen;
    private InfoActivity info;

    @Before
    public void openFromTheMenu() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_info, 0);
        // The intent MainActivity started is recorded by Robolectric rather than launched, and is
        // replayed here to build the info screen.
        Intent intent = shadowOf(main).getNextStartedActivity();
        screen = Robolectric.buildActivity(InfoActivity.class, intent).setup();
        info = screen.get();
        idle();
    }

    @Test
    public void eachWordPlaysItsOwnClip() throws Exception {
        ShadowSoundPool pool = pool(info);
        int[] words = {R.id.chan, R.id.pom, R.id.khaorice, R.id.khaowhite};
        int[] clips = {R.raw.iamfine1, R.raw.iamfine2, R.raw.rice, R.raw.white_not_see};
        for (int i = 0; i < words.length; i++) {
            info.findViewById(words[i]).performClick();
            assertTrue(playsWhenLoaded(pool, clips[i]));
            // Clips of words not yet tapped must not have played, so a tap cannot set off a later
            // word's sound.
            for (int other = i + 1; other < clips.length; other++) {
                assertFalse(pool.wasResourcePlayed(clips[other]));
            }
        }
    }

    @Test
    public void theCloseItemFinishesTheScreenAndItsSoundsGo() throws Exception {
        ((Toolbar) info.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_close, 0);
        assertTrue(info.isFinishing());
        // Finishing alone leaves the pool live; release is expected only once the activity is
        // destroyed.
        assertFalse(released(info));
        screen.pause().stop().destroy();
        assertTrue(released(info));
    }
}
