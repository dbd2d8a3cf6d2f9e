/*
 * Builds, for one list row, a picture link that opens a full-screen gallery of scaled images whose
 * captions carry tappable sound, image and reference links. The constructor picks the resource
 * arrays for the row's category, get_thai_resources cuts this row's group out of flat arrays using
 * per-image counts and the totals of the images before it, and alertdialogWindow wires the link.
 * Each tap on the link starts a BitmapWorkerTask that decodes and scales the pictures off the UI
 * thread, then fills a scroll layout, adds caption spans and shows it in MyDialogFragment. Much
 * state is static (category, groupPos, the task's arrays, views, inflater and context), so the
 * nested dialog fragments always read the values of the most recently constructed task.
 */
package se.ixralix.thai;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Debug;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;

/**
 * Each instance works only inside its constructor; after that, what stays reachable is the click
 * listener on the row's picture link and the static fields it writes.
 */
public class ThaiImages {
    
    /**
     * Category codes compared with the constructor's category; any other value loads nothing and
     * hides the row's picture link. CITIES also decides the layer type of the gallery slots and
     * whether the first picture gets a map pin.
     */
    private static final int CITIES = 16;
    private static final int FEATURES = 17;
    private static final int THAIDISHES = 18;
    
    /**
     * The list row whose views with ids imglink and extra_info are looked up.
     */
    private View row;
    /**
     * Static copy of the latest constructor context; logHeap uses it for its toast.
     */
    private static Context sContext;
    private Context context;
    private static int category;
    private ViewGroup parent;
    private static int groupPos;
    
    /**
     * Construction does all the work at once: it stores the arguments and calls showThaiImages, so
     * creating the object is enough to wire the row.
     */
    public ThaiImages(Context context, int category, int groupPos, View row, ViewGroup parent){
        this.context = context;
        sContext = this.context;
        // category and groupPos are static and are read by the worker task, its click handlers and
        // draw_button_on_map. A tap on a row's picture link sets them back to that row's values, so
        // the dialogs it opens follow the tapped row.
        ThaiImages.category = category;
        ThaiImages.groupPos = groupPos;
        this.row = row;
        this.parent = parent;
        showThaiImages();
    }   
    
    /**
     * Each of the three category branches passes the same eighteen arrays, differing only in their
     * resource prefix, to get_thai_resources, which recycles the three TypedArrays it receives.
     */
    private void showThaiImages(){
        Resources res = context.getResources();
        Boolean bNoImage = false;
        
        switch(category){
            case CITIES:
                get_thai_resources
                    (
                        res.obtainTypedArray(R.array.cities_imgs),
                        
                        res.getIntArray(R.array.cities_img_id_first),
                        res.getIntArray(R.array.cities_img_id_last),
                        res.getStringArray(R.array.cities_info),
                        
                        res.obtainTypedArray(R.array.cities_sound_resources_textview),
                        res.getIntArray(R.array.cities_nmbr_of_sound_res_per_img_textview),
                        res.getIntArray(R.array.cities_string_start_sound_res_textview),
                        res.getIntArray(R.array.cities_string_stop_sound_res_textview),
                        
                        res.obtainTypedArray(R.array.cities_image_resources_textview),
                        res.getIntArray(R.array.cities_nmbr_of_image_res_per_img_textview),
                        res.getIntArray(R.array.cities_string_start_image_res_textview),
                        res.getIntArray(R.array.cities_string_stop_image_res_textview),
                        res.getStringArray(R.array.cities_imageText_resources_textview),
                        res.getStringArray(R.array.cities_imageTitle_resources),
                        
                        res.getIntArray(R.array.cities_references_clickable_start),
                        res.getIntArray(R.array.cities_references_clickable_stop),
                        res.getIntArray(R.array.cities_nmbr_of_references_res_per_img_textview),
                        
                        res.getStringArray(R.array.cities_references)
                    );
                break;
                
            case FEATURES:
                get_thai_resources
                    (
                        res.obtainTypedArray(R.array.features_imgs),
                        
                        res.getIntArray(R.array.features_img_id_first),
                        res.getIntArray(R.array.features_img_id_last),
                        res.getStringArray(R.array.features_info),
                        
                        res.obtainTypedArray(R.array.features_sound_resources_textview),
                        res.getIntArray(R.array.features_nmbr_of_sound_res_per_img_textview),
                        res.getIntArray(R.array.features_string_start_sound_res_textview),
                        res.getIntArray(R.array.features_string_stop_sound_res_textview),
                        
                        res.obtainTypedArray(R.array.features_image_resources_textview),
                        res.getIntArray(R.array.features_nmbr_of_image_res_per_img_textview),
                        res.getIntArray(R.array.features_string_start_image_res_textview),
                        res.getIntArray(R.array.features_string_stop_image_res_textview),
                        res.getStringArray(R.array.features_imageText_resources_textview),
                        res.getStringArray(R.array.features_imageTitle_resources),
                        
                        res.getIntArray(R.array.features_references_clickable_start),
                        res.getIntArray(R.array.features_references_clickable_stop),
                        res.getIntArray(R.array.features_nmbr_of_references_res_per_img_textview),
                                                
                        res.getStringArray(R.array.features_references)

                    );
                break;
                
            case THAIDISHES:

                get_thai_resources
                    (
                        res.obtainTypedArray(R.array.food_imgs),
                        
                        res.getIntArray(R.array.food_img_id_first),
                        res.getIntArray(R.array.food_img_id_last),
                        res.getStringArray(R.array.food_info),
                        
                        res.obtainTypedArray(R.array.food_sound_resources_textview),
                        res.getIntArray(R.array.food_nmbr_of_sound_res_per_img_textview),
                        res.getIntArray(R.array.food_string_start_sound_res_textview),
                        res.getIntArray(R.array.food_string_stop_sound_res_textview),
                        
                        res.obtainTypedArray(R.array.food_image_resources_textview),
                        res.getIntArray(R.array.food_nmbr_of_image_res_per_img_textview),
                        res.getIntArray(R.array.food_string_start_image_res_textview),
                        res.getIntArray(R.array.food_string_stop_image_res_textview),                        
                        res.getStringArray(R.array.food_imageText_resources_textview),
                        res.getStringArray(R.array.food_imageTitle_resources),
                        
                        res.getIntArray(R.array.food_references_clickable_start),
                        res.getIntArray(R.array.food_references_clickable_stop),
                        res.getIntArray(R.array.food_nmbr_of_references_res_per_img_textview),
                        
                        res.getStringArray(R.array.food_references)
                    );
                break;
            // An unknown category skips all resource loading and only hides the link, so no click
            // listener is attached for that row.
            default:
                bNoImage = true;
        }
        
        if(bNoImage){
            ImageView imgLink = (ImageView) row.findViewById(R.id.imglink);
            imgLink.setVisibility(View.GONE);
        }
    }
    
