/*
 * Robolectric tests of the home screen's favourites tab. Each test starts MainActivity. save stops
 * it, opens a category's PhraseActivity through PhraseActivityTest's helpers, ticks the given
 * groups, then restarts home so the tab shows the saved rows. The tests check the list's titles
 * and hidden checkboxes, the voice and loop count a favourite plays with, copying on long press,
 * and the picture link of a city row. Categories and groups are indexes into the app's string
 * arrays.
 */
package se.ixralix.thai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static se.ixralix.thai.PhraseActivityTest.child;
import static se.ixralix.thai.PhraseActivityTest.expand;
import static se.ixralix.thai.PhraseActivityTest.groupRow;
import static se.ixralix.thai.PhraseActivityTest.idle;
import static se.ixralix.thai.PhraseActivityTest.loops;
import static se.ixralix.thai.PhraseActivityTest.open;
import static se.ixralix.thai.PhraseActivityTest.playsWhenLoaded;
import static se.ixralix.thai.PhraseActivityTest.pool;
import static se.ixralix.thai.PhraseActivityTest.sound;
import static se.ixralix.thai.PhraseActivityTest.stepsRun;
import static se.ixralix.thai.PhraseActivityTest.strings;
import static se.ixralix.thai.PhraseActivityTest.tapChild;
import static se.ixralix.thai.PhraseActivityTest.text;

import android.content.ClipboardManager;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;

/** The favourites tab of the home screen, filled through the phrase screen's checkboxes. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FavoritesTest {

    private ActivityController<MainActivity> home;

    @Before
    public void startHome() {
        home = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
    }

    /** Ticks the groups on the category's phrase screen, then comes back to the home screen. */
    private void save(int category, int... groups) {
        // Home is paused and stopped first, as it would be behind the phrase screen, so the
        // restart below runs the resume path before the list is read.
        home.pause().stop();
        PhraseActivity phrases = open(category);
        for (int group : groups) {
            groupRow(phrases.expListView, group).findViewById(R.id.check).performClick();
        }
        phrases.finish();
        // Restart, start and resume come in that order, as Android returns to a stopped activity;
        // the idle lets the refreshed list lay out.
        home.restart().start().resume();
        idle();
    }

    private ExpandableListView favourites() {
        return (ExpandableListView) home.get().findViewById(R.id.favo_exp_list_id);
    }

    /**
     * Finds the favourites page among the fragment manager's fragments and reads its private
     * soundPool field; the test fails if no such page is present.
     */
    private ShadowSoundPool favouritesSound() throws Exception {
        for (Fragment page : home.get().getSupportFragmentManager().getFragments()) {
            if (page instanceof FavoritesFragment) return pool(page);
        }
        throw new AssertionError("no favourites page");
    }

    @Test
    public void savedPhrasesAreListedWithoutCheckboxes() {
        save(0, 1);
        save(7, 2);
        ExpandableListView list = favourites();
        // Category 0 group 1 and category 7 group 2 are expected as rows 0 and 1, in the order
        // they were saved, titled from the conversation and colors arrays.
        assertEquals(2, list.getExpandableListAdapter().getGroupCount());
        assertEquals(strings(R.array.conversation)[1], ((TextView) groupRow(list, 0).findViewById(R.id.groupTitle)).getText());
        assertEquals(strings(R.array.colors)[2], ((TextView) groupRow(list, 1).findViewById(R.id.groupTitle)).getText());
        // On the favourites list the group row's checkbox is GONE.
        assertEquals(View.GONE, groupRow(list, 1).findViewById(R.id.check).getVisibility());
    }

    @Test
    public void aFavouritePlaysInTheStoredVoiceWithItsOwnLoopCount() throws Exception {
        // Four favourites, more than category 0 has phrases, none at its own list position there.
        save(2, 0);
        save(0, 0, 2);
        save(3, 3);
        ShadowSoundPool pool = favouritesSound();
        expand(favourites(), 0);
        // The rows are travelling 0, conversation 0, conversation 2 and dating 3, so row 3 is
        // expected to show dating phrase 3. Expanding row 0 and then row 3 leaves two loads
        // pending.
        View child = expand(favourites(), 3);
        assertEquals(strings(R.array.dating_sub_woman)[3], text(child));
        // Both loads are still pending: each plays its own sound when it completes.
        assertTrue(playsWhenLoaded(pool, sound(R.array.travelling_sound_woman, 0)));
        assertFalse(pool.wasResourcePlayed(sound(R.array.dating_sound_woman, 3)));
        assertTrue(playsWhenLoaded(pool, sound(R.array.dating_sound_woman, 3)));
        // Each loop of the phrase is expected to take four frame steps of the face.
        assertEquals(loops(R.array.loop_count_dating, 3) * 4, stepsRun(child));

        // Stores the male voice directly in the database, then pauses and resumes home so the tab
        // picks up the new gender before its fresh pool is read.
        SqlLiteHandler sql = new SqlLiteHandler(home.get());
        sql.deleteGender();
        sql.setGender(SpeakView.MALE);
        home.pause().resume();
        idle();
        pool = favouritesSound();
        child = expand(favourites(), 0);
        assertEquals(strings(R.array.travelling_sub_man)[0], text(child));
        assertTrue(playsWhenLoaded(pool, sound(R.array.travelling_sound_man, 0)));
        assertFalse(pool.wasResourcePlayed(sound(R.array.travelling_sound_woman, 0)));
        assertEquals(loops(R.array.loop_count_travelling, 0) * 4, stepsRun(child));

        // Clears the played record so the tap's play can be told apart from the play triggered by
        // the expand.
        pool.clearPlayed();
        tapChild(favourites(), 0);
        assertTrue(playsWhenLoaded(pool, sound(R.array.travelling_sound_man, 0)));
        assertEquals(loops(R.array.loop_count_travelling, 0) * 4, stepsRun(child));
    }

    @Test
    public void longPressingAFavouriteCopiesIt() {
        save(9, 1);
        assertTrue(expand(favourites(), 0).performLongClick());
        String phrase = strings(R.array.directions_sub_woman)[1];
        ClipboardManager clipboard = (ClipboardManager) home.get().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(phrase, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(phrase));
    }

    @Test
    public void aSavedCityKeepsItsPictureLink() {
        save(0, 0);
        save(16, 1);
        ExpandableListView list = favourites();
        assertEquals(View.GONE, expand(list, 0).findViewById(R.id.imglink).getVisibility());
        // Row 0, conversation group 0, hides the picture link; row 1, group 1 of category 16,
        // shows it.
        assertEquals(View.VISIBLE, expand(list, 1).findViewById(R.id.imglink).getVisibility());
    }
}
