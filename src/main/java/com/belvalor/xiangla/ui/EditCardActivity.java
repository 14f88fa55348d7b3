/*
 * Drives the card editor screen. It lays the chosen template's cached picture, photo slots and
 * texts out as FreePuzzleView cells, lets the user add accessory bitmaps, record and beautify
 * voice, then renders the canvas to a JPEG and hands it to SendCardActivity. onGlobalLayout
 * rebuilds every cell from the current template, scaled from image pixels to view size, and a
 * shake swaps in another cached template of the same topic and rebuilds. captureCells and
 * visibleStates are parallel lists: saveBitmapCache records and hides the camera icons before the
 * screenshot, and onStart puts them back. focus is true only between onStart and onStop and gates
 * shake handling.
 */
package com.belvalor.xiangla.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvalor.xiangla.Session;
import com.belvalor.xiangla.activity.R;
import com.belvalor.xiangla.api.beans.Template;
import com.belvalor.xiangla.db.DBUtil;
import com.belvalor.xiangla.media.VoiceChangeConfig;
import com.belvalor.xiangla.util.Constants;
import com.belvalor.xiangla.util.DialogBuilder;
import com.belvalor.xiangla.util.DiskLruCache;
import com.belvalor.xiangla.util.ImageCache;
import com.belvalor.xiangla.util.ImageUtils;
import com.belvalor.xiangla.util.MyAnimations;
import com.belvalor.xiangla.util.PictureDownloadTask;
import com.belvalor.xiangla.widget.FreeCell;
import com.belvalor.xiangla.widget.FreePuzzleView;
import com.belvalor.xiangla.widget.RecordPlayerComponnentOfMp3;
import com.belvalor.xiangla.widget.TextEditorComponent;
import com.belvalor.xiangla.widget.VoiceBeautifyLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

@NavigationConfig("卡片编辑")
public class EditCardActivity extends BaseTemplateSopportActivity {
	/**
	 * Template currently on the canvas. It starts as the intent extra, can be replaced by a shake,
	 * and is forwarded to SendCardActivity.
	 */
	private Template template;
	/**
	 * Templates of the same topic whose detailed picture is already in the image cache, so a shake
	 * can only pick one whose background onGlobalLayout can read from the cache.
	 */
	private List<Template> templates;
	private ImageCache imageCache;
	private FreePuzzleView templateFl;
	private Bitmap captureBitmap;
	private RelativeLayout composerWrapperRL;
	private boolean areButtonsShowing;
	private ImageButton textIb, accesoriesIb, dateIb, cartoonIb;
	private ImageView showHideIv;
	private TextView rerecordTv;
	private LinearLayout oprationLl, nextStepLl;
	private RecordPlayerComponnentOfMp3 recordingComponnent;

	/**
	 * Camera-icon cells, one per photo element, rebuilt on each onGlobalLayout. visibleStates
	 * holds their visibility at the last screenshot in the same order.
	 */
	private List<FreeCell> captureCells;
	private List<Boolean> visibleStates;
	private Random random;
	/**
	 * Sent as "refresh" to AccessoriesActivity. It is true only for the first picker launch from
	 * this screen and cleared right after it.
	 */
	protected boolean firstRequestMaterials = true;
	/**
	 * Set in onStart and cleared in onStop; shakes are ignored while false.
	 */
	private boolean focus = false;
	
	private VoiceBeautifyLayout voiceBeautifyLayout;//声音美化布局
	
