/*
 * Shows a portrait info screen with a toolbar and four TextViews that each play a bundled raw
 * sound when tapped. Every click handler loads its sound into one shared SoundPool and replaces
 * the pool's load-complete listener, which plays the sound once loading ends. The pool is released
 * in onDestroy, and the close menu item finishes the activity.
 */
package se.ixralix.thai;

import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

public class InfoActivity extends AppCompatActivity
{
    Toolbar toolbar;
    private SoundPool soundPool;
    /**
     * Id returned by the most recent load. Each listener plays this field rather than its sampleId
     * argument, so it plays whichever sound was requested last.
     */
    private int myVoice;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.info);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // One stream at a time on the music stream; srcQuality 0 is the default.
        soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);

        TextView myView = (TextView) findViewById(R.id.chan);
        myView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                            // Loading starts here, but play has to wait for the callback; calling
                            // play right after load would find the sample not ready.
                            myVoice = soundPool.load(InfoActivity.this, R.raw.iamfine1, 2);
                            soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                                @Override
                                public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                                    // Loop 0 plays the sound once, priority 1, at normal rate 1f.
                                    soundPool.play(myVoice, 20, 20, 1, 0, 1f);
                                }

                            });
            }
        });
        myView = (TextView) findViewById(R.id.pom);
        myView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                myVoice = soundPool.load(InfoActivity.this, R.raw.iamfine2, 2);
                soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                    @Override
                    public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                        soundPool.play(myVoice, 20, 20, 1, 0, 1f);
                    }

                });
            }
        });
        myView = (TextView) findViewById(R.id.khaorice);
        myView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                myVoice = soundPool.load(InfoActivity.this, R.raw.rice, 2);
                soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                    @Override
                    public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                        soundPool.play(myVoice, 20, 20, 1, 0, 1f);
                    }

                });
            }
        });
        myView = (TextView) findViewById(R.id.khaowhite);
        myView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                myVoice = soundPool.load(InfoActivity.this, R.raw.white_not_see, 2);
                soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                    @Override
                    public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                        soundPool.play(myVoice, 20, 20, 1, 0, 1f);
                    }

                });
            }
        });


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_info, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();


        // action_close falls through to default after finish, so every item, known or not, returns
        // true and super is never called.
        switch (id)
        {
            case R.id.action_close:
                finish();
                default:
                return true;
        }

    }

    @Override
    protected void onDestroy()
    {
        // The pool is created in onCreate, and this releases it and its native resources at the
        // matching end.
        soundPool.release();
        super.onDestroy();
    }
}
