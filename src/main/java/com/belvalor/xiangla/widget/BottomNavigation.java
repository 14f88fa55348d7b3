/*
 * Bottom bar that inflates bottom_navigation_bar into itself and keeps a left slot and a right
 * slot, each holding an icon view and a text view, plus a middle title text. Setting an icon in a
 * slot shows the icon and makes that slot's text INVISIBLE, and setting text does the reverse, so
 * each slot shows one of the two. Most setters first call checkVisible, so giving content to a
 * hidden bar also shows the bar. One click listener can serve all five children, which handlers
 * tell apart by the ID constants.
 */
package com.belvalor.xiangla.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvalor.xiangla.activity.R;

public class BottomNavigation extends NavigationBar {

	/**
	 * Child ids inside bottom_navigation_bar; a shared click handler can compare v.getId() with
	 * them.
	 */
	public static final int LEFT_ICON_ID = R.id.nav_bottom_left_iv;
	public static final int RIGHT_ICON_ID = R.id.nav_bottom_right_iv;
	
	public static final int TITLE_ID = R.id.nav_bottom_middle_tv;
	public static final int LEFT_TEXT_ID = R.id.nav_bottom_left_tv;
	public static final int RIGHT_TEXT_ID = R.id.nav_bottom_right_tv;
	
	private ImageView leftIv ;
	private ImageView rightIv ;
	
	private TextView middleTv;
	private TextView leftTv;
	private TextView rightTv;
	
	public BottomNavigation(Context context) {
        super(context);
        init();
    }

    @SuppressLint("NewApi")
	public BottomNavigation(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public BottomNavigation(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
	
	/**
	 * Every constructor calls this, and the cached view fields stay null until it runs, so no
	 * setter or getter works before it.
	 */
	public void init(){
		inflate(getContext(), R.layout.bottom_navigation_bar, this);
		leftIv = (ImageView) findViewById(LEFT_ICON_ID);
		rightIv = (ImageView) findViewById(RIGHT_ICON_ID);
		middleTv = (TextView) findViewById(TITLE_ID);
		leftTv = (TextView) findViewById(LEFT_TEXT_ID);
		rightTv = (TextView) findViewById(RIGHT_TEXT_ID);
		
	}
	public void setLeftIcon(int resId){
		checkVisible();
		leftIv.setVisibility(View.VISIBLE);
		leftIv.setImageResource(resId);
		// INVISIBLE rather than GONE keeps the hidden text's space, so switching a slot between
		// icon and text does not move the other children.
		leftTv.setVisibility(View.INVISIBLE);
	}
	public void setLeftIcon(Drawable drawable){
		checkVisible();
		leftIv.setVisibility(View.VISIBLE);
		leftIv.setImageDrawable(drawable);
		leftTv.setVisibility(View.INVISIBLE);
	}
	public void setRightIcon(int resId){
		checkVisible();
		rightIv.setVisibility(View.VISIBLE);
		rightIv.setImageResource(resId);
		rightTv.setVisibility(View.INVISIBLE);
	}
	public void setRightIcon(Drawable drawable){
		checkVisible();
		rightIv.setVisibility(View.VISIBLE);
		rightIv.setImageDrawable(drawable);
		rightTv.setVisibility(View.INVISIBLE);
	}
	public void setLeftText(String text){
		checkVisible();
		leftTv.setVisibility(View.VISIBLE);
		leftIv.setVisibility(View.INVISIBLE);
		leftTv.setText(text);
	}
	/*
	 * 设置右边的文本标签
	 */
	public void setRightText(String text){
		checkVisible();
		rightTv.setVisibility(View.VISIBLE);
		rightIv.setVisibility(View.INVISIBLE);
		rightTv.setText(text);
	}
	
	public ImageView getLeftIcon() {
		return leftIv;
	}
	
	public ImageView getRightIcon() {
		return rightIv;
	}
	
	/**
	 * Returns the same TextView as getLeftText; the left "button" is the text view, not the icon.
	 */
	public View getLeftButton(){
		return leftTv;
	}
	
	public View getRightButton(){
		return rightTv;
	}

	/**
	 * Makes the whole bar visible if it is INVISIBLE or GONE; setters call it so content written
	 * to a hidden bar is shown.
	 */
	public void checkVisible() {
		if(getVisibility()!= View.VISIBLE){
			setVisibility(View.VISIBLE);
		}
	};
	
	/**
	 * 设置左边的文本标签
	 * @param resId
	 */
	public void setLeftText(int resId) {
		checkVisible();
		leftTv.setVisibility(View.VISIBLE);
		leftIv.setVisibility(View.INVISIBLE);
		leftTv.setText(resId);
	}
	/**
	 * 设置右边的文本标签
	 * @param resId
	 */
	public void setRightText(int resId) {
		checkVisible();
		rightTv.setVisibility(View.VISIBLE);
		rightIv.setVisibility(View.INVISIBLE);
		rightTv.setText(resId);
	}
	@Override
	public void setOnChildsClickListener(OnClickListener onClickListener) {
		// The same listener goes on all five children, so it must branch on the clicked view's id.
		leftTv.setOnClickListener(onClickListener);
		leftIv.setOnClickListener(onClickListener);
		middleTv.setOnClickListener(onClickListener);
		rightTv.setOnClickListener(onClickListener);
		rightIv.setOnClickListener(onClickListener);
	}
	
	public TextView getLeftText() {
		return leftTv;
	}
	public TextView getRightText() {
		return rightTv;
	}
	
	/**
	 * 获取中间的图标
	 * @return
	 */
	public ImageView getMiddleIcon() {
		//中间没有图标，只有文本，返回空
		return null;
	}
	/**
	 * 获取中间标题栏
	 * @return
	 */
	public TextView getMiddleText() {
		return middleTv;
	}
	/**
	 * 设置中间的文本标签
	 * @param title
	 */
	public void setTitle(String title) {
		checkVisible();
		middleTv.setVisibility(View.VISIBLE);
		middleTv.setText(title);
	}
	
	/**
	 * 设置中间的文本标签
	 * @param resId
	 */
	public void setTitle(int resId) {
		// Unlike setTitle(String), this only sets the text and changes no visibility.
		middleTv.setText(resId);
	}
	
	@Override
	public void setMiddleText(int resId) {
		checkVisible();
		middleTv.setVisibility(VISIBLE);
		middleTv.setText(resId);
	}
	@Override
	public void setMiddleText(String title) {
		checkVisible();
		this.setVisibility(View.VISIBLE);
		middleTv.setVisibility(VISIBLE);
		middleTv.setText(title);
	}
}