	private TextEditorComponent textEditorComponent; //标签编辑组件

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.card_editor);
		
		random = new Random();

		setBottomNavigationVisible(false);

		captureCells = new ArrayList<FreeCell>();
		visibleStates = new ArrayList<Boolean>();
		
		voiceBeautifyLayout = (VoiceBeautifyLayout) findViewById(R.id.voice_beautify_ll);
		textEditorComponent = (TextEditorComponent) findViewById(R.id.text_editor_View);

		template = (Template) getIntent().getParcelableExtra("template");
		// Fetches every stored template of the topic. The loop keeps only those with a cached
		// background, and its loop variable shadows the field.
		List<Template> dbTemplates = DBUtil.getTemplatesDatabase().query(template.getTopicId());

		templates = new ArrayList<Template>();
		for (Template template : dbTemplates) {
			if (getSession().getImageCache().isCached(template.getDetailedPicture())) {
				templates.add(template);
			}
		}

		templateFl = (FreePuzzleView) findViewById(R.id.edit_card_fv);
		imageCache = getSession().getImageCache();
		// Camera icon that onGlobalLayout centres on each photo slot.
		captureBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.capture);

		showHideIv = (ImageView) findViewById(R.id.edit_card_show_hide_iv);
		showHideIv.setVisibility(View.GONE);

		composerWrapperRL = (RelativeLayout) findViewById(R.id.edit_card_composer_wrapper_rl);

		accesoriesIb = (ImageButton) findViewById(R.id.edit_card_composer_accessories_ib);
		textIb = (ImageButton) findViewById(R.id.edit_card_composer_text_ib);
		cartoonIb = (ImageButton) findViewById(R.id.edit_card_composer_cartoon_ib);
		dateIb = (ImageButton) findViewById(R.id.edit_card_composer_date_ib);

		rerecordTv = (TextView) findViewById(R.id.edit_card_rerecord_tv);
		oprationLl = (LinearLayout) findViewById(R.id.edit_card_operation_ll);
		nextStepLl = (LinearLayout) findViewById(R.id.edit_card__next_step_ll);
		recordingComponnent = (RecordPlayerComponnentOfMp3) findViewById(R.id.edit_card_rc);

		// Hides the operation bar once playback is prepared and shows it again when playback
		// stops.
		recordingComponnent.setPlayerListener(new RecordPlayerComponnentOfMp3.PlayerListener() {

			@Override
			public void onPlayerStop() {
				oprationLl.setVisibility(View.VISIBLE);
			}

			@Override
			public void onPlayerStart() {

			}

			@Override
			public void onPlayerProgress(int curProgress) {

			}

			@Override
			public void onPlayerPrepared(int total) {
				oprationLl.setVisibility(View.GONE);
			}
		});
		
		recordingComponnent.setRecorderListener(new RecordPlayerComponnentOfMp3.RecorderListener() {
			
			@Override
			public void onRecorderStop(boolean isSuccess) {
				// A failed recording leaves the operation bar as it was.
				if(isSuccess){
					oprationLl.setVisibility(View.VISIBLE);
				}
			}
			
			@Override
			public void onRecorderStart() {
				
			}
		});

		rerecordTv.setOnClickListener(this);
		nextStepLl.setOnClickListener(this);

		accesoriesIb.setOnClickListener(this);
		cartoonIb.setOnClickListener(this);
		textIb.setOnClickListener(this);
		dateIb.setOnClickListener(this);

		showHideIv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each tap flips areButtonsShowing, so the next tap runs the opposite animation.
				if (!areButtonsShowing) {
					MyAnimations.startAnimationsIn(composerWrapperRL, 300);
				} else {
					MyAnimations.startAnimationsOut(composerWrapperRL, 300);
				}
				areButtonsShowing = !areButtonsShowing;
			}
		});

		setListenersForChilds();
		
		// Voice and background-music choices go straight to the recorder, which uses them for
		// later playback.
		voiceBeautifyLayout.setBeatifyListener(new VoiceBeautifyLayout.BeatifyListener(){

			@Override
			public void onVoiceConfigChanged(VoiceChangeConfig config) {
				recordingComponnent.setVoiceChangeConfig(config);
			}

			@Override
			public void onBackgroundMusicChanged(String path) {
				recordingComponnent.setBackgroundAudioPath(path);
			}
			
		});
	}

	@Override
	protected void onShakeDetected() {
		super.onShakeDetected();
		
		// Shakes while the activity is stopped, or before onStart, do nothing.
		if(!focus){
			return ;
		}
		
		final int size = templates.size();
		// Needs at least two templates. With one entry equal to the current template, the retry
		// loop below could never find a different one.
		if(size > 1){
			vibrato();
			final Animation zoomOut = AnimationUtils.loadAnimation(this, R.anim.zoom_out);
			final Animation zoomIn = AnimationUtils.loadAnimation(this, R.anim.zoom_in);
			templateFl.startAnimation(zoomOut);
			zoomOut.setAnimationListener(new Animation.AnimationListener(){

				@Override
				public void onAnimationStart(Animation animation) {
					
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
					
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// Redraws until the pick differs from the current template by equals. For
					// example, with size 3 and the current template at index 1, every draw of 1 is
					// retried.
					while(true){
						int index = random.nextInt(size);
						Template template = templates.get(index);
						if(!template.equals(EditCardActivity.this.template)){
							EditCardActivity.this.template = template;
							break;
						}
					}
					// Rebuilds all cells for the new template while the view is zoomed out, then
					// zooms back in.
					EditCardActivity.this.onGlobalLayout();
					templateFl.startAnimation(zoomIn);
				}
				
			});
			
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The picked accessory comes back as the image-cache key under "picture".
		if (requestCode == SELECT_MATERIAL && data != null && data.getStringExtra("picture") != null) {
			Bitmap bitmap = imageCache.get(data.getStringExtra("picture"));
			if (bitmap != null) {
				templateFl.addBitmap(bitmap);
			}
		}
	}

	private void setListenersForChilds() {

		// A child's index in the wrapper is its position below, which chooses the material type.
		for (int i = 0; i < composerWrapperRL.getChildCount(); i++) {
			final ImageView smallIcon = (ImageView) composerWrapperRL.getChildAt(i);
			final int position = i;
			smallIcon.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					showHideIv.startAnimation(MyAnimations.getRotateAnimation(-225, 0, 300));
					// Choosing an icon collapses the menu, so the flag flips just as the show/hide
					// toggle would.
					areButtonsShowing = !areButtonsShowing;
					smallIcon.startAnimation(MyAnimations.getMaxAnimation(400));
					smallIcon.setVisibility(View.GONE);
					smallIcon.setClickable(false);
					smallIcon.setFocusable(false);
					// The other icons shrink and stop taking clicks.
					for (int j = 0; j < composerWrapperRL.getChildCount(); j++) {
						if (j != position) {
							ImageButton other = (ImageButton) composerWrapperRL.getChildAt(j);
							other.startAnimation(MyAnimations.getMiniAnimation(300));
							other.setClickable(false);
							other.setFocusable(false);
						}
					}

					// Position 0 sends materialType "1", 1 sends "2" and 2 sends "3". Position 3
					// only runs the animations and opens nothing.
					if (position != 3) {
						Intent intent = null;
						if (position == 2) {
							intent = new Intent(EditCardActivity.this, AccessoriesActivity.class);
							intent.putExtra("materialType", "3");
							intent.putExtra("refresh", firstRequestMaterials);
						} else if (position == 1) {
							intent = new Intent(EditCardActivity.this, AccessoriesActivity.class);
							intent.putExtra("materialType", "2");
							intent.putExtra("refresh", firstRequestMaterials);
						} else if (position == 0) {
							intent = new Intent(EditCardActivity.this, AccessoriesActivity.class);
							intent.putExtra("materialType", "1");
							intent.putExtra("refresh", firstRequestMaterials);
						}

						if (intent != null) {
							startActivityForResult(intent, SELECT_MATERIAL);
							// Only a launched picker clears the flag, so later pickers are sent
							// refresh=false.
							firstRequestMaterials = false;
						}
					}
				}
			});
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Restores only when the snapshot matches the current cell list. For example, both lists
		// are empty on the first start, and a snapshot of a different length after a rebuild is
		// skipped.
		if (captureCells != null && captureCells.size() == visibleStates.size()) {
			for (int i = 0; i < captureCells.size(); i++) {
				FreeCell f = captureCells.get(i);
				f.setVisible(visibleStates.get(i));
			}
		}
		focus = true;
	}

	private String screenshotPath;

	/**
	 * 重新截图
	 */

	public void saveBitmapCache() {
		// Snapshots each camera icon's visibility and hides it so the icons are not in the
		// screenshot. They stay hidden until onStart restores them.
		try {
			visibleStates.clear();
			for (int i = 0; i < captureCells.size(); i++) {
				FreeCell f = captureCells.get(i);
				visibleStates.add(f.isVisible());
				f.setVisible(false);
			}

			// Clears the token list's current token cell and redraws before the view is rendered.
			templateFl.getTokenList().setTokenCell(null);
			templateFl.invalidate();

			// Uses the same disk-cache file name each time, so every screenshot overwrites the
			// previous one.
			screenshotPath = DiskLruCache.getDiskCache(this, "temp.jpg").toString();

			// The capture is taken with the view's offset cleared, and the offset is restored
			// after the file is written.
			templateFl.clearOffset();

			Bitmap bitmap = ImageUtils.getViewBitmap(templateFl);
			ImageUtils.saveToLocal(screenshotPath, bitmap);

			templateFl.restoreOffset();

		} catch (Throwable e) {
			// Failures are only printed. The next-step flow still launches with whatever
			// screenshotPath holds.
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.edit_card_rerecord_tv) { // 重录

			DialogBuilder.buildDialog(this, "确定删除当前录音文件，重新开始录音?", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// After confirmation, the recording is reset and both the operation bar and
					// the voice beautify panel are hidden until a new recording succeeds.
					recordingComponnent.reRecord();
					oprationLl.setVisibility(View.GONE);
					voiceBeautifyLayout.setVisibility(View.GONE);
				}
			}).show();
		} else if (v.getId() == R.id.edit_card__next_step_ll) { // 下一步
			// Must run before the intent is built, because it sets screenshotPath.
			saveBitmapCache();
			Intent intent = new Intent(this, SendCardActivity.class);
			intent.putExtra("template", template);
			intent.putExtra(Constants.SCREENSHOT_PATH, screenshotPath);
			intent.putExtra("record_path", recordingComponnent.getPlayPath());
			startActivity(intent);
		} else if(v.getId() == R.id.edit_card_voice_beautify_tv){//声音美化
			// Toggles between VISIBLE and INVISIBLE, so the panel keeps its layout space while
			// hidden.
			voiceBeautifyLayout.setVisibility((voiceBeautifyLayout.getVisibility() == View.VISIBLE) ? View.INVISIBLE : View.VISIBLE);
		} 
	}

	@Override
	protected void onStop() {
		super.onStop();
		System.out.println("on stop....");
		// The recorder is released on every stop, and clearing focus stops shake handling until
		// the next onStart.
		recordingComponnent.release();
		
		focus = false;
	}

	/**
	 * Starts the editor with the given template under the "template" extra that onCreate reads.
	 */
	public static void launch(Context context, Template template) {
		Intent intent = new Intent(context, EditCardActivity.class);
		intent.putExtra("template", template);
		context.startActivity(intent);
	}

	@Override
	public void onGlobalLayout() {
		super.onGlobalLayout();
		// Clears both lists first, so repeated layout passes or shake rebuilds do not stack
		// duplicate cells.
		captureCells.clear();
		templateFl.getTokenList().clear();
		System.out.println("detail picture:" + template.getDetailedPicture());
		// The background must be in the image cache. Shake picks are filtered for this, but the
		// template from the intent is not.
		Bitmap b = imageCache.get(template.getDetailedPicture());

		int imageWidth = b.getWidth();
		int imageHeight = b.getHeight();

		int actualWidth = templateFl.getWidth();
		int actualHeight = templateFl.getHeight();

		System.out.println("actual width:" + actualWidth);
		System.out.println("actual height:" + actualHeight);
		System.out.println("image height:" + b.getHeight());
		// Scale factors from template image pixels to view pixels. For example, a 720x1080 view
		// over a 360x540 image gives rateX = rateY = 2, which scales the element rects.
		float rateX = (float) actualWidth / imageWidth;
		float rateY = (float) actualHeight / imageHeight;

		List<Template.Element> elements = template.getElements();
		if (elements.size() > 0) {

			for (final Template.Element element : elements) {
				if (element.hasPicture()) {// 照片

					Bitmap pictureBitmap = imageCache.get(element.getPicture());

					final RectF originPictureRect = element.getPictureRect(rateX, rateY);

					// Centres the icon in the slot. A 200 px wide slot and a 60 px icon give
					// offsetX = 70, so the icon spans left+70 to left+130.
					float offsetX = (originPictureRect.width() - captureBitmap.getWidth()) / 2f;
					float offsetY = (originPictureRect.height() - captureBitmap.getHeight()) / 2f;

					final FreeCell captureCell = new FreeCell(templateFl.getTokenList(), captureBitmap, new RectF(
							originPictureRect.left + offsetX, originPictureRect.top + offsetY, originPictureRect.left
									+ offsetX + captureBitmap.getWidth(),
							originPictureRect.top + offsetY + captureBitmap.getHeight()));

					captureCell.setTouchMovable(false);
					captureCell.setDrawFrame(false);

					// A second call, so the picture cell gets its own RectF apart from the one
					// used for the icon.
					RectF pictureRect = element.getPictureRect(rateX, rateY);

					final FreeCell pictureCell = new FreeCell(templateFl.getTokenList(), pictureRect);
					pictureCell.setDrawFrame(false);
					// Tapping the icon asks the base class for a photo destined for this element's
					// picture cell.
					captureCell.setOnClickListener(new FreeCell.OnClickListener() {

						@Override
						public void onDoubleClick(FreeCell freeCell) {

						}

						@Override
						public void onClick(final FreeCell f) {
							requestTakePhoto(pictureCell);
						}
					});

					captureCells.add(captureCell);

					pictureCell.setOnClickListener(new FreeCell.OnClickListener() {
						public void onClick(FreeCell freeCell) {
							// Tapping the photo shows or hides its camera icon.
							captureCell.setVisible(!captureCell.isVisible());
						}

						@Override
						public void onDoubleClick(FreeCell freeCell) {

						}
					});

					// Photo not cached yet: downloads it and fills the cell when the task
					// finishes.
					if (pictureBitmap == null) {
						PictureDownloadTask downloadTask = new PictureDownloadTask() {
							@Override
							protected void onPostExecute(String result) {
								super.onPostExecute(result);
								Bitmap pictureBitmap = imageCache.get(element.getPicture());
								pictureCell.setOnClickListener(new FreeCell.OnClickListener() {
									public void onClick(FreeCell freeCell) {
										captureCell.setVisible(!captureCell.isVisible());
									}

									@Override
									public void onDoubleClick(FreeCell freeCell) {

									}
								});

								// Fills the cell only if it is still empty, so a bitmap set in the
								// meantime is kept.
								if (pictureCell.getBitmap() == null && pictureBitmap != null) {
									pictureCell.setBitmap(pictureBitmap);
								}
							}
						};
						// A failure to start the download is ignored, and the cell stays empty.
						try {
							downloadTask.execute(element.getPicture());
						} catch (Exception e) {

						}
					} else {
						pictureCell.setBitmap(pictureBitmap);
					}

					// Picture cells are added before the background, and text and camera icons
					// come after it.
					templateFl.addFreeCell(pictureCell, false);
				}

				// The card picture goes in once, over the first element's photo.
				if (element == elements.get(0)) {
					addBackground(b);// 背景
				}

				if (element.hasText()) {// 文字
					Paint textPaint = new Paint();
					// Text size is 16 dp converted to pixels.
					textPaint.setTextSize(Session.getInstance().dip2px(16));
					int textColor = Color.BLACK;
					// Falls back to black when the element's colour string cannot be parsed.
					try {
						textColor = Color.parseColor(element.getTextColor());
					} catch (Exception e) {
					}
					textPaint.setColor(textColor);

					final RectF textRectF = element.getTextRect(rateX, rateY);
					System.out.println("rate y:" + rateY);
					System.out.println("top:" + textRectF.top + ", bottom:" + textRectF.bottom);
					System.out.println("textPos:" + element.getTextPos());

					FreeCell textCell = new FreeCell(templateFl.getTokenList(), textPaint, element.getText(), textRectF);
					textCell.setOnClickListener(new FreeCell.OnClickListener() {

						public void onClick(FreeCell freeCell) {

						}

						@Override
						public void onDoubleClick(final FreeCell cell) {
							// Double-tapping a text cell opens the editor on that cell.
							textEditorComponent.setFreeCell(cell);
							textEditorComponent.show();
						}
					});
					templateFl.addFreeCell(textCell, false);
				}

			}

			// Camera icons are added after all other cells.
			for (FreeCell captureCell : captureCells) {
				templateFl.addFreeCell(captureCell, false);
			}
		} else {
			// A template without elements gets only its background.
			addBackground(b);
		}

	}
	
	/**
	 * Full-view cell sized to the current view, not touchable and drawn without a frame.
	 */
	private void addBackground(Bitmap backgrounBitmap){
		FreeCell backgroundCell = new FreeCell(templateFl.getTokenList(), backgrounBitmap, new RectF(0, 0,
				templateFl.getWidth(), templateFl.getHeight()));
		
		backgroundCell.setTouchable(false);
		backgroundCell.setDrawFrame(false);
		templateFl.addFreeCell(backgroundCell, false);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onBackPressed() {
		System.out.println("back...");
		// Back first closes an open text editor and leaves the screen only when none is shown.
		if(textEditorComponent.isShown()){
			textEditorComponent.dismiss();
		}else{
			super.onBackPressed();
		}
	}
}
