/*
 * Builds one market-home section: it inflates a layout holding a category label, a goods pager and
 * a dot indicator, then links the indicator to the pager starting at page 0. Callers set the label
 * through setCategory and get the pager to give it pages.
 */
package com.belvalor.xiangla.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvalor.xiangla.activity.R;

public class GoodsItemLayout extends LinearLayout {

	private TextView categoryTv;
	private IndicatableViewPager goodsViewPager;
	private CirclePagerIndicator indicator;

	public GoodsItemLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		inflate(getContext(), R.layout.market_home_item, this);
		categoryTv = (TextView) findViewById(R.id.category_tv);
		goodsViewPager = (IndicatableViewPager) findViewById(R.id.goods_viewpager);
		indicator = (CirclePagerIndicator) findViewById(R.id.goods_viewpager_indic);
		
		// Done once, at construction; setIndicator hands the pager to the indicator, so later
		// paging moves the dots.
		goodsViewPager.setIndicator(indicator);
	}

	public GoodsItemLayout(Context context) {
		super(context);
		init();
	}

	public void setCategory(String category) {
		categoryTv.setText(category);
	}

	public TextView getCategoryTv() {
		return categoryTv;
	}

	/**
	 * These setters only swap the stored reference; they neither add the view to this layout nor
	 * rewire pager and indicator.
	 */
	public void setCategoryTv(TextView categoryTv) {
		this.categoryTv = categoryTv;
	}

	public IndicatableViewPager getGoodsViewPager() {
		return goodsViewPager;
	}

	public void setGoodsViewPager(IndicatableViewPager goodsViewPager) {
		this.goodsViewPager = goodsViewPager;
	}

	public CirclePagerIndicator getIndicator() {
		return indicator;
	}

	public void setIndicator(CirclePagerIndicator indicator) {
		this.indicator = indicator;
	}

}
