/*
 * Top bar for the main screen with two buttons: a date button on the left and an about button on
 * the right. Of the NavigationBar setters, only the left and right icons by resource id and the
 * left and right text by String do anything. The other setters are empty and every getter returns
 * null.
 */
package com.belvalor.xiangla.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvalor.xiangla.activity.R;

public class MainNavigationBar extends NavigationBar {

	private LinearLayout mNavigationView;
	private Button dateBtn;
	private Button aboutBtn;

	public MainNavigationBar(Context context) {
		super(context);
		// Given a root, inflate attaches the layout to this bar and returns the bar itself, so the
		// lookups below search its new children.
		mNavigationView = (LinearLayout) inflate(context,
				R.layout.maintop_navigationbar, this);
		dateBtn = (Button) mNavigationView.findViewById(R.id.home_page_date_btn);
		aboutBtn = (Button) mNavigationView.findViewById(R.id.home_page_about_btn);
	}

	@Override
	public void setLeftIcon(int resId) {
		dateBtn.setBackgroundResource(resId);
	}

	@Override
	public void setLeftIcon(Drawable drawable) {

	}

	@Override
	public void setLeftText(int resId) {

	}

	@Override
	public void setLeftText(String text) {
		dateBtn.setText(text);
	}

	@Override
	public void setRightIcon(int resId) {
		aboutBtn.setBackgroundResource(resId);
	}

	@Override
	public void setRightIcon(Drawable drawable) {

	}

	@Override
	public void setRightText(int resId) {

	}

	@Override
	public void setRightText(String text) {
		aboutBtn.setText(text);
	}

	@Override
	public void setMiddleText(int resId) {
	}

	@Override
	public void setMiddleText(String title) {
	}

	@Override
	public ImageView getLeftIcon() {
		return null;
	}

	@Override
	public ImageView getRightIcon() {
		return null;
	}

	@Override
	public TextView getLeftText() {
		return null;
	}

	@Override
	public TextView getRightText() {
		return null;
	}

	@Override
	public TextView getMiddleText() {
		return null;
	}

	@Override
	public ImageView getMiddleIcon() {
		return null;
	}

	@Override
	public void setTitle(String text) {
	}

	@Override
	public void setTitle(int resId) {
	}

	@Override
	public void setOnChildsClickListener(View.OnClickListener onClickListener) {
		// Overridden because the base version wires only views returned by the getters, which are
		// all null here.
		dateBtn.setOnClickListener(onClickListener);
		aboutBtn.setOnClickListener(onClickListener);
	}
}
