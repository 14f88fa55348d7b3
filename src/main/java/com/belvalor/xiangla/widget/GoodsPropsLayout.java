/*
 * Shows a map of goods properties as a vertical list with one row per entry, the key as subtitle
 * and the value as text. setStyle picks which row layout is inflated. It must come before
 * setGoodsProps, because rows already built are not redone when the style changes.
 */
package com.belvalor.xiangla.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvalor.xiangla.activity.R;

import java.util.Map;

@SuppressLint("NewApi")
public class GoodsPropsLayout extends LinearLayout {

	public static final int STYLE_GOODS_DETAIL = 1;
	public static final int STYLE_SHOPPING_CART = 2;

	/**
	 * Defaults to the shopping-cart row layout.
	 */
	private int style = STYLE_SHOPPING_CART;

	public GoodsPropsLayout(Context context) {
		super(context);
		setOrientation(VERTICAL);
	}

	public GoodsPropsLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public GoodsPropsLayout(Context context, AttributeSet attrs, int defStyle) {

		super(context, attrs, defStyle);
		setOrientation(VERTICAL);
	}

	public void setGoodsProps(Map<String, String> props) {
		// Clears old rows so each call replaces the list; rows follow the map's iteration order.
		removeAllViews();
		for (Map.Entry<String, String> entry : props.entrySet()) {
			View v = null;
			if (style == STYLE_GOODS_DETAIL) {
				v = inflate(getContext(), R.layout.goods_prop_item, null);
			} else if (style == STYLE_SHOPPING_CART) {
				v = inflate(getContext(), R.layout.shopping_cart_props_item,
						null);
			}
			TextView subTitle = (TextView) v.findViewById(R.id.item_subtitle);
			TextView text = (TextView) v.findViewById(R.id.item_text);
			
			System.out.println("key:"+entry.getKey()+",value:"+entry.getValue());

			subTitle.setText(entry.getKey());
			text.setText(entry.getValue());

			addView(v);

		}
	}

	public void setStyle(int style) {
		this.style = style;
	}

}
