/*
 * Shows the blessings of one card as swipeable full images, each with its creation time, a page
 * counter and an optional voice recording, and lets the user delete the current one. The intent
 * supplies three parallel lists, all indexed by page position: preview image keys, detailed image
 * URLs and blessings. initAdapter builds the pager and calls setBlessing, which records
 * currentIndex and opens that page's recording in the player engine. The PlayerEngineListener
 * callbacks then swap the play button's icon and drive its progress. A delete from the more menu
 * removes the current entry from all three lists, rebuilds the pager and marks the result as
 * modified.
 */
package com.belvalor.xiangla.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.belvalor.xiangla.XianglaApplication;
import com.belvalor.xiangla.activity.R;
import com.belvalor.xiangla.api.beans.ApiRequest;
import com.belvalor.xiangla.api.beans.ApiResponse;
import com.belvalor.xiangla.api.beans.Blessing;
import com.belvalor.xiangla.api.beans.CardDeleteRequest;
import com.belvalor.xiangla.media.PlayerEngine;
import com.belvalor.xiangla.media.PlayerEngineImpl;
import com.belvalor.xiangla.media.PlayerEngineListener;
import com.belvalor.xiangla.util.DialogItem;
import com.belvalor.xiangla.util.ToastMaster;
import com.belvalor.xiangla.util.Tools;
import com.belvalor.xiangla.widget.IndicatableViewPager;
import com.belvalor.xiangla.widget.ProgressImageView;

import java.util.ArrayList;

import uk.co.senab.photoview.PhotoView;

/**
 * This activity is to view the pictures. This activity need the session to get
 * the image
 *
 */
public class ViewBlessingsActivity extends NetworkActivity implements PlayerEngineListener {
    /**
     * Keys into the session image cache, also compared with each blessing's preview picture; the
     * pager reads it at every page position, so it must be at least as long as detailedImages.
     */
    private ArrayList<String> previewImages;
    /**
     * Detailed image URLs by page; their count sets the number of pages.
     */
    private ArrayList<String> detailedImages;
    private PlayerEngine playerEngine;
    private IndicatableViewPager viewPager;
    private ArrayList<Blessing> blessings;
    /**
     * Start page taken from the intent, 0 when the extra is absent.
     */
    private int index;
    private ProgressImageView progressImageView;
    private TextView createTimeTv;
    /**
     * Recording of the last blessing that had one, set by setBlessing; the play button only
     * toggles playback while it is non-empty.
     */
    private String recordUrl;
    //当前显示的祝福的index
    private int currentIndex;

    private String cardName;
    private String cardId;

    // 是否修改信息
    private boolean modified = false;

    /**
     * Entries of the more dialog: delete, which acts on currentIndex, and cancel.
     */
    private ArrayList<DialogItem> mItems = new ArrayList<DialogItem>();

