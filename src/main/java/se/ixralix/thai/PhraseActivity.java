/*
 * Shows one category of phrases as an expandable list and plays the matching recorded voice. Each
 * group is a base phrase, and its single child holds the gender-specific text. onCreate reads the
 * category from the launching intent, and phrases fills the text and sound arrays from resources
 * before the adapter is built from them. Expanding a group or tapping a child reads the stored
 * gender through SqlLiteHandler and loads and plays that gender's sound in a one-stream SoundPool.
 * A child tap also starts the row's SpeakView animation for the loop count the category gives that
 * group, and long-pressing a child copies its text to the clipboard.
 */
package se.ixralix.thai;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

public class PhraseActivity extends AppCompatActivity {

    private Context context = this;
    private int category;
    private Toolbar toolbar;
    public ExpandableListView expListView;
    private int[] soundResource_woman;
    private int[] soundResource_man;
    private String[] baseItem;
    private String[][] subItem_woman;
    private String[][] subItem_man;
    /**
     * Position of the most recently expanded group, set by the expand listener.
     */
    protected int group;
    /**
     * Sample id returned by the latest SoundPool.load; playback itself uses the id handed to the
     * completion callback.
     */
    private int myVoice;
    private SoundPool soundPool;
    private View childView;
    private AnimationDrawable frameAnimation;
    private MyExpandableListAdapter adapter;
    private SqlLiteHandler sql;
    private Intent intent;
    private SpeakView imageViewSpeak;
    /**
     * Per-group loop counts for this category, indexed like the groups; filled at the end of
     * onCreate and read on child taps.
     */
    private int[] loopCountArray;
    private int loopCounter;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phrase);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        expListView = (ExpandableListView) findViewById(R.id.expandable_list_id);
        // FLAG_SECURE keeps the window content out of screenshots and non-secure displays.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        sql = new SqlLiteHandler(context);
        // A maxStreams of 1 allows at most one sound to play at a time.
        soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC,0);

        // The category number comes from the intent extra "group"; it selects both the phrase
        // arrays and the loop-count array, so both must list groups in the same order.
        category = getIntent().getExtras().getInt("group");
        // Must run before the adapter is built, because it fills baseItem, the sub-item arrays and
        // the sound arrays that the constructor receives.
        phrases(category);
        adapter = new MyExpandableListAdapter(expListView, context,baseItem , category,soundResource_woman, soundResource_man, subItem_woman, subItem_man);

        createExpandableListView();

        expListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                // Expanding a group plays its sound at once; the group position is also the index
                // into the sound arrays.
                loadSound(groupPosition);
                group = groupPosition;
                int groupCount = adapter.getGroupCount();
                // Collapses every other group so at most one stays open; with five groups and
                // group 2 expanded, groups 0, 1, 3 and 4 collapse.
                for (int i=0; i < groupCount; i++) {
                    if (i != groupPosition) {
                        expListView.collapseGroup(i);
                    }
                    else System.out.println("expand of group "+i);
                }
            }
        });

        expListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(final ExpandableListView parent, final View clickedView, final int groupPosition, int childPosition, long id){
                // A child tap replays the group's sound and starts the animation in the tapped
                // row; returning true marks the click as handled.
                loadSound(groupPosition);
                loadAnimationGender(clickedView,groupPosition);
                return true;
            }
        });

        expListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v,
                                        int groupPosition, long id) {
                // Returning false lets the list do its default expand or collapse, which in turn
                // fires the expand listener above.
                return false;
            }
        });


        expListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                                                   @Override
                                                   public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                                                       // On an expandable list the id passed here is a
                                                       // packed position, so its type tells child rows from
                                                       // group rows; only child rows are handled.
                                                       int itemType = ExpandableListView.getPackedPositionType(id);
                                                       if (itemType == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
                                                           ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                                                           // The text is read from the row's own TextView, so
                                                           // the copied text is exactly what that row shows.
                                                           TextView myTextView = (TextView) view.findViewById(R.id.phraseView);
                                                           String text = myTextView.getText().toString();
                                                           ClipData clip = ClipData.newPlainText(null, text);
                                                           clipboard.setPrimaryClip(clip);
                                                           Toast.makeText(getApplicationContext(), text + " har kopierats till clipboard",
                                                                   Toast.LENGTH_SHORT).show();

                                                           return true;
                                                       }
                                                       else {

                                                           // Group long presses are not consumed.
                                                           return false;
                                                       }

                                                   }
                                               }

        );

        // Loaded after the listeners are attached; it is indexed by group position in
        // loadAnimationGender.
        loopCountArray = StringArrayRetriever.getLoopCount(context,category);


    }


    private void createExpandableListView() {
        // Null indicators remove the default expand arrows from groups and children.
        expListView.setGroupIndicator(null);
        expListView.setChildIndicator(null);
        expListView.setAdapter(adapter);
        expListView.invalidateViews();
        expListView.invalidate();
        expListView.setWillNotCacheDrawing(true);
        // Lets views inside the rows take focus.
        expListView.setItemsCanFocus(true);
        expListView.refreshDrawableState();
    }


    private void loadAnimationGender(View clickedView, int groupPosition) {
        imageViewSpeak = (SpeakView) clickedView.findViewById(R.id.single);

        // Reads the gender column of the first row in the gender table; a value other than FEMALE
        // or MALE starts no animation.
        int activeView = sql.getGender()[0][1];
        switch (activeView) {
            case SpeakView.FEMALE:

                imageViewSpeak.setIsRunning(true);
                // The limit counts frame steps, so the group's loop count is multiplied by the
                // frame count: a loop count of 3 gives 3 × 4 = 12 steps, three passes through the
                // sprite frames. setIsRunning also resets the view's counters, so each tap
                // restarts from the first frame.
                imageViewSpeak.setLoopCountLimit(loopCountArray[groupPosition]*SpeakView.N_FRAMES);
                break;

            case SpeakView.MALE:
                imageViewSpeak.setIsRunning(true);
                imageViewSpeak.setLoopCountLimit(loopCountArray[groupPosition]*SpeakView.N_FRAMES);
                break;

        }

    }

    private void loadSound(int position) {
        // Same gender lookup as loadAnimationGender; the result decides which voice's sound array
        // the group position indexes.
        int activeView = sql.getGender()[0][1];

        switch (activeView) {
            case SpeakView.FEMALE:
                // SoundPool.load is asynchronous. The sample can only be played from the
                // completion callback, and it is unloaded right after play, so each playback loads
                // it again. The callback plays and unloads the sample whose load completed.
                myVoice = soundPool.load(context, soundResource_woman[position], 2);
                // Setting a listener replaces the earlier one, so the latest listener also handles
                // loads that are still pending.
                soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                    @Override
                    public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                        // Left and right volume 1, priority 1, no repeat and normal playback rate.
                        soundPool.play(sampleId, 1, 1, 1, 0, 1);
                        System.out.println("tar nu bort följande ljudresurs: "+soundPool.unload(sampleId));
                    }
                });

                break;

            case SpeakView.MALE:
                // Mirrors the FEMALE branch, using the male sound array.
                myVoice = soundPool.load(context, soundResource_man[position], 2);
                soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                    @Override
                    public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                        soundPool.play(sampleId, 1, 1, 1, 0, 1);
                        System.out.println("tar nu bort följande ljudresurs: "+soundPool.unload(sampleId));

                    }
                });

                break;

        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_phrase, menu);
        // Returning true makes the inflated menu appear.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The close action ends this activity; any other item is still reported as handled.
        if (id == R.id.action_close) {
            finish();
        }

        return true;
    }

    @Override
    protected void onDestroy() {
        // Frees every sample loaded into the pool and its native resources; the pool is not used
        // again after this.
        soundPool.release();
        super.onDestroy();
    }

    private void get_resources(int base, int woman, int man, int soundWoman, int soundMan) {

        // Each sub-item row gets exactly one string, so the adapter sees one child per group; both
        // text arrays must be at least as long as baseItem.
        baseItem = getResources().getStringArray(base);
        String[] woman_tmp = getResources().getStringArray(woman);
        String[] man_tmp = getResources().getStringArray(man);
        int length = baseItem.length;
        subItem_woman = new String[length][1];
        subItem_man = new String[length][1];
        for (int i=0; i<length; i++) {
            subItem_woman[i][0] = woman_tmp[i];
            subItem_man[i][0] = man_tmp[i];
        }

        Resources res = getResources();
        // Sound lists are typed arrays, so each entry resolves to a raw resource id; an entry that
        // is not a resource yields 0.
        TypedArray sounds_woman = res.obtainTypedArray(soundWoman);
        TypedArray sounds_man = res.obtainTypedArray(soundMan);
        soundResource_woman = new int[sounds_woman.length()];
        soundResource_man = new int[sounds_man.length()];
        // Both sound arrays are filled up to the woman list's length, so the man list must be at
        // least as long.
        for (int i=0; i<soundResource_woman.length; i++) {
            soundResource_woman[i] = sounds_woman.getResourceId(i,0);
            soundResource_man[i] = sounds_man.getResourceId(i,0);
        }

        //recycle the array and clean up anything else before returning
        sounds_woman.recycle();
        sounds_man.recycle();

    }

    private void phrases(int category) {

        // Maps category numbers 0 to 18 to their resource arrays, in the same position order as
        // StringArrayRetriever's loop-count list. Categories 1, 8, 15, 16 and 17 pass the same
        // text array for both genders, so both voices show identical text. Any other number loads
        // nothing and leaves the arrays null.
        switch (category) {

            case 0:
                get_resources(R.array.conversation, R.array.conv_sub_woman, R.array.conv_sub_man, R.array.conv_sound_woman, R.array.conv_sound_man);
                break;
            case 1:
                get_resources(R.array.counting, R.array.counting_sub, R.array.counting_sub, R.array.counting_sound_woman, R.array.counting_sound_man);
                break;
            case 2:
                get_resources(R.array.travelling, R.array.travelling_sub_woman, R.array.travelling_sub_man, R.array.travelling_sound_woman, R.array.travelling_sound_man);
                break;
            case 3:
                get_resources(R.array.dating, R.array.dating_sub_woman, R.array.dating_sub_man, R.array.dating_sound_woman, R.array.dating_sound_man);
                break;
            case 4:
                get_resources(R.array.restaurant, R.array.restaurant_sub_woman, R.array.restaurant_sub_man, R.array.restaurant_sound_woman, R.array.restaurant_sound_man);
                break;
            case 5:
                get_resources(R.array.time1, R.array.time1_sub_woman, R.array.time1_sub_man, R.array.time1_sound_woman, R.array.time1_sound_man);
                break;
            case 6:
                get_resources(R.array.time2, R.array.time2_sub_woman, R.array.time2_sub_man, R.array.time2_sound_woman, R.array.time2_sound_man);
                break;
            case 7:
                get_resources(R.array.colors, R.array.colors_sub_woman, R.array.colors_sub_man, R.array.colors_sound_woman, R.array.colors_sound_man);
                break;
            case 8:
                get_resources(R.array.weather, R.array.weather_sub, R.array.weather_sub, R.array.weather_sound_woman, R.array.weather_sound_man);
                break;
            case 9:
                get_resources(R.array.directions, R.array.directions_sub_woman, R.array.directions_sub_man, R.array.directions_sound_woman, R.array.directions_sound_man);
                break;
            case 10:
                get_resources(R.array.emergency, R.array.emergency_sub_woman, R.array.emergency_sub_man, R.array.emergency_sound_woman, R.array.emergency_sound_man);
                break;
            case 11:
                get_resources(R.array.animals, R.array.animals_sub_woman, R.array.animals_sub_man, R.array.animals_sound_woman, R.array.animals_sound_man);
                break;
            case 12:
                get_resources(R.array.shopping, R.array.shopping_sub_woman, R.array.shopping_sub_man, R.array.shopping_sound_woman, R.array.shopping_sound_man);
                break;
            case 13:
                get_resources(R.array.bank, R.array.bank_sub_woman, R.array.bank_sub_man, R.array.bank_sound_woman, R.array.bank_sound_man);
                break;
            case 14:
                get_resources(R.array.hotel, R.array.hotel_sub_woman, R.array.hotel_sub_man, R.array.hotel_sound_woman, R.array.hotel_sound_man);
                break;
            case 15:
                get_resources(R.array.countries, R.array.countries_sub_woman, R.array.countries_sub_woman, R.array.countries_sound_woman, R.array.countries_sound_man);
                break;
            case 16:
                get_resources(R.array.cities, R.array.cities_sub_woman, R.array.cities_sub_woman, R.array.cities_sound_woman, R.array.cities_sound_man);
                break;
            case 17:
                get_resources(R.array.features, R.array.features_sub, R.array.features_sub, R.array.features_sound_woman, R.array.features_sound_man);
                break;
            case 18:
                get_resources(R.array.thaifood, R.array.thaifood_sub_woman, R.array.thaifood_sub_man, R.array.thaifood_sound_woman, R.array.thaifood_sound_man);
                break;

        }


    }

}
