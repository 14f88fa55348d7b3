/*
 * Wraps an inflated cart menu layout that holds two buttons, and shows or hides it by changing its
 * visibility together with a grow or shrink animation. isShowing reads the view's own visibility,
 * so show animates only when the menu is not VISIBLE and both dismiss methods only when it is; a
 * second call in a row does nothing. The one-argument dismiss waits until the shrink animation
 * ends before it starts the given Activity. onLayout keeps the menu's latest bounds in one reused
 * RectF, which getLayoutRectF hands out.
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

/**
 * 购物车菜单
 */
public class ShoppingCartMenu extends LinearLayout {

    /** 购物车结算按钮 */
    private Button settlementBtn;
    
    /** 添加至购物车按钮 */
    private Button addToShoppingCartBtn;
    
    /** 菜单布局的大小 */
    private RectF layoutRectF;

    @SuppressLint("NewApi")
    public ShoppingCartMenu(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public ShoppingCartMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ShoppingCartMenu(Context context) {
        super(context);
        init();
    }

    /**
     * All three constructors call this. The layout is inflated into this view, so both buttons are
     * found among its children, and layoutRectF must exist before the first onLayout writes to it.
     */
    private void init() {
        inflate(getContext(), R.layout.shopping_cart_menu, this);
        settlementBtn = (Button) findViewById(R.id.shopping_cart_settlement_btn);
        addToShoppingCartBtn = (Button) findViewById(R.id.add_to_shopping_cart_btn);
        layoutRectF = new RectF();
    }

    /**
     * 获取 购物车结算按钮
     * 
     * @return the settlementBtn
     */
    public Button getSettlementBtn() {
        return settlementBtn;
    }

    /**
     * 获取 添加至购物车按钮
     * 
     * @return the addToShoppingCartBtn
     */
    public Button getAddToShoppingCartBtn() {
        return addToShoppingCartBtn;
    }

    public void show() {
        if (!isShowing()) {
            // The animation starts before the visibility changes, so the menu grows into view
            // instead of appearing at once.
            startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.gd_grow_from_bottomright_to_topleft));
            setVisibility(View.VISIBLE);
        }

    }

    public void dismiss() {
        if (isShowing()) {
            startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.gd_shrink_from_topleft_to_bottomright));
            // INVISIBLE rather than GONE keeps the menu's place in the parent layout while it is
            // hidden.
            setVisibility(View.INVISIBLE);
        }
    }
    
    /**
     * 收缩购物车菜单，然后启动另外一个Activity
     * 
     * @param intent 要启动的Activity
     */
    public void dismiss(final Intent intent) {
        // If the menu is already hidden, nothing runs, so the intent is never started.
        if (isShowing()) {
            Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.gd_shrink_from_topleft_to_bottomright);
            animation.setAnimationListener(new Animation.AnimationListener() {
                
                @Override
                public void onAnimationStart(Animation animation) {
                    
                }
                
                @Override
                public void onAnimationRepeat(Animation animation) {
                    
                }
                
                @Override
                public void onAnimationEnd(Animation animation) {
                    // A null intent only plays the shrink and opens nothing.
                    if (intent != null) {
                        getContext().startActivity(intent);
                    }
                }
            });
            startAnimation(animation);
            setVisibility(INVISIBLE);
        }
    }

    /**
     * Both INVISIBLE and GONE count as not showing.
     */
    public boolean isShowing() {
        return getVisibility() == View.VISIBLE;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Bounds are copied only when they change, and they are relative to the parent. The same
        // RectF object is filled each time.
        if (changed) {
            layoutRectF.left = l;
            layoutRectF.top = t;
            layoutRectF.right = r;
            layoutRectF.bottom = b;
            System.out.println(layoutRectF);
        }
    }

    /**
     * 获取 菜单布局的大小
     * 
     * @return the layoutRectF
     */
    public RectF getLayoutRectF() {
        // This is the live field, not a copy, so a caller that keeps it sees later layouts. Before
        // the first layout all four edges are 0.
        return layoutRectF;
    }
    
}