    @Override
    @SuppressLint("NewApi")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_blessings);

        playerEngine = new PlayerEngineImpl();
        playerEngine.setListener(this);

        setBottomNavigationVisible(false);
        // get the all the image file names from the intent
        index = getIntent().getIntExtra("index", 0);
        previewImages = getIntent().getStringArrayListExtra("previewImages");
        detailedImages = getIntent().getStringArrayListExtra("detailedImages");
        blessings = getIntent().getParcelableArrayListExtra("blessing");

        cardName = getIntent().getStringExtra("cardName");
        cardId = getIntent().getStringExtra("cardId");

        viewPager = (IndicatableViewPager) findViewById(R.id.view_pictures_viewpager);

        getTopNavigationBar().setTitle(cardName);
        progressImageView = (ProgressImageView) findViewById(R.id.progress_view);

        createTimeTv = (TextView) findViewById(R.id.blessing_crate_time);

        // Toggles play and pause of the opened recording, and does nothing until a blessing with a
        // recording has been shown.
        progressImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(recordUrl)) {
                    if (playerEngine.isPlaying()) {
                        playerEngine.pause();
                    } else {
                        playerEngine.play();
                    }
                }
            }
        });

        initAdapter(index);

        mItems.add(new DialogItem(R.string.delete, R.layout.custom_dialog_normal) {

            @Override
            public void onClick() {
                // Deletes the blessing on the visible page through a deleteCardRecords request
                // that carries its blessing id and the card id; the doStuffWith callbacks below
                // react to the outcome.
                Blessing blessing = blessings.get(currentIndex);
                CardDeleteRequest request = new CardDeleteRequest();
                request.setMethodName("deleteCardRecords");
                request.setBlessingId(blessing.getBlessingId());
                request.setCardId(cardId);
                asynRequest(request);
            }
        });
        mItems.add(new DialogItem(R.string.cancel, R.layout.custom_dialog_cancel));
    }

    /**
     * Builds a fresh adapter over the current lists, so it is also called after a delete to drop
     * the removed page, then shows page index. The listener is attached after setCurrentItem, so
     * it is not called for the start page; the closing setBlessing call covers that page instead.
     */
    private void initAdapter(int index) {
        if (detailedImages.size() > 0) {
            ViewBlessingsPageAdapter adapter = new ViewBlessingsPageAdapter();
            viewPager.setAdapter(adapter);
            viewPager.setCurrentItem(index);
            viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageSelected(int position) {
                    // 将之前正在播放的停止
                    if (playerEngine.isPlaying()) {
                        playerEngine.stop();
                    }

                    // The page's blessing is taken at the same position, so blessings must share
                    // the order of previewImages; a page whose preview matches no blessing keeps
                    // the previous details on screen.
                    if (blessings != null) {
                        for (Blessing blessing : blessings) {
                            if (previewImages.get(position).equals(blessing.getPreviewPicture())) {
                                setBlessing(position);
                                return;
                            }
                        }
                    }
                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
        }
        // Guards against an index past the blessings, e.g. 0 with an empty list, in which case no
        // blessing is shown.
        if (blessings.size() > index) {
            setBlessing(index);
        }
    }

    /**
     * Only the delete request is sent from this activity, so every error, empty or successful
     * response here is reported as a delete outcome.
     */
    @Override
    public void doStuffWithResponseError(ApiRequest request, String resultDesc) {
        ToastMaster.popToast(this, "删除失败");
    }

    @Override
    public void doStuffWithNoResult(ApiRequest request) {
        super.doStuffWithNoResult(request);
        ToastMaster.popToast(this, "删除失败");
    }

    @Override
    public void doStuffWithResult(ApiRequest request, ApiResponse result) {
        super.doStuffWithResult(request, result);
        ToastMaster.popToast(this, "删除成功");
        // The three lists are removed at the same index to keep them aligned. With three blessings
        // and currentIndex 2, the lists shrink to two, currentIndex is clamped to 1 and the pager
        // is rebuilt on that page with the counter 2/2. Deleting the only remaining blessing
        // finishes with RESULT_OK and no modified extra.
        try {
            // 删除图片
            previewImages.remove(currentIndex);
            detailedImages.remove(currentIndex);
            // 删除祝福
            blessings.remove(currentIndex);
            // 如果祝福数组为空，则关闭页面
            if (blessings.size() == 0) {
                setResult(RESULT_OK);
                finish();
            } else {
                // 否则，重置currentIndex为最新的
                if (currentIndex >= previewImages.size()) {
                    currentIndex = previewImages.size() - 1;
                }
                initAdapter(currentIndex);
            }
            modified = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates each page on demand from previewImages and detailedImages at the page position; the
     * object returned for a page is the PhotoView itself, which isViewFromObject relies on.
     */
    public class ViewBlessingsPageAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return detailedImages != null ? detailedImages.size() : 0;
        }

        @Override
        public Object instantiateItem(View container, int position) {
            ViewPager viewPager = ((ViewPager) container);

            PhotoView photoView = new PhotoView(ViewBlessingsActivity.this);
            // The cached preview bitmap, if any, is shown at once while the detailed image is set
            // by URL; a missing detailed entry passes null.
            Bitmap bitmap = XianglaApplication.getInstance().getSession().getImageCache()
                    .get(previewImages.get(position));
            if (bitmap != null) {
                photoView.setImageBitmap(bitmap);
            } else {
                photoView.setDefaultImageResource(R.drawable.ic_market_loading_default);
            }

            if (detailedImages != null) {
                photoView.setImageUrl(detailedImages.size() > position ? detailedImages.get(position) : null);
            }

            viewPager.addView(photoView);
            return photoView;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            // Frees the page's image resources before removing it from the pager, since
            // instantiateItem always builds a new view and never reuses this one.
            PhotoView photoView = (PhotoView) object;
            photoView.release();
            photoView.destroyDrawingCache();
            System.out.println("remove view at:" + position);
            ((ViewPager) container).removeView(photoView);
        }
    }

    /**
     * Makes the blessing at index current. It opens the blessing's recording and shows the play
     * button, or hides the button when there is no recording. It then shows the creation time and
     * a 1-based counter, e.g. index 0 of 3 gives 1/3.
     */
    public void setBlessing(int index) {
        currentIndex = index;
        Blessing blessing = blessings.get(index);
        if (!TextUtils.isEmpty(blessing.getRecordUrl())) {
            recordUrl = blessing.getRecordUrl();
            playerEngine.open(recordUrl);
            progressImageView.setVisibility(View.VISIBLE);
        } else {
            progressImageView.setVisibility(View.INVISIBLE);
        }

        createTimeTv.setText(blessing.getCreatedTime());
        getTopNavigationBar().setRightText((index + 1) + "/" + blessings.size());
    }

    @Override
    @SuppressLint("NewApi")
    protected void onDestroy() {
        super.onDestroy();
        // Stops and releases the recording's player, so it does not play on after the screen.
        playerEngine.stop();
    }

    @Override
    public boolean onPlayerStart() {
        progressImageView.setImageResource(R.drawable.ic_edit_card_record_pause);
        return false;
    }

    @Override
    public void onPlayerProgress(int seconds) {

    }

    @Override
    public void onPlayerBuffering(int percent) {

    }

    /**
     * Stop and pause both return the button to the start icon.
     */
    @Override
    public void onPlayerStop() {
        progressImageView.setImageResource(R.drawable.ic_edit_card_record_start);
    }

    @Override
    public void onPlayerPause() {
        progressImageView.setImageResource(R.drawable.ic_edit_card_record_start);
    }

    @Override
    public void onPlayerStreamError() {

    }

    /**
     * Once a recording is prepared, the button shows the pause icon and its progress spans
     * duration, read back through the tracker from the engine's current playing position.
     */
    @Override
    public void onPlayerPrepared(int duration) {
        progressImageView.setImageResource(R.drawable.ic_edit_card_record_pause);
        progressImageView.setMax(duration);
        progressImageView.setDrawText(false);
        progressImageView.setProgressTracker(new ProgressImageView.ProgressTracker() {
            @Override
            public int getProgress() {
                return playerEngine.getCurrentPlaying();
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The more icon opens the dialog built from mItems.
        if (v.getId() == R.id.more_iv) {
            Tools.createCustomDialog(this, mItems, R.style.CustomDialogNew);
        }
    }

    @Override
    public void onBackPressed() {
        // Returns whether any blessing was deleted in the modified extra; a delete that empties
        // the list finishes earlier without this extra.
        Intent intent = new Intent();
        intent.putExtra("modified", modified);
        setResult(RESULT_OK, intent);
        super.onBackPressed();
    }
}
