/*
 * Final editing screen that shows AppGlobals.finalBitmap, lets the user apply color effects or
 * tints to it, layers smiley clip art and styled text stickers over it inside imageContainer, and
 * then renders that container to a bitmap for ImageSaveTask. bindViews must run before
 * resizeImageContainer and showBaseImage, because both use the views it looks up. Stickers arrive
 * through onActivityResult from SmileyActivity (request 1) and AddtextActivity (request 2) and are
 * added as children of imageContainer. deselectAllClipArts, hideStickerControls and clearSelection
 * walk those children to drop sticker selection before a capture or a new sticker. The stopped
 * flag, set by the pause, stop and destroy callbacks, keeps an interstitial ad that loads late
 * from being shown.
 */
package sollelin.background.changer.textaddmodule;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import stand.image.lib.imagetasklib.tasks.ImageEffectTask;
import stand.image.lib.imagetasklib.tasks.ImageSaveTask;
import stand.image.lib.imagetasklib.bitmaputils.ToastUtils;

import sollelin.background.changer.R;
import sollelin.background.changer.activity.MainActivity;
import sollelin.background.changer.textaddmodule.data.TextAssets;
import sollelin.background.changer.textaddmodule.stickutils.ClipArt;
import sollelin.background.changer.textaddmodule.stickutils.StickerTextView;
import sollelin.background.changer.textaddmodule.stickutils.StickerView;
import sollelin.background.changer.utils.AppGlobals;

public class FinalSaveActivity extends AppCompatActivity implements View.OnClickListener {

