/*
 * Lists scan history entries held as string maps with the keys FFlag, FTime and FContent. FFlag
 * selects the icon and type label, and for name cards it also rewrites the content text. A
 * ViewHolder stored as the view tag keeps the four child views, so recycled rows skip
 * findViewById.
 */
package com.belvalor.xiangla.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvalor.xiangla.activity.R;

import java.util.HashMap;
import java.util.List;

/**
 * 扫描记录
 * 
 */
public class ScanCodeHistorydapter extends BaseAdapter {

    /**
     * The caller's list is kept by reference, so getCount and getItem read it directly.
     */
    private List<HashMap<String, String>> list;
    private LayoutInflater inflater;

    public ScanCodeHistorydapter(Context context, List<HashMap<String, String>> list) {
        this.list = list;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    public int getCount() {
        return list.size();
    }

    public Object getItem(int position) {
        return list.get(position);
    }

    public long getItemId(int position) {
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row caches its children in a holder; a recycled row reads the holder back from its
        // tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.erweima_history_item, null);
            holder = new ViewHolder();
            holder.iv_history_icon = (ImageView) convertView.findViewById(R.id.iv_history_icon);
            holder.tv_history_style = (TextView) convertView.findViewById(R.id.tv_history_style);
            holder.tv_history_comment = (TextView) convertView.findViewById(R.id.tv_history_comment);
            holder.tv_history_time = (TextView) convertView.findViewById(R.id.tv_history_time);
            convertView.setTag(holder);
        } else {
            holder=(ViewHolder)convertView.getTag();
        }
        
        // A map without FFlag gives null, and the equals call below then throws a
        // NullPointerException.
        String FFlag = list.get(position).get("FFlag");//1网址2名片4电话，其他为文本
        String FTime = list.get(position).get("FTime");//时间
        String FContent = list.get(position).get("FContent");//内容
        //不同的相应显示
        if (FFlag.equals("1")) {
            holder.iv_history_icon.setImageResource(R.drawable.iv_url);
            holder.tv_history_style.setText("网址");
            holder.tv_history_comment.setText(FContent);
        }else if (FFlag.equals("2")) {
            holder.iv_history_icon.setImageResource(R.drawable.iv_scancode_user);
            holder.tv_history_style.setText("名片");
            // Field tags are replaced in this order anywhere in the text. Example:
            // "MECARD:N:Li;TEL:123;" becomes "姓名:Li;电话:123;".
            String cardText=FContent.replace("MECARD:N","姓名").replace("TIL", "职务").replace("TEL", "电话").replace("ORG", "公司").replace("EMAIL", "邮箱").replace("ADR", "地址");
            holder.tv_history_comment.setText(cardText);
        }else if (FFlag.equals("4")) {
            holder.iv_history_icon.setImageResource(R.drawable.iv_phone);
            holder.tv_history_style.setText("电话");
            holder.tv_history_comment.setText(FContent);
        }else {
            holder.iv_history_icon.setImageResource(R.drawable.iv_text);
            holder.tv_history_style.setText("文本");
            holder.tv_history_comment.setText(FContent);
        }
        // The time is set on every row whatever its type.
        holder.tv_history_time.setText(FTime);
        return convertView;
    }
    
    static class ViewHolder {
        ImageView iv_history_icon;
        TextView tv_history_style;
        TextView tv_history_comment;
        TextView tv_history_time;
    }
}
