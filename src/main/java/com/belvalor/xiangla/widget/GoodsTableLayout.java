/*
 * Lays out a slice of a goods list as a grid of tappable cells, each showing a remote thumbnail, a
 * name and a praise count. setGoodsItems turns the range from startIndex up to endIndex into table
 * rows. Tapping a filled cell opens the goods detail screen with that item's id.
 */
package com.belvalor.xiangla.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.belvalor.xiangla.activity.R;
import com.belvalor.xiangla.api.beans.GoodsInfo;
import com.belvalor.xiangla.ui.GoodsDetailActivity;

import java.util.List;

public class GoodsTableLayout extends TableLayout {

	/**
	 * rowSize is used as the number of cells in each row; the columnSize field only enters the
	 * size limit in setGoodsItems.
	 */
	private int rowSize = 3;
	private int columnSize = 2;

	public GoodsTableLayout(Context context) {
		super(context);
	}

	public GoodsTableLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setGoodsItems(List<GoodsInfo> goodsList,int startIndex, int endIndex) {

		int size = endIndex - startIndex;

		// With the defaults 3 and 2 at most six items fit; a range of seven throws.
		if (size > rowSize*columnSize) {
			throw new IllegalArgumentException("size must less than "
					+ (rowSize * columnSize));
		}

		// The row count rounds up: 4 items with 3 per row give (3 + 4 - 1) / 3 = 2 rows, and an
		// empty or reversed range gives none. Rows are appended after any already present.
		int columnSize = (rowSize + size - 1) / rowSize;
		for (int i = 0; i < columnSize; i++) {
			TableRow tableRow = new TableRow(getContext());
			tableRow.setGravity(Gravity.CENTER);
			for (int j = 0; j < rowSize; j++) {
				// Cells are numbered row by row from startIndex; with the defaults, cell 0 of row
				// 1 maps to startIndex + 3.
				int index = i * rowSize + startIndex + j;
				View pageItemView = inflate(getContext(),
						R.layout.market_home_page_item, null);
				if (index < goodsList.size()) {						
					// Final so that each click listener keeps its own item.
					final GoodsInfo info = goodsList.get(index);
					RemoteImageView iv = (RemoteImageView) pageItemView
							.findViewById(R.id.page_item_iv);
					TextView goodsNameTv = (TextView) pageItemView
							.findViewById(R.id.page_item_goods_name_tv);
					TextView loveCountTv = (TextView) pageItemView
							.findViewById(R.id.page_item_goods_love_tv);
					iv.setImageUrl(info.getListThumb());
					goodsNameTv.setText(info.getName());
					loveCountTv.setText(String.valueOf(info.getPraises()));
					System.out.println("praises:"+info.getPraises());
					
					pageItemView.setOnClickListener(new OnClickListener(){

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(GoodsTableLayout.this.getContext(),GoodsDetailActivity.class);
							intent.putExtra("goodsId", info.getGoodsId());
							GoodsTableLayout.this.getContext().startActivity(intent);
						}				
					});
					
				} else {
					// Past the end of the list the cell is still added but hidden, so the last row
					// keeps its spacing.
					pageItemView.setVisibility(View.INVISIBLE);
				}
				tableRow.addView(pageItemView);
			}
			LayoutParams params = new LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params.weight = 1;
			addView(tableRow);
		}
	}

	public int getRowSize() {
		return rowSize;
	}

	public void setRowSize(int rowSize) {
		this.rowSize = rowSize;
	}

	public int getColumnSize() {
		return columnSize;
	}

	public void setColumnSize(int columnSize) {
		this.columnSize = columnSize;
	}
}
