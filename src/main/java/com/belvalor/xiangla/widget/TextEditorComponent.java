/*
 * A text-editing panel for a FreeCell. setFreeCell loads the cell's text and color and its
 * typeface and style indices, then forces the soft keyboard. show makes the panel visible, and
 * Save writes the edits back to the cell before hiding it. Choices from a typeface picker and a
 * color picker, in a sub-panel that the style button opens, build up in typefaceIndex, styleIndex
 * and color until Save. Back asks for confirmation and then hides without saving. setFreeCell must
 * be called before Save, because Save reads and writes cell.
 */
package com.belvalor.xiangla.widget;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belvalor.xiangla.activity.R;

public class TextEditorComponent extends LinearLayout implements
		TypefacePickerView.OnTypefaceCheckedListener,
		ColorPickerView.OnColorChangedListener,
		android.view.View.OnClickListener {
	private EditText editor;
	private ImageView styleIv;
	private Button saveBtn;
	private Button backBtn;
	private FreeCell cell;
	private int typefaceIndex;
	private int styleIndex;
	private int color = Color.BLACK;
	private LinearLayout typefaceColorLv;
	private TypefacePickerView typefacePickerView;
	private ColorPickerView colorPickerView;

	public TextEditorComponent(Context context) {
		super(context);
		init();
	}

	public TextEditorComponent(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	@SuppressLint("NewApi")
	public TextEditorComponent(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public void init() {
		inflate(getContext(), R.layout.textedit1, this);
		editor = (EditText) findViewById(R.id.et_content);
		styleIv = (ImageView) findViewById(R.id.tv_style_btn);
		saveBtn = (Button) findViewById(R.id.btn_textedit_save);
		backBtn = (Button) findViewById(R.id.btn_textedit_back);
		editor.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tapping the text closes the typeface and color sub-panel.
				typefaceColorLv.setVisibility(View.GONE);
			}
		});
		styleIv.setOnClickListener(this);
		saveBtn.setOnClickListener(this);
		backBtn.setOnClickListener(this);
		// At this point both indices are 0, so the editor starts with the first typeface and the
		// first style in the tables.
		editor.setTypeface(TypefacePickerView.typefaces[typefaceIndex],
				TypefacePickerView.textStyles[styleIndex]);
		editor.setSelection(editor.length());
		this.typefaceColorLv = (LinearLayout) findViewById(R.id.typeface_color_lv);
		typefacePickerView = (TypefacePickerView) findViewById(R.id.typeface_picker);
		colorPickerView = (ColorPickerView) findViewById(R.id.color_picker);
		typefacePickerView.setOnTypefaceCheckedListener(this);
		colorPickerView.setOnColorChangedListener(this);
		// The panel starts GONE, so it takes no space until show is called.
		setVisibility(View.GONE);
		// im is set last in init; setFreeCell, dismiss and the color callbacks all need it.
		im = (InputMethodManager) getContext().getSystemService(
				Context.INPUT_METHOD_SERVICE);
	}

	public void setFreeCell(FreeCell cell) {
		typefaceColorLv.setVisibility(View.GONE);
		this.cell = cell;
		// Placeholder prompts are not copied into the editor, which then starts empty. matches()
		// needs the whole text to fit, so the prompt must end with exactly two more characters.
		boolean placeHolder = TextUtils.isEmpty(cell.getText())
				|| cell.getText().matches("^亲，给TA写[点些]什么吧..")
				|| "双击输入".equals(cell.getText());
		if (!placeHolder) {
			editor.setText(cell.getText());
		} else {
			editor.setText("");
		}
		editor.requestFocus();
		color = cell.getColor();
		// The style goes through indexOf(int) and the typeface through indexOf(Typeface). Either
		// index is -1 when the cell's value is not in the tables.
		styleIndex = TypefacePickerView.indexOf(cell.getStyle());
		typefaceIndex = TypefacePickerView.indexOf(cell.getTypeface());
		editor.setTextColor(color);
		im.showSoftInput(editor, InputMethodManager.SHOW_FORCED);

	}

	public void show() {
		setVisibility(View.VISIBLE);
	}

	@Override
	public void onTypefaceChanged(int typefaceIndex, int styleIndex,
			Typeface typeface, int textStyle) {
		// Picking a button replaces any -1 left by setFreeCell with a real table index.
		this.typefaceIndex = typefaceIndex;
		this.styleIndex = styleIndex;
		editor.setTypeface(typeface, textStyle);
	}

	InputMethodManager im;

	@Override
	public void colorOvalChanged(int color) {
		// A change on the color ring previews the color and keeps the sub-panel open.
		this.color = color;
		colorPickerView.setInitialColor(color);
		editor.setTextColor(color);
	}

	@Override
	public void colorCenterClicked(int color) {
		this.color = color;
		colorPickerView.setInitialColor(color);
		editor.setTextColor(color);
		typefaceColorLv.setVisibility(View.GONE);
		im.showSoftInput(editor, InputMethodManager.SHOW_FORCED);
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.tv_style_btn) {
			// A tap while the sub-panel is already open changes nothing. The sub-panel closes only
			// through a tap on the editor or a click on the color center.
			if (typefaceColorLv.getVisibility() != View.VISIBLE) {
				im.hideSoftInputFromWindow(editor.getWindowToken(), 0);
				typefaceColorLv.setVisibility(View.VISIBLE);
			}
		} else if (view.getId() == R.id.btn_textedit_back) {
			requestDismiss();
		} else if (view.getId() == R.id.btn_textedit_save) {
			// Both calls use indexOf(int), which searches textStyles. Typeface.NORMAL through
			// BOLD_ITALIC are 0 to 3, so any index from 0 to 3 maps to itself and -1 stays -1.
			styleIndex = TypefacePickerView.indexOf(styleIndex);
			typefaceIndex = TypefacePickerView.indexOf(typefaceIndex);
			// An index of -1, a typeface or style missing from the tables and not picked, keeps the
			// cell's own.
			Typeface typeface = typefaceIndex == -1 ? cell.getTypeface()
					: TypefacePickerView.typefaces[typefaceIndex];
			int style = styleIndex == -1 ? cell.getStyle()
					: TypefacePickerView.textStyles[styleIndex];
			String text = editor.getText().toString();
			cell.setTypeFace(typeface, style);
			cell.setColor(color);
			// An empty edit is saved as "", and setFreeCell will later treat that as a
			// placeholder.
			cell.setText(TextUtils.isEmpty(text) ? "" : text);
			// Save hides the panel without the confirmation that Back asks for.
			dismiss();
		}

	}

	public void requestDismiss() {
		// The negative button has no listener, so 取消 only closes the dialog and leaves the panel
		// open.
		new AlertDialog.Builder(getContext())
				.setTitle("提示")
				.setMessage("你确定放弃当前操作吗？")
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								TextEditorComponent.this.dismiss();
							}
						}).setNegativeButton("取消", null).show();
	}

	public void dismiss() {
		// The keyboard is hidden first, while the editor still has its window token.
		im.hideSoftInputFromWindow(editor.getWindowToken(), 0);
		setVisibility(View.GONE);
	}

}
