/*
 * Main screen: a toolbar, and a ViewPager whose pages appear as tabs through TabLayout. onCreate
 * wires the views, and each onResume sets a fresh ThaiPageAdapter and puts custom icon-and-text
 * views on the first two tabs. The options menu opens the info and about screens, shares the app's
 * store link by email, or opens a translation web page. It can also send the user to the app's
 * store listing, falling back to the web listing when no app handles the store link.
 */
package se.ixralix.thai;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

public class MainActivity extends AppCompatActivity
{
    ViewPager pager;
    Toolbar toolbar;
    private ThaiPageAdapter thaiPageAdapter;
    private TabLayout tabLayout;
    /**
     * The package name is appended to either store link: the first uses the market scheme handled
     * by a store app, the second is the web page used as fallback.
     */
    public final static String URL1_GOOGLE_PLAY = "market://details?id=";
    public final static String URL2_GOOGLE_PLAY = "http://play.google.com/store/apps/details?id=";
    public final static String URL_TRANSLATE = "https://translate.google.com/m/translate#view=home&op=translate&sl=en&tl=th";
    public final static String APP_URL = "https://play.google.com/store/apps/details?id=se.ixralix.thai";

    public final static String MY_EMAIL = "developer@mail.example";




    @Override
    protected  void onCreate(Bundle savedInstanceState)
                    {
                                super.onCreate(savedInstanceState);
                                setContentView(R.layout.activity_main);
                                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                                toolbar = (Toolbar) findViewById(R.id.toolbar);
                                setSupportActionBar(toolbar);
                                getSupportActionBar().setDisplayShowTitleEnabled(false);

                                pager = (ViewPager) findViewById(R.id.viewPager);
                                // Keeps up to two pages on each side of the visible one alive
                                // instead of destroying them.
                                pager.setOffscreenPageLimit(2);

                                tabLayout = (TabLayout) findViewById(R.id.tabs);
                                // Tabs follow the pager, so they exist only once an adapter is
                                // set; onResume adds the custom views after setAdapter.
                                tabLayout.setupWithViewPager(pager);
                    }

    @Override
    public void onResume()
    {
        super.onResume();
        // A new adapter is set on every resume; getTabAt(0) and getTabAt(1) below need it to
        // supply at least two pages, or they return null.
        thaiPageAdapter = new ThaiPageAdapter(getSupportFragmentManager(), MainActivity.this);
        pager.setAdapter(thaiPageAdapter);
        // Inflated with a null parent, since the tab takes the view as its custom view.
        TextView tabView = (TextView)LayoutInflater.from(MainActivity.this).inflate(R.layout.tab_customizer, null);
        tabView.setText(getString(R.string.tab_home));
        tabView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.home, 0, 0);
        tabView.setGravity(Gravity.CENTER);
        tabLayout.getTabAt(0).setCustomView(tabView);

        TextView tabView1 = (TextView)LayoutInflater.from(MainActivity.this).inflate(R.layout.tab_customizer, null);
        tabView1.setText(getString(R.string.tab_favos));
        tabView1.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.favos, 0, 0);
        tabView1.setGravity(Gravity.CENTER);
        tabLayout.getTabAt(1).setCustomView(tabView1);


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();

        Intent intent;
        Uri uri;
        switch (id)
        {
            case R.id.action_info:
                intent = new Intent(this, InfoActivity.class);
                startActivity(intent);
                return true;
            case R.id.action_about:
                intent = new Intent(this, AboutActivity.class);
                startActivity(intent);
                return true;
            case R.id.action_share:
                // Shares the app's store page as the message body, using the app's subject and
                // chooser title strings.
                sendMessage(getString(R.string.subject_email_play_app), getString(R.string.title_email_play_app), APP_URL);
                return true;
            case R.id.action_google:
                uri = Uri.parse(URL_TRANSLATE);
                intent = new Intent(Intent.ACTION_VIEW, uri);
                // NO_HISTORY keeps the opened activity out of the history stack once the user
                // leaves it; the store link uses the same flag set.
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK |
                        Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);

                startActivity(intent);
                return true;
            case R.id.action_rate:
                directToGooglePlay();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void directToTranslate()
    {
    }

    /**
     * Tries the market-scheme link first. If no app can handle it, startActivity throws
     * ActivityNotFoundException and the web listing opens instead, with no further catch.
     */
    private void directToGooglePlay()
    {
        Uri uri = Uri.parse(URL1_GOOGLE_PLAY + "se.ixralix.thai");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        try
        {
            startActivity(intent);
        }
        catch (ActivityNotFoundException anfe)
        {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse(URL2_GOOGLE_PLAY + "se.ixralix.thai")));
        }
    }

    /**
     * Builds a plain-text ACTION_SEND with the fixed recipient, the subject, and the url as body,
     * then shows a chooser titled string_title. If no app can take it, a toast reports the
     * problem.
     */
    private void sendMessage(String subject, String string_title, String url)
    {
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setType("text/plain");
        String aEmailList[] = { MY_EMAIL };
        emailIntent.putExtra(Intent.EXTRA_EMAIL, aEmailList);
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        emailIntent.putExtra(Intent.EXTRA_TEXT, url);
        try
        {
            startActivity(Intent.createChooser(emailIntent, string_title));

        }
        catch (ActivityNotFoundException anfe)
        {
            Toast.makeText(this, getString(R.string.toast_share_problems), Toast.LENGTH_LONG).show();
        }
    }



}
