/*
 * An action bar item whose view is a single inflated text view. It shows the item's content as
 * text and its drawable as the background, and it updates that view when either one changes.
 * Clicks are received on the same text view.
 */
package com.belvalor.xiangla.widget;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.belvalor.xiangla.activity.R;

public class NormalActionBarItem extends ActionBarItem {
    private TextView    contentTv;

    @Override
    protected View createItemView() {
        // Passing false for attachToRoot inflates the view with the action bar's layout params
        // without adding it to the bar.
        return LayoutInflater.from(mContext).inflate(R.layout.base_action_bar, mActionBar, false);
    }

    @Override
    protected void prepareItemView() {
        super.prepareItemView();
        // The text view is looked up only here, so contentTv is null until prepareItemView has
        // run.
        contentTv = (TextView) mItemView.findViewById(R.id.gd_action_bar_content_tv);
        if (mContent != null)
            contentTv.setText(mContent);
        if (mDrawable != null)
            contentTv.setBackgroundDrawable(mDrawable);
    }

    @Override
    protected void onContentChanged() {
        super.onContentChanged();
        System.err.println("context changed:" + getContent());
        contentTv.setText(getContent());
    }

    @Override
    protected void onDrawableChanged() {
        // A drawable change that arrives before prepareItemView is skipped; prepareItemView
        // applies mDrawable itself later.
        if (contentTv != null)
            contentTv.setBackgroundDrawable(mDrawable);
    }

    @Override
    View getClickReceivedView() {
        return contentTv;
    }

}
