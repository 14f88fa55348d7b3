/*
 * Lets the user compose a square picture on a FreePuzzleView from a card item's image, then saves
 * a snapshot and hands it to CardEditorActivity. The background comes from the application image
 * cache, or on a miss from a PictureDownloadTask whose success callback reads the cache again; a
 * taken photo can replace it. The view's token list keeps the background cell at index 0 and any
 * border cell at index 1, and the view places accessories and texts on top. onGlobalLayout
 * recenters the view and reapplies the background after each layout, and the menu radio group
 * fills a strip of tiles that add items or borders.
 */
package com.belvalor.xiangla.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.belvalor.xiangla.Session;
import com.belvalor.xiangla.XianglaApplication;
import com.belvalor.xiangla.activity.R;
import com.belvalor.xiangla.api.beans.ItemInfo;
import com.belvalor.xiangla.util.Constants;
import com.belvalor.xiangla.util.DiskLruCache;
import com.belvalor.xiangla.util.ImageUtils;
import com.belvalor.xiangla.util.PictureDownloadTask;
import com.belvalor.xiangla.widget.ActionBarItem;
import com.belvalor.xiangla.widget.FreeCell;
import com.belvalor.xiangla.widget.FreePuzzleView;

public class PhotoEditorActivity extends BaseTemplateSopportActivity implements RadioGroup.OnCheckedChangeListener,
        PictureDownloadTask.DownloadListener {

    private FreePuzzleView puzzleView;
    private LinearLayout photoEffectsLl;
    private RadioGroup photoMenuRg;
    private RadioButton takePhotoBtn;
    private RadioButton deleteBtn;
    private RadioButton addFrameBtn;
    private RadioButton addAccessoriesBtn;
    private RadioButton addTextsBtn;
    private ItemInfo info;
    
    /**
     * Last background chosen, from cache, download or camera; kept so onGlobalLayout can rebuild
     * bgCell once the view has a size, and null until one arrives.
     */
    private Bitmap backgroundBitmap;
    private FreeCell borderCell;// 带边框的图片
    private FreeCell bgCell;// 背景图片

    /**
     * Set by saveBitmapCache and passed on as EXTRA_SCREENSHOT_PATH; every save uses the same
     * temp.jpg name, so each one overwrites the last.
     */
    private String screenshotPath;
    /**
     * The HD URL, or the thumbnail URL when the HD one is empty; also the key used to read the
     * cache after a download.
     */
    private String imgUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photo_editor);
        addNormalActionBarItem("完成");

        puzzleView = (FreePuzzleView) findViewById(R.id.photo_fv);
        photoEffectsLl = (LinearLayout) findViewById(R.id.photo_effects_rg);
        photoMenuRg = (RadioGroup) findViewById(R.id.photo_menu_rg);
        takePhotoBtn = (RadioButton) findViewById(R.id.photo_tab_take_btn);
        deleteBtn = (RadioButton) findViewById(R.id.photo_tab_delete_rb);
        addFrameBtn = (RadioButton) findViewById(R.id.photo_tab_frame_rb);
        addAccessoriesBtn = (RadioButton) findViewById(R.id.photo_tab_accessories_btn);
        addTextsBtn = (RadioButton) findViewById(R.id.photo_tab_texts_btn);        

        // The launching intent must carry the item under "cardItem"; info is used here and again
        // when the done item is tapped, with no null check.
        info = (ItemInfo) getIntent().getSerializableExtra("cardItem");
        imgUrl = info.getHDPicURL();
        if (TextUtils.isEmpty(imgUrl)) {
            imgUrl = info.getThumbPicURL();
        }
        setTitle(info.getTitle());
        backgroundBitmap = XianglaApplication.getInstance().getImageCache().get(imgUrl);
        // On a cache hit nothing is drawn yet; the bitmap is applied in onGlobalLayout, when the
        // view has a width and height.
        if (backgroundBitmap == null) {
            PictureDownloadTask pictureDownloadTask = new PictureDownloadTask();
            pictureDownloadTask.execute(imgUrl);
            pictureDownloadTask.addDownloadListener(this);
        } 
        
        puzzleView.setOnClickListener(this);
        photoMenuRg.setOnCheckedChangeListener(this);
        
        // Set before layout so the canvas is square, screen width by screen width.
        setPuzzleViewHeight();
    }
    
    @Override
    public void onGlobalLayout() {
        super.onGlobalLayout();
        // Margin first, then the background, which reads the view's current size. setBackground
        // replaces index 0 instead of adding, so repeated layouts leave a single background cell.
        setPuzzleViewTopMargin();
        setBackground(backgroundBitmap);
    }
    
    @Override
    public void onActionBarItemClick(ActionBarItem item, int position) {
        super.onActionBarItemClick(item, position);
        switch (item.getItemId()) {
            case R.id.action_bar_right:
                // The snapshot is written before the intent is built, since the intent carries
                // screenshotPath.
                saveBitmapCache();
                Intent intent = new Intent(PhotoEditorActivity.this, CardEditorActivity.class);
                intent.putExtra("title", info.getTitle());
                intent.putExtra(Constants.EXTRA_SCREENSHOT_PATH, screenshotPath);
                intent.putExtra("content", info.getPresetNote());
                startActivity(intent);
                break;
        }
    }

    public void saveBitmapCache() {
        try {
            // The token cell is cleared and the view redrawn, then the offset is cleared for the
            // capture and restored after it. Any Throwable is only printed, and screenshotPath
            // keeps whatever was last assigned, which may be null or an earlier path.
            puzzleView.getTokenList().setTokenCell(null);
            puzzleView.invalidate();

            screenshotPath = DiskLruCache.getDiskCache(this, "temp.jpg").toString();
            puzzleView.clearOffset();
            Bitmap bitmap = ImageUtils.getViewBitmap(puzzleView);
            ImageUtils.saveToLocal(screenshotPath, bitmap);
            puzzleView.restoreOffset();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /** 设置PUZZLEVIEW的高度等于SCREEN的宽 */
    private void setPuzzleViewHeight() {
        ViewGroup.LayoutParams layoutParams = puzzleView.getLayoutParams();
        layoutParams.height = getScreenWidth();
        puzzleView.setLayoutParams(layoutParams);
    }

    /**
     * 垂直居中
     */
    private void setPuzzleViewTopMargin() {
        // The gap is the space between the view's top and the effects strip's top, minus the
        // square canvas. The margin is half the gap but leaves at least dip2px(65) below, and is
        // never negative. Example: gap 300 with dip2px(65) at 195 gives min(150, 105) = 105; gap
        // 150 gives min(75, -45), clamped to 0.
        int fvTop = puzzleView.getTop();
        int fmtop = findViewById(R.id.effects_sv).getTop();
        // top margin
        int topMargin = Math.max(0, Math.min((fmtop - fvTop - getScreenWidth()) / 2,
                fmtop - fvTop - getScreenWidth() - Session.getInstance().dip2px(65.0F)));
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) puzzleView.getLayoutParams();
        layoutParams.topMargin = topMargin;
        puzzleView.setLayoutParams(layoutParams);
    }

    @Override
    protected void onTakePhotoCancled() {
        super.onTakePhotoCancled();
    }

    private void setBackground(Bitmap bitmap) {
        setBackground(bitmap, true);
    }

    /**
     * @param isClip
     *            是否自适应裁剪
     */
    private void setBackground(Bitmap bitmap, boolean isClip) {
        // Null while no image is available yet, for example during a download; the token list is
        // then left untouched.
        if (bitmap == null) return;
        /** 裁剪 */
        float top = 0;
        float left = 0;
        // With isClip true the cell's rect is the whole view, whatever the bitmap's aspect ratio.
        float width = puzzleView.getWidth();
        float height = puzzleView.getHeight();
        // Fit inside: scale by the smaller ratio and center. Example: a 1080x1080 view and an
        // 800x600 bitmap give scaleWidth 1.35 and scaleHeight 1.8, so scale 1.35, a 1080x810 rect,
        // left 0 and top 135.
        if (!isClip) {
            float scaleHeight = (float) puzzleView.getHeight() / bitmap.getHeight();
            float scaleWidth = (float) puzzleView.getWidth() / bitmap.getWidth();
            float scale = Math.min(scaleWidth, scaleHeight);

            width = bitmap.getWidth() * scale;
            height = bitmap.getHeight() * scale;
            top = (puzzleView.getHeight() - height) / 2;
            left = (puzzleView.getWidth() - width) / 2;
        }
        bgCell = new FreeCell(puzzleView.getTokenList(), bitmap, new RectF(left, top, left + width, top + height));
        bgCell.setTouchable(false);
        bgCell.setDrawFrame(false);
        // Any existing first entry is overwritten, since index 0 is treated as the background's
        // slot.
        if (puzzleView.getTokenList().size() > 0) {
            puzzleView.getTokenList().set(0, bgCell);
        } else {
            puzzleView.getTokenList().add(bgCell);
        }
    }

    @Override
    protected void onPhotoTaked(Bitmap bitmap) {
        // Stored so later layouts keep the taken photo rather than the item image.
        this.backgroundBitmap = bitmap;
        setBackground(bitmap);
    }

    protected void setBorder(Bitmap bitmap) {
        // The old border is always removed first, so passing null simply clears it.
        if (borderCell != null) {
            puzzleView.getTokenList().remove(borderCell);
        }

        if (bitmap == null || bgCell == null) {
            return;
        }

        // Uses the background's rect so the frame covers the same area.
        borderCell = new FreeCell(puzzleView.getTokenList(), bitmap, bgCell.getRectF());
        borderCell.setTouchable(false);
        borderCell.setDrawFrame(false);
        // Inserted right above the background at index 1; with only the background present,
        // appending also lands at index 1.
        if (puzzleView.getTokenList().size() > 1) {
            puzzleView.getTokenList().add(1, borderCell);
        } else {
            puzzleView.getTokenList().add(borderCell);
        }
    }
    
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
    
    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {

        // Only photoMenuRg gets this listener here, so the photo_effects_rg branch does nothing.
        switch (group.getId()) {
            case R.id.photo_effects_rg:
                break;
            case R.id.photo_menu_rg:
                switch (checkedId) {
                    case R.id.photo_tab_delete_rb:
                        // The isChecked tests let each branch act only for the button now checked.
                        // Delete and take-photo clear the check at once, so they act as one-shot
                        // buttons that can be tapped again, and the resulting -1 id falls to
                        // default.
                        if (deleteBtn.isChecked()) {
                            destroyEffects();
                            photoMenuRg.clearCheck();
                        }
                        break;
                    case R.id.photo_tab_frame_rb:
                        if (addFrameBtn.isChecked()) {
                            initBorderEffects();
                        }
                        break;
                    case R.id.photo_tab_take_btn:
                        if (takePhotoBtn.isChecked()) {
                            // The photo comes back through onPhotoTaked; a cancel is left to the
                            // base class.
                            requestTakePhoto(1);
                            photoMenuRg.clearCheck();
                        }
                        break;
                    case R.id.photo_tab_accessories_btn:
                        if (addAccessoriesBtn.isChecked()){
                            initEffects(Constants.ACCESSORY_IDS);
                        }
                        break;
                    case R.id.photo_tab_texts_btn:
                        if (addTextsBtn.isChecked()) {
                            initEffects(Constants.ACCESSORY_TEXT_IDS);
                        }
                        break;
                    default:
                        break;
                }
                break;
        }
    }

    /** 释放微件栏 */
    public void destroyEffects() {
        // INVISIBLE keeps the strip's space in the layout, so the puzzle view does not shift.
        photoEffectsLl.removeAllViews();
        photoEffectsLl.setVisibility(View.INVISIBLE);
    }

    /**
     * Rebuilds the strip with one tile per drawable resource id; every call decodes each resource
     * again.
     */
    public void initEffects(final int[] ids) {
        photoEffectsLl.removeAllViews();
        /** 添加饰品 */
        for (int i = 0; i < ids.length; i++) {
            ImageView tileIv = new ImageView(this);
            // The tile id is the array index, unique within one strip.
            tileIv.setId(i);
            final BitmapDrawable drawable = new BitmapDrawable(getResources(), BitmapFactory.decodeResource(
                    getResources(), ids[i]));
            tileIv.setImageDrawable(drawable);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(Session.getInstance().dip2px(65.0F),
                    LinearLayout.LayoutParams.WRAP_CONTENT);

            // 增加点击事件
            tileIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The full decoded resource bitmap is handed to the puzzle view on each tap.
                    puzzleView.addBitmap(drawable.getBitmap());
                }
            });
            photoEffectsLl.addView(tileIv, layoutParams);
        }
        photoEffectsLl.setVisibility(View.VISIBLE);
    }

    public void initBorderEffects() {
        photoEffectsLl.removeAllViews();
        /** 添加边框 */
        final int[] thumbIds = Constants.BORDER_PIC_THUMB_IDS;
        final int[] hdIds = Constants.BORDER_PIC_HD_IDS;
        for (int i = 0; i < thumbIds.length; i++) {
            ImageView tileIv = new ImageView(this);
            tileIv.setId(i);
            final BitmapDrawable drawable = new BitmapDrawable(getResources(), BitmapFactory.decodeResource(
                    getResources(), thumbIds[i]));
            tileIv.setImageDrawable(drawable);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(Session.getInstance().dip2px(65.0F),
                    LinearLayout.LayoutParams.WRAP_CONTENT);

            // Copied to a final local so the click listener sees this tile's index.
            final int index = i;
            // 增加点击事件
            tileIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 选择边框，第一项为无边框
                    if (index == 0) {
                        setBorder(null);
                    } else {
                        // Decoded again on every tap; this drawable shadows the thumbnail one
                        // outside.
                        BitmapDrawable drawable = new BitmapDrawable(getResources(), BitmapFactory.decodeResource(
                                getResources(), hdIds[index]));
                        setBorder(drawable.getBitmap());
                    }

                }
            });
            photoEffectsLl.addView(tileIv, layoutParams);
        }
        photoEffectsLl.setVisibility(View.VISIBLE);
    }

    /**
     * Failure, cancel and progress are ignored, so the background stays empty until a photo is
     * taken.
     */
    @Override
    public void onDownloadFailed(PictureDownloadTask task, Throwable cause) {
        
    }

    @Override
    public void onDownloadCanceled(PictureDownloadTask task) {
        
    }

    @Override
    public void onDownLoading(PictureDownloadTask task, int progress) {
        
    }

    @Override
    public void onDownloadSucceed(PictureDownloadTask task) {
        // The task puts the downloaded image into the application's image cache under imgUrl.
        Bitmap bitmap = XianglaApplication.getInstance().getImageCache().get(imgUrl);
        // A null here leaves the token list unchanged, since setBackground returns early.
        backgroundBitmap = bitmap;
        setBackground(bitmap);
    }
}
