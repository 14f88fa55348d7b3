/*
 * Stores two ints fixed at construction, with no setters, plus an empty onClick hook for
 * subclasses to override.
 */
package com.belvalor.xiangla.util;

/**
 * One row of the bottom menu built by Tools.createCustomDialog: its text, the layout of the row,
 * and what a tap does (override onClick; the plain item only closes the menu).
 */
public class DialogItem {

	private int textId;
	private int viewId;

	public DialogItem(int textId, int viewId) {
		this.textId = textId;
		this.viewId = viewId;
	}

	public int getTextId() {
		return textId;
	}

	public int getViewId() {
		return viewId;
	}

	public void onClick() {
	}
}
