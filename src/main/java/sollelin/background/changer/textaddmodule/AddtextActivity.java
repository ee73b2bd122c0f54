/*
 * Lets the user type a short text, preview it live and pick a typeface, a solid colour or a tiled
 * image pattern for it, then returns the text and the chosen indices to the calling activity as a
 * result Intent. onCreate binds the views, fills three horizontal strips (styles, colours,
 * patterns) built in code, and a TextWatcher copies each edit into the preview. The fields
 * styleIndex, textColor, patternIndex and patternEnabled hold the current choice; colour and
 * pattern exclude each other on the preview, because picking a colour removes the shader and
 * picking a pattern installs one. initPatterns must fill the shared pattern list before
 * buildPatternList reads it.
 */
package sollelin.background.changer.textaddmodule;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import stand.image.lib.imagetasklib.bitmaputils.MessageUtils;

import sollelin.background.changer.R;
import sollelin.background.changer.textaddmodule.textutils.ColorPalette;
import sollelin.background.changer.textaddmodule.data.TextAssets;
import sollelin.background.changer.textaddmodule.stickutils.PatternSticker;

/**
 * Implements OnClickListener itself so the six toolbar images share the single switch on view id
 * in onClick.
 */
public class AddtextActivity extends AppCompatActivity implements View.OnClickListener {
    EditText editText;
    TextView previewText;
    /**
     * Index into TextAssets.styles of the typeface on the preview, returned as TEXT_TYPEFACE_POS;
     * 0 matches the default typeface set in onCreate.
     */
    public int styleIndex;
    /**
     * Returned as TEXT_COLOR even while a pattern is active, when it holds the last picked colour
     * rather than what the preview draws.
     */
    public int textColor = Color.BLACK;
    /**
     * Index into TextAssets.patterns of the last picked pattern; it only describes the preview
     * while patternEnabled is true.
     */
    public int patternIndex;
    ImageView styleButton,
            colorButton,
            patternButton,
            clearButton,
            doneButton,
            closeButton;
    /**
     * Option strips; onClick keeps at most one of them visible at a time.
     */
    HorizontalScrollView patternScroll,
            colorScroll,
            styleScroll;

