/*
 * Bottom bar for the send-card screen: it inflates its layout into itself and finds three image
 * views, with share, save and to-home ids, which all report taps to one listener handed in through
 * setOnChildsClickListener.
 */
package com.belvalor.xiangla.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.belvalor.xiangla.activity.R;

public class SendCardBottomNavigation extends NavigationBar {
    private ImageView shareIv;
    private ImageView saveIv;
    private ImageView toHomeIv;

    public SendCardBottomNavigation(Context context) {
        super(context);
        init();
    }

    public SendCardBottomNavigation(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public SendCardBottomNavigation(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public void init(){
        inflate(getContext(),R.layout.send_card_bottom_navigation_bar,this);
        shareIv=(ImageView)findViewById(R.id.send_card_share_iv);
        saveIv=(ImageView)findViewById(R.id.send_card_save_iv);
        toHomeIv=(ImageView)this.findViewById(R.id.send_card_to_home_iv);
    }

    /**
     * One listener serves all three views, so it must tell them apart by the clicked view's id,
     * such as R.id.send_card_share_iv.
     */
    @Override
    public void setOnChildsClickListener(View.OnClickListener onClickListener) {
        shareIv.setOnClickListener(onClickListener);
        saveIv.setOnClickListener(onClickListener);
        toHomeIv.setOnClickListener(onClickListener);
    }
}