    /**
     * Per-image arrays (imgs, info and the three nmbr_of_* count arrays) are indexed by global
     * image number, and this row's group covers img_id_first[groupPos] to img_id_last[groupPos]
     * inclusive. The sound, image and reference arrays are flat: each image's entries follow all
     * entries of every earlier image, so a group's slice starts at the sum of the counts of all
     * earlier images. The method copies the group into zero-based arrays and hands them to
     * alertdialogWindow.
     */
    private void get_thai_resources(
            TypedArray imgs, 
            
            int[] img_id_first, int[] img_id_last, String[] info,
            
            TypedArray sound_resources_textview, int[] nmbr_of_sound_res_per_img_textview, 
            int[] string_start_sound_res_textview, int[] string_stop_sound_res_textview,
            
            TypedArray image_resources_textview, int[] nmbr_of_image_res_per_img_textview, 
            int[] string_start_image_res_textview, int[] string_stop_image_res_textview,
            String[] imageText_resources_textview, String[] imageTitle_resources,
            
            int[] references_clickable_start_textview,
            int[] references_clickable_stop_textview,
            int[] nmbr_of_references_res_per_img_textview,
            
            String[] references_textview
            ){
        
        TextView extra_info = (TextView) row.findViewById(R.id.extra_info);
        
        // The range is inclusive, hence the added 1; if last were smaller than first the size
        // would be negative and the array allocation below would throw NegativeArraySizeException.
        int nmbrOfImagesInGroup = 1 + img_id_last[groupPos]-img_id_first[groupPos]; // ex. 0+17-0 = 18

        int[] imgRes            = new int[nmbrOfImagesInGroup];
        String[] imgResInfo  = new String[nmbrOfImagesInGroup]; 
        String[] extraInfo  = new String[nmbrOfImagesInGroup];
        
        int[] imgResNumberOfSound_textview  = new int[nmbrOfImagesInGroup];
        int[] imgResNumberOfImage_textview  = new int[nmbrOfImagesInGroup];
        
        int[] imgResNumberOfReferences_textview  = new int[nmbrOfImagesInGroup];
        
        int jStart = img_id_first[groupPos];
        // Exclusive bound, equal to img_id_last[groupPos] + 1.
        int jStop = img_id_first[groupPos]+nmbrOfImagesInGroup;
        
        int nmbrOfSound = 0;
        int nmbrOfImage = 0;
        int nmbrOfReferences = 0;
        
        // Copies the group's per-image values into zero-based arrays (jj = j - jStart) and adds up
        // how many sound, image and reference entries the whole group owns; those totals size the
        // slices taken below.
        for(int j = jStart; j < jStop; j++){
            int jj = j - jStart;
            imgRes[jj] = imgs.getResourceId(j, 0);
            imgResInfo[jj] = info[j];
            
            imgResNumberOfSound_textview[jj] = nmbr_of_sound_res_per_img_textview[j];
            imgResNumberOfImage_textview[jj] = nmbr_of_image_res_per_img_textview[j];
            imgResNumberOfReferences_textview[jj] = nmbr_of_references_res_per_img_textview[j];
            
            System.out.println(imgResNumberOfSound_textview[jj]);
            
            nmbrOfSound += imgResNumberOfSound_textview[jj];
            nmbrOfImage += imgResNumberOfImage_textview[jj];
            nmbrOfReferences += imgResNumberOfReferences_textview[jj];
            
        }
        // The resource ids are already copied into imgRes, so the TypedArray is not read again
        // after this point.
        imgs.recycle(); // recycla nakenarrayen
        
        // offsets into the flat resource arrays: totals of all preceding images
        int sumSound = 0;
        int sumImage = 0;
        int sumRef   = 0;
        // Walks the global images before the group. Example: sound counts per image [1, 2, 0, 3]
        // and jStart = 3 give sumSound = 1 + 2 + 0 = 3, so this group's first sound is entry 3 of
        // the flat sound array.
        for(int k = 0; k < jStart; k++){
            sumSound += nmbr_of_sound_res_per_img_textview[k];
            sumImage += nmbr_of_image_res_per_img_textview[k];
            sumRef += nmbr_of_references_res_per_img_textview[k];
        }
        System.out.println("sum of preceeding sounds = " + sumSound);
        System.out.println("sum of preceeding images = " + sumImage);
        System.out.println("sum of preceeding references = " + sumRef);

        // Sized by the group total; a group with no sounds gets empty arrays and the copy loop
        // below does not run.
        int[] soundRes_textview             = new int[nmbrOfSound];
        int[] soundStart_textview   = new int[nmbrOfSound]; 
        int[] soundStop_textview    = new int[nmbrOfSound]; 
        

        // Copies the slice from sumSound up to but not including sumSound + nmbrOfSound.
        // Continuing the example with the last image owning 3 sounds, entries 3, 4 and 5 land at
        // positions 0, 1 and 2. The start and stop values are character offsets into the caption
        // of the page that owns the sound and later become span bounds.
        for(int j = sumSound; j < sumSound+nmbrOfSound; j++){
            int jj = j - sumSound;
            soundRes_textview[jj] = sound_resources_textview.getResourceId(j, 0);

            soundStart_textview[jj] = string_start_sound_res_textview[j];
            soundStop_textview[jj] = string_stop_sound_res_textview[j];
            System.out.println("start sound = " + soundStart_textview[jj] + " stop sound = " + soundStop_textview[jj]);
        }
        
        int[] imageRes_textview             = new int[nmbrOfImage];
        String[] imageText_textview          = new String[nmbrOfImage];
        String[] imageTitle_textview          = new String[nmbrOfImage];
        
        int[] imageStart_textview = new int[nmbrOfImage];
        int[] imageStop_textview  = new int[nmbrOfImage];
        
        // Same slicing for image links, also carrying the text and title that ImageExtrasFragment
        // shows for each entry.
        for(int j = sumImage; j < sumImage+nmbrOfImage; j++){
            int jj = j - sumImage;
            imageRes_textview[jj] = image_resources_textview.getResourceId(j, 0);                       
            imageText_textview[jj] = imageText_resources_textview[j];
            imageTitle_textview[jj] = imageTitle_resources[j];
            System.out.println("title " +j+": " + imageTitle_textview[jj]);
            
            imageStart_textview[jj] = string_start_image_res_textview[j];
            imageStop_textview[jj] = string_stop_image_res_textview[j];
            System.out.println("start img = " + imageStart_textview[jj] + " stop img = " + imageStop_textview[jj]);
        }

        String[] referenceRes_textview  = new String[nmbrOfReferences];
        int[] string_start_reference_textview = new int[nmbrOfReferences];
        int[] string_stop_reference_textview = new int[nmbrOfReferences];
        
        // Same slicing for references; each string is HTML rendered by ReferenceFragment.
        for(int j = sumRef; j < sumRef+nmbrOfReferences; j++){
            int jj = j - sumRef;
            referenceRes_textview[jj]   = references_textview[j];

            string_start_reference_textview[jj] = references_clickable_start_textview[j];
            string_stop_reference_textview[jj] = references_clickable_stop_textview[j];
            System.out.println("start ref = " + string_start_reference_textview[jj] + " stop ref = " + string_stop_reference_textview[jj]);
        }
        
        for(int j = 0; j < referenceRes_textview.length; j++){
            System.out.println(referenceRes_textview[j]);
        }

        // Recycled only after the loops above have copied their ids.
        sound_resources_textview.recycle(); // recycla nakenarrayen
        image_resources_textview.recycle();
        
        // Everything passed on is group-local and zero-based; the per-image counts let the task
        // walk the three flat slices page by page in order.
        alertdialogWindow
            (   row, 
                R.id.imglink,
                imgRes,
                imgResInfo,
                
                imgResNumberOfSound_textview,
                soundRes_textview,
                soundStart_textview,
                soundStop_textview,
                
                imgResNumberOfImage_textview,
                imageRes_textview,
                imageText_textview,
                imageTitle_textview,                
                imageStart_textview,
                imageStop_textview,
                
                imgResNumberOfReferences_textview,
                referenceRes_textview,
                string_start_reference_textview,
                string_stop_reference_textview
            );
    }
    