    /**
     * True exactly while the preview's paint carries a BitmapShader; set by a pattern click,
     * cleared by applyTextColor and resetText.
     */
    boolean patternEnabled = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is added, so this precedes
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_addtext);

        // Must run first: the build methods add children to the scroll views and the next lines
        // read the edit field's hint.
        bindViews();

        buildStyleList();
        buildColorList();
        // Without this the pattern list would still be empty on first launch and the pattern strip
        // would get no items.
        initPatterns();
        buildPatternList();
        // The preview starts out showing the hint from the layout.
        updatePreview(editText.getHint().toString());

        //Set Default Typeface
        previewText.setTypeface(Typeface.createFromAsset(getAssets(), "style/" + TextAssets.styles[0]));

        //Edit text WatcherObject
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                String s = charSequence.toString();
                // Every change, deletion to empty included, goes through updatePreview, so an
                // empty field falls back to the hint.
                updatePreview(s);
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

    }

    /**
     * Shows s, or the edit field's hint when s is empty; for example typing "Hi" then deleting
     * both letters leaves the preview showing the hint. Because the done button reads the preview,
     * it returns the hint text when the field is empty, unless the hint is empty too.
     */
    private void updatePreview(final String s) {
        try {
            if (!s.equals(""))
                previewText.setText(s);
            else {
                String defaultHintText = editText.getHint().toString();
                previewText.setText(defaultHintText);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds one TextView per entry in TextAssets.styles, each reading "Style" in its own typeface
     * loaded from the assets folder "style/"; a tap stores that index and applies the same
     * typeface to the preview.
     */
    private void buildStyleList() {
        try {
            LinearLayout lin = new LinearLayout(AddtextActivity.this);
            lin.setOrientation(LinearLayout.HORIZONTAL);
            lin.setGravity(Gravity.CENTER);

            for (int i = 0; i < TextAssets.styles.length; i++) {
                TextView txt = new TextView(AddtextActivity.this);
                lin.addView(txt);

                txt.setText("Style");
                txt.setTextColor(Color.BLACK);
                txt.setTextSize(22);
                /**Typeface*/
                Typeface typeface = Typeface.createFromAsset(getAssets(), "style/" + TextAssets.styles[i]);
                txt.setTypeface(typeface);

                txt.setPadding(15, 15, 15, 15);
                //Set Background White
                lin.setBackgroundColor(Color.WHITE);
                txt.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                // Final copy of the loop index so the anonymous listener can capture it.
                final int position = i;
                /** on style selected **/
                txt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        styleIndex = position;
                        previewText.setTypeface(Typeface.createFromAsset(getAssets(), "style/" + TextAssets.styles[position]));
                    }
                });

            }
            // Added only after the loop, because a HorizontalScrollView accepts a single direct
            // child, so all items share one LinearLayout.
            styleScroll.addView(lin);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds one 80 by 80 swatch per colour from ColorPalette.colors(); the colour is kept in the
     * view's tag and applied through applyTextColor on a tap. With an empty palette nothing is
     * added and the strip stays empty.
     */
    private void buildColorList() {
        try {
            if (!ColorPalette.colors().isEmpty()) {
                LinearLayout lin = new LinearLayout(AddtextActivity.this);
                lin.setOrientation(LinearLayout.HORIZONTAL);

                for (int i = 0; i < ColorPalette.colors().size(); i++) {
                    ImageView img = new ImageView(AddtextActivity.this);
                    img.setId(i);
                    // The click listener unboxes this tag as an Integer, so it relies on the tag
                    // being the colour value stored here.
                    img.setTag(ColorPalette.colors().get(i));//Add Color in imageview tag
                    img.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    img.setImageResource(R.drawable.img_color);
                    // set color to imageview
                    img.setColorFilter(new PorterDuffColorFilter(ColorPalette.colors().get(i), PorterDuff.Mode.MULTIPLY));

                    lin.addView(img);


                    // Sizes and margins here are raw pixels, not density-scaled.
                    LinearLayout.LayoutParams layPrm = new LinearLayout.LayoutParams(80, 80);
                    layPrm.setMargins(10, 10, 10, 10);
                    img.setLayoutParams(layPrm);

                    img.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            int color = (Integer) view.getTag();
                            applyTextColor(color);
                        }
                    });
                }
                colorScroll.addView(lin);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds one thumbnail per entry in TextAssets.patterns, loaded through TextAssets.loadBitmap
     * and shown in a 100 by 100 pixel view; a tap fills the preview's glyphs with that image tiled
     * and records the index.
     */
    private void buildPatternList() {
        try {
            LinearLayout lin = new LinearLayout(AddtextActivity.this);
            lin.setOrientation(LinearLayout.HORIZONTAL);

            for (int i = 0; i < TextAssets.patterns.size(); i++) {
                ImageView img = new ImageView(this);
                img.setScaleType(ImageView.ScaleType.CENTER_CROP);

                Bitmap b = TextAssets.loadBitmap(getResources(), TextAssets.patterns.get(i).resourceId(), 90, 90);

                img.setImageBitmap(b);
                lin.addView(img);
                img.setLayoutParams(new LinearLayout.LayoutParams(100, 100));
                final int position = i;
                img.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The preview text is taken again from the edit field, falling back to the
                        // hint, before the shader is set.
                        String s = editText.getText().toString();
                        updatePreview(s);

                        // Decoded at full resolution on every tap, separate from the small
                        // thumbnail shown in the strip.
                        Bitmap bmp = BitmapFactory.decodeResource(getResources(),
                                TextAssets.patterns.get(position).resourceId());
                        // REPEAT on both axes tiles the image, so text larger than the bitmap is
                        // still filled.
                        BitmapShader shader = new BitmapShader(bmp, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                        // A shader on the paint takes precedence over the text colour when
                        // drawing; the view's colour is still set and shows again once the shader
                        // is removed.
                        previewText.getPaint().setShader(shader);

                        patternIndex = position;
                        patternEnabled = true;
                    }
                });
            }
            patternScroll.addView(lin);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up the layout's views and registers this activity as the listener for the six toolbar
     * images, whose ids onClick switches on.
     */
    private void bindViews() {
        editText = (EditText) findViewById(R.id.edt_addtext);
        previewText = (TextView) findViewById(R.id.txt_previewtext);
        styleButton = (ImageView) findViewById(R.id.btn_styletext);
        colorButton = (ImageView) findViewById(R.id.btn_setcolortext);
        patternButton = (ImageView) findViewById(R.id.btn_setpatterntext);
        clearButton = (ImageView) findViewById(R.id.btn_cleartext);
        doneButton = (ImageView) findViewById(R.id.btn_donetext);
        closeButton = (ImageView) findViewById(R.id.img_closeaddtext);

        patternScroll = (HorizontalScrollView) findViewById(R.id.hscrollview_pattern);
        colorScroll = (HorizontalScrollView) findViewById(R.id.hscrollview_color);
        styleScroll = (HorizontalScrollView) findViewById(R.id.hscrollview_style);

        styleButton.setOnClickListener(this);
        colorButton.setOnClickListener(this);
        patternButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        doneButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
    }

    /**
     * Both branches set the preview colour and textColor; when a pattern is active it also drops
     * the shader so the colour becomes visible and clears the flag. Example: with pattern 5
     * active, tapping a red swatch gives no shader, red text, textColor red, patternEnabled false,
     * while patternIndex stays 5.
     */
    private void applyTextColor(final int color) {
        try {
            if (patternEnabled) {
                previewText.getPaint().setShader(null);//Reset Shader
                previewText.setTextColor(color);
                // textColor stays black, the preview's first colour, until a swatch is picked.
                textColor = color;
                patternEnabled = false;
            } else {
                previewText.setTextColor(color);
                textColor = color;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The style, colour and pattern buttons each toggle their strip: if it is GONE it is shown and
     * the other two hidden, otherwise all three are hidden.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_closeaddtext:
                finish();
                break;
            case R.id.btn_styletext:
                if (styleScroll.getVisibility() == View.GONE) {
                    styleScroll.setVisibility(View.VISIBLE);
                    patternScroll.setVisibility(View.GONE);
                    colorScroll.setVisibility(View.GONE);
                } else {
                    styleScroll.setVisibility(View.GONE);
                    colorScroll.setVisibility(View.GONE);
                    patternScroll.setVisibility(View.GONE);

                }
                break;
            case R.id.btn_setcolortext:
                if (colorScroll.getVisibility() == View.GONE) {
                    colorScroll.setVisibility(View.VISIBLE);
                    patternScroll.setVisibility(View.GONE);
                    styleScroll.setVisibility(View.GONE);
                } else {
                    colorScroll.setVisibility(View.GONE);
                    patternScroll.setVisibility(View.GONE);
                    styleScroll.setVisibility(View.GONE);
                }
                break;
            case R.id.btn_setpatterntext:
                if (patternScroll.getVisibility() == View.GONE) {
                    patternScroll.setVisibility(View.VISIBLE);
                    colorScroll.setVisibility(View.GONE);
                    styleScroll.setVisibility(View.GONE);
                } else {
                    patternScroll.setVisibility(View.GONE);
                    colorScroll.setVisibility(View.GONE);
                    styleScroll.setVisibility(View.GONE);
                }
                break;
            case R.id.btn_cleartext:
                resetText();
                break;
            // Returns a result only when the preview has text; otherwise the activity stays open.
            case R.id.btn_donetext:

                // Return the text settings to the caller
                String previewTxt = previewText.getText().toString();
                if (!previewTxt.equals("")) {
                    Intent in = new Intent();
                    // The receiver must read these exact extra names; typeface and pattern come
                    // back as indices into TextAssets.styles and TextAssets.patterns, not as
                    // objects.
                    in.putExtra("TEXT", previewTxt);
                    in.putExtra("TEXT_COLOR", textColor);
                    in.putExtra("TEXT_TYPEFACE_POS", styleIndex);
                    in.putExtra("TEXT_PATTERN_POS", patternIndex);
                    in.putExtra("TEXT_PATTERN_ENABLED", patternEnabled);
                    setResult(RESULT_OK, in);
                    finish();
                } else
                    MessageUtils.showMessage(getApplicationContext(), "Please Enter Text");
                break;
        }
    }

    /**
     * Clears the field, replaces the hint with "Hello", returns the preview to black with the
     * first typeface and drops any pattern. It hides the pattern and colour strips but leaves the
     * style strip as it is.
     */
    private void resetText() {
        try {
            editText.setText("");
            editText.setHint("Hello");
            // Needed because the hint changed after setText, so any preview refresh triggered by
            // clearing the field used the old hint.
            updatePreview(editText.getHint().toString());
            // Black and the first typeface, on the preview and in the result. patternIndex keeps its
            // last value, since patternEnabled is cleared below.
            previewText.setTextColor(Color.BLACK);
            textColor = Color.BLACK;
            previewText.setTypeface(Typeface.createFromAsset(getAssets(), "style/" + TextAssets.styles[0]));
            styleIndex = 0;
            patternScroll.setVisibility(View.GONE);
            colorScroll.setVisibility(View.GONE);
            // The shader is only cleared when the flag says one is set.
            if (patternEnabled) {
                previewText.getPaint().setShader(null);
                patternEnabled = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the shared static pattern list once with the 52 drawables pattern1 to pattern52 in
     * order, so list index 0 is pattern1 and every patternIndex refers to this order. The
     * emptiness check keeps a recreated activity from appending a second copy, since the list
     * outlives each instance.
     */
    private void initPatterns() {
        try {
            if (TextAssets.patterns.isEmpty()) {
                TextAssets.patterns.add(new PatternSticker(R.drawable.pattern1));
                TextAssets.patterns.add(new PatternSticker(R.drawable.pattern2));
                TextAssets.patterns.add(new PatternSticker(R.drawable.pattern3));
                TextAssets.patterns.add(new PatternSticker(R.drawable.pattern4));
                TextAssets.patterns.add(new PatternSticker(R.drawable.pattern5));
                TextAssets.patterns.add(new PatternSticker(R.drawable.pattern6));
                TextAssets.patterns.add(new PatternSticker(R.drawable.pattern7));
                TextAssets.patterns.add(new PatternSticker(R.drawable.pattern8));
                TextAssets.patterns.add(new PatternSticker(R.drawable.pattern9));
                TextAssets.patterns.add(new PatternSticker(R.drawable.pattern10));
                TextAssets.patterns.add(new PatternSticker(R.drawable.pattern11));
                TextAssets.patterns.add(new PatternSticker(R.drawable.pattern12));
                TextAssets.patterns.add(new PatternSticker(R.drawable.pattern13));
                TextAssets.patterns.add(new PatternSticker(R.drawable.pattern14));
                TextAssets.patterns.add(new PatternSticker(R.drawable.pattern15));
                TextAssets.patterns.add(new PatternSticker(R.drawable.pattern16));
                TextAssets.patterns.add(new PatternSticker(R.drawable.pattern17));
                TextAssets.patterns.add(new PatternSticker(R.drawable.pattern18));
                TextAssets.patterns.add(new PatternSticker(R.drawable.pattern19));
                TextAssets.patterns.add(new PatternSticker(R.drawable.pattern20));
                TextAssets.patterns.add(new PatternSticker(R.drawable.pattern21));
                TextAssets.patterns.add(new PatternSticker(R.drawable.pattern22));
                TextAssets.patterns.add(new PatternSticker(R.drawable.pattern23));
                TextAssets.patterns.add(new PatternSticker(R.drawable.pattern24));
                TextAssets.patterns.add(new PatternSticker(R.drawable.pattern25));
                TextAssets.patterns.add(new PatternSticker(R.drawable.pattern26));
                TextAssets.patterns.add(new PatternSticker(R.drawable.pattern27));
                TextAssets.patterns.add(new PatternSticker(R.drawable.pattern28));
                TextAssets.patterns.add(new PatternSticker(R.drawable.pattern29));
                TextAssets.patterns.add(new PatternSticker(R.drawable.pattern30));
                TextAssets.patterns.add(new PatternSticker(R.drawable.pattern31));
                TextAssets.patterns.add(new PatternSticker(R.drawable.pattern32));
                TextAssets.patterns.add(new PatternSticker(R.drawable.pattern33));
                TextAssets.patterns.add(new PatternSticker(R.drawable.pattern34));
                TextAssets.patterns.add(new PatternSticker(R.drawable.pattern35));
                TextAssets.patterns.add(new PatternSticker(R.drawable.pattern36));
                TextAssets.patterns.add(new PatternSticker(R.drawable.pattern37));
                TextAssets.patterns.add(new PatternSticker(R.drawable.pattern38));
                TextAssets.patterns.add(new PatternSticker(R.drawable.pattern39));
                TextAssets.patterns.add(new PatternSticker(R.drawable.pattern40));
                TextAssets.patterns.add(new PatternSticker(R.drawable.pattern41));
                TextAssets.patterns.add(new PatternSticker(R.drawable.pattern42));
                TextAssets.patterns.add(new PatternSticker(R.drawable.pattern43));
                TextAssets.patterns.add(new PatternSticker(R.drawable.pattern44));
                TextAssets.patterns.add(new PatternSticker(R.drawable.pattern45));
                TextAssets.patterns.add(new PatternSticker(R.drawable.pattern46));
                TextAssets.patterns.add(new PatternSticker(R.drawable.pattern47));
                TextAssets.patterns.add(new PatternSticker(R.drawable.pattern48));
                TextAssets.patterns.add(new PatternSticker(R.drawable.pattern49));
                TextAssets.patterns.add(new PatternSticker(R.drawable.pattern50));
                TextAssets.patterns.add(new PatternSticker(R.drawable.pattern51));
                TextAssets.patterns.add(new PatternSticker(R.drawable.pattern52));

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
