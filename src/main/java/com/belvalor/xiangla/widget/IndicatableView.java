/*
 * Contract for a view that drives a CirclePagerIndicator and reports its page count and width.
 */
package com.belvalor.xiangla.widget;

public interface IndicatableView {
	void setIndicator(CirclePagerIndicator indicator);

	int getViewsCount();

	int getWidth();
}
