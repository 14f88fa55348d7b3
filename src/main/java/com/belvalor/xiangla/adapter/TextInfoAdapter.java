/*
 * List adapter for GetTextItemInfo posts in text_card_list_item rows, showing the user name, date,
 * text, up and down vote counts, a favorite button and an optional picture. Row controls report
 * through a BarsClickListener with the row position, while tapping the picture opens
 * ViewPicturesActivity directly. Views are kept in a ViewHolder on the row's tag. Click listeners
 * are set again on every bind so that a recycled row acts for its current item.
 */
package com.belvalor.xiangla.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.belvalor.xiangla.OnShareListener;
import com.belvalor.xiangla.activity.R;
import com.belvalor.xiangla.api.beans.GetTextItemInfo;
import com.belvalor.xiangla.ui.ViewPicturesActivity;
import com.belvalor.xiangla.widget.RemoteImageView;

import java.util.ArrayList;

public class TextInfoAdapter extends ListAdapter<GetTextItemInfo> {

	/**
	 * Optional. Every click handler checks it for null when clicked, so taps do nothing until one
	 * is set.
	 */
	private BarsClickListener barsClickListener;
	private AdapterView.OnItemClickListener onItemClickListener;

	public AdapterView.OnItemClickListener getOnItemClickListener() {
		return onItemClickListener;
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}

	public TextInfoAdapter(Context mContext) {
		super(mContext);
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {

		ViewHolder mViewHolder;
		final GetTextItemInfo info = mList.get(position);
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.text_card_list_item, null);
			mViewHolder = new ViewHolder();

			mViewHolder.userName = (TextView) convertView
					.findViewById(R.id.username);
			mViewHolder.date = (TextView) convertView
					.findViewById(R.id.dateinfo);
			mViewHolder.content = (TextView) convertView
					.findViewById(R.id.text_content);
			mViewHolder.photo1 = (RemoteImageView) convertView
					.findViewById(R.id.pic1_content);
			mViewHolder.photo2 = (RemoteImageView) convertView
					.findViewById(R.id.pic2_content);
			mViewHolder.starNum = (TextView) convertView
					.findViewById(R.id.star_num);
			mViewHolder.forkNum = (TextView) convertView
					.findViewById(R.id.fork_num);
			mViewHolder.favoritesBtn = (ImageButton) convertView.findViewById(R.id.favorite);
			mViewHolder.share = (ImageButton) convertView.findViewById(R.id.btn_share_text);
			convertView.setTag(mViewHolder);
		} else {
			mViewHolder = (ViewHolder) convertView.getTag();
		}

		// Final so the anonymous share handler can capture it. The handler reports the URL as it
		// was at bind time.
		final String url = info.getThumbPicURL();

		mViewHolder.photo1.setDefaultImageResource(R.drawable.bg_card_list_item);
		mViewHolder.content.setText(info.getContent());
		mViewHolder.date.setText(info.getReleseDate());
		// The counts are converted with String.valueOf because setText with a bare int would be
		// read as a resource id.
		mViewHolder.starNum.setText(String.valueOf(info.getRaiseNumber()));
		mViewHolder.forkNum.setText(String.valueOf(info.getTreadNumber()));

		// Both branches set the background, so a recycled row never keeps another item's favorite
		// state.
		if (info.isFavorite()) {
			mViewHolder.favoritesBtn.setBackgroundResource(R.drawable.btn_favorite_pressed);
		} else {
			mViewHolder.favoritesBtn.setBackgroundResource(R.drawable.btn_favorite_normal);
		}

		// Tapping the up count votes with zan true and the down count with zan false, both for
		// this position.
		mViewHolder.starNum.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (barsClickListener != null) {
					barsClickListener.onVote(position, true);
				}
			}
		});
		mViewHolder.forkNum.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (barsClickListener != null) {
					barsClickListener.onVote(position, false);
				}
			}
		});

		mViewHolder.share.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (barsClickListener != null) {
					// Both onShare overloads are called, first with the URL only and then with the
					// URL and position, so one tap reaches the listener twice.
					barsClickListener.onShare(url);
					barsClickListener.onShare(url, position);
				}
			}
		});

		mViewHolder.favoritesBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (barsClickListener != null) {
                    barsClickListener.onFavorite(position);
                }

            }
        });

		mViewHolder.userName.setText(info.getUserName());
		// The picture shows only when the thumbnail URL is non-empty. Tapping it opens
		// ViewPicturesActivity at index 0 with a one-element previewImages list. detailedImages is
		// added only when the HD URL is non-null, so the viewer may receive no such extra.
		if (!TextUtils.isEmpty(info.getThumbPicURL())) {
			mViewHolder.photo1.setVisibility(View.VISIBLE);
			mViewHolder.photo1.setImageUrl(info.getThumbPicURL());

			mViewHolder.photo1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, ViewPicturesActivity.class);
                    intent.putExtra("index", 0);
                    ArrayList<String> previewImages = new ArrayList<String>();
                    previewImages.add(info.getThumbPicURL());
                    intent.putExtra("previewImages", previewImages);
                    if (info.getHDPicURL() != null) {
                        ArrayList<String> detailedImages = new ArrayList<String>();
                        detailedImages.add(info.getHDPicURL());
                        intent.putExtra("detailedImages", detailedImages);
                    }
                    mContext.startActivity(intent);
                }
            });
		} else {
			mViewHolder.photo1.setVisibility(View.GONE);
		}

        System.out.println("name:"+info.getUserName());
        System.out.println("url:"+info.getThumbPicURL());
		return convertView;
	}

	private class ViewHolder {
		TextView date;
		TextView userName;
		TextView content;
		ImageButton star;
		ImageButton favoritesBtn;
		RemoteImageView photo1;
		RemoteImageView photo2;
		TextView starNum;
		TextView forkNum;
		ImageButton share;
	}

	public BarsClickListener getBarsClickListener() {
		return barsClickListener;
	}

	public void setBarsClickListener(BarsClickListener barsClickListener) {
		this.barsClickListener = barsClickListener;
	}

	/**
	 * Extends OnShareListener, so onShare(String) is inherited and its redeclaration here is the
	 * same method. Implementers must also provide onShare(String, int).
	 */
	public interface BarsClickListener extends OnShareListener {
		public void onVote(int position, boolean zan);

		public void onFavorite(int position);

		public void onShare(String url, int position);

		public void onShare(String url);
	}

}