    /**
     * Makes the picture link visible and attaches a listener that builds a new BitmapWorkerTask
     * from these arrays on every tap; nothing is decoded until the link is tapped.
     */
    private void alertdialogWindow(
            View row, int imgactivation, 
            int[] resID, String[] scrollTxt, 
            int[] textv_nmbrOfSound, int[] textv_resSound, 
            int[] string_start_sound_res_textview, int[] string_stop_sound_res_textview,
            int[] textv_nmbrOfImage, int[] textv_resImage, String[] textv_resImage_text,
            String[] textv_resImage_title,
            int[] string_start_image_res_textview, int[] string_stop_image_res_textview,
            int[] textv_nmbrOfReference, String[] textv_reference,
            int[] string_start_reference_textview, int[] string_stop_reference_textview
            ){
        
        ImageView img        = (ImageView) row.findViewById(imgactivation);
        img.setVisibility(View.VISIBLE);
        // One gallery page per picture in the group.
        final int nmbrOfImages  = resID.length;
        final int rowCategory = category, rowGroupPos = groupPos;
        img.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                ThaiImages.category = rowCategory;
                ThaiImages.groupPos = rowGroupPos;
                // The task constructor runs here on the UI thread and shows the progress dialog at
                // once; execute passes resID as the single params array that doInBackground reads
                // as params[0].
                new BitmapWorkerTask
                (
                    nmbrOfImages, scrollTxt, 
                    
                    textv_nmbrOfSound, textv_resSound,
                    string_start_sound_res_textview, string_stop_sound_res_textview,
                    
                    textv_nmbrOfImage, textv_resImage, textv_resImage_text,
                    textv_resImage_title,
                    
                    string_start_image_res_textview, string_stop_image_res_textview,
                    
                    textv_nmbrOfReference, textv_reference,
                    string_start_reference_textview, string_stop_reference_textview,
                    context
                ).execute(resID);
            }
        });
    }
    
    /**
     * Decodes and scales the group's pictures in doInBackground and builds the gallery in
     * onPostExecute. Most fields are static so that the nested static dialog fragments can read
     * the arrays, inflater and context by index; every new task overwrites them, so those
     * fragments always see the latest task's data.
     */
    static class BitmapWorkerTask extends AsyncTask<int[], Integer, Bitmap[]>{
        
        /**
         * Resource ids of the group's pictures; replaced by the executed array in doInBackground
         * and passed to the full-size view when a page picture is tapped.
         */
        private int[] data;
        private static int[] soundResSView;
        private static String[] referenceResSView;
        private static int[] imageResSView;
        private static String[] imageResSView_txt;
        private static String[] imageResSView_title;
        private int nmbrOfImages;
        private String[] scrollText;
        /**
         * Per-page counts; page i owns textViewNSound[i] consecutive entries of the flat sound
         * arrays, and textViewNImg and textViewNRef work the same way for images and references.
         */
        private static int[] textViewNSound;
        private static int[] textViewNImg;
        private static int[] textViewNRef;
        /**
         * Layout ids of the 19 picture slots and 19 caption slots in the scroll layout, filled in
         * doInBackground.
         */
        private static int[] imgRes;
        private static int[] textRes;
        
        private static int[] spannableStrRefStart;
        private static int[] spannableStrRefStop;
        private static int[] spannableStrSoundStart;
        private static int[] spannableStrSoundStop;
        private static int[] spannableStrImgStart;
        private static int[] spannableStrImgStop;
        
        private static int screenWidth;
        private static int screenHeight;
        private ImageView[] imageView;
        private TextView[] textView;
        private int width;
        private int height;
        private Bitmap[] bm;
        /**
         * The decoded set of the latest task; the array returned to onPostExecute and later
         * recycled entry by entry by MyDialogFragment is this same array.
         */
        private static Bitmap[] scaledBitmap;
        private static Bitmap[] rotatedBitmap;
        private WeakReference<Bitmap[]> bitmapV;
        /**
         * Shown by the constructor, advanced by onProgressUpdate and dismissed at the end of
         * onPostExecute.
         */
        private static ProgressDialog progressBar;
        private static int progressBarStatus;
        
        /**
         * The inflated scroll layout; MyDialogFragment returns it from onCreateView, which is why
         * it is static.
         */
        private static View view;
        private static View view_single;
        private static View view_text_image;
        private ImageView imageView_text_image;
        private ImageView imageView_single;
        private static View view_reference;
        private static Context context;
        /**
         * Set in doInBackground and cleared by the constructor, so ReferenceFragment and
         * ImageExtrasFragment, which inflate through it, work only after a task has reached
         * doInBackground.
         */
        private static LayoutInflater factory;

        Bitmap icon;
        
        private WeakReference<Context> sc;
        private AlertDialog.Builder alertadd;
        
        private SoundPool soundPool;
        private int voice; 
        private TextView textView_reference; 
        
        /**
         * Stores every array in the statics, clears the static views, inflater and builder, shows
         * the progress dialog and sizes the per-page view arrays to nmbrOfImages. The context is
         * also wrapped in a WeakReference that doInBackground reads for the dialog builder and the
         * inflater.
         */
        public BitmapWorkerTask(
                int nmbrOfImages, String[] scrollText, 
                
                int[] textViewNSound, int[] soundResSView, 
                int[] spannableStrSoundStart, int[] spannableStrSoundStop,
                
                int[] textViewNImg, int[] imageResSView, String[] imageResSView_txt, 
                String[] imageResSView_title,
                int[] spannableStrImgStart, int[] spannableStrImgStop,
                
                int[] textViewNRef, String[] referenceResSView, 
                int[] spannableStrRefStart, int[] spannableStrRefStop,
                Context context
                ){
            
            this.nmbrOfImages = nmbrOfImages;
            this.scrollText = scrollText;
           
            BitmapWorkerTask.textViewNSound = textViewNSound; // int[] # of sound per bild
            BitmapWorkerTask.soundResSView = soundResSView; // int[] sounds
            BitmapWorkerTask.spannableStrSoundStart = spannableStrSoundStart;
            BitmapWorkerTask.spannableStrSoundStop = spannableStrSoundStop;
            
            BitmapWorkerTask.textViewNImg = textViewNImg; // int[] # of images per bild
            BitmapWorkerTask.imageResSView = imageResSView; // int[] images
            BitmapWorkerTask.imageResSView_txt = imageResSView_txt; // String[] image texts
            BitmapWorkerTask.imageResSView_title = imageResSView_title; // String[] image titles
            BitmapWorkerTask.spannableStrImgStart = spannableStrImgStart;
            BitmapWorkerTask.spannableStrImgStop = spannableStrImgStop;
            
            BitmapWorkerTask.textViewNRef = textViewNRef; // int[] # of refs per bild
            BitmapWorkerTask.referenceResSView = referenceResSView; // String[] refs
            BitmapWorkerTask.spannableStrRefStart = spannableStrRefStart;
            BitmapWorkerTask.spannableStrRefStop = spannableStrRefStop;

            BitmapWorkerTask.context = context;
            icon = null;
            view = null;
            view_single = null;
            view_reference = null;
            factory = null;
            alertadd = null;

            // Requests a collection before a new round of large bitmap decodes begins.
            System.gc();
            
            startProgressBar();

            sc = new WeakReference<Context>(context);
            
            if(icon != null){
                icon.recycle();
                icon = null;
            }
            
            int tSize = 0;
            try{
                tSize = scaledBitmap.length;
            } catch (NullPointerException npe) {
                System.out.println("nullpointerexception ... gick inte recycla bitmapbilder");
            }
            
            // Placeholder sized to the page count; doInBackground replaces it with the executed
            // array.
            data = new int[nmbrOfImages];
            
            imageView = new ImageView[nmbrOfImages];
            textView   = new TextView[nmbrOfImages]; 
        }
        
        
        @Override
        protected Bitmap[] doInBackground(int[]... params){
            data = params[0];
            
            
            alertadd = new AlertDialog.Builder(sc.get(), android.R.style.Theme_Holo_Light_NoActionBar_Fullscreen);
            
            factory = LayoutInflater.from(sc.get());

            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            screenWidth =  dm.widthPixels;
            screenHeight =  dm.heightPixels;
    
            // Target width is the full screen width. Example: a 1080 px wide screen gives width
            // 1080 and height 1620; the decode method derives each picture's own height from its
            // aspect ratio.
            width  = screenWidth*1;
            height = (int) (width*1.5);
            
            bm = decodeSampledBitmapFromResource(context.getResources(), data, width, height);
 
            // The layout has 19 picture slots and 19 caption slots, so a group may hold at most 19
            // pictures; more would run past imgRes and textRes in the loop below.
            view      = factory.inflate(R.layout.scrollview, null);
            
            imgRes = new int[]
            {
                    R.id.img1, R.id.img2, R.id.img3, R.id.img4,
                    R.id.img5, R.id.img6, R.id.img7, R.id.img8,
                    R.id.img9, R.id.img10, R.id.img11, R.id.img12,
                    R.id.img13, R.id.img14, R.id.img15, R.id.img16,
                    R.id.img17, R.id.img18, R.id.img19
            };
            textRes = new int[] 
            {
                    R.id.text_img1, R.id.text_img2, R.id.text_img3, R.id.text_img4,
                    R.id.text_img5, R.id.text_img6, R.id.text_img7, R.id.text_img8,
                    R.id.text_img9, R.id.text_img10, R.id.text_img11, R.id.text_img12,
                    R.id.text_img13, R.id.text_img14, R.id.text_img15, R.id.text_img16,
                    R.id.text_img17, R.id.text_img18, R.id.text_img19 
            };

            // Only the first nmbrOfImages slots are looked up and filled; the remaining slots keep
            // whatever the layout gives them.
            for(int i  = 0; i < nmbrOfImages; i++){
                imageView[i] = (ImageView) view.findViewById(imgRes[i]);
                
                if(category != CITIES){ // software layer for all but the city maps
                    imageView[i].setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                }
                textView[i]   = (TextView) view.findViewById(textRes[i]);
            }

            return bm;
        }
        
        
        @Override 
        protected void onPostExecute(Bitmap[] bm){
            int count_sound = 0;
            int count_img = 0;
            int count_ref = 0;

            for(int i = 0; i < nmbrOfImages; i++){
                imageView[i].setImageBitmap(bm[i]);
                  
                    // The caption HTML is rendered before the SpannableString is built from it, so
                    // every span offset counts characters of the rendered text, not of the HTML
                    // source.
                    textView[i].setText(Html.fromHtml(scrollText[i]));
                    textView[i].setVisibility(View.VISIBLE);
                    
                    // Copy of the loop index for the listener, so each picture opens its own page.
                    final int k = i;
                    
                    imageView[i].setOnClickListener(new View.OnClickListener() {
                        
                        @Override
                        public void onClick(View v) {
                            try {
                                // Gives the full-size view all of the group's ids plus the tapped
                                // page index; it decodes data[k] itself at full resolution.
                                loadSingleViewFragment_test(k, data);
                                
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    
                    System.out.println("nSound då i = " + i + ": " + textViewNSound[i]);
                    
                // An offset beyond this text's length makes setSpan throw
                // IndexOutOfBoundsException, so the offset arrays must match the rendered
                // captions.
                final SpannableString s = new SpannableString(textView[i].getText());
                for(int jj = 0; jj < textViewNSound[i]; jj++){
                    {
                        System.out.println("jj = " + jj);
                        System.out.println("i = " + i +": " + spannableStrSoundStart[count_sound] + " - " + spannableStrSoundStop[count_sound] );
                    }
                    
                    
                    // Global index into soundResSView fixed at creation, since count_sound keeps
                    // advancing after the span is set.
                    final int fCnt_sound = count_sound;
                    
                    ClickableSpan clickableSound = new ClickableSpan() {
                    
                        @Override
                        public void onClick(View textView) {
                            // Each tap creates and starts a new MediaPlayer, which is released
                            // when it has played.
                            MediaPlayer player = MediaPlayer.create(context, soundResSView[fCnt_sound]);
                            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                @Override
                                public void onCompletion(MediaPlayer mp) {
                                    mp.release();
                                }
                            });
                            player.start();
                            
                        }
    
                        // Sound links are drawn without underline while image and reference links
                        // keep theirs, which is the only visual difference between the kinds of
                        // link.
                        @Override
                        public void updateDrawState(TextPaint ds) { // override updateDrawState
                            super.updateDrawState(ds);
                            ds.setUnderlineText(false); // set to false to remove underline
                        }
                    };
                    
                    s.setSpan(clickableSound, spannableStrSoundStart[count_sound], spannableStrSoundStop[count_sound], Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    count_sound++;
                
                }
                for(int jj = 0; jj < textViewNImg[i]; jj++){
                    System.out.println("i = " + i +": " + spannableStrImgStart[count_img] + " - " + spannableStrImgStop[count_img] );
                    // The page index and the global image index are fixed here for the click
                    // handler.
                    final int page = i;
                    final int fCnt_image = count_img;
                    ClickableSpan clickableImg = new ClickableSpan() {
                        
                        
                        @Override
                        public void onClick(View textView) {
                            // groupPos is read from the static at tap time, so it is the value of
                            // the most recently tapped row.
                            if((groupPos==1)&&((page==1)||(page==3))){
                                // no image fragment for these pages
                            } else {
                                // fCnt_image indexes imageResSView, imageResSView_txt and
                                // imageResSView_title together.
                                loadTextImageViewFragment(fCnt_image);
    
                            }
                        }
    
                        @Override
                        public void updateDrawState(TextPaint ds) { // override updateDrawState
                            super.updateDrawState(ds);
                            ds.setUnderlineText(true); // set to false to remove underline
                        }
                    };
    
                    s.setSpan(clickableImg, spannableStrImgStart[count_img], spannableStrImgStop[count_img], Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    count_img++;
                }
                
                for(int jj = 0; jj < textViewNRef[i]; jj++){
                    System.out.println("i = " + i +": " + spannableStrRefStart[count_ref] + " - " + spannableStrRefStop[count_ref] );
                    // Global reference index fixed at creation; it is group-local, so it indexes
                    // the referenceResSView slice of this group.
                    final int fCnt_reference = count_ref;
                    
                    // Each reference link covers its own start and stop offsets and opens its own
                    // reference index.
                    ClickableSpan clickableRef = new ClickableSpan() {
                    
                        @Override
                        public void onClick(View textView) {
                            loadReferenceViewFragment(fCnt_reference);
                        }
    
                        @Override
                        public void updateDrawState(TextPaint ds) { // override updateDrawState
                            super.updateDrawState(ds);
                            ds.setUnderlineText(true); // set to false to remove underline
                        }
                    };
                    
                    s.setSpan(clickableRef, spannableStrRefStart[count_ref], spannableStrRefStop[count_ref], Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);                    
                    count_ref++;
                }
                
                // ClickableSpan taps reach the spans only through LinkMovementMethod; the
                // transparent highlight keeps a tapped link from showing a selection color.
                textView[i].setText(s);
                textView[i].setMovementMethod(LinkMovementMethod.getInstance());
                textView[i].setHighlightColor(Color.TRANSPARENT);
                }
                // Shown only after every page has its picture and spans; the dialog displays the
                // static view filled above.
                loadAlertDialog(bm);

                progressBar.dismiss();
        }
        
        
        @Override
        protected void onProgressUpdate(Integer...values){
            super.onProgressUpdate(values);
            progressBar.setProgress(0);
            progressBar.setProgress(values[0]);
        }
        
        
        /**
         * Shown before execute, so it covers the whole decode. Being cancelable, back closes it
         * while the task keeps running; onPostExecute still calls dismiss on it later.
         */
        private void startProgressBar(){
            progressBar = new ProgressDialog(context);            
            progressBar.setCancelable(true);
            progressBar.setMessage("File downloading ...");
            progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressBar.setProgress(0);
            
            
            progressBar.setMax(100);
            progressBar.show();
            progressBarStatus = 0;
        }
        
        /**
         * The static context must be an Activity, since it is cast for its FragmentManager. The
         * fragment gets the bitmap array so it can recycle it when cancelled.
         */
        private void loadAlertDialog(Bitmap[] bm){
            FragmentTransaction ft = ((Activity) context).getFragmentManager().beginTransaction();
            DialogFragment df = new MyDialogFragment(bm);
            df.show(ft, "txn_tag");
            
        }
        
        private void loadSingleViewFragment(Bitmap bm){
            FragmentTransaction ft = ((Activity) context).getFragmentManager().beginTransaction();
            SingleViewFragment svFrag = new SingleViewFragment(bm);
            svFrag.show(ft, "txn_tag");
        }

        /**
         * laddaBild is the tapped page and bildResurs all of the group's picture ids.
         */
        private void loadSingleViewFragment_test(int laddaBild, int[] bildResurs){
            FragmentTransaction ft = ((Activity) context).getFragmentManager().beginTransaction();
            
            SingleViewFragment_test svFrag_test = new SingleViewFragment_test(laddaBild, bildResurs);

            svFrag_test.show(ft, "txn_tag");
        }
        
        /**
         * iRef is the group-local reference index that ReferenceFragment looks up.
         */
        private void loadReferenceViewFragment(int iRef){
            FragmentTransaction ft = ((Activity) context).getFragmentManager().beginTransaction();
            ReferenceFragment referenceFrag = new ReferenceFragment(iRef);
            referenceFrag.show(ft, "txn_tag");
        }
        
        /**
         * imgCounter is the group-local image index used by ImageExtrasFragment for picture, text
         * and title.
         */
        private void loadTextImageViewFragment(int imgCounter){
            FragmentManager fm = ((Activity) context).getFragmentManager();
            DialogFragment fragment = new ImageExtrasFragment(imgCounter);
            fragment.show( fm, "ttt" );
        }

        /**
         * Returns the smaller of the rounded height and width ratios, or 1 when the source already
         * fits both targets. Example: a 3000 by 2000 picture with targets 1080 by 720 gives
         * round(2.78) = 3 for both ratios, so every third pixel is kept and the decode is 1000 by
         * 667.
         */
        public int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight){
            int height = options.outHeight;
            int width = options.outWidth;
            
            int insampleSize = 1;
            
            if(height>reqHeight||width>reqWidth){
                final int heightRatio = Math.round((float) height/ reqHeight);
                final int widthRatio = Math.round((float) width/ reqWidth);
                
                insampleSize = heightRatio<widthRatio ? heightRatio : widthRatio;
                
                System.out.println("height-ratio: " + heightRatio + "\nwidth-ratio: " + widthRatio);
            }
            System.out.println("samplesize: " + insampleSize);
            return insampleSize;
        }
        
        /**
         * For each picture: read its bounds only, derive a height keeping its aspect ratio, choose
         * a sample size, decode as RGB_565, scale to exactly reqWidth by that height, pin the
         * first city picture, publish progress and recycle the intermediate. The results go into
         * the static scaledBitmap array, which is also returned.
         */
        public Bitmap[] decodeSampledBitmapFromResource(Resources res, int[] resID, int reqWidth, int reqHeight){
            scaledBitmap = new Bitmap[resID.length]; // get data array size
            rotatedBitmap = new Bitmap[resID.length];
            for(int i = 0; i < resID.length; i++){
                /*** samla bildinformation ***/
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeResource(res, resID[i], options); // bounds only, to decide how much to scale down
                // Target height keeps the source aspect ratio. Example: a 4000 wide, 3000 high
                // picture with reqWidth 1080 gives 1080 × 0.75 = 810.
                int reqHeight2 = (int) (reqWidth * ((float)options.outHeight/options.outWidth));
                System.out.println("ursprunglig bild: h = " + options.outHeight + " w = " + options.outWidth);
                
                
                /*** calculate inSampleSize ***/
                options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight2);
                
                // outHeight and outWidth still hold the original bounds, so once entered the
                // condition never changes and the loop counts the sample size down until it
                // reaches 1 or lower, which BitmapFactory treats as 1. A source smaller than the
                // target is thus decoded at full size and scaled up below.
                while(options.outHeight<reqHeight2||options.outWidth<reqWidth){
                    options.inSampleSize -= 1;
                    System.out.println("räknar nu ner insampleseize\ninSamleSize =" + options.inSampleSize);
                    if(options.inSampleSize<=1){
                        break;
                    }
                }

                /***next time to decode the bitmap image***/
                options.inJustDecodeBounds = false;
                
                /***slice the bitmap image to fit the size ***/
                options.inPreferredConfig = Bitmap.Config.RGB_565; // ARGB_8888 is the default
                options.inDither = true;
                Bitmap bm = BitmapFactory.decodeResource(res, resID[i], options);
                scaledBitmap[i] = Bitmap.createScaledBitmap(bm, reqWidth, reqHeight2, true);
                // A source that already has that size comes back as itself, immutable; it is
                // copied, because bm is recycled below and the pin is drawn into the result.
                if(scaledBitmap[i] == bm){
                    scaledBitmap[i] = bm.copy(bm.getConfig(), true);
                }
                // Only the first picture of a city group gets the pin; its position comes from the
                // static groupPos.
                if((i==0)&&(category==CITIES)){
                    draw_button_on_map(scaledBitmap[i], reqWidth, reqHeight2);
                }
                
                Integer[] point = new Integer[1];
                // Integer division: with 3 pictures the steps are 33, 66 and 99; with 7 they are
                // 14 up to 98; with more than 100 pictures every step is 0.
                point[0] = (100/resID.length)*(i+1);
                publishProgress(point);
                
                // Only the scaled picture is kept; the sampled decode it came from is released
                // here.
                bm.recycle();
            }
            System.gc();
            
            return scaledBitmap;
        }
        
         // draws the pin for the current group onto the map
         private static void draw_button_on_map(Bitmap bm, int reqWidth, int reqHeight){
        
            Paint paint = new Paint(); // paint hanterar bildaktiviteterna

            float fx=0f, fy=0f;
            // The pin is scaled against the width only. Example: reqWidth 1080 gives a pin 28 px
            // wide and 43 px high.
            Bitmap scaledPin = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.pin), reqWidth/38, reqWidth/25, true);
            
            System.out.println("reqW = " + reqWidth + " reqH = " + reqHeight);
            
            // Drawing through a Canvas needs a mutable bitmap, which is why the decode method
            // copies an unscaled result and the full-size view decodes with inMutable set.
            Canvas canvas = new Canvas(bm); // canvas rita upp bilderna
            // Each group has its position as fractions of the map width and height, so the same
            // fractions fit the screen-sized map and the full-size map. Example: group 0 on a 1080
            // by 810 map gives 409.86, 315.09. Group 6, and any group above 45, falls to the
            // default and keeps 0, 0.
            switch(groupPos){
            case 0:
                fx = reqWidth*0.3795f;
                fy = reqHeight*0.389f;
                break;
            
            case 1:
                fx = reqWidth*0.377f;
                fy = reqHeight*0.431f;
                break;
                
            case 2:
                fx = reqWidth*0.193f;
                fy = reqHeight*0.096f;
                break;
                
            case 3:
                fx = reqWidth*0.294f;
                fy = reqHeight*0.021f;
                break;
                
            case 4:
                fx = reqWidth*0.355f;
                fy = reqHeight*0.883f;
                break;
                
            case 5:
                fx = reqWidth*0.31f;
                fy = reqHeight*0.515f;
                break;
                
            case 7:
                fx = reqWidth*0.1f;
                fy = reqHeight*0.768f;
                break;

            case 8:
                fx = reqWidth*0.649f;
                fy = reqHeight*0.254f;
                break;
                
            case 9:
                fx = reqWidth*0.59f;
                fy = reqHeight*0.543f;
                break;
                
            case 10:
                fx = reqWidth*0.624f;
                fy = reqHeight*0.572f;
                break;
                
            case 11:
                fx = reqWidth*0.19f;
                fy = reqHeight*0.84f;
                break;
                
            case 12:
                fx = reqWidth*0.61f;
                fy = reqHeight*0.56f;
                break;
                
            case 13:
                fx = reqWidth*0.23f;
                fy = reqHeight*0.865f;
                break;
                
            case 14:
                fx = reqWidth*0.314f;
                fy = reqHeight*0.699f;
                break;
                
            case 15:
                fx = reqWidth*0.16f;
                fy = reqHeight*0.831f;
                break;
                
            case 16:
                fx = reqWidth*0.49f;
                fy = reqHeight*0.515f;
                break;
                
            case 17:
                fx = reqWidth*0.305f;
                fy = reqHeight*0.72f;
                break;
                
            case 18:
                fx = reqWidth*0.265f;
                fy = reqHeight*0.907f;
                break;
                
            case 19:
                fx = reqWidth*0.29f;
                fy = reqHeight*0.673f;
                break;
                
            case 20:
                fx = reqWidth*0.564f;
                fy = reqHeight*0.35f;
                break;
                
            case 21:
                fx = reqWidth*0.172f;
                fy = reqHeight*0.818f;
                break;
                
            case 22:
                fx = reqWidth*0.42f;
                fy = reqHeight*0.475f;
                break;
                
            case 23:
                fx = reqWidth*0.257f;
                fy = reqHeight*0.126f;
                break;
                
            case 24:
                fx = reqWidth*0.155f;
                fy = reqHeight*0.233f;
                break;
                
            case 25:
                fx = reqWidth*0.321f;
                fy = reqHeight*0.43f;
                break;
                
            case 26:
                fx = reqWidth*0.326f;
                fy = reqHeight*0.301f;
                break;
                
            case 27:
                fx = reqWidth*0.303f;
                fy = reqHeight*0.785f;
                break;
                
            case 28:
                fx = reqWidth*0.37f;
                fy = reqHeight*0.425f;
                break;
                
            case 29:
                fx = reqWidth*0.37f;
                fy = reqHeight*0.442f;
                break;
                
            case 30:
                fx = reqWidth*0.39f;
                fy = reqHeight*0.424f;
                break;
                
            case 31:
                fx = reqWidth*0.412f;
                fy = reqHeight*0.488f;
                break;
                
            case 32:
                fx = reqWidth*0.346f;
                fy = reqHeight*0.228f;
                break;
                
            case 33:
                fx = reqWidth*0.11f;
                fy = reqHeight*0.823f;
                break;
                
            case 34:
                fx = reqWidth*0.375f;
                fy = reqHeight*0.412f;
                break;
                
            case 35:
                fx = reqWidth*0.463f;
                fy = reqHeight*0.502f;
                break;
                
            case 36:
                fx = reqWidth*0.805f;
                fy = reqHeight*0.202f;
                break;
                
            case 37:
                fx = reqWidth*0.384f;
                fy = reqHeight*0.441f;
                break;
                
            case 38:
                fx = reqWidth*0.341f;
                fy = reqHeight*0.444f;
                break;
                
            case 39:
                fx = reqWidth*0.02f;
                fy = reqHeight*0.767f;
                break;
                
            case 40:
                fx = reqWidth*0.38f;
                fy = reqHeight*0.869f;
                break;
                
            case 41:
                fx = reqWidth*0.224f;
                fy = reqHeight*0.738f;
                break;
                
            case 42:
                fx = reqWidth*0.258f;
                fy = reqHeight*0.842f;
                break;
                
            case 43:
                fx = reqWidth*0.891f;
                fy = reqHeight*0.33f;
                break;
                
            case 44:
                fx = reqWidth*0.645f;
                fy = reqHeight*0.188f;
                break;
                
            case 45:
                fx = reqWidth*0.465f;
                fy = reqHeight*0.91f;
                break;
                
            default:
                break;
            } 
                
            // The fractions place the pin's top-left corner, not its tip.
            canvas.drawBitmap(scaledPin, fx, fy, paint);

        }
         
        /**
         * Shows one reference as HTML with working links, titled sources, and locks the activity
         * to portrait. It reads the static inflater, context and referenceResSView, so it reflects
         * the latest task.
         */
        public static class ReferenceFragment extends DialogFragment {
            private View referenceView;
            private int txtCounter;
            private TextView toSource;
            private ImageView logo;
            private TextView referenceType;

            public ReferenceFragment(int textCounter){
                txtCounter = textCounter;
            }
            
            @Override
            public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                referenceView = factory.inflate(R.layout.reference_layout, container); // no android.R because we're building our own structure
                toSource = (TextView) referenceView.findViewById(R.id.linktosource);
                referenceType = (TextView) referenceView.findViewById(R.id.wikilicence);
                
                // txtCounter indexes typeOfReference as well as referenceResSView; a 0 entry shows
                // the logo and the licence line, any other value leaves the layout as inflated.
                int typeOfReference[] = context.getResources().getIntArray(R.array.typeOfReference);
                if(typeOfReference[txtCounter]==0){
                    logo = (ImageView) referenceView.findViewById(R.id.fragmentlogo);
                    logo.setImageResource(R.drawable.wikipedia_w300);
                    referenceType.setVisibility(View.VISIBLE);
                }
                toSource.setText(Html.fromHtml(referenceResSView[txtCounter]));
                toSource.setMovementMethod(LinkMovementMethod.getInstance());
                
                getDialog().setTitle("sources");
                
                return referenceView;
            }
        }

        /**
         * Shows one caption image with its title and a text that toggles between a short and a
         * full form. Field initializers run before the constructor body and already inflate
         * through the static factory, so a task must have reached doInBackground first. The
         * picture is decoded at full resolution without sampling and is recycled only on cancel.
         */
        public static class ImageExtrasFragment extends DialogFragment {
            /**
             * 1 while the short text shows, 0 while the full text shows; each tap on the text
             * flips it.
             */
            private int allContent = 1;
            private View theView = factory.inflate(R.layout.tex_timage, null); // no android.R because we're building our own structure
            private ImageView imgView = (ImageView) theView.findViewById(R.id.text_img);
            private TextView txtViewShow = (TextView) theView.findViewById(R.id.shown_text);
            private Bitmap bmp;
            private LinearLayout linLayout = (LinearLayout) theView.findViewById(R.id.linearlayout_img);
            private ViewGroup.LayoutParams params = linLayout.getLayoutParams();

            private int imgViewW;
            private int bmpW;
            private int bmpH;
            private float bmpRatio;
            private String shortText;
            private String fullText;
            private String imgTitle;

            
            public ImageExtrasFragment(int mImgCounter){
                System.out.println("imgcounter before setting image =" + mImgCounter);
                bmp = BitmapFactory.decodeResource(context.getResources(), imageResSView[mImgCounter]);
                imgView.setImageBitmap(bmp);
                bmpW = bmp.getWidth();
                bmpH = bmp.getHeight();
                bmpRatio = (float)bmpH/bmpW;

                // The first ten characters plus an ellipsis; a text shorter than ten characters
                // makes substring throw and the fragment cannot be built.
                shortText = imageResSView_txt[mImgCounter].substring(0, 10) + " ...";
                fullText = imageResSView_txt[mImgCounter];
                txtViewShow.setText(shortText);

                txtViewShow.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {

                        switch(allContent){
                        
                        case 0: // show short text
                            txtViewShow.setText(Html.fromHtml(shortText));
                            allContent = 1;
                            break;
                        
                        case 1: // show full text
                            txtViewShow.setText(Html.fromHtml(fullText));
                            allContent = 0;
                            break;
                        }
                    }
                });
                imgTitle = imageResSView_title[mImgCounter];
                System.out.println("imgcounter =" + mImgCounter);
                // Runs once, on the first pre-draw, when the view has a measured width; it then
                // removes itself. Example: a measured width of 1000 and an 800 by 600 picture
                // (ratio 0.75) set the container height to 750.
                imgView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener(){
                    
                    @Override
                    public boolean onPreDraw() {
                        imgView.getViewTreeObserver().removeOnPreDrawListener(this);
                        imgViewW = imgView.getMeasuredWidth();
                        params.height = (int) (imgViewW*bmpRatio);
                        return true;
                    }
                });
                

            }
            
            @Override
            public void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                System.out.println("IN ONCREATEFRAGMENT");
            }
            
            
            
            /**
             * Cancel happens on back or an outside tap; the bitmap is recycled here and set to
             * null so a second call does nothing.
             */
            @Override
            public void onCancel(DialogInterface dialog) {
                System.out.println("CANCEL!!!");
                if (bmp != null){
                    bmp.recycle();
                    bmp = null;
                    System.out.println("Bitmap now recycled and set to null");
                } else {
                    System.out.println("bitmap already null!!!");
                }
            }
            
            @Override
            public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
            {                
                // The title comes from the constructor, so onCreateView only attaches the prepared
                // view.
                getDialog().setTitle(imgTitle);
                return theView;
            }
        }
        
        
        
        /**
         * Shows one gallery picture at full resolution in a full-screen dialog. Both the image
         * view and the bitmap are static, so a newer instance replaces those of an older one; the
         * pin is redrawn because this decode starts again from the resource.
         */
        public static class SingleViewFragment_test extends DialogFragment {
            private int iImage;
            private int[] imageData;
            private View singleView;
            private int imgViewW;
            private int imgViewH;
            private static ImageView imgViewSingle;
            private TouchImageView touchImageView;
            private int bmpW;
            private int bmpH;
            private float bmpRatio;
            private static Bitmap imdata;
            private RelativeLayout relLayout;
            private View zoomView;
            private ImageView imageView;

            public SingleViewFragment_test(int laddaBild, int[] bildResurs){
                iImage = laddaBild;
                imageData = bildResurs;
                singleView = factory.inflate(R.layout.single_touchimageview, null);
                imgViewSingle = (ImageView) singleView.findViewById(R.id.single_img);
                imgViewSingle.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                
                BitmapFactory.Options opt = new BitmapFactory.Options();
                // Mutable so draw_button_on_map can draw on it; RGB_565 halves memory compared
                // with ARGB_8888.
                opt.inMutable = true;
                opt.inPreferredConfig = Bitmap.Config.RGB_565;
                opt.inDither = true;
                imdata = BitmapFactory.decodeResource(context.getResources(), imageData[iImage], opt);
                // Pin positions are fractions of the size passed in, so the actual bitmap size
                // keeps the pin at the same map point.
                if((category == CITIES)&&(iImage == 0)){
                    draw_button_on_map(imdata, imdata.getWidth(), imdata.getHeight());
                }
                imgViewSingle.setImageBitmap(imdata);

                bmpW = imdata.getWidth();
                bmpH = imdata.getHeight();
                bmpRatio = (float)bmpH/bmpW;
                System.out.println("bitmapR = "+ bmpRatio);
                relLayout = (RelativeLayout) singleView.findViewById(R.id.relativelayout_zoomableimage);
                
            }
            
            @Override
            public void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                setStyle(DialogFragment.STYLE_NORMAL, R.style.MY_DIALOG);
            }
            
            @Override
            public void onStart(){
                super.onStart();
                final Dialog d = getDialog();
                if(d!=null){
                    // The listener runs once, removing itself, and then widens the dialog window
                    // to fill the screen.
                    imgViewSingle.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener(){
                        @SuppressWarnings("deprecation")
                        @Override
                        public boolean onPreDraw() {
                            imgViewSingle.getViewTreeObserver().removeOnPreDrawListener(this);
                            imgViewW = imgViewSingle.getMeasuredWidth();
                            System.out.println("imgview size w = "+ imgViewW);
                            imgViewH = (int) (imgViewW*bmpRatio);
                            System.out.println("WW = " + imgViewW + " HH = " + imgViewH);
                            d.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                            return true;
                        }
                    });
                }
            }
            
            
            @Override
            public void onCancel(DialogInterface dialog) {
                System.out.println("CANCEL!!!");
                // imdata is static, so cancelling recycles whichever bitmap the latest instance
                // decoded.
                if (imdata != null){
                    imdata.recycle();
                    imdata = null;
                    System.out.println("Bitmap now recycled and set to null");
                } else {
                    System.out.println("bitmap already null!!!");
                }
            }
            
            @Override
            public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
                return singleView;
            }

            
        }
        
        
                
        /**
         * Wraps a given bitmap in a full-screen dialog and recycles it on cancel; its view is the
         * static view_single.
         */
        public static class SingleViewFragment extends DialogFragment {
            private Bitmap bm;
            
            public SingleViewFragment(Bitmap bmp){
                bm = bmp;
            }
            
            @Override
            public void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                setStyle(DialogFragment.STYLE_NORMAL, R.style.MY_DIALOG);
            }
            
            @Override
            public void onStart(){
                super.onStart();
                Dialog d = getDialog();
                if(d!=null){
                    d.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                }
            }
            
            @Override
            public void onCancel(DialogInterface dialog) {
                System.out.println("CANCEL!!!");
                if (bm != null){
                    bm.recycle();
                    bm = null;
                    System.out.println("Bitmap now recycled and set to null");
                } else {
                    System.out.println("bitmap already null!!!");
                }
            }
            
            @Override
            public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            
                return view_single;
            }

            
        }
        
        
        /**
         * Shows the gallery's scroll layout full screen, locked to portrait, and on cancel
         * recycles the pictures of every page.
         */
        public static class MyDialogFragment extends DialogFragment {
            private Bitmap[] bmV;
            
            public MyDialogFragment(Bitmap[] bmV){
                this.bmV = bmV;
            }
            
            
            public MyDialogFragment(){
                view = null;
                
                System.out.println("view = " + String.valueOf(view));
                System.out.println("view_single = " + String.valueOf(view_single));
                System.out.println("kill process Thaitranslate");
                
                // a system-recreated fragment ends the whole process
                android.os.Process.killProcess(android.os.Process.myPid());
            }
            
            @Override
            public void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                setStyle(DialogFragment.STYLE_NORMAL, R.style.MY_DIALOG);
            }
            
            @Override
            public void onStart(){
                super.onStart();
                Dialog d = getDialog();
                if(d!=null){
                    d.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                }
            }
            
            
            
            @Override
            public void onCancel(DialogInterface dialog) {
                System.out.println("CANCEL MYDIALOGFRAGMENT!!!");
                // bmV is the very array the decode method stored in scaledBitmap, so the static
                // array's entries are recycled and nulled too; a null entry is only logged.
                for(int i = 0; i<bmV.length; i++){
                    if (bmV[i] != null){
                        bmV[i].recycle();
                        bmV[i] = null;
                        System.out.println("bmV[" + i + "]" + " frigjord");
                    } else {
                        System.out.println("Kunde inte frigöra bmV[" + i + "]");
                    }
                }
            }
            
            @Override
            public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
                // Returns the static view inflated by the latest task's doInBackground.
                System.out.println("View = " + String.valueOf(view));
                return view;
            }

            
        }
    }
    
 // for checking the max_heap
    public static void logHeap(){
        
        // 1048576 is 2 to the 20th, so the native heap sizes are in mebibytes with two decimals.
        Double allocated = new Double(Debug.getNativeHeapAllocatedSize())/new Double((1048576));
        Double available = new Double(Debug.getNativeHeapSize())/1048576.0;
        Double free = new Double(Debug.getNativeHeapFreeSize())/1048576.0;
        DecimalFormat df = new DecimalFormat();
        df.setMaximumFractionDigits(2);
        df.setMinimumFractionDigits(2);

        String str = "debug." + "heap native: "+"allocated " + df.format(allocated)
                + "MB of " + df.format(available) + "MB ("
                + df.format(free) + "MB free)";
        
        // Here the integer division happens before the Double is built, so only whole mebibytes
        // show. Example: 2,000,000 bytes becomes 1 and prints as 1.00.
        String str2 = "debug." + "memory: allocated: " + df.format(new Double(Runtime.getRuntime().totalMemory()/1048576)) + "MB of " +df.format(new Double(Runtime.getRuntime().maxMemory()/1048576))+"MB (" +df.format(new Double(Runtime.getRuntime().freeMemory()/1048576))+"MB free)";
        Log.d("tag", "debug." + " =================================");
        Log.d("tag", str);
        Log.d("tag", str2);
        // Shown with sContext, the context of the most recently constructed ThaiImages.
        Toast.makeText(sContext, str+"\n"+str2, Toast.LENGTH_LONG).show();
        
    }
}
