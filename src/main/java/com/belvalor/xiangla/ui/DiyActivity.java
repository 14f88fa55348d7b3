/*
 * Hosts the card editor, where items are composed on a FreePuzzleView. A collapsible row of icons
 * in DiyComposerWrapper starts one action per child index: photo, accessory, recording, text frame
 * or background. The picker screens return a "picture" key, which is looked up in the session
 * image cache and added to the view. The "next" button saves a snapshot of the view to temp.jpg in
 * the disk cache and opens SendCardActivity with the snapshot path and the recording path.
 * Subclasses can supply a different layout through getLayout.
 */
package com.belvalor.xiangla.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.belvalor.xiangla.activity.R;
import com.belvalor.xiangla.util.Constants;
import com.belvalor.xiangla.util.DiskLruCache;
import com.belvalor.xiangla.util.ImageUtils;
import com.belvalor.xiangla.util.MyAnimations;
import com.belvalor.xiangla.widget.DiyComposerWrapper;
import com.belvalor.xiangla.widget.FreeCell;
import com.belvalor.xiangla.widget.FreePuzzleView;
import com.belvalor.xiangla.widget.RecordPlayerComponnentOfDiy;
import com.belvalor.xiangla.widget.TextEditorComponent;

public class DiyActivity extends BaseTemplateSopportActivity {

	/**
	 * Tracks whether the icon row is expanded. It is flipped both by the toggle button and by a
	 * click on any icon.
	 */
	private boolean areButtonsShowing;
	private ImageView showHideIv;
	private FreePuzzleView templateFl;
	private TextEditorComponent textEditorComponent;

	/**
	 * The material type last returned by AccessoriesActivity. It is null until the first pick.
	 */
	protected String materialType;

	protected PopupWindow menuWindow;

	/**
	 * The material type last returned by BackgroundBorderActivity. Its value "4" or "5" picks the
	 * background slot in onActivityResult.
	 */
	protected String bgBorderType;

	private DiyComposerWrapper wrapper;
	private RecordPlayerComponnentOfDiy recordPlayerComponnentOfDiy;
	private ImageView playRecordIv;

