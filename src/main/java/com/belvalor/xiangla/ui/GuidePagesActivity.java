/*
 * Acts as the launch screen: it shows a loading image for three seconds, then either shows three
 * guide pages on the first start or opens MainActivity and closes. The delay is a message posted
 * to mHandler from onCreate, and handleMessage makes the choice from Utils.isFirstStart. The
 * first-start flag is cleared once the pages are shown, so later starts go straight on. onClick
 * also opens MainActivity and closes this screen.
 */
package com.belvalor.xiangla.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.belvalor.xiangla.activity.R;
import com.belvalor.xiangla.adapter.SimplePageAdapter;
import com.belvalor.xiangla.util.Utils;
import com.belvalor.xiangla.widget.CirclePagerIndicator;
import com.belvalor.xiangla.widget.IndicatableViewPager;

import java.util.ArrayList;
import java.util.List;

public class GuidePagesActivity extends Activity implements View.OnClickListener {
	private ImageView loadingIv;
	private CirclePagerIndicator indicator;
	private IndicatableViewPager guideViewPager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide_pages);
		loadingIv = (ImageView) findViewById(R.id.loading_iv);
		guideViewPager = (IndicatableViewPager) findViewById(R.id.guide_viewpager);
		indicator = (CirclePagerIndicator) findViewById(R.id.guide_viewpager_indic);
		// Ties the pager to the dot indicator so the indicator follows page changes.
		guideViewPager.setIndicator(indicator);
		Message msg = mHandler.obtainMessage();
		// The empty message only marks the end of the three-second splash; handleMessage does not
		// read its contents.
		mHandler.sendMessageDelayed(msg, 3000);

	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// 是否第一次启动
			if (Utils.isFirstStart()) {
				loadingIv.setVisibility(View.GONE);
				guideViewPager.setVisibility(View.VISIBLE);
				indicator.setVisibility(View.VISIBLE);
				// The three guide layouts become pages in that order.
				List<View> views = new ArrayList<View>();
				LayoutInflater lf = LayoutInflater.from(GuidePagesActivity.this);
				View v1 = lf.inflate(R.layout.guide1, null);
				View v2 = lf.inflate(R.layout.guide2, null);
				View v3 = lf.inflate(R.layout.guide3, null);
				views.add(v1);
				views.add(v2);
				views.add(v3);
				SimplePageAdapter pageAdapter = new SimplePageAdapter(views);
				guideViewPager.setAdapter(pageAdapter);
				// Cleared after the pages are set, so the next launch takes the MainActivity
				// branch.
				Utils.setFirstStart(false);
			} else {
				Intent intent = new Intent(GuidePagesActivity.this, MainActivity.class);
				startActivity(intent);
				// Closed after starting MainActivity, so going back from there does not return to
				// this screen.
				finish();
			}

		};
	};

	@Override
	protected void onDestroy() {
		// A screen left before the splash ran out must not start home afterwards.
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(GuidePagesActivity.this, MainActivity.class);
		startActivity(intent);
		finish();
	}
}
