/*
 * Lets the user edit a loaded bitmap on a MyView, with undo, redo, reset and slider-controlled
 * cursor offset and eraser size, then passes the result on. onCreate sizes the canvas container,
 * loads the bitmap through BitmapLoader and adds the view only when a bitmap came back. The two
 * sliders write static fields and push each change straight into the view. On confirm, the view is
 * drawn into a new bitmap, stored in AppConstants.editedBitmap, and the screen hands over to
 * SelectBackgroundOptionActivity.
 */
package sollelin.background.changer.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import stand.image.lib.imagetasklib.bitmaputils.BitmapLoader;
import stand.image.lib.imagetasklib.bitmaputils.MessageUtils;

import sollelin.background.changer.R;
import sollelin.background.changer.model.MyView;
import sollelin.background.changer.utils.AppConstants;

public class EditActivity extends Activity implements View.OnClickListener {
	ImageView backButton, doneButton;
	LinearLayout undoButton, redoButton, offsetButton, eraserButton, resetButton;
	RelativeLayout canvasContainer;
	private MyView drawView;
	/**
	 * Static, reset to 0 and 25 on each onCreate, and kept between dialogs so each slider reopens
	 * at its last value.
	 */
	private static int cursorOffset, eraserSize;
	Bitmap sourceBitmap;
	private AdView adView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit);

		backButton = (ImageView) findViewById(R.id.imgBack);
		doneButton = (ImageView) findViewById(R.id.imgDone);
		undoButton = (LinearLayout) findViewById(R.id.llUndo);
		redoButton = (LinearLayout) findViewById(R.id.llRedo);
		offsetButton = (LinearLayout) findViewById(R.id.llOffSet);
		eraserButton = (LinearLayout) findViewById(R.id.llEraser);
		resetButton = (LinearLayout) findViewById(R.id.llReset);
		canvasContainer = (RelativeLayout) findViewById(R.id.rlMyView);

		// For a 1080x1920 display the container becomes 1080 wide and 1200 high, since 1920 / 1.6
		// = 1200, centred in its parent.
		configureCanvasSize();

		backButton.setOnClickListener(this);
		doneButton.setOnClickListener(this);
		undoButton.setOnClickListener(this);
		redoButton.setOnClickListener(this);
		offsetButton.setOnClickListener(this);
		eraserButton.setOnClickListener(this);
		resetButton.setOnClickListener(this);

		drawView = new MyView(this);

		if (getResources().getBoolean(R.bool.isAdVisible)) {
			try {
				adView = (AdView) findViewById(R.id.adView);
				AdRequest adRequest = new AdRequest.Builder().build();
				adView.setVisibility(View.VISIBLE);
				adView.loadAd(adRequest);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		cursorOffset = 0;
		eraserSize = 25;

		try {
			BitmapLoader bitmapLoader = new BitmapLoader();
			sourceBitmap = bitmapLoader.loadBitmap(this);
			// When loading returns null the view is never added, so it has no size and a later
			// capture fails.
			if (sourceBitmap != null) {
				drawView.setViewBitmap(sourceBitmap);
				canvasContainer.addView(drawView);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void configureCanvasSize() {
		try {
			Display display = getWindowManager().getDefaultDisplay();
			Point size = new Point();
			display.getSize(size);
			int width = size.x;
			int height = (int) (size.y/1.6);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.width = width;
			params.height = height;
			params.addRule(RelativeLayout.CENTER_IN_PARENT);
			canvasContainer.setLayoutParams(params);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imgBack:
			finish();
			break;

		case R.id.imgDone:
			confirmSave();
			break;

		case R.id.llOffSet:
			showSeekDialog(1);
			break;

		case R.id.llEraser:
			showSeekDialog(2);
			break;
		case R.id.llReset:
			confirmReset();
			break;
		case R.id.llUndo:
			try{
				// invalidate forces a redraw after undo; any exception shows a message instead of
				// closing the screen.
				drawView.undo();
				drawView.invalidate();
			}catch (Exception e){
				e.printStackTrace();
				MessageUtils.showMessage(getApplicationContext(),"Undo not applied,try other option.");
			}
			break;
		case R.id.llRedo:
			try{
				drawView.redo();
				drawView.invalidate();
			}catch (Exception e){
				e.printStackTrace();
				MessageUtils.showMessage(getApplicationContext(),"Redo not applied,try other option.");
			}
			break;
		}
	}

	// Mode 1 shows the cursor offset slider, mode 2 the eraser size slider
	private void showSeekDialog(final int mode) {
		try {
			int offset_x = 0, offset_y = 0;
			SeekBar sbCursor, sbEraser;
			LinearLayout llcursor, lleraser;
			DisplayMetrics displayMetrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
			int screenHeight = displayMetrics.heightPixels;
			int screenWidth = displayMetrics.widthPixels;
			// Places the dialog's top-left corner at mid-width and about 1/3.2 of the height above
			// the bottom; on 1080x1920 that is x = 540 and y = 1920 - 600 = 1320.
			offset_x = screenWidth/2;
			offset_y = screenHeight - Math.round(screenHeight/3.2f);

			final AlertDialog.Builder builder = new AlertDialog.Builder(EditActivity.this);
			LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View promptView = layoutInflater.inflate(R.layout.dlg_seekbar, null);

			builder.setView(promptView);
			builder.setCancelable(true);
			AlertDialog alertDialog = builder.create();
			// A transparent background leaves only the slider rows visible over the image.
			alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
			WindowManager.LayoutParams params = alertDialog.getWindow().getAttributes();
			params.gravity = Gravity.TOP|Gravity.LEFT;
			params.x = offset_x;
			params.y = offset_y;

			sbCursor = (SeekBar) promptView.findViewById(R.id.sbCursorOffsetDlg);
			sbEraser = (SeekBar) promptView.findViewById(R.id.sbEraserSizeDlg);
			llcursor = (LinearLayout) promptView.findViewById(R.id.llCursorOffsetDlg);
			lleraser = (LinearLayout) promptView.findViewById(R.id.llEraserSizeDlg);

			if(mode == 1){
				llcursor.setVisibility(View.VISIBLE);
				lleraser.setVisibility(View.GONE);
			}else if(mode == 2){
				llcursor.setVisibility(View.GONE);
				lleraser.setVisibility(View.VISIBLE);
			}

			// Both sliders start from the stored statics whatever the mode.
			sbCursor.setProgress(cursorOffset);
			sbEraser.setProgress(eraserSize);

			sbCursor.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {

				}

				@Override
				public void onProgressChanged(SeekBar seekBar, int progress,
											  boolean fromUser) {
					try{
						cursorOffset = progress;
						// Every progress change, including programmatic ones, is pushed to the
						// view at once.
						drawView.setSeekDistance(cursorOffset);
					}catch (Exception e){
						e.printStackTrace();
					}
				}
			});

			sbEraser.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
				}

				@Override
				public void onProgressChanged(SeekBar seekBar, int progress,
											  boolean fromUser) {
					try{
						eraserSize = progress;
						// Zero is not forwarded, so the view keeps its previous eraser size while
						// the static becomes 0 and the slider reopens at 0.
						if (eraserSize != 0){
							drawView.setSeekEraserValue(eraserSize);
						}
					}catch (Exception e){
						e.printStackTrace();
					}
				}
			});

			alertDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
			MessageUtils.showMessage(getApplicationContext(), "Please,try other option.");
		}
	}

	/**
	 * Draws the view into a new ARGB_8888 bitmap of its current size; a view with zero width or
	 * height makes createBitmap throw, and the catch returns null.
	 */
	private Bitmap captureView(View view) {
		Bitmap bitmap = null;
		try{
			bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);

			Canvas canvas = new Canvas(bitmap);
			view.draw(canvas);
		}catch (Exception e){
			e.printStackTrace();
		}
		return bitmap;
	}

	private void confirmSave() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Confirm!");
		builder.setMessage("Are you sure to confirm this image?");
		builder.setCancelable(true);
		builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				try{
					// The cursor is hidden first so it is not drawn into the captured bitmap.
					drawView.hideCursor();
					Bitmap captured = captureView(drawView);
					// Without a capture there is nothing to hand on, so the screen stays.
					if (captured == null) {
						MessageUtils.showMessage(getApplicationContext(), "Image not captured,try other option.");
						return;
					}
					AppConstants.editedBitmap = captured;

					Intent intent = new Intent(getApplicationContext(), SelectBackgroundOptionActivity.class);
					// The view's thread is stopped before the next screen starts and this one
					// finishes.
					drawView.stopThread();
					startActivity(intent);
					finish();
				}catch (Exception e){
					e.printStackTrace();
				}
				dialog.cancel();
			}
		});

		builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});

		AlertDialog alert = builder.create();
		alert.show();
	}

	private void confirmReset() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Reset!");
		builder.setMessage("Are you sure to reset this image?");
		builder.setCancelable(true);
		builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				try{
					// Clears the edits on the view; a failure shows a message and the image stays
					// as it was.
					drawView.clearAll();
				}catch (Exception e){
					e.printStackTrace();
					MessageUtils.showMessage(getApplicationContext(), "Reset not applied,try other option.");
				}
			}
		});

		builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});

		AlertDialog alert = builder.create();
		alert.show();
	}

	@Override
	public void onPause() {
		if (adView != null) {
			// The ad follows the activity lifecycle: paused before the superclass pause, resumed
			// after the superclass resume, destroyed before teardown.
			adView.pause();
		}
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (adView != null) {
			adView.resume();
		}
	}

	@Override
	public void onDestroy() {
		if (adView != null) {
			adView.destroy();
		}
		super.onDestroy();
	}
}
