/*
 * Lazily created singleton that picks navigation bar widgets by activity type. For the top bar,
 * MainActivity gets a MainNavigationBar and any other activity a TopNavigation. For the bottom
 * bar, SendCardActivity gets a SendCardBottomNavigation and others a BottomNavigation. Each call
 * builds a new bar for the given activity.
 */
package com.belvalor.xiangla.util;

import android.app.Activity;

import com.belvalor.xiangla.ui.MainActivity;
import com.belvalor.xiangla.ui.SendCardActivity;
import com.belvalor.xiangla.widget.BottomNavigation;
import com.belvalor.xiangla.widget.MainNavigationBar;
import com.belvalor.xiangla.widget.NavigationBar;
import com.belvalor.xiangla.widget.SendCardBottomNavigation;
import com.belvalor.xiangla.widget.TopNavigation;

public class NavigationFactory {

	private static NavigationFactory instance;

	private NavigationFactory() {
	}

	public NavigationBar getTopNavigation(Activity ac) {
		if (ac instanceof MainActivity) {
			return new MainNavigationBar(ac);
		} else {
		return new TopNavigation(ac);
		}
	}

	public NavigationBar getBottomNavigation(Activity ac) {
		if (ac instanceof SendCardActivity) {
			return new SendCardBottomNavigation(ac);
		} else {
			return new BottomNavigation(ac);
		}
	}

	public static NavigationFactory getInstance() {
		if (instance == null) {
			instance = new NavigationFactory();
		}
		return instance;
	}
}
