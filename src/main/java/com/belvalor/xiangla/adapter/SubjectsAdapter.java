/*
 * Binds SubjectInfo items to subjects_item rows. It reuses convertView when one is given and looks
 * up the three text views on every call, since no holder is kept.
 */
package com.belvalor.xiangla.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvalor.xiangla.activity.R;
import com.belvalor.xiangla.api.beans.SubjectInfo;

/**
 * Rows of the "previous subjects" footer: a subject's title, introduction and popularity. The
 * callers add each row to a LinearLayout themselves, so getView is called with a null parent.
 */
public class SubjectsAdapter extends ListAdapter<SubjectInfo> {

	public SubjectsAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Expects setList to have been called and the position to be below getCount; otherwise
		// this throws.
		SubjectInfo subject = mList.get(position);
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.subjects_item, null);
		}
		TextView titleTv = (TextView) convertView.findViewById(R.id.subject_item_title_tv);
		TextView introduceTv = (TextView) convertView.findViewById(R.id.subject_item_introduce_tv);
		TextView popularityTv = (TextView) convertView.findViewById(R.id.subject_item_popularity_tv);

		titleTv.setText(subject.getTitle());
		introduceTv.setText(subject.getIntroduce());
		// The number is followed by " 人气", e.g. popularity 120 shows "120 人气".
		popularityTv.setText(subject.getPopularity() + " 人气");
		return convertView;
	}
}
