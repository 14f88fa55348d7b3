/*
 * Fills a two-column scrolling grid of goods cards and opens a goods detail screen when a card is
 * tapped. fillFromList deals the goods alternately into the two column layouts from init, and
 * addFromGoodsInfo builds each card and tags it with its goods id. That tag, kept in the watters
 * list, lets updatePraiseByGoodsId find cards again and raise their shown like count. removeViews
 * empties both columns and the list, and fillFromList only appends.
 */
package com.belvalor.xiangla.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.belvalor.xiangla.activity.R;
import com.belvalor.xiangla.api.beans.GoodsInfo;
import com.belvalor.xiangla.ui.GoodsDetailActivity;

import java.util.ArrayList;
import java.util.List;

public class WaterfallLayout extends ScrollView {
	
	private LinearLayout waterfallItem1,waterfallItem2;
	private ArrayList<RelativeLayout> watters;

	public WaterfallLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public WaterfallLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public WaterfallLayout(Context context) {
		super(context);
		init();
	}
	
	private void init(){
		inflate(getContext(), R.layout.water_fall_layout, this);
		waterfallItem1 = (LinearLayout) findViewById(R.id.water_fall_item_1);
		waterfallItem2 = (LinearLayout) findViewById(R.id.water_fall_item_2);
		watters = new ArrayList<RelativeLayout>();
	}
	
	public void removeViews() {
		waterfallItem1.removeAllViews();
		waterfallItem2.removeAllViews();
		watters.clear();
	}

	public void fillFromList(int screenWidth,List<GoodsInfo> goodsList) {
		GoodsInfo info;
		// Even indices go to the first column and odd ones to the second: five goods put 0, 2 and
		// 4 left and 1 and 3 right.
		for (int i = 0; i < goodsList.size(); i += 2) {
			info = goodsList.get(i);
			addFromGoodsInfo(info,waterfallItem1,screenWidth);
			if(goodsList.size() > i + 1){
				GoodsInfo info2 = goodsList.get(i + 1);
				addFromGoodsInfo(info2,waterfallItem2,screenWidth);
			}
		}
	}
	
	private void addFromGoodsInfo(final GoodsInfo info,LinearLayout parent,int screenWidth) {
		RelativeLayout waterItemLl = (RelativeLayout) inflate(
				getContext(), R.layout.water_fall_item, null);
		// Each card is half the screen less 8 px: 720 gives 352.
		int width = screenWidth / 2 - 8;
		int thumbHeight = info.getThumbHeight();
		int thumbWidth = info.getThumbWidth();
		// A float ratio keeps the thumbnail's shape: a 400 by 300 thumbnail gives 0.75.
		float scale = (float) thumbHeight / thumbWidth;
		TextView nameTv = (TextView) waterItemLl
				.findViewById(R.id.water_item_goods_name_tv);
		TextView loveTv = (TextView) waterItemLl
				.findViewById(R.id.water_item_goods_love_tv);
		RemoteImageView thumbIv = (RemoteImageView) waterItemLl
				.findViewById(R.id.water_item_thumb_iv);
		TextView priceTv = (TextView) waterItemLl
				.findViewById(R.id.water_item_goods_price_tv);
		
		nameTv.setText(info.getName());
		loveTv.setText(String.valueOf(info.getPraises()));
		thumbIv.setImageUrl(info.getWaterfallThumb());
		priceTv.setText("￥"+info.getPrice());
		
		// Continuing the example, 352 times 0.75 is 264, plus the name row's measured height,
		// which is 0 here because the inflated card has not been measured yet.
		float height = width * scale + nameTv.getMeasuredHeight();
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width,(int)height);
		parent.addView(waterItemLl,params);
		// The goods id tag is what updatePraiseByGoodsId matches against.
		waterItemLl.setTag(info.getGoodsId());
		watters.add(waterItemLl);

		waterItemLl.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getContext(),
						GoodsDetailActivity.class);
				intent.putExtra("goodsId", info.getGoodsId());
				getContext().startActivity(intent);
			}
		});
	}

	/**
	 * Every card whose tag equals goodsId gets one added to its displayed count; the GoodsInfo
	 * itself is not changed.
	 */
	public void updatePraiseByGoodsId(String goodsId) {
		int praise;
		for(RelativeLayout rl:watters){
			if(rl.getTag() != null && rl.getTag().equals(goodsId)){
				TextView loveTv = (TextView) rl.findViewById(R.id.water_item_goods_love_tv);
				try {
					// If the text is not a whole number, the exception is ignored and the count
					// stays as it is.
					praise = Integer.parseInt(loveTv.getText().toString());
					loveTv.setText(String.valueOf(praise+1));
				} catch (Exception e) {
				}
				
			}
		}
	}
}
