/*
 * Builds a radio group of sixteen "Aa" buttons, one for each pair from the four typefaces and four
 * text styles in the public tables, and reports the checked pair to a single listener. Each
 * button's id packs both table indices, and the change listener unpacks them into indices plus the
 * matching Typeface and style value. The static indexOf methods map a value back to its position
 * in a table, or to -1, for callers such as the text editor.
 */
package com.belvalor.xiangla.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.belvalor.xiangla.activity.R;

public class TypefacePickerView extends LinearLayout {
	public static final Typeface[] typefaces = new Typeface[] {
			Typeface.DEFAULT, Typeface.DEFAULT_BOLD, Typeface.MONOSPACE,
			Typeface.SANS_SERIF };

	public static final int[] textStyles = new int[] { Typeface.NORMAL,
			Typeface.BOLD, Typeface.ITALIC, Typeface.BOLD_ITALIC };

	private OnTypefaceCheckedListener onTypefaceCheckedListener;

	public TypefacePickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public TypefacePickerView(Context context) {
		super(context);
		init();
	}

	private void init() {
		LayoutInflater.from(getContext()).inflate(R.layout.typeface_picker,
				this);
		RadioGroup radioGroup = (RadioGroup) findViewById(R.id.textedit_radio_style);
		// Buttons are added typeface by typeface: all four styles of typeface 0 come first, then
		// those of typeface 1, and so on.
		for (int i = 0; i < typefaces.length; i++) {
			for (int j = 0; j < textStyles.length; j++) {
				RadioButton radioButton = new RadioButton(getContext());
				// 高位存字体下标，低3位存样式下标
				radioButton.setId((i << 3) | j);
				radioButton.setText("Aa");
				radioButton.setBackgroundResource(R.drawable.text_selector);
				radioButton.setGravity(Gravity.CENTER);
				radioButton.setSingleLine();
				radioButton.setPadding(10, 0, 10, 0);
				// Each button previews the exact pair that its id encodes.
				radioButton.setTypeface(typefaces[i], textStyles[j]);
				radioButton.setTextColor(Color.BLACK);
				radioGroup.addView(radioButton);
			}
		}
		radioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkId) {
						// Example: id 19 gives 19 >> 3 = 2 and 19 & 7 = 3, which is MONOSPACE with
						// BOLD_ITALIC. Three low bits hold values up to 7, which is enough for the
						// four styles.
						int typefaceIndex = checkId >> 3;
						int styleIndex = checkId & 0x07;
						// With no listener set, the check still changes in the group, but nothing
						// is reported.
						if (onTypefaceCheckedListener != null) {
							onTypefaceCheckedListener
									.onTypefaceChanged(typefaceIndex,
											styleIndex,
											typefaces[typefaceIndex],
											textStyles[styleIndex]);
						}
					}
				});
	}

	public OnTypefaceCheckedListener getOnTypefaceCheckedListener() {
		return onTypefaceCheckedListener;
	}

	public void setOnTypefaceCheckedListener(
			OnTypefaceCheckedListener onTypefaceCheckedListener) {
		this.onTypefaceCheckedListener = onTypefaceCheckedListener;
	}

	public static interface OnTypefaceCheckedListener {
		public void onTypefaceChanged(int typefaceIndex, int styleIndex,
				Typeface typeface, int textStyle);
	}
	
	/**
	 * 获取typeface所在的位置
	 * @param typeface
	 * @return 
	 */
	public static int indexOf(Typeface typeface) {
		for (int i = 0; i < typefaces.length; i++) {
			// The first equal entry wins, and -1 means the typeface is not in the table.
			if (typefaces[i].equals(typeface)) {
				return i;
			}
		}
		return -1;
	}
	
	/**
	 * 获取textStyle所在的位置
	 * @param textStyle
	 * @return
	 */
	public static int indexOf(int textStyle) {
		for (int i = 0; i < textStyles.length; i++) {
			// The match is by value, so for example Typeface.BOLD, which is 1, gives 1. A style
			// not in the table gives -1.
			if (textStyles[i] == textStyle) {
				return i;
			}
		}
		return -1;
	}
	
	
}
