/*
 * Robolectric tests of PhraseActivity, plus static helpers that the favourites and info tests
 * import. open builds the screen for a category. expand, child, groupRow and tapChild reach rows
 * through flat list positions. strings, sound and loops read the app's arrays. pool and released
 * reach the private soundPool by reflection, and playsWhenLoaded completes a pending load.
 * stepsRun counts the face's frame steps. The tests cover listing, playing, saving and unsaving,
 * voice switching, copying, pictures and HTML text, each category's data, closing, and
 * MyCustomDrawable's finish callback.
 */
package se.ixralix.thai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.SoundPool;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;

/** The phrase screen, opened with the "group" extra as a category tap opens it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhraseActivityTest {

    /**
     * Runs everything posted to the main looper, so handlers and layout passes finish before a
     * check.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static PhraseActivity open(int category) {
        // The group extra selects the category, 0 to 18, as a tap on the home list sets it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhraseActivity.class).putExtra("group", category);
        PhraseActivity activity = Robolectric.buildActivity(PhraseActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    /** Expands the group as a tap on it does and returns its child row. */
    static View expand(ExpandableListView list, int group) {
        // Selecting the group first and idling after each step follows the order a tap produces;
        // setSelectedChild then brings the child row on screen so getChildAt can find it.
        list.setSelectedGroup(group);
        idle();
        list.expandGroup(group);
        idle();
        list.setSelectedChild(group, 0, false);
        idle();
        return child(list, group);
    }

    static View child(ExpandableListView list, int group) {
        // Turns group and child 0 into a packed position and then into a flat list index.
        // Subtracting the first visible position gives the index among the views on screen, and
        // getChildAt gives null for a row that is scrolled off.
        int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, 0));
        return list.getChildAt(flat - list.getFirstVisiblePosition());
    }

    static void tapChild(ExpandableListView list, int group) {
        int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, 0));
        // Clicks through the list itself, passing the child's view, flat position and id, so the
        // list's own child-click handling runs.
        list.performItemClick(child(list, group), flat, list.getItemIdAtPosition(flat));
        idle();
    }

    static View groupRow(ExpandableListView list, int group) {
        // Same mapping as child, for the group's header row.
        int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group));
        return list.getChildAt(flat - list.getFirstVisiblePosition());
    }

    static String text(View child) {
        return ((TextView) child.findViewById(R.id.phraseView)).getText().toString();
    }

    static String[] strings(int arrayId) {
        return RuntimeEnvironment.getApplication().getResources().getStringArray(arrayId);
    }

    static int sound(int arrayId, int index) {
        TypedArray sounds = RuntimeEnvironment.getApplication().getResources().obtainTypedArray(arrayId);
        // An entry that is not a resource reference yields 0; the TypedArray is recycled once the
        // id is read.
        int id = sounds.getResourceId(index, 0);
        sounds.recycle();
        return id;
    }

    static SoundPool soundPool(Object owner) throws Exception {
        // getDeclaredField looks only at the owner's own class, so soundPool must be declared
        // there rather than inherited.
        Field field = owner.getClass().getDeclaredField("soundPool");
        field.setAccessible(true);
        return (SoundPool) field.get(owner);
    }

    static ShadowSoundPool pool(Object owner) throws Exception {
        return shadowOf(soundPool(owner));
    }

    /** Whether the screen's pool has been released: the player state is then 0. */
    static boolean released(Object owner) throws Exception {
        // mState is declared on SoundPool's superclass, so it is looked up there.
        Field state = SoundPool.class.getSuperclass().getDeclaredField("mState");
        state.setAccessible(true);
        return state.getInt(soundPool(owner)) == 0;
    }

    /** Reports the sound loaded, as SoundPool does, and tells whether it was then played. */
    static boolean playsWhenLoaded(ShadowSoundPool pool, int soundId) {
        // Playing is expected to happen from the load-complete callback, which this call triggers;
        // the idle runs anything the callback posts.
        pool.notifyResourceLoaded(soundId, true);
        idle();
        return pool.wasResourcePlayed(soundId);
    }

    /** Draws the talking face until it stops and gives the number of frame steps it ran. */
    static int stepsRun(View child) {
        SpeakView face = (SpeakView) child.findViewById(R.id.single);
        Canvas canvas = new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
        int draws = 0;
        // The 10000-draw cap keeps a face that never stops from hanging the test. By the formula
        // below, 26 draws give (26 - 2) / 12 + 1 = 3 steps, and 2 draws give 1.
        while (face.isRunning() && draws < 10000) {
            face.onDraw(canvas);
            draws++;
        }
        // A frame step comes every 12 draws, and the draw after the last step stops the face.
        return (draws - 2) / 12 + 1;
    }

    static int storedGender(Context context) {
        // Reads row 0, column 1 of the stored gender rows, the value compared against
        // SpeakView.FEMALE and MALE.
        return new SqlLiteHandler(context).getGender()[0][1];
    }

    static int loops(int arrayId, int index) {
        // Loop counts are held as strings in their array and parsed here.
        return Integer.parseInt(strings(arrayId)[index]);
    }

    @Test
    public void openingACategoryListsItsTitlesAndStoresTheFemaleVoice() {
        PhraseActivity activity = open(2);
        ExpandableListView list = activity.expListView;
        // Category 2 is travelling. Opening it with no gender stored is expected to save the
        // female voice and say so in a toast.
        String[] titles = strings(R.array.travelling);
        assertEquals(titles.length, list.getExpandableListAdapter().getGroupCount());
        assertEquals(titles[1], ((TextView) groupRow(list, 1).findViewById(R.id.groupTitle)).getText().toString());
        assertEquals(SpeakView.FEMALE, storedGender(activity));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Female voice is set as default"));

        // Binding the rows, as an expand does, announces no change of data.
        final int[] changes = {0};
        // Counts onChanged calls, so the expand below can be shown to bind rows without signalling
        // a data change.
        list.getExpandableListAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                changes[0]++;
            }
        });
        expand(list, 1);
        assertEquals(0, changes[0]);
    }

    @Test
    public void expandingAPhraseShowsItPlaysItAndRunsTheFace() throws Exception {
        PhraseActivity activity = open(0);
        ExpandableListView list = activity.expListView;
        expand(list, 0);
        View child = expand(list, 1);
        // Expanding group 1 must collapse group 0, so only one phrase is open at a time.
        assertFalse(list.isGroupExpanded(0));
        assertEquals(strings(R.array.conv_sub_woman)[1], text(child));
        ShadowSoundPool pool = pool(activity);
        // Both loads are still pending: each plays its own sound when it completes.
        assertTrue(playsWhenLoaded(pool, sound(R.array.conv_sound_woman, 0)));
        assertFalse(pool.wasResourcePlayed(sound(R.array.conv_sound_woman, 1)));
        assertTrue(playsWhenLoaded(pool, sound(R.array.conv_sound_woman, 1)));
        // The male sound of the same phrase must not play while the female voice is set.
        assertFalse(pool.wasResourcePlayed(sound(R.array.conv_sound_man, 1)));
        assertEquals(loops(R.array.loop_count_conversation, 1) * 4, stepsRun(child));

        pool.clearPlayed();
        // Tapping the open child plays the phrase again and reruns the face for the same number of
        // steps.
        tapChild(list, 1);
        assertTrue(playsWhenLoaded(pool, sound(R.array.conv_sound_woman, 1)));
        assertEquals(loops(R.array.loop_count_conversation, 1) * 4, stepsRun(child));
    }

    @Test
    public void tickingAPhraseSavesItOnceAndUntickingRemovesIt() {
        PhraseActivity activity = open(3);
        CheckBox box = (CheckBox) groupRow(activity.expListView, 1).findViewById(R.id.check);
        box.performClick();
        SqlLiteHandler sql = new SqlLiteHandler(activity);
        Object[][] rows = sql.getPhraseList();
        // Row columns: 1 category, 2 group, 3 title, 4 and 5 female and male text, 6 and 7 female
        // and male sound ids.
        assertEquals(1, rows.length);
        assertEquals(3, rows[0][1]);
        assertEquals(1, rows[0][2]);
        assertEquals(strings(R.array.dating)[1], rows[0][3]);
        assertEquals(strings(R.array.dating_sub_woman)[1], rows[0][4]);
        assertEquals(strings(R.array.dating_sub_man)[1], rows[0][5]);
        assertEquals(sound(R.array.dating_sound_woman, 1), rows[0][6]);
        assertEquals(sound(R.array.dating_sound_man, 1), rows[0][7]);

        // A second screen for the same category must restore the tick from the database without
        // saving the row again.
        PhraseActivity again = open(3);
        CheckBox restored = (CheckBox) groupRow(again.expListView, 1).findViewById(R.id.check);
        assertTrue(restored.isChecked());
        assertFalse(((CheckBox) groupRow(again.expListView, 0).findViewById(R.id.check)).isChecked());
        assertEquals(1, sql.getRowCount());

        restored.performClick();
        assertEquals(0, sql.getRowCount());
    }

    @Test
    public void tappingTheFaceSwitchesTheVoice() throws Exception {
        PhraseActivity activity = open(0);
        ExpandableListView list = activity.expListView;
        View child = expand(list, 2);
        // Tapping the face flips the stored gender and rebinds the open phrase with the other
        // voice's text.
        child.findViewById(R.id.animView_id).performClick();
        idle();
        assertEquals(SpeakView.MALE, storedGender(activity));
        assertEquals("Voice is set to male and now saved", ShadowToast.getTextOfLatestToast());
        assertEquals(strings(R.array.conv_sub_man)[2], text(child(list, 2)));

        // After the switch, a newly expanded phrase must load only the male sound.
        list.collapseGroup(2);
        expand(list, 0);
        ShadowSoundPool pool = pool(activity);
        assertTrue(playsWhenLoaded(pool, sound(R.array.conv_sound_man, 0)));
        assertFalse(pool.wasResourcePlayed(sound(R.array.conv_sound_woman, 0)));

        child(list, 0).findViewById(R.id.animView_id).performClick();
        idle();
        assertEquals(SpeakView.FEMALE, storedGender(activity));
        assertEquals("Voice is set to female and now saved", ShadowToast.getTextOfLatestToast());
        assertEquals(strings(R.array.conv_sub_woman)[0], text(child(list, 0)));
    }

    @Test
    public void longPressingAPhraseCopiesIt() {
        PhraseActivity activity = open(12);
        View child = expand(activity.expListView, 1);
        // performLongClick returns true only if a listener consumed the press.
        assertTrue(child.performLongClick());
        String phrase = strings(R.array.shopping_sub_woman)[1];
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(phrase, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(phrase));
    }

    @Test
    public void diningShowsTheSinghaPictureAndTheHtmlPhrase() {
        ExpandableListView list = open(4).expListView;
        assertEquals(View.GONE, expand(list, 71).findViewById(R.id.extraImage).getVisibility());
        // In category 4, group 72 shows the extra picture and its neighbour, group 71, does not.
        assertEquals(View.VISIBLE, expand(list, 72).findViewById(R.id.extraImage).getVisibility());
        String html = strings(R.array.restaurant_sub_woman)[86];
        assertTrue(html.contains("<b>"));
        // Phrase 86 holds bold markup, so its shown text must equal Html.fromHtml's plain text
        // rather than the raw string.
        assertEquals(android.text.Html.fromHtml(html).toString(), text(expand(list, 86)));
        assertEquals(View.GONE, child(list, 86).findViewById(R.id.extraImage).getVisibility());
    }

    @Test
    public void everyCategoryHasALoopCountAndASoundPerPhrase() throws Exception {
        // Walks all 19 categories and checks each one's last phrase, the index at which a short
        // sound, text or loop array would first fail.
        for (int category = 0; category < 19; category++) {
            PhraseActivity activity = open(category);
            ExpandableListView list = activity.expListView;
            int last = list.getExpandableListAdapter().getGroupCount() - 1;
            assertTrue(last >= 1);
            assertEquals(last + 1, StringArrayRetriever.getLoopCount(activity, category).length);
            assertFalse(text(expand(list, last)).isEmpty());
            assertTrue(playsWhenLoaded(pool(activity), sound(soundArray(activity, category), last)));
        }
    }

    private static int soundArray(Context context, int category) {
        // Names in category order, 0 to 18; adding _sound_woman gives each category's female sound
        // array name.
        String[] names = {"conv", "counting", "travelling", "dating", "restaurant", "time1", "time2", "colors",
                "weather", "directions", "emergency", "animals", "shopping", "bank", "hotel", "countries", "cities",
                "features", "thaifood"};
        return context.getResources().getIdentifier(names[category] + "_sound_woman", "array", context.getPackageName());
    }

    @Test
    public void untickingRemovesOnlyThatCategorysPhrase() {
        // The same position saved in two categories; the later row belongs to the other category.
        groupRow(open(7).expListView, 0).findViewById(R.id.check).performClick();
        groupRow(open(1).expListView, 0).findViewById(R.id.check).performClick();
        PhraseActivity colours = open(7);
        groupRow(colours.expListView, 0).findViewById(R.id.check).performClick();
        Object[][] rows = new SqlLiteHandler(colours).getPhraseList();
        assertEquals(1, rows.length);
        // The surviving row's category column is 1, so the untick in category 7 removed only its
        // own row even though both rows share group 0.
        assertEquals(1, rows[0][1]);
    }

    @Test
    public void theCloseItemFinishesTheScreen() {
        PhraseActivity activity = open(5);
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_close, 0);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void customDrawableTellsWhenItsFramesHaveRun() {
        AnimationDrawable frames = new AnimationDrawable();
        frames.addFrame(new ColorDrawable(0xffff0000), 100);
        frames.addFrame(new ColorDrawable(0xff00ff00), 150);
        final int[] finished = new int[1];
        // The lambda counts calls of the drawable's finish callback.
        MyCustomDrawable drawable = new MyCustomDrawable(frames, () -> finished[0]++);
        drawable.start();
        // The frames last 100 + 150 = 250 ms, so after 249 ms the callback must not have fired,
        // and one more millisecond fires it exactly once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(249));
        assertEquals(0, finished[0]);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(1, finished[0]);
    }
}
