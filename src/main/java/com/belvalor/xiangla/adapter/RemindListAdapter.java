/*
 * Binds each Remind to a calendar reminder row showing its day of month followed by 日, its weekday
 * text from getDayOfWeekStr and its title.
 */
package com.belvalor.xiangla.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvalor.xiangla.activity.R;
import com.belvalor.xiangla.remind.Remind;

public class RemindListAdapter extends ListAdapter<Remind> {

    public RemindListAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Remind remind = mList.get(position);
        // A row is inflated only when none is recycled; all three texts are overwritten on every
        // call, so a recycled row keeps no stale values.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.calendar_remind_item, null);
        }

        TextView dayOfMonth = (TextView) convertView.findViewById(R.id.day_of_month_tv);
        TextView dayOfWeek = (TextView) convertView.findViewById(R.id.day_of_week_tv);
        TextView remindTv = (TextView) convertView.findViewById(R.id.remind_tv);

        // 设置值
        dayOfMonth.setText(new StringBuilder(String.valueOf(remind.day)).append("日").toString());
        dayOfWeek.setText(remind.getDayOfWeekStr());
        remindTv.setText(remind.title);

        return convertView;
    }
}
