/*
 * Robolectric tests of MainActivity, the home screen. Each test builds the activity fresh and
 * idles the main looper. menu fires a toolbar item, asserts it was handled and returns the next
 * intent the activity started. The tests cover the two tabs and the 19 category rows, opening
 * PhraseActivity with the "group" extra, the info and about screens, the share chooser and its
 * failure toast, and the translate and rate pages with their web fallback.
 */
package se.ixralix.thai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private MainActivity main;

    @Before
    public void start() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs work posted during setup before any view is read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ListView categories() {
        return (ListView) main.findViewById(R.id.listview);
    }

    private Intent menu(int itemId) {
        Toolbar toolbar = (Toolbar) main.findViewById(R.id.toolbar);
        // Fails the test when no handler takes the item; getNextStartedActivity gives null if
        // nothing was started.
        assertTrue(toolbar.getMenu().performIdentifierAction(itemId, 0));
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void homeShowsTabsAndCategoriesWithTheirIcons() {
        TabLayout tabs = (TabLayout) main.findViewById(R.id.tabs);
        assertEquals(2, tabs.getTabCount());
        TextView home = (TextView) tabs.getTabAt(0).getCustomView();
        TextView favourites = (TextView) tabs.getTabAt(1).getCustomView();
        assertEquals("Phrases", home.getText().toString());
        assertEquals("Favourites", favourites.getText().toString());
        // Index 1 of getCompoundDrawables is the top drawable, so both tabs must show an icon
        // above their text.
        assertTrue(home.getCompoundDrawables()[1] != null && favourites.getCompoundDrawables()[1] != null);

        ListView list = categories();
        assertEquals(19, list.getAdapter().getCount());
        assertEquals("MEETING AND GREETING", list.getAdapter().getItem(0));
        assertEquals("THAI DISHES", list.getAdapter().getItem(18));
        View recycled = null;
        for (int row = 0; row < 19; row++) {
            // Rows pass their view on, as a scrolling list does, so each row must set its own icons.
            recycled = list.getAdapter().getView(row, recycled, list);
            assertEquals(list.getAdapter().getItem(row), ((TextView) recycled.findViewById(R.id.label)).getText());
            assertTrue(((ImageView) recycled.findViewById(R.id.icon)).getDrawable() != null);
            int info = recycled.findViewById(R.id.image_icon).getVisibility();
            // Rows 16 to 18 show the image_icon view and rows 0 to 15 hide it; the row number in
            // the message names a failing row.
            assertEquals("row " + row, row >= 16 ? View.VISIBLE : View.GONE, info);
        }
    }

    @Test
    public void tappingACategoryOpensItsPhrases() {
        // Position and id 6 stand for a tap on the seventh category, and the started intent must
        // carry 6 as its group extra.
        categories().performItemClick(null, 6, 6);
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(PhraseActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(6, opened.getExtras().getInt("group"));
    }

    @Test
    public void infoAndAboutOpenTheirScreens() {
        assertEquals(InfoActivity.class.getName(), menu(R.id.action_info).getComponent().getClassName());
        Intent opened = menu(R.id.action_about);
        assertEquals(AboutActivity.class.getName(), opened.getComponent().getClassName());

        AboutActivity screen = Robolectric.buildActivity(AboutActivity.class, opened).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The about layout's root is the first child of the content frame; its children at indexes
        // 1 and 2 are expected to hold the app name and the about text.
        ViewGroup about = (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(screen.getString(R.string.app_name), ((TextView) about.getChildAt(1)).getText().toString());
        assertEquals(screen.getString(R.string.about_text), ((TextView) about.getChildAt(2)).getText().toString());
        Toolbar toolbar = (Toolbar) screen.findViewById(R.id.toolbar);
        toolbar.getMenu().performIdentifierAction(R.id.action_close, 0);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void shareOpensAChooserOrSaysItCannot() {
        Intent chooser = menu(R.id.action_share);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals(MainActivity.MY_EMAIL, send.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals(main.getString(R.string.subject_email_play_app), send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(MainActivity.APP_URL, send.getStringExtra(Intent.EXTRA_TEXT));

        // With activity checking on, starting an intent that no activity resolves throws, and
        // MainActivity is expected to catch that and show the share-problems toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        menu(R.id.action_share);
        assertEquals(main.getString(R.string.toast_share_problems), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void translateAndRateOpenTheirPages() {
        Intent translate = menu(R.id.action_google);
        assertEquals(Intent.ACTION_VIEW, translate.getAction());
        assertEquals(MainActivity.URL_TRANSLATE, translate.getDataString());
        // The rate item first targets the store app scheme with the app's package name.
        assertEquals("market://details?id=se.ixralix.thai", menu(R.id.action_rate).getDataString());

        // No store app: the web page opens instead.
        String web = MainActivity.URL2_GOOGLE_PLAY + "se.ixralix.thai";
        // A browser is registered only for the web address, so with activity checking on, the
        // store intent fails to resolve and the web intent resolves.
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new android.content.pm.ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), browser);
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertEquals(web, menu(R.id.action_rate).getDataString());
    }
}
