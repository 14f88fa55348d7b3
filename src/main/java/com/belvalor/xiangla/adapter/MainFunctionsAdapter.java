/*
 * List adapter that binds MainFunctionInfo items into hall_list_item rows with a title, an
 * introduction, a remote picture and a label badge. Each row's views are cached in a ViewHolder on
 * its tag.
 */
package com.belvalor.xiangla.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvalor.xiangla.activity.R;
import com.belvalor.xiangla.api.beans.MainFunctionInfo;
import com.belvalor.xiangla.widget.RemoteImageView;

public class MainFunctionsAdapter extends ListAdapter<MainFunctionInfo> {
	public MainFunctionsAdapter(Context mContext) {
		super(mContext);
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mViewHolder;
		MainFunctionInfo mBean = mList.get(position);

		// A row is inflated with a null parent only when no recycled view is given. Otherwise the
		// holder is read back from the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.hall_list_item, null);
			mViewHolder = new ViewHolder();

			mViewHolder.titleTv = (TextView) convertView.findViewById(R.id.item_title_tv);
			mViewHolder.despTv = (TextView) convertView.findViewById(R.id.item_desp_tv);
			mViewHolder.itemIv = (RemoteImageView) convertView.findViewById(R.id.item_iv);
			mViewHolder.tagIv = (ImageView) convertView.findViewById(R.id.item_tag_iv);
			convertView.setTag(mViewHolder);
		} else {
			mViewHolder = (ViewHolder) convertView.getTag();
		}

		mViewHolder.titleTv.setText(mBean.getTitle());
		mViewHolder.despTv.setText(mBean.getIntroduce());
		mViewHolder.itemIv.setImageUrl(mBean.getPicURL());

		// The badge is reset to visible first because unknown labels hide it, and a recycled row
		// may arrive hidden from an earlier item.
		mViewHolder.tagIv.setVisibility(View.VISIBLE);
		// Labels 1, 2 and 3 pick the new, hot and quality badges. Any other value, such as 0,
		// hides the badge.
		if (mBean.getLabel() == 1) {
			mViewHolder.tagIv.setImageResource(R.drawable.ic_lable_new);
		} else if (mBean.getLabel() == 2) {
			mViewHolder.tagIv.setImageResource(R.drawable.ic_lable_hot);
		} else if (mBean.getLabel() == 3) {
			mViewHolder.tagIv.setImageResource(R.drawable.ic_lable_quality);
		} else {
			mViewHolder.tagIv.setVisibility(View.GONE);
		}

		return convertView;
	}

	private class ViewHolder {
		RemoteImageView itemIv;
		TextView titleTv;
		TextView despTv;
		ImageView tagIv;
	}
}