    ImageView mainImage, effectButton, saveButton, shareButton, setButton, backButton, smileyButton, addTextButton, homeButton;
    LinearLayout mainPanel,effectPanel,tintPanel,backLayout,seekLayout,setColorLayout;
    SeekBar opacitySeekBar;
    RelativeLayout  imageContainer;
    StickerTextView stickerText;
    ClipArt clipArt;
    ImageEffectTask effectTask;
    ImageSaveTask saveTask;
    /**
     * Shared id source for every sticker added, clip art and text alike; the first one gets id 0,
     * the next 1, and so on.
     */
    int stickerIdCounter = 0;
    /**
     * Becomes true after the first text sticker is added and is not cleared in this class; every
     * hideStickerControls call is guarded by it, so the StickerView walk only runs once text
     * exists.
     */
    boolean hasText=false;
       /*------adlib ----*/
    private boolean stopped = false;
    private AdView adView;
    private InterstitialAd interstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_finalsave);
        // Views must be looked up first, because resizeImageContainer and showBaseImage
        // dereference imageContainer and mainImage.
        bindViews();
        resizeImageContainer();
        showBaseImage();


        // The save, share and set buttons all go through this one instance.
        saveTask = new ImageSaveTask(this, AppGlobals.saveFolder, AppGlobals.saveFilePrefix);
        effectTask = new ImageEffectTask(this);

        /*-----------adlib code--------------*/
        if (getResources().getBoolean(R.bool.isAdVisible)) {
            try {
                adView = (AdView) findViewById(R.id.adView);
                AdRequest adRequest = new AdRequest.Builder().build();
                adView.setVisibility(View.VISIBLE);
                adView.loadAd(adRequest);

                interstitialAd = new InterstitialAd(this);
                interstitialAd.setAdUnitId(getString(R.string.INTRESTITIAL_AD_PUB_ID));
                // The same request object serves both the banner and the interstitial.
                interstitialAd.loadAd(adRequest);

                // Shows the interstitial as soon as it reports loaded, unless stopped has been set
                // by a lifecycle callback.
                interstitialAd.setAdListener(new AdListener() {
                    public void onAdLoaded() {
                        if (interstitialAd.isLoaded()) {
                            if (!stopped)
                                interstitialAd.show();
                        }
                    }

                    public void onAdFailedToLoad(int errorCode) {
                    }
                });
            } catch (Exception e) {
                // Any failure while setting up ads is only logged, so the editor keeps working
                // without ads.
                e.printStackTrace();
            }
        }
    }


    /**
     * Sizes imageContainer to the full display width and the display height divided by 1.6,
     * centered in its parent; for a 1080 x 1920 display that gives 1080 x 1200. viewToBitmap
     * captures this container at its laid-out size, which these params drive.
     */
    private void resizeImageContainer(){

        try {

            Display display = getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            int width = size.x;
            int height = size.y;


            // The MATCH_PARENT and WRAP_CONTENT given here are overwritten by the explicit pixel
            // sizes set next.
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
            lp.width = width;
            lp.height = (int)(height/1.6);
            lp.addRule(RelativeLayout.CENTER_IN_PARENT);
            imageContainer.setLayoutParams(lp);

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Shows the bitmap handed over through AppGlobals; if none is set, mainImage keeps whatever
     * the layout gives it.
     */
    private void showBaseImage(){
        try {
            if (AppGlobals.finalBitmap != null) {
                mainImage.setImageBitmap(AppGlobals.finalBitmap);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Every button registered here routes to onClick; the effect and tint buttons are not
     * registered here, and opacitySeekBar, seekLayout and setColorLayout are only handed to the
     * stickers.
     */
    private void bindViews(){

        mainImage = (ImageView) findViewById(R.id.img_NEXT);
        imageContainer = (RelativeLayout) findViewById(R.id.rel_imgaddview);


        mainPanel = (LinearLayout) findViewById(R.id.layout_saveBTNNEXT);
        effectPanel =(LinearLayout) findViewById(R.id.layout_ColorEffectNEXT);
        tintPanel =(LinearLayout) findViewById(R.id.layout_ColorEffectTintNEXT);
        backLayout =(LinearLayout) findViewById(R.id.lay_backtoNEXT);
        seekLayout = (LinearLayout) findViewById(R.id.layout_seekNEXT);
        setColorLayout = (LinearLayout) findViewById(R.id.btn_setcolor);

        effectButton = (ImageView) findViewById(R.id.btn_effectNEXT);
        saveButton = (ImageView) findViewById(R.id.btn_saveNEXT);
        shareButton = (ImageView) findViewById(R.id.btn_shareNEXT);
        setButton = (ImageView) findViewById(R.id.btn_setNEXT);
        backButton = (ImageView) findViewById(R.id.btn_backNEXT);
        smileyButton = (ImageView) findViewById(R.id.btn_smileyNEXT);
        addTextButton = (ImageView) findViewById(R.id.btn_addtextNEXT);
        homeButton = (ImageView) findViewById(R.id.btn_homeNEXT);

        opacitySeekBar = (SeekBar) findViewById(R.id.seek_opacity);

        effectButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        setButton.setOnClickListener(this);
        backLayout.setOnClickListener(this);
        backButton.setOnClickListener(this);
        smileyButton.setOnClickListener(this);
        addTextButton.setOnClickListener(this);
        homeButton.setOnClickListener(this);
        // Tapping empty container space clears sticker selection.
        imageContainer.setOnClickListener(this);

    }

    /**
     * Panel buttons toggle visibility between mainPanel and effectPanel; save, share and set first
     * clear selection so it is dropped before imageContainer is drawn into a bitmap, and they then
     * differ only in the mode string passed to ImageSaveTask.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.btn_effectNEXT:
                mainPanel.setVisibility(View.GONE);
                effectPanel.setVisibility(View.VISIBLE);
                break;

            case R.id.btn_saveNEXT:
                clearSelection();
                // The capture is whatever imageContainer and its children draw at this moment.
                Bitmap combinedBitmap = viewToBitmap(imageContainer);
                saveTask.processImage(combinedBitmap, "1");
                break;

            case R.id.btn_shareNEXT:
                clearSelection();
                saveTask.processImage(viewToBitmap(imageContainer), "2");
                break;

            case R.id.btn_setNEXT:
                clearSelection();
                saveTask.processImage(viewToBitmap(imageContainer), "3");
                break;

            case R.id.btn_backNEXT:
                finish();
                break;

            case R.id.btn_smileyNEXT:
                clearSelection();
                Intent smileyIntent = new Intent(getApplicationContext(), SmileyActivity.class);
                // Request code 1 is matched in onActivityResult and turned into a ClipArt.
                startActivityForResult(smileyIntent, 1);
                overridePendingTransition(R.anim.slide_up, R.anim.stay);
                break;

            case R.id.btn_addtextNEXT:
                clearSelection();
                Intent addtextIntent = new Intent(getApplicationContext(), AddtextActivity.class);
                // Request code 2 is matched in onActivityResult and turned into a StickerTextView.
                startActivityForResult(addtextIntent, 2);
                overridePendingTransition(R.anim.slide_up, R.anim.stay);
                break;

            case R.id.btn_homeNEXT:
                Intent i=new Intent(getApplicationContext(),MainActivity.class);
                // CLEAR_TASK together with NEW_TASK makes MainActivity the root of a fresh task,
                // dropping this and earlier screens from the back stack.
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |
                        Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
                finish();
                break;
            // Returns from either the effect or the tint panel to the main button row in one step.
            case R.id.lay_backtoNEXT:
                mainPanel.setVisibility(View.VISIBLE);
                effectPanel.setVisibility(View.GONE);
                tintPanel.setVisibility(View.GONE);
                break;
            case R.id.rel_imgaddview:
                clearSelection();
                break;
        }

    }

    /*------------------- handle effects -------------------------- */

    public void applyEffectClick(View view) {
        // Not registered in bindViews; the clicked view's id picks the effect name. Every effect
        // takes AppGlobals.finalBitmap as input rather than the bitmap mainImage currently shows,
        // and the undo entry puts finalBitmap back on mainImage.
        switch (view.getId()) {
            case R.id.btnSaturationEffect:
                applyEffect(getBaseBitmap(),"SaturationEffect");
                break;
            case R.id.btnCDepthEffect:
                applyEffect(getBaseBitmap(),"CDepthEffect");
                break;
            case R.id.btnBrightnessEffect:
                applyEffect(getBaseBitmap(),"BrightnessEffect");
                break;
            case R.id.btnContrastEffect:
                applyEffect(getBaseBitmap(),"ContrastEffect");
                break;
            case R.id.btnNoiseEffect:
                applyEffect(getBaseBitmap(),"NoiseEffect");
                break;
            case R.id.btnGreenEffect:
                applyEffect(getBaseBitmap(),"GreenEffect");
                break;
            case R.id.btnGammaEffect:
                applyEffect(getBaseBitmap(),"GammaEffect");
                break;
            case R.id.btnGrayEffect:
                applyEffect(getBaseBitmap(),"GrayEffect");
                break;
            case R.id.btnSepiaEffect:
                applyEffect(getBaseBitmap(),"SepiaEffect");
                break;
            case R.id.btnSepiaRedEffect:
                applyEffect(getBaseBitmap(),"SepiaRedEffect");
                break;
            case R.id.btnSepiaBlueEffect:
                applyEffect(getBaseBitmap(),"SepiaBlueEffect");
                break;
            case R.id.btnSepiaGreenEffect:
                applyEffect(getBaseBitmap(),"SepiaGreenEffect");
                break;
            case R.id.btnHueEffect:
                applyEffect(getBaseBitmap(),"HueEffect");
                break;
            case R.id.btnBoostEffect:
                applyEffect(getBaseBitmap(),"BoostEffect");
                break;
            case R.id.llEffectUndo:
                if (AppGlobals.finalBitmap != null) {
                    mainImage.setImageBitmap(AppGlobals.finalBitmap);
                }
                break;

            // Tint and tint-back only swap effectPanel and tintPanel; no bitmap work happens here.
            case R.id.btnTintEffect:
                effectPanel.setVisibility(View.GONE);
                tintPanel.setVisibility(View.VISIBLE);
                break;

            case R.id.llTintBack:
                tintPanel.setVisibility(View.GONE);
                effectPanel.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Returns AppGlobals.finalBitmap, or null when it is unset; callers pass the result on to
     * ImageEffectTask unchanged.
     */
    private Bitmap getBaseBitmap(){
        Bitmap bmp = null;
        try{
            if(AppGlobals.finalBitmap != null){
                bmp = AppGlobals.finalBitmap;
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        return bmp;
    }

    /**
     * Any exception from ImageEffectTask becomes a short error toast instead of ending the screen;
     * mainImage is handed over as the target view.
     */
    private void applyEffect(Bitmap inputBmp , String effectName){
        try{
            effectTask.applyEffect(effectName, inputBmp, mainImage);
        }catch (Exception e){
            ToastUtils.showToast(getApplicationContext(), R.string.error_not_applied);
        }
    }

    /**
     * The tapped view itself is passed to ImageEffectTask along with finalBitmap and mainImage;
     * failures show the same toast as the other effects.
     */
    public void applyTintEffect(View view){
        try{
            effectTask.applyTint(view, getBaseBitmap(), mainImage);
        }catch (Exception e){
            ToastUtils.showToast(getApplicationContext(), R.string.error_not_applied);
        }
    }
    /* ---------/  effects code ends  -------------------- */


    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }

    /**
     * Anything other than RESULT_OK is ignored, so closing a picker without choosing adds nothing.
     * Missing int extras fall back to 0, so a smiley result without a position adds the first
     * smiley.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                int position = data.getIntExtra(TextAssets.KEY_SMILEY_POSITION, 0);
                addClipArt(position);
            }
        } else if (requestCode == 2) {
            if (resultCode == RESULT_OK) {
                String text = data.getStringExtra("TEXT");
                // These keys must match the ones AddtextActivity puts into its result intent.
                int textColor = data.getIntExtra("TEXT_COLOR", 0);
                int typefaceIndex = data.getIntExtra("TEXT_TYPEFACE_POS", 0);
                int patternIndex = data.getIntExtra("TEXT_PATTERN_POS", 0);
                boolean patternEnabled = data.getBooleanExtra("TEXT_PATTERN_ENABLED", false);
                // Existing stickers are deselected before the new text sticker is added.
                deselectAllClipArts();
                if (hasText) {
                    hideStickerControls();
                }
                addStickerText(text, textColor, typefaceIndex, patternIndex, patternEnabled);
            }
        }
    }


    /**
     * Decodes the drawable at TextAssets.smileyIds[position], wraps it in a ClipArt that shares
     * the opacity bar and color layout with the other stickers, and adds it to imageContainer. An
     * out-of-range position throws inside the try and is only logged, so nothing is added.
     */
    private void addClipArt(final int position) {
        try {
            if (hasText) {
                hideStickerControls();
            }
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), TextAssets.smileyIds[position]);
            clipArt = new ClipArt(this, bitmap, seekLayout, opacitySeekBar, setColorLayout);
            imageContainer.addView(clipArt);
            // Resets the shared opacity slider to 255 for the sticker just added.
            opacitySeekBar.setProgress(255);
            clipArt.setId(stickerIdCounter++);

            // Tapping a sticker hides the opacity bar and drops every selection in the container.
            clipArt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    seekLayout.setVisibility(View.GONE);
                    deselectAllClipArts();
                    if (hasText) {
                        hideStickerControls();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Builds a text sticker from the values returned by AddtextActivity: the typeface file is
     * loaded from assets/style/ using TextAssets.styles[typefaceIndex], and patternIndex plus the
     * enable flag go to setshader. Unlike ClipArt, it is added with 250 x 250 layout params
     * centered in the container.
     */
    private void addStickerText(String text, int textColor, int typefaceIndex, int patternIndex, boolean isPatternEnabled) {
        try {
            stickerText = new StickerTextView(this, seekLayout, opacitySeekBar, setColorLayout);

            stickerText.settext(text);
            stickerText.settextcolor(textColor);

            Typeface tf = Typeface.createFromAsset(getAssets(), "style/" + TextAssets.styles[typefaceIndex]);
            stickerText.settypeface(tf);
            stickerText.setshader(patternIndex, isPatternEnabled);


            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(250, 250);
            params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            imageContainer.addView(stickerText, params);

            opacitySeekBar.setProgress(255);

            stickerText.setId(stickerIdCounter++);

            stickerText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    seekLayout.setVisibility(View.GONE);
                    deselectAllClipArts();
                    if (hasText) {
                        hideStickerControls();
                    }
                }
            });
            // Set only after every step above succeeded; an exception earlier leaves hasText
            // unchanged.
            hasText = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * Walks only the direct children of imageContainer and calls deselect on those that are
     * ClipArt; other children are skipped.
     */
    public void deselectAllClipArts() {
        for (int i = 0; i < imageContainer.getChildCount(); i++) {
            if (imageContainer.getChildAt(i) instanceof ClipArt) {
                ((ClipArt) imageContainer.getChildAt(i)).deselect();
            }
        }
    }

    /**
     * Calls setControlItemsHidden on each direct child that is a StickerView; other children are
     * left alone.
     */
    public void hideStickerControls() {
        for (int i = 0; i < imageContainer.getChildCount(); i++) {
            if (imageContainer.getChildAt(i) instanceof StickerView) {
                ((StickerView) imageContainer.getChildAt(i)).setControlItemsHidden();
            }
        }
    }


    /**
     * Run before every capture and before opening a picker, so the saved bitmap or the next
     * sticker starts with nothing selected and the opacity bar hidden.
     */
    public void clearSelection() {
        deselectAllClipArts();
        if (hasText) {
            hideStickerControls();
        }
        seekLayout.setVisibility(View.GONE);
    }



 /*------------ adlib code for lifecycle ----------------- */

    @Override
    public void onPause() {
        // The banner is paused before the superclass call, and stopped is set so a pending
        // interstitial is not shown while away.
        if (adView != null)
            adView.pause();
        stopped = true;
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // stopped is not cleared on resume.
        if (adView != null)
            adView.resume();
    }

    @Override
    protected void onStop() {
        stopped = true;
        super.onStop();
    }

    /**
     * Releases the banner's resources; stopped also blocks an interstitial that loads after this
     * point.
     */
    @Override
    public void onDestroy() {
        if (adView != null)
            adView.destroy();
        stopped = true;
        super.onDestroy();
    }

    /*----------end of adlib code-----------------*/

    public static Bitmap viewToBitmap(View view){
        // Draws the view into a new ARGB_8888 bitmap of its current laid-out size. A view not yet
        // laid out has width or height 0, which makes createBitmap throw; the exception is logged
        // and null is returned.
        Bitmap resultBitmap = null;
        try{
            resultBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(resultBitmap);
            view.draw(canvas);
        }catch(Exception e){
            e.printStackTrace();
        }
        return resultBitmap;
    }
}
