/*
 * Shows the saved phrases from SqlLiteHandler as an expandable list: one group per stored row,
 * each with a single child holding the woman's and the man's text. getSqlData must fill the
 * parallel arrays before onCreateView builds MyExpandableListAdapter from them. Expanding a group
 * plays its sound in the voice picked by the stored gender and collapses the other groups. Tapping
 * a child plays the sound again and sets the row's SpeakView running; long-pressing a child copies
 * its text to the clipboard. The SoundPool lives from onCreateView to onDestroyView.
 */
package se.ixralix.thai;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

public class FavoritesFragment extends DialogFragment
{
    private View favoritesView;
    private ExpandableListView expListView;
    /**
     * Index of the last expanded group, written by the expand listener.
     */
    protected int group;
    private AnimationDrawable frameAnimation;
    private SoundPool soundPool;
    private int myVoice;
    /**
     * Parallel arrays indexed by group: entry i of each belongs to row i of the query result.
     */
    private String[] titles;
    private int[] groupPosition;
    private int[] categories;
    private String[][] contents_woman;
    private String[][] contents_man;
    private int[] sound_woman;
    private int[] sound_man;
    private MyExpandableListAdapter adapter;
    private SqlLiteHandler sql;
    private SpeakView imageViewSpeak;



    /**
     * Needed by the framework to recreate the fragment.
     */
    public FavoritesFragment()
    {

    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle)
    {
        favoritesView = inflater.inflate(R.layout.favorites_layout, container, false);
        expListView = (ExpandableListView) favoritesView.findViewById(R.id.favo_exp_list_id);

        getSqlData();

            // Room for a single stream, so at most one sound plays at a time.
            soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);

            adapter = new MyExpandableListAdapter(expListView, getActivity(), groupPosition, titles, categories, sound_woman, sound_man, contents_woman, contents_man);

            expListView.setAdapter(adapter);

            onChildClickListener_init(expListView);

            onItemLongClickListener_init(expListView);

            onGroupExpandListener_init(expListView);

        //hidding blank space on right of ExpandablListView
        expListView.setGroupIndicator(null);
        expListView.setChildIndicator(null);

        return favoritesView;
    }

    public static FavoritesFragment newInstance(String text)
    {

        FavoritesFragment f = new FavoritesFragment();
        Bundle b = new Bundle();
        b.putString("msg", text);

        f.setArguments(b);

        return f;
    }


    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void onDestroyView()
    {
        // The pool is made in onCreateView, so it goes with the view.
        soundPool.release();
        super.onDestroyView();
    }

    private void getSqlData()
    {
        sql = new SqlLiteHandler(getActivity());
        Object[][] phraseList = sql.getPhraseList();
        // rowCount sizes every array and bounds the loop, so phraseList must have at least that
        // many rows; column 0 is not read.
        int rowCount = sql.getRowCount();

        titles = new String[rowCount];
        groupPosition = new int[rowCount];
        categories = new int[rowCount];
        // One-element rows, so each group gets exactly one child.
        contents_woman = new String[rowCount][1];
        contents_man = new String[rowCount][1];
        sound_woman = new int[rowCount];
        sound_man = new int[rowCount];
        for(int i = 0; i<rowCount; i++)
        {
            // Columns 1 to 7 hold category, group position, title, woman text, man text, woman
            // sound id and man sound id. The casts throw ClassCastException if the query returns
            // other types.
            categories[i] = (int) phraseList[i][1];
            groupPosition[i] = (int) phraseList[i][2];
            titles[i] = (String) phraseList[i][3];
            contents_woman[i][0] = (String) phraseList[i][4];
            contents_man[i][0] = (String) phraseList[i][5];
            sound_woman[i] = (int) phraseList[i][6];
            sound_man[i] = (int) phraseList[i][7];

            System.out.println("categoy = "+categories[i]+" title = "+titles[i]+" text woman = "+contents_woman[i][0]+" text man = "+contents_man[i][0]+" sound woman = "+sound_woman[i]+" sound man = "+sound_man[i]);
        }
    }

    private void onChildClickListener_init(ExpandableListView expListView)
    {
        expListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener()
        {
            @Override
            public boolean onChildClick(ExpandableListView parent, View view, int group, int child, long id)
            {

                loadSound(group);

                loadAnimationGender(view, group);

                return true;
            }
        });
    }

    private void onItemLongClickListener_init(ExpandableListView expListView)
    {
        expListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
        {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id)
            {
                // The id is a packed position, so its type tells whether a group or a child row
                // was pressed; group presses return false and get the list's default handling.
                int itemType = ExpandableListView.getPackedPositionType(id);
                if ( itemType == ExpandableListView.PACKED_POSITION_TYPE_CHILD )
                {
                    ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);

                    // Reads the phrase text from the pressed row's view, not from the arrays.
                    TextView text = (TextView) view.findViewById(R.id.phraseView);

                    String message = text.getText().toString();
                    ClipData clip = ClipData.newPlainText( null, message);
                    clipboard.setPrimaryClip(clip);

                    Toast toast = Toast.makeText(getActivity().getApplicationContext(), message+" har kopierats till clipboard", Toast.LENGTH_SHORT);
                    toast.show();
                    return true;
                }
                return false;
            }
        });

    }

    private void onGroupExpandListener_init(final ExpandableListView expListView)
    {
        expListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener()
        {
            @Override
            public void onGroupExpand(int i)
            {
                    // The sound starts on expand, so a later tap on the child plays it again
                    // through onChildClick.
                    loadSound(i);
                    group = i;

                // Keeps only one group expanded
                int groupCount = adapter.getGroupCount();
                for (int j = 0; j < groupCount; j++)
                {
                    if (j != i)
                    {
                        expListView.collapseGroup(j);
                    }
                }


            }
        });
    }

    /**
     * Reads the stored gender from column 1 of the first row of getGender. Either gender value
     * sets the row's SpeakView running; any other value leaves it unchanged.
     */
    private void loadAnimationGender(View view, int group )
    {
        imageViewSpeak = (SpeakView) view.findViewById(R.id.single);
        int[][] gender = sql.getGender();
        switch (gender[0][1])
        {
            case SpeakView.FEMALE:
                imageViewSpeak.setIsRunning(true);
                break;

            case SpeakView.MALE:
                imageViewSpeak.setIsRunning(true);

                break;
        }
    }

    /**
     * Picks the woman's or man's sound resource for the group from the same gender value; a value
     * matching neither case loads nothing. For group 3 with a female setting, it loads
     * sound_woman[3] at priority 2.
     */
    private void loadSound(final int position)
    {
        int[][] gender = sql.getGender();
        switch (gender[0][1]) {
            case SpeakView.FEMALE:
                myVoice = soundPool.load(getActivity(), sound_woman[position], 2);
                // load returns an id at once, but playback has to wait for the completion
                // callback. The listener is replaced on every call and plays and unloads the
                // sample whose load completed.
                soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                    @Override
                    public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                        soundPool.play(sampleId, 1, 1, 1, 0, 1f);
                        System.out.println("tar nu bort följande ljudresurs: " + soundPool.unload(sampleId));
                    }

                });
                break;
            case SpeakView.MALE:
                myVoice = soundPool.load(getActivity(), sound_man[position], 2);
                soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                    @Override
                    public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                        soundPool.play(sampleId, 1, 1, 1, 0, 1f);
                        System.out.println("tar nu bort följande ljudresurs: " + soundPool.unload(sampleId));
                    }

                });
        }

    }
}
