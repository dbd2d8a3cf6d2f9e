/*
 * Feeds phrase data to an ExpandableListView: each group row shows a phrase title with a checkbox,
 * and its child row shows the phrase text in the active voice, a SpeakView animation, an AnimView
 * gender toggle and images. The category constructor restores checkmarks from the SQLite phrase
 * list. The favourites constructor instead gives each row its own category and position through
 * the parallel arrays categories and cat_groupPos. Both constructors read the stored gender,
 * writing FEMALE first if none is stored, and choose the female or male content arrays. Tapping
 * the gender view rewrites the stored gender, swaps the content and sound arrays and rebinds the
 * list, while onGroupExpanded sets a flag that the next getChildView uses to start the animation.
 */
package se.ixralix.thai;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.os.Debug;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class MyExpandableListAdapter extends BaseExpandableListAdapter{

	// Number of gender swaps.
	private  int flipCounter =0;

	public Bitmap bitmap;

	interface ChildViewInterface {
		public void onChildShown(View child);
	};

	private ViewHolder holder;

	private  int loopCounter;
	private  boolean itemChecked[];
	/**
	 * Indexed by group position, so it covers positions 0 to 149; it records which positions
	 * already have a row in the phrase table, so a repeated check does not insert a duplicate.
	 */
	private  boolean addedToSql[] = new boolean[150];
	/**
	 * Group positions of this category read from the phrase table by checked_items.
	 */
	private ArrayList<Integer> checked = new ArrayList<Integer>();
	private  String [][] subItem_woman;
	private  String [][] subItem_man;
	private  String[][] contents;
	/**
	 * Loop counts per group; in category mode this is the category's whole array, in favourites it
	 * holds one entry per row.
	 */
	private  int[] loopCountArray;
	private  String[] titles;
	private  int[] sound;
	private  int[] sound_woman;
	private  int[] sound_man;
	private  int category; // choosed category
	private  boolean favorites = false; // True när favorites-fragmentet.
	/**
	 * Favourites only: entry i is the category of row i, and cat_groupPos[i] is that row's
	 * position inside its category.
	 */
	private  int[] categories;
	private  int[] cat_groupPos;

	/**
	 * Set by onGroupExpanded and cleared at the end of every getChildView, so only the first child
	 * view built after an expansion starts the animation.
	 */
	private  boolean isExpanded;
	private int groupPosition;
	/**
	 * Static, so it holds the context of the most recently built adapter, and the static logHeap
	 * needs an adapter built first.
	 */
	private static Context context;
	private  SqlLiteHandler sql;
	private  int selected_gender_id = SpeakView.FEMALE;
	private ViewTreeObserver vto;
	private AudioManager audioManager;
	ExpandableListView expListView;

	// Constructor for favorites.
	public MyExpandableListAdapter(ExpandableListView elistView, Context context_from_favfragment,
								   int [] cat_groupPos,String[] titles, int[] categories, int[] sound_woman,
								   int[] sound_man, String[][] content_woman, String[][] content_man){
		context = context_from_favfragment;
		this.subItem_woman = content_woman;
		this.subItem_man = content_man;
		this.contents = content_woman;
		this.titles = titles;
		this.categories = categories;
		this.cat_groupPos = cat_groupPos;

		this.sound_woman = sound_woman;
		this.sound_man = sound_man;
		sound = sound_woman; // Voice is at least in female mode.
		this.expListView = elistView;
		sql = new SqlLiteHandler(context);


		// Check if db for gender is empty.
		if(sql.getRowCount_gender() == 0){
			sql.setGender(SpeakView.FEMALE);
			Toast.makeText(context, "Female voice is set as default. " +
					"You can switch to male whenever you like.", Toast.LENGTH_SHORT).show();
			selected_gender_id = SpeakView.FEMALE;
		}

		// Get last selected gender from db.
		selected_gender_id = sql.getGender()[0][1];
		if (selected_gender_id == SpeakView.MALE) contents = content_man;

		favorites = true;
		// Get loop count for each item, from its own category and position.
		loopCountArray = new int[categories.length];
		// Example: categories[i] = 4 and cat_groupPos[i] = 72 takes entry 72 of category 4's
		// loop-count array.
		for (int i = 0; i < categories.length; i++) {
			loopCountArray[i] = StringArrayRetriever.getLoopCount(context, categories[i])[cat_groupPos[i]];
		}
	}

	// Constructor "normal"
	public MyExpandableListAdapter(ExpandableListView elistView, Context context, String[] titles,
								   int category, int[] sound_woman, int[] sound_man, String[][] content_woman, String[][] content_man){
		if (titles.length != content_woman.length){
			throw new IllegalArgumentException("Titlar och innhehåll måste ha samma längd!.");
		}
        audioManager= (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		MyExpandableListAdapter.context = context;
		this.subItem_woman = content_woman;
		this.subItem_man = content_man;
		this.contents = content_woman;
		this.titles = titles;
		this.category = category;
		this.sound_woman = sound_woman;
		this.sound_man = sound_man;
		sound = sound_woman; // Voice is at least in female mode.
		expListView = elistView;
		sql = new SqlLiteHandler(context);

		// Restore checkmarks of phrases saved in db.
		checked_items();

		// Check if db for gender is empty.
		if(sql.getRowCount_gender() == 0){
			sql.setGender(SpeakView.FEMALE);
			Toast.makeText(context, "Female voice is set as default. " +
					"You can switch to male whenever you like.", Toast.LENGTH_SHORT).show();
		}

		// Choose in default gender mode from which last used.
		int gender = sql.getGender()[0][1];
		// A stored value other than FEMALE or MALE leaves the female content and the initial
		// FEMALE id in place.
		switch (gender){
		case SpeakView.FEMALE:
			contents = content_woman;
			selected_gender_id = SpeakView.FEMALE;
			break;
		case SpeakView.MALE:
			contents = content_man;
			selected_gender_id = SpeakView.MALE;

			break;
		default:
			break;
		}
		// Get loop count for each item.
		loopCountArray = StringArrayRetriever.getLoopCount(context, category);
	}

	/**
	 * Rebuilds itemChecked with one slot per title; phrase-table rows hold the id in column 0, the
	 * category in column 1 and the group position in column 2. Example: row (7, 3, 12) in category
	 * 3 marks position 12 as both checked and already stored.
	 */
	private void checked_items(){

		itemChecked = new boolean[titles.length];

		int rows = sql.getRowCount();
		Object[][] list = sql.getPhraseList(); // list over added phrases.
		
		for(int i=0; i < rows; i++){

			if( (Integer) list[i][1] == category){
				// Add group_id into checked arraylist.
				checked.add((Integer) list[i][2]);
			}
		}

		// Set all checked items in group.
		for(int i = 0; i < checked.size(); i++){
			itemChecked[checked.get(i)] = true;
			addedToSql[checked.get(i)] =true;
		}
	}

	/**
	 * Converts byte counts to MB by dividing by 1048576; the Runtime values are divided as long
	 * before becoming Double, so they are cut to whole MB before formatting (5.9 MB prints as
	 * 5.00).
	 */
	public static void logHeap() {
		Double allocated = new Double(Debug.getNativeHeapAllocatedSize())/new Double((1024*1024));
		Double available = new Double(Debug.getNativeHeapSize())/1048576.0;
		Double free = new Double(Debug.getNativeHeapFreeSize())/1048576.0;
		DecimalFormat df = new DecimalFormat();
		df.setMaximumFractionDigits(2);
		df.setMinimumFractionDigits(2);

		String d1 = "debug.heap native: allocated " + df.format(allocated) + "MB of " + df.format(available) + "MB (" + df.format(free) + "MB free)";
		String d2 =  "debug.memory: allocated: " + df.format(new Double(Runtime.getRuntime().totalMemory()/1048576)) + "MB of " + df.format(new Double(Runtime.getRuntime().maxMemory()/1048576)) + "MB (" + df.format(new Double(Runtime.getRuntime().freeMemory()/1048576)) + "MB free)";
		Log.d("tag", "debug. =================================");
		Log.d("tag", d1);

		Log.d("tag", d2);
		Toast.makeText(context, d1 + "\n" + d2 ,Toast.LENGTH_LONG).show();
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition,
							 boolean isLastChild, View convertView, ViewGroup parent) {
		// Child rows inflate activity_subphrase and cache their views in a ViewHolder kept as the
		// row's tag; a recycled convertView reuses that holder.
		final ViewHolder holder;

		if(convertView == null){
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.activity_subphrase, parent, false);

			holder = new ViewHolder();

			this.holder = holder;

			holder.imageView = (SpeakView) convertView.findViewById(R.id.single);
			// Only newly inflated rows receive the current gender here; flip_gender updates the
			// tapped row's views directly.
			holder.imageView.setActiveGender(selected_gender_id);

			holder.imageView2 = (ImageView) convertView.findViewById(R.id.extraImage);

			holder.thaiGenderView = (AnimView) convertView.findViewById(R.id.animView_id);
			holder.thaiGenderView.setActiveGender(selected_gender_id);

			holder.heartView = (ImageView) convertView.findViewById(R.id.heart);
			holder.text = (TextView) convertView.findViewById(R.id.phraseView);

			convertView.setTag(holder);

			System.out.println("parent = " + parent);

		}else{
			holder = (ViewHolder) convertView.getTag();
		}

		System.out.println("groupPos = " + groupPosition);
		System.out.println("getChildView anropad igen!");

		// The listener is set again on every bind so that it captures the holder this row uses
		// now.
		holder.thaiGenderView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Change gender!
				flipCounter++;
				System.out.println("N = " + flipCounter);
				flip_gender(holder);

			}
		});

		// Show phrase text, as HTML for items with extra text.
		show_view(groupPosition,childPosition,holder);

		if(isExpanded){
            generate_animation(groupPosition,holder, convertView);
		}

		// Set images for current item.
		if(!favorites){
			// Constructed only for its effect on convertView; the object is not kept. In
			// favourites it is given the row's own category and position.
			new ThaiImages(context, category, groupPosition, convertView, parent);
		}else{
			new ThaiImages(context, categories[groupPosition], cat_groupPos[groupPosition], convertView, parent);
		}

		show_extra_image(groupPosition, holder);

		// Clearing the flag after the first child view means later rebinds do not restart the
		// animation.
		this.groupPosition = groupPosition;
		isExpanded = false;
		return convertView;
	}

	private void show_extra_image(int groupPosition, final ViewHolder holder){
		// Only category 4, group 72 shows the extra image, in favourites by the row's own category
		// and position. Every other row hides the extra image and the heart, because views are
		// recycled.
		if(favorites ? categories[groupPosition] == 4 && cat_groupPos[groupPosition] == 72 : category == 4 && groupPosition == 72){
			holder.imageView2.setVisibility(View.VISIBLE);
			holder.imageView2.setImageResource(R.drawable.singha);
		}else {
			holder.imageView2.setVisibility(View.GONE);
			// Hiding in this branch resets a recycled row that earlier showed the extra image.
			holder.heartView.setVisibility(View.GONE);
		}
	}

	private void show_view(int groupPosition, int childPosition,ViewHolder holder){

		if(check_for_extra_text(groupPosition)){
			// contents follows the selected gender, so the same position shows the male or female
			// text.
			holder.text.setText(Html.fromHtml(contents[groupPosition][childPosition]));
		}else {
			holder.text.setText(contents[groupPosition][childPosition]);
		}
	}

	private boolean check_for_extra_text(int groupPosition){
		// Only this phrase's text is parsed as HTML, in favourites by the row's own category and
		// position. All others are shown as plain text.
		if(favorites ? categories[groupPosition] == 4 && cat_groupPos[groupPosition] == 86 : category == 4 && groupPosition == 86){
			return true;
		}
		return false;
	}

	private void generate_animation(int groupPosition, ViewHolder holder, View convertView){
		holder.imageView.setIsRunning(true);
		// The limit counts frames: a loop count of 3 gives 3 × SpeakView.N_FRAMES frames.
		holder.imageView.setLoopCountLimit(loopCountArray[groupPosition]*SpeakView.N_FRAMES);

	}

	// Set up facilities for gender-flip.

	private boolean flip_gender(final ViewHolder holder){
		if(sql.getGender()[0][1] == SpeakView.FEMALE ){
			
			// Update db.
			// Delete and update.
			sql.deleteGender();
			sql.setGender(SpeakView.MALE);
			Toast.makeText(context, "Voice is set to male and now saved", Toast.LENGTH_SHORT).show();
			holder.thaiGenderView.setActiveGender(AnimView.MALE);
			holder.imageView.setActiveGender(SpeakView.MALE);
		}else{
			// Only delete and update.
			sql.deleteGender();
			sql.setGender(SpeakView.FEMALE);
			Toast.makeText(context, "Voice is set to female and now saved", Toast.LENGTH_SHORT).show();
			holder.thaiGenderView.setActiveGender(AnimView.FEMALE);
			holder.imageView.setActiveGender(SpeakView.FEMALE);


		}
		// Update ExpandableList.
		// Change in voice.
		int gender = sql.getGender()[0][1];
		selected_gender_id = gender;
		switch (gender){
		case SpeakView.FEMALE:
			sound = sound_woman;
			contents = subItem_woman;
			break;
		case SpeakView.MALE:
			sound = sound_man;
			contents = subItem_man;
			break;
		default:
			break;
		}

		// Rebinding makes every visible row show the newly chosen content.
		notifyDataSetChanged();
		return true;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return contents[groupPosition].length;
	}
	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public String[] getGroup(int groupPosition) {
		return contents[groupPosition];
	}

	@Override
	public int getGroupCount() {
		return contents.length;
	}


	@Override
	public long getGroupId(int groupPosition) {
		// All groups report the same id.
		return 123789;
	}

	private void setIsExpanded(boolean isExpanded) {
		this.isExpanded = isExpanded;
	}

	@Override
	public void onGroupExpanded(int groupPosition) {
		setIsExpanded(true);
	}

	@Override
	public void onGroupCollapsed(int groupPosition) {
	}

	/**
	 * Group rows inflate phrase_content_layout and use only text and checkBox of the holder.
	 */
	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
		ViewHolder holder;

		if(convertView == null){
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.phrase_content_layout, parent,false);
			holder = new ViewHolder();

			holder.text = (TextView) convertView.findViewById(R.id.groupTitle);
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.check);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}

		// Add checkBox-handler unless favorites, otherwise hide cb.
		if(!favorites){
			checkBoxHandler(holder,groupPosition);
		}else{
			// Favourites rows hide the checkbox, because checkBoxHandler indexes itemChecked,
			// which only the category constructor creates.
			holder.checkBox.setVisibility(View.GONE);
		}

		holder.text.setText(titles[groupPosition]);
		
		return convertView;
	}

	// Handle check-box selection in phrase-list.
	private void checkBoxHandler(final ViewHolder theHolder, final int groupPos){

		theHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {



			@Override
			public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
				itemChecked[groupPos] = isChecked;
				// Check current status, if true -> add phrase to db.
				if(itemChecked[groupPos] == true){
					// Add phrase to db
					theHolder.checkBox.setChecked(true);

                    // Stores the first female and first male text and both sound ids for this
                    // position, keyed by position and category.
                    if(addedToSql[groupPos] == false){
                        sql.addPhrase(groupPos, category, titles[groupPos], subItem_woman[groupPos][0], subItem_man[groupPos][0],sound_woman[groupPos],sound_man[groupPos]);
                    }
					addedToSql[groupPos] = true;

				}else{
					// Uncheck list-item & delete phrase from db.
					theHolder.checkBox.setChecked(false);
					// Scans the whole phrase list for the row with this position and category. If
					// none matches, idPosition stays -1 and deletePhrase is called with -1.
					int rows = sql.getRowCount();
					Object[][] list = sql.getPhraseList();
					int idPosition= -1; // Not found in db.

					// Find in db.
					for(int i=0; i < rows; i++){

						if( (Integer) list[i][2] == groupPos && (Integer) list[i][1] == category){
							// Remember phrase id for deletion.
							idPosition = (Integer) list[i][0];
							addedToSql[groupPos] = false;
						}
					}

					sql.deletePhrase(idPosition);
				}

			}
		});

		// Firing the listener here with the current value rewrites the same value, and it adds a
		// row only when addedToSql is still false.
		theHolder.checkBox.setChecked(itemChecked[groupPos]);
	}
	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int arg0, int arg1) {
		return true;
	}

	@Override
	public String getChild(int groupPosition, int childPosition) {
		return null;
	}


	/**
	 * Shared by group and child rows: group rows fill text and checkBox, while child rows fill
	 * text and the four image and animation views.
	 */
	private static class ViewHolder{

		protected TextView text;
		protected CheckBox checkBox;
		protected SpeakView imageView;
		protected ImageView imageView2;
		protected AnimView thaiGenderView;
		protected ImageView heartView;
	}
}
