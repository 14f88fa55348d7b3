/*
 * Builds a menu dialog anchored to the bottom of the screen from a list of DialogItem rows. Each
 * row is inflated from the item's own layout, and its first text view gets the item's text. A tap
 * dismisses the dialog and then runs the item's action.
 */
package com.belvalor.xiangla.util;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

public class Tools {

	private Tools() {
	}

	/**
	 * Shows a menu along the bottom of the screen, one row per item in its own layout with the
	 * item's text. Tapping a row closes the menu and runs the item's onClick.
	 */
	public static Dialog createCustomDialog(Activity activity, List<DialogItem> items, int style) {
		final Dialog dialog = new Dialog(activity, style);
		LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);
		LayoutInflater inflater = LayoutInflater.from(activity);
		for (final DialogItem item : items) {
			// Passing the layout as parent without attaching gives the row LinearLayout params
			// from its XML; addView attaches it further down.
			View row = inflater.inflate(item.getViewId(), layout, false);
			TextView text = findTextView(row);
			if (text != null) {
				text.setText(item.getTextId());
			}
			row.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Dismissing first means the menu is already gone by the time the item's
					// action runs, whatever that action opens.
					dialog.dismiss();
					item.onClick();
				}
			});
			layout.addView(row);
		}
		dialog.setContentView(layout);
		Window window = dialog.getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		// Bottom gravity with full width turns the default centred dialog into a sheet along the
		// lower edge; the attributes must be written back for this to take effect.
		params.gravity = Gravity.BOTTOM;
		params.width = ViewGroup.LayoutParams.MATCH_PARENT;
		window.setAttributes(params);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		return dialog;
	}

	/** The row itself when it is a text view (or button), else its first text view. */
	private static TextView findTextView(View view) {
		// Depth-first, with children in order, so the first text view in layout order wins. Null
		// means the row has none, and the caller then leaves its text unset.
		if (view instanceof TextView) {
			return (TextView) view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				TextView found = findTextView(group.getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