	private String screenshotPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getLayout());
		setTopNavigationVisible(false);
		setBottomNavigationVisible(false);
		textEditorComponent = (TextEditorComponent) findViewById(R.id.text_editor_View);
		showHideIv = (ImageView) findViewById(R.id.diy_show_hide_iv);
		templateFl = (FreePuzzleView) findViewById(R.id.diy_fv);
		playRecordIv = (ImageView) findViewById(R.id.diy_play_record_iv);
		wrapper = (DiyComposerWrapper) findViewById(R.id.diy_composer_wrapper);
		recordPlayerComponnentOfDiy = (RecordPlayerComponnentOfDiy) findViewById(R.id.diy_record_player);
		// The views are null-checked because a subclass layout from getLayout may omit them.
		if (recordPlayerComponnentOfDiy != null) {
			recordPlayerComponnentOfDiy.setOnStateChangedListener(new RecordPlayerComponnentOfDiy.OnStateChangedListener() {

				@Override
				public void onStateChanged(int state) {
					System.out.println("state="+state);
					// the play button is shown only in states 2, 3 and 4
					if (state == RecordPlayerComponnentOfDiy.STATE_PREPARE_PLAY
							|| state == RecordPlayerComponnentOfDiy.STATE_PLAYING
							|| state == RecordPlayerComponnentOfDiy.STATE_PAUSE_PLAY) {
						playRecordIv.setVisibility(View.VISIBLE);
					} else {
						playRecordIv.setVisibility(View.INVISIBLE);
					}
				}
			});
		}
		if(showHideIv!=null){
			showHideIv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Expanding rotates the toggle from 0 to -270 degrees over 300 ms, and
					// collapsing rotates it back.
					if (!areButtonsShowing) {
						MyAnimations.startDiyAnimationsIn(wrapper, 300);
						showHideIv.startAnimation(MyAnimations
								.getRotateAnimation(0, -270, 300));
					} else {
						MyAnimations.startDiyAnimationsOut(wrapper, 300);
						showHideIv.startAnimation(MyAnimations
								.getRotateAnimation(-270, 0, 300));
					}
					areButtonsShowing = !areButtonsShowing;
				}
			});
		}
		if (wrapper != null) {
			setListenersForChilds();
		}

	}

	protected int getLayout() {
		return R.layout.diy_layout;
	}

	public FreePuzzleView getFreePuzzleView() {
		return templateFl;
	}

	@Override
	public void onGlobalLayout() {
		super.onGlobalLayout();
		// Puts the bundled default image into background slot 0, the same slot that a type "4"
		// pick from BackgroundBorderActivity replaces.
		templateFl.setBackground(0,
				BitmapFactory.decodeResource(getResources(), R.drawable.bg_diy_default));
	}

	/**
	 * Every child of wrapper is cast to ImageView, and its index decides the action, so the layout
	 * order of the icons must match the 0 to 4 mapping below. A sixth child would only play the
	 * animations.
	 */
	private void setListenersForChilds() {
		for (int i = 0; i < wrapper.getChildCount(); i++) {
			final ImageView smallIcon = (ImageView) wrapper.getChildAt(i);
			final int position = i;
			smallIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Picking an icon collapses the row: the toggle rotates back from -225 degrees
					// and the flag flips. The clicked icon grows and is hidden, and the other
					// icons shrink and stop taking clicks.
					showHideIv.startAnimation(MyAnimations.getRotateAnimation(-225, 0, 300));
					areButtonsShowing = !areButtonsShowing;
					smallIcon.startAnimation(MyAnimations.getMaxAnimation(400));
					smallIcon.setVisibility(View.GONE);
					smallIcon.setClickable(false);
					smallIcon.setFocusable(false);
					for (int j = 0; j < wrapper.getChildCount(); j++) {
						if (j != position) {
							ImageView smallIcon = (ImageView) wrapper
									.getChildAt(j);
							smallIcon.startAnimation(MyAnimations
									.getMiniAnimation(300));
							smallIcon.setClickable(false);
							smallIcon.setFocusable(false);
						}
					}
					if (position == 0) {
						requestTakePhoto();
					} else if (position == 1) {
						addAccessories();
					} else if (position == 2) {
						startRecord();
					} else if (position == 3) {
						addTextFrame();
					} else if (position == 4) {
						addBackgroundBorder();
					}
				}

				private void addBackgroundBorder() {
					final Intent intent = new Intent(DiyActivity.this,
							BackgroundBorderActivity.class);
					intent.putExtra("materialType", bgBorderType);
					// "refresh" is true only while no border has been picked yet, so that
					// information reaches the picker only on the first visit.
					intent.putExtra("refresh", bgBorderType == null);
					startActivityForResult(intent, SELECT_BGBORDER);
				}

				private void addTextFrame() {
					final FreeCell textCell = templateFl.addTextFrame();
					// A double tap on the new text cell opens the text editor on that cell, and a
					// single tap does nothing.
					textCell.setOnClickListener(new FreeCell.OnClickListener() {

						@Override
						public void onDoubleClick(FreeCell cell) {
							textEditorComponent.setFreeCell(cell);
							textEditorComponent.show();
						}

						@Override
						public void onClick(FreeCell cell) {
						}

					});
				}

				private void startRecord() {
					recordPlayerComponnentOfDiy.setVisibility(View.VISIBLE);
					// Recording starts only from STATE_PREPARE_RECORD. In any other state, the tap
					// just shows the player.
					if (recordPlayerComponnentOfDiy.getState() == RecordPlayerComponnentOfDiy.STATE_PREPARE_RECORD) {
						recordPlayerComponnentOfDiy.startRecord();
					}

				}

				private void addAccessories() {
					final Intent intent = new Intent(DiyActivity.this,
							AccessoriesActivity.class);
					intent.putExtra("materialType", materialType);
					intent.putExtra("refresh", materialType == null);
					startActivityForResult(intent, SELECT_MATERIAL);
				}
			});
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both pickers return the image as a key into the session image cache. If nothing is
		// cached under that key, bitmap is null and only the material type is saved.
		if (data != null && data.getExtras() != null) {
			final String picture = data.getStringExtra("picture");
			Bitmap bitmap = getSession().getImageCache().get(picture);
			switch (requestCode) {
			case SELECT_MATERIAL:
				materialType = data.getStringExtra("materialType");
				if (bitmap != null) {
					templateFl.addBitmap(bitmap);
				}
				break;

			case SELECT_BGBORDER:
				 bgBorderType = data.getStringExtra("materialType");
	                if (bitmap != null) {
	                    // Border type "4" fills background slot 0 and "5" fills slot 1. Any other
	                    // type leaves the background unchanged.
	                    if ("4".equals(bgBorderType)) {
	                        templateFl.setBackground(0, bitmap);
	                    } else if ("5".equals(bgBorderType)) {
	                        templateFl.setBackground(1, bitmap);
	                    }
	                }
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Clears the token cell and redraws, then captures the view with its offset cleared and
	 * restores the offset afterwards. Any exception is only printed, so screenshotPath keeps
	 * whatever value it had reached.
	 */
	public void saveBitmapCache() {
		try {
			templateFl.getTokenList().setTokenCell(null);
			templateFl.invalidate();
			screenshotPath = DiskLruCache.getDiskCache(this, "temp.jpg")
					.toString();
			templateFl.clearOffset();
			Bitmap bitmap = ImageUtils.getViewBitmap(templateFl);
			ImageUtils.saveToLocal(screenshotPath, bitmap);
			templateFl.restoreOffset();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	public String getScreenshotPath() {
		return screenshotPath;
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.diy_layer_up_iv) {
			templateFl.getTokenList().layerTokenUp();

		} else if (v.getId() == R.id.diy_layer_down_iv) {
			templateFl.getTokenList().layerTokenDown();

		} else if (v.getId() == R.id.diy_layer_delete_iv) {
			templateFl.getTokenList().removeToken();

		} else if (v.getId() == R.id.diy_play_record_iv) {
			recordPlayerComponnentOfDiy.setVisibility(View.VISIBLE);
		}else if(v.getId()==R.id.diy_next_step_ll){
			// The snapshot is saved synchronously before SendCardActivity starts, so the path
			// passed along points at the file just written.
			saveBitmapCache();
			Intent intent = new Intent(this,SendCardActivity.class);
			intent.putExtra(Constants.SCREENSHOT_PATH, screenshotPath);
			intent.putExtra("record_path", recordPlayerComponnentOfDiy.getRecordPath());
			startActivity(intent);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (recordPlayerComponnentOfDiy != null) {
			// Stops the recorder or player when the screen is no longer visible.
			recordPlayerComponnentOfDiy.stop();
		}
	}

	@Override
	protected void onPhotoTaked(Bitmap bitmap) {
		// A photo delivered by the base class, after requestTakePhoto, is added to the puzzle view
		// as a new bitmap item.
		super.onPhotoTaked(bitmap);
		if (templateFl != null) {
			templateFl.addBitmap(bitmap);
		}
	}

	@Override
	public void onBackPressed() {
		// While the text editor is open, Back only closes the editor. Otherwise it leaves the
		// screen as usual.
		if (textEditorComponent != null && textEditorComponent.isShown()) {
			textEditorComponent.dismiss();
		} else {
			super.onBackPressed();
		}
	}
	
}
