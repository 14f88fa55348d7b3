/*
 * Builds the fan menu animations from view tweens. The four public fan methods differ only in the
 * point the buttons gather at and the direction, and all share animateChildren. The fan animations
 * start themselves, while the toggle's turn and the grow-and-fade effects are returned unstarted
 * for the caller to run.
 */
package com.belvalor.xiangla.util;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.OvershootInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

/**
 * Animations of the fan menus of the card editors: the buttons fly out of the corner they are
 * folded into and back, the toggle turns, a chosen button grows and fades, the others shrink.
 */
public class MyAnimations {

	private MyAnimations() {
	}

	/**
	 * Opens the editor's fan: every button flies out from the bottom left corner of the group,
	 * where the toggle sits.
	 */
	public static void startAnimationsIn(ViewGroup viewgroup, int durationMillis) {
		animateChildren(viewgroup, 0, viewgroup.getHeight(), true, durationMillis);
	}

	public static void startAnimationsOut(ViewGroup viewgroup, int durationMillis) {
		animateChildren(viewgroup, 0, viewgroup.getHeight(), false, durationMillis);
	}

	/**
	 * Opens the DIY fan: the buttons sit on a half circle around the bottom centre and fly out of
	 * it.
	 */
	public static void startDiyAnimationsIn(ViewGroup viewgroup, int durationMillis) {
		animateChildren(viewgroup, viewgroup.getWidth() / 2f, viewgroup.getHeight(), true,
				durationMillis);
	}

	public static void startDiyAnimationsOut(ViewGroup viewgroup, int durationMillis) {
		animateChildren(viewgroup, viewgroup.getWidth() / 2f, viewgroup.getHeight(), false,
				durationMillis);
	}

	/**
	 * Moves each child between its place and the point (originX, originY) of the group. Shown
	 * buttons take taps; folded ones are hidden and take none.
	 */
	private static void animateChildren(ViewGroup viewgroup, float originX, float originY,
			boolean in, int durationMillis) {
		int count = viewgroup.getChildCount();
		for (int i = 0; i < count; i++) {
			final View child = viewgroup.getChildAt(i);
			// This is the distance from the child's centre to the origin in the group's
			// coordinates. A 50 x 40 child at (100, 300) in a group 400 high has its centre at
			// (125, 320), so with origin (0, 400) dx is -125 and dy is 80.
			float dx = originX - (child.getLeft() + child.getWidth() / 2f);
			float dy = originY - (child.getTop() + child.getHeight() / 2f);
			Animation animation;
			if (in) {
				child.setVisibility(View.VISIBLE);
				animation = new TranslateAnimation(dx, 0, dy, 0);
				animation.setInterpolator(new OvershootInterpolator(2f));
				// Starts are staggered across 100 ms in child order: with 4 children the offsets
				// are 0, 25, 50 and 75.
				animation.setStartOffset(i * 100 / Math.max(count, 1));
			} else {
				animation = new TranslateAnimation(0, dx, 0, dy);
				// Folding runs in reverse, so the last child leaves first: with 4 children the
				// offsets are 75, 50, 25 and 0.
				animation.setStartOffset((count - 1 - i) * 100 / Math.max(count, 1));
				animation.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation a) {
					}

					@Override
					public void onAnimationRepeat(Animation a) {
					}

					@Override
					public void onAnimationEnd(Animation a) {
						// Without fill-after the child would snap back to its place at the end;
						// hiding it here keeps it out of sight.
						child.setVisibility(View.INVISIBLE);
					}
				});
			}
			animation.setDuration(durationMillis);
			// Only the in animation fills after. A TranslateAnimation moves only the drawing, so
			// tap areas stay at each child's laid-out place either way.
			animation.setFillAfter(in);
			// Taps and focus are switched at the start, so folding buttons stop taking taps while
			// still on their way back.
			child.setClickable(in);
			child.setFocusable(in);
			child.startAnimation(animation);
		}
	}

	/** Turns a view (the fan's toggle) about its centre. */
	public static Animation getRotateAnimation(float fromDegrees, float toDegrees,
			int durationMillis) {
		RotateAnimation rotate = new RotateAnimation(fromDegrees, toDegrees,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		rotate.setDuration(durationMillis);
		// Fill-after keeps the final angle, so a toggle turned to 45 degrees stays turned.
		rotate.setFillAfter(true);
		return rotate;
	}

	/** The chosen button: grows to three times its size while fading out. */
	public static Animation getMaxAnimation(int durationMillis) {
		return scaleAndFade(3f, durationMillis);
	}

	/** The other buttons: shrink to nothing while fading out. */
	public static Animation getMiniAnimation(int durationMillis) {
		return scaleAndFade(0f, durationMillis);
	}

	/** Scales a view about its centre from its size to toScale times it while fading it out. */
	private static Animation scaleAndFade(float toScale, int durationMillis) {
		// Passing true shares one interpolator between the scale and the fade, so both progress
		// together.
		AnimationSet set = new AnimationSet(true);
		set.addAnimation(new ScaleAnimation(1f, toScale, 1f, toScale, Animation.RELATIVE_TO_SELF,
				0.5f, Animation.RELATIVE_TO_SELF, 0.5f));
		set.addAnimation(new AlphaAnimation(1f, 0f));
		set.setDuration(durationMillis);
		// Fill-after leaves the view scaled and transparent, so it stays invisible until another
		// animation replaces this one.
		set.setFillAfter(true);
		return set;
	}
}
