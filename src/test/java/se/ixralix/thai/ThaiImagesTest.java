/*
 * Robolectric tests for the picture dialogs that the picture link of a phrase row opens in
 * categories 16, 17 and 18. pictures() opens a category screen, expands a group and taps its link,
 * checks that a progress dialog shows first, and then polls with dialog() until the fragment
 * tagged "txn_tag" has a view. The tests read bitmaps from the dialog's image views, look for the
 * red map pin by pixel colour, and tap clickable spans at offsets kept in int-array resources.
 * Those taps open further dialogs for a full-size picture, a source reference, an extra picture
 * ("ttt") or a sound. The activity field holds the screen opened last, and dialog() and ints()
 * read from it.
 */
package se.ixralix.thai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static se.ixralix.thai.PhraseActivityTest.expand;
import static se.ixralix.thai.PhraseActivityTest.idle;
import static se.ixralix.thai.PhraseActivityTest.open;
import static se.ixralix.thai.PhraseActivityTest.strings;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.text.Html;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The picture dialogs of the cities (16), features of Thailand (17) and Thai dishes (18). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ThaiImagesTest {

    /**
     * The screen whose fragment manager and resources dialog() and ints() use, so it must be set
     * before either is called.
     */
    private Activity activity;

    /** Taps the picture link of the group's child row and waits for the pictures' dialog. */
    private View pictures(int category, int group) throws Exception {
        activity = open(category);
        expand(((PhraseActivity) activity).expListView, group).findViewById(R.id.imglink).performClick();
        // The tap first shows a ProgressDialog, and it must be showing before any idling lets the
        // pictures load.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        DialogFragment shown = dialog("txn_tag");
        // get(0) is the earliest dialog shown in the test; on the first call that is the progress
        // dialog checked above, which must be closed once the pictures' view exists.
        assertFalse(ShadowDialog.getShownDialogs().get(0).isShowing());
        return shown.getView();
    }

    /**
     * Polls up to 1000 times, idling and then sleeping 10 ms, so about ten seconds plus idle time
     * pass before it fails; a found fragment counts only once its view is built, because the tests
     * read views from it at once.
     */
    private DialogFragment dialog(String tag) throws Exception {
        for (int tries = 0; tries < 1000; tries++) {
            idle();
            DialogFragment shown = (DialogFragment) activity.getFragmentManager().findFragmentByTag(tag);
            if (shown != null && shown.getView() != null) return shown;
            Thread.sleep(10);
        }
        throw new AssertionError("no dialog " + tag);
    }

    /**
     * Picture index 0, 1 or 2 picks the matching text view; any other index throws
     * ArrayIndexOutOfBoundsException.
     */
    private static TextView text(View pictures, int picture) {
        int[] ids = {R.id.text_img1, R.id.text_img2, R.id.text_img3};
        return (TextView) pictures.findViewById(ids[picture]);
    }

    /**
     * Fails with ClassCastException unless the view holds a BitmapDrawable, and with
     * NullPointerException if it holds no drawable.
     */
    private static Bitmap bitmap(ImageView view) {
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    /** Taps the link that starts at the given offset of the rendered text. */
    private static void tapLink(TextView text, int start) {
        ((Spanned) text.getText()).getSpans(start, start + 1, ClickableSpan.class)[0].onClick(text);
        // Lets the work started by the span's click run, so callers can then look up the dialog it
        // opens.
        idle();
    }

    /**
     * A strong red with little green or blue: pure red 0xFFFF0000 passes, white fails on green.
     */
    private static boolean isPin(int pixel) {
        return Color.red(pixel) > 200 && Color.green(pixel) < 40 && Color.blue(pixel) < 40;
    }

    /** Whether Bangkok's pin (group 0) is drawn at its place on the map. */
    private static boolean hasBangkokPin(Bitmap map) {
        int width = map.getWidth();
        // For a 200 by 300 map: x = (int) 75.9 + 200/76 = 75 + 2 = 77, y = (int) 116.7 + 200/50 =
        // 116 + 4 = 120; the width-scaled offsets move the probe right of and below the pin's
        // point.
        return isPin(map.getPixel((int) (width * 0.3795f) + width / 76, (int) (map.getHeight() * 0.389f) + width / 50));
    }

    /**
     * Reads an int array, such as the start offsets of clickable spans, from the current screen's
     * resources.
     */
    private int[] ints(int arrayId) {
        return activity.getResources().getIntArray(arrayId);
    }

    @Test
    public void onlyCitiesFeaturesAndDishesHaveThePictureLink() {
        // Each category gets a fresh screen, and group 1's row must show the link; category 15
        // must hide it.
        for (int category : new int[] {16, 17, 18}) {
            assertEquals(View.VISIBLE, expand(open(category).expListView, 1).findViewById(R.id.imglink).getVisibility());
        }
        assertEquals(View.GONE, expand(open(15).expListView, 1).findViewById(R.id.imglink).getVisibility());
    }

    @Test
    public void thePicturesOfAGroupShowInOrderWithTheirTexts() throws Exception {
        // Group 0 of the cities is Bangkok, which has only two pictures.
        View pictures = pictures(16, 0);
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        Bitmap map = bitmap((ImageView) pictures.findViewById(R.id.img1));
        Bitmap city = bitmap((ImageView) pictures.findViewById(R.id.img2));
        // The map fills the screen width at a 2:3 ratio and the city photo at 4:3; at width 200
        // these are 200 by 300 and 200 by 150.
        assertEquals(width, map.getWidth());
        assertEquals(width * 3 / 2, map.getHeight());
        assertEquals(width, city.getWidth());
        assertEquals(width * 3 / 4, city.getHeight());
        // With no third picture, the third image stays empty and its text is gone.
        assertNull(((ImageView) pictures.findViewById(R.id.img3)).getDrawable());
        String[] texts = strings(R.array.cities_info);
        // Texts are compared as plain text after Html.fromHtml, so markup does not count.
        assertEquals(Html.fromHtml(texts[0]).toString(), text(pictures, 0).getText().toString());
        assertEquals(Html.fromHtml(texts[1]).toString(), text(pictures, 1).getText().toString());
        assertEquals(View.GONE, text(pictures, 2).getVisibility());

        // The pin of Bangkok (group 0) sits at 37.95 % across and 38.9 % down the map.
        int pinX = (int) (width * 0.3795f) + width / 76, pinY = (int) (map.getHeight() * 0.389f) + width / 50;
        assertTrue(isPin(map.getPixel(pinX, pinY)));
        // Near the top-left corner of the map there is no pin, and the city photo sampled near the
        // pin's spot has none either.
        assertFalse(isPin(map.getPixel(width / 10, map.getHeight() / 10)));
        assertFalse(isPin(city.getPixel(pinX, pinY / 2)));
    }

    @Test
    @Config(qualifiers = "w200dp-h400dp")
    public void picturesAlreadyAsWideAsTheScreenShowWithThePin() throws Exception {
        View pictures = pictures(16, 0);
        Bitmap map = bitmap((ImageView) pictures.findViewById(R.id.img1));
        // With a 200dp-wide screen the map is 200 px wide; neither bitmap may be recycled, and the
        // pin must still be drawn.
        assertEquals(200, map.getWidth());
        assertFalse(map.isRecycled());
        assertFalse(bitmap((ImageView) pictures.findViewById(R.id.img2)).isRecycled());
        assertTrue(hasBangkokPin(map));
    }

    @Test
    public void aRowsPictureLinkKeepsItsCityWhenAnotherScreenBuildsARow() throws Exception {
        activity = open(16);
        // The link view comes from the first screen; a second screen then builds group 1's row
        // before the old link is clicked.
        View bangkok = expand(((PhraseActivity) activity).expListView, 0).findViewById(R.id.imglink);
        expand(open(16).expListView, 1);
        bangkok.performClick();
        // The click must still show group 0's map with Bangkok's pin.
        assertTrue(hasBangkokPin(bitmap((ImageView) dialog("txn_tag").getView().findViewById(R.id.img1))));
    }

    @Test
    @Config(qualifiers = "land")
    public void turningToPortraitKeepsThePictureDialogsOpen() throws Exception {
        // Starts in landscape (qualifiers) on category 17, passed as the "group" extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhraseActivity.class).putExtra("group", 17);
        ActivityController<PhraseActivity> screen = Robolectric.buildActivity(PhraseActivity.class, intent).setup();
        activity = screen.get();
        idle();
        expand(screen.get().expListView, 0).findViewById(R.id.imglink).performClick();
        // Tapping the first reference in the first text opens the sources dialog under the same
        // tag.
        tapLink(text(dialog("txn_tag").getView(), 0), ints(R.array.features_references_clickable_start)[0]);
        DialogFragment sources = dialog("txn_tag");
        Configuration portrait = new Configuration(activity.getResources().getConfiguration());
        portrait.orientation = Configuration.ORIENTATION_PORTRAIT;
        screen.configurationChange(portrait);
        idle();
        // The configuration change must keep the same activity instance, and the sources dialog
        // must stay shown.
        assertSame(activity, screen.get());
        assertTrue(sources.getDialog().isShowing());
    }

    @Test
    public void everyPhraseOfThePictureCategoriesHasItsPictures() throws Exception {
        for (int category = 16; category <= 18; category++) {
            // Each pictures() call below opens a new screen and replaces activity, so the group
            // count is read from a screen of its own.
            int phrases = open(category).expListView.getExpandableListAdapter().getGroupCount();
            for (int group = 0; group < phrases; group++) {
                View pictures = pictures(category, group);
                assertTrue(bitmap((ImageView) pictures.findViewById(R.id.img1)) != null);
                assertEquals(View.VISIBLE, text(pictures, 0).getVisibility());
            }
        }
    }

    @Test
    public void tappingAPictureShowsItAtFullSize() throws Exception {
        // Group 1 is Chiang Mai; tapping its map opens the single full-size picture in a zoomable
        // TouchImageView.
        View pictures = pictures(16, 1);
        pictures.findViewById(R.id.img1).performClick();
        View single = dialog("txn_tag").getView();
        Bitmap map = bitmap((ImageView) single.findViewById(R.id.single_img));
        assertTrue(single.findViewById(R.id.single_img) instanceof TouchImageView);
        assertEquals(200, map.getWidth());
        assertEquals(300, map.getHeight());
        // Chiang Mai (group 1): 37.7 % across, 43.1 % down.
        assertTrue(isPin(map.getPixel((int) (200 * 0.377f) + 2, (int) (300 * 0.431f) + 3)));
        assertFalse(isPin(map.getPixel(20, 20)));
    }

    @Test
    public void tappingASoundLinkPlaysItsSound() throws Exception {
        final List<ShadowMediaPlayer> players = new ArrayList<>();
        // Every source gets a 300 ms duration and no preparation delay, and the create listener
        // collects the shadow of each MediaPlayer made.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        View pictures = pictures(17, 0);
        // The sound span's start offset for the second text comes from index 1 of the offsets
        // array.
        tapLink(text(pictures, 1), ints(R.array.features_string_start_sound_res_textview)[1]);
        TypedArray sounds = activity.getResources().obtainTypedArray(R.array.features_sound_resources_textview);
        // Exactly one player is made, and it plays the resource at index 1 of the sound array.
        assertEquals(1, players.size());
        assertEquals(sounds.getResourceId(1, 0), players.get(0).getSourceResId());
        assertTrue(players.get(0).isReallyPlaying());
        // A TypedArray must be recycled after use.
        sounds.recycle();
    }

    @Test
    public void tappingAPictureLinkShowsThatPictureAndItsText() throws Exception {
        View pictures = pictures(18, 0);
        tapLink(text(pictures, 0), ints(R.array.food_string_start_image_res_textview)[0]);
        // A picture link in a dish text opens a different dialog, tagged "ttt", titled from the
        // image-title array.
        DialogFragment extras = dialog("ttt");
        assertEquals(strings(R.array.food_imageTitle_resources)[0], shadowOf(extras.getDialog()).getTitle());
        Bitmap picture = bitmap((ImageView) extras.getView().findViewById(R.id.text_img));
        assertEquals(100, picture.getWidth());
        TextView shown = (TextView) extras.getView().findViewById(R.id.shown_text);
        String full = strings(R.array.food_imageText_resources_textview)[0];
        // The text starts folded to its first ten characters plus " ...", so "abcdefghijklm" shows
        // as "abcdefghij ..."; each click toggles between folded and full.
        assertEquals(full.substring(0, 10) + " ...", shown.getText().toString());
        shown.performClick();
        assertEquals(full, shown.getText().toString());
        shown.performClick();
        assertEquals(full.substring(0, 10) + " ...", shown.getText().toString());
    }

    @Test
    public void tappingAReferenceShowsItsSource() throws Exception {
        View pictures = pictures(17, 0);
        String[] references = strings(R.array.features_references);
        int[] starts = ints(R.array.features_references_clickable_start);
        // Only the first two pictures' texts are checked; the reference of picture 0 is a
        // Wikipedia one, with the licence text and logo shown.
        for (int picture = 0; picture < 2; picture++) {
            tapLink(text(pictures, picture), starts[picture]);
            DialogFragment sources = dialog("txn_tag");
            assertEquals("sources", shadowOf(sources.getDialog()).getTitle());
            TextView link = (TextView) sources.getView().findViewById(R.id.linktosource);
            assertEquals(Html.fromHtml(references[picture]).toString(), link.getText().toString());
            // The reference must hold exactly one URL span.
            assertEquals(1, ((Spanned) link.getText()).getSpans(0, link.length(), URLSpan.class).length);
            boolean wikipedia = picture == 0;
            assertEquals(wikipedia ? View.VISIBLE : View.GONE, sources.getView().findViewById(R.id.wikilicence).getVisibility());
            assertEquals(wikipedia, ((ImageView) sources.getView().findViewById(R.id.fragmentlogo)).getDrawable() != null);
            // Dismissing and idling makes sure the next iteration's lookup of the shared "txn_tag"
            // tag finds the newly opened dialog.
            sources.dismiss();
            idle();
        }
    }
}
