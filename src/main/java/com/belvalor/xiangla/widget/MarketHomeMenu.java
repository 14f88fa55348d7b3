/*
 * Pop-up menu of shopping-cart, order and address buttons that grows in when shown and shrinks out
 * when dismissed. Whether it is showing is read from the view's visibility, so toggle works no
 * matter what hid the menu. dismiss can take an intent that starts only after the exit animation
 * ends. onLayout keeps the last laid-out bounds for callers.
 */
package com.belvalor.xiangla.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;

import com.belvalor.xiangla.activity.R;

public class MarketHomeMenu extends LinearLayout {

	private boolean show = false;
	
	private Button shoppingCartBtn;
	
	private Button myOrdersBtn;
	
	private Button myAddressBtn;
	
	private RectF layoutRectF;

	public MarketHomeMenu(Context context) {
		super(context);
		init(context);
	}

	public MarketHomeMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	@SuppressLint("NewApi")
	public MarketHomeMenu(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	private void init(Context context){
		inflate(context, R.layout.market_home_menu, this);
		
		myAddressBtn = (Button) findViewById(R.id.market_home_menu_my_address);
		myOrdersBtn = (Button) findViewById(R.id.market_home_menu_my_orders);
		shoppingCartBtn = (Button) findViewById(R.id.market_home_shopping_cart);
		layoutRectF = new RectF();
	}

	public void show() {
		// Made visible first, so isShowing is true at once, before the grow animation ends.
		setVisibility(View.VISIBLE);
		startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.gd_grow_from_bottomright_to_topleft));
	}
	
	public void toggle() {
		if(isShowing()){
			dismiss();
		}else{
			show();
		}
	}

	/** Hides the menu and, once the exit animation ends, starts the given intent if any. */
	public void dismiss(final Intent intent) {
		// The view turns invisible before the animation starts, so isShowing is already false and
		// a toggle during the animation calls show. Invisible rather than gone, so the menu keeps
		// its layout space.
		setVisibility(View.INVISIBLE);
		Animation exitAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.gd_shrink_from_topleft_to_bottomright);
		exitAnimation.setAnimationListener(new Animation.AnimationListener(){

			@Override
			public void onAnimationStart(Animation animation) {
				
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				if(intent != null){
					// Started from the menu's own context.
					MarketHomeMenu.this.getContext().startActivity(intent);
				}				
			}
		});
		startAnimation(exitAnimation);
	}
	
	public void dismiss() {
		dismiss(null);
	}

	public Button getShoppingCartBtn() {
		return shoppingCartBtn;
	}

	public void setShoppingCartBtn(Button shoppingCartBtn) {
		this.shoppingCartBtn = shoppingCartBtn;
	}

	public Button getMyOrdersBtn() {
		return myOrdersBtn;
	}

	public void setMyOrdersBtn(Button myOrdersBtn) {
		this.myOrdersBtn = myOrdersBtn;
	}

	public Button getMyAddressBtn() {
		return myAddressBtn;
	}

	public void setMyAddressBtn(Button myAddressBtn) {
		this.myAddressBtn = myAddressBtn;
	}

	public boolean isShowing() {			
		// Both INVISIBLE and GONE count as not showing.
		return getVisibility() == View.VISIBLE;
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Bounds are updated only when the layout changes them; l, t, r and b are relative to the
		// parent.
		if(changed){
			layoutRectF.left = l;
			layoutRectF.top = t;
			layoutRectF.right = r;
			layoutRectF.bottom = b;
			System.out.println(layoutRectF);
		}
	}

	public RectF getLayoutRectF() {
		// Returns the same RectF every time, so a held reference sees later layouts.
		return layoutRectF;
	}
	
	

}
