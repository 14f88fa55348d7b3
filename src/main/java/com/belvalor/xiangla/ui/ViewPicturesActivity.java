/*
 * Shows a set of pictures as swipeable full images with a page indicator, and plays the voice
 * recording of the blessing whose preview picture matches the visible page. The intent supplies
 * preview image keys, detailed image URLs and blessings. Every page view is built up front in
 * onCreate and handed to SimplePageAdapter. A page listener stops the previous playback and opens
 * the new page's recording in the player engine, whose listener callbacks update the play button's
 * icon and progress. Unlike the blessing viewer, nothing is deleted here and no result is
 * returned.
 */
package com.belvalor.xiangla.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;

import com.belvalor.xiangla.XianglaApplication;
import com.belvalor.xiangla.activity.R;
import com.belvalor.xiangla.adapter.SimplePageAdapter;
import com.belvalor.xiangla.api.beans.Blessing;
import com.belvalor.xiangla.media.PlayerEngine;
import com.belvalor.xiangla.media.PlayerEngineImpl;
import com.belvalor.xiangla.media.PlayerEngineListener;
import com.belvalor.xiangla.widget.CirclePagerIndicator;
import com.belvalor.xiangla.widget.IndicatableViewPager;
import com.belvalor.xiangla.widget.ProgressImageView;

import java.util.ArrayList;

import uk.co.senab.photoview.PhotoView;

/**
 * This activity is to view the pictures. This activity need the session to get
 * the image
 * 
 */
public class ViewPicturesActivity extends Activity implements PlayerEngineListener {
    /**
     * Keys into the session image cache, also matched against each blessing's preview picture; its
     * size sets the number of pages.
     */
    private ArrayList<String> previewImages;
    /**
     * Detailed image URLs by page; if this list is shorter, the later pages get a null URL.
     */
    private ArrayList<String> detailedImages;
    private PlayerEngine playerEngine;
    private IndicatableViewPager viewPager;
    private CirclePagerIndicator pagerIndicator;
    private ArrayList<Blessing> blessings;
    private int index;
    private ProgressImageView progressImageView;
    /**
     * Recording of the visible page, or null; the play button only toggles playback while it is
     * non-empty.
     */
    private String recordUrl;

    @Override
    @SuppressLint("NewApi")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_pictures);

        playerEngine = new PlayerEngineImpl();
        playerEngine.setListener(this);

        // get the all the image file names from the intent
        index = getIntent().getIntExtra("index", 0);
        previewImages = getIntent().getStringArrayListExtra("previewImages");
        detailedImages = getIntent().getStringArrayListExtra("detailedImages");
        blessings = getIntent().getParcelableArrayListExtra("blessing");

        viewPager = (IndicatableViewPager) findViewById(R.id.view_pictures_viewpager);
        pagerIndicator = (CirclePagerIndicator) findViewById(R.id.view_pictures_viewpager_indic);
        progressImageView = (ProgressImageView) findViewById(R.id.progress_view);

        // Toggles play and pause of the visible page's recording.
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

        // init the views
        ArrayList<View> photoViews = new ArrayList<View>();
        // With no preview list no page is built, so no adapter or listener is set and nothing
        // plays.
        if (previewImages != null) {
            for (int i = 0; i < previewImages.size(); i++) {
                PhotoView photoView = new PhotoView(this);
                // The cached preview shows at once, or a loading image when it is not cached,
                // while the detailed image is requested by URL.
                Bitmap bitmap = XianglaApplication.getInstance().getSession().getImageCache().get(previewImages.get(i));
                if (bitmap != null) {
                    photoView.setImageBitmap(bitmap);
                } else {
                    photoView.setDefaultImageResource(R.drawable.ic_market_loading_default);
                }

                if (detailedImages != null) {
                    photoView.setImageUrl(detailedImages.size() > i ? detailedImages.get(i) : null);
                }

                photoViews.add(photoView);
            }
        }

        if (photoViews.size() > 0) {
            SimplePageAdapter adapter = new SimplePageAdapter(photoViews);
            viewPager.setAdapter(adapter);
            viewPager.setIndicator(pagerIndicator, index);
            viewPager.setCurrentItem(index);
            // The listener is attached after setCurrentItem, so it is called once below to open the
            // start page's recording.
            ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageSelected(int position) {
                    // 将之前正在播放的停止
                    if (playerEngine.isPlaying()) {
                        playerEngine.stop();
                    }
                    // A page that no blessing with a recording matches has no button and nothing
                    // to play.
                    recordUrl = null;
                    progressImageView.setVisibility(View.INVISIBLE);

                    // Blessings are scanned by preview picture, and the first match with a
                    // recording opens it and stops the scan. For previews [a, b] and a single
                    // blessing b with recording r, page 1 opens r and shows the button, while page
                    // 0 keeps it hidden.
                    if (blessings != null) {
                        for (Blessing blessing : blessings) {
                            if (previewImages.get(position).equals(blessing.getPreviewPicture())) {
                                if (!TextUtils.isEmpty(blessing.getRecordUrl())) {
                                    recordUrl = blessing.getRecordUrl();
                                    progressImageView.setVisibility(View.VISIBLE);
                                    playerEngine.open(recordUrl);
                                    break;
                                } else {
                                    progressImageView.setVisibility(View.INVISIBLE);
                                }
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
            };
            viewPager.setOnPageChangeListener(pageListener);
            pageListener.onPageSelected(viewPager.getCurrentItem());
        }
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
     * Stop and pause both restore the start icon.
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
     * Once a recording is prepared, the button shows pause and its progress spans duration, read
     * from the engine's current playing position.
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
}
