/*
 * Turns a taken photo into a sliding-puzzle image: the photo is cut into an openStyle by openStyle
 * grid, the pieces are shuffled until an inversion-parity check passes, and they are drawn with
 * one-pixel gaps onto mixedBitmap. The shuffle also records cutOrder, the piece order as
 * comma-separated indexes, and cutPattern such as "3*3". Tapping the 9-piece option reshuffles the
 * same pieces. The right action bar item saves the mixed image and passes it, the photo path and
 * both strings to CardEditorActivity. The 16, 25 and 36 options only show a toast and uncheck
 * themselves.
 */
package com.belvalor.xiangla.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.belvalor.xiangla.ui.NavigationConfig;
import com.belvalor.xiangla.activity.R;
import com.belvalor.xiangla.util.Constants;
import com.belvalor.xiangla.util.ImageUtils;
import com.belvalor.xiangla.util.ToastMaster;
import com.belvalor.xiangla.widget.ActionBarItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

@NavigationConfig("谁最了解我")
public class KnowMeBestActivity extends BaseTemplateSopportActivity implements
		CompoundButton.OnCheckedChangeListener {

	private RadioButton openStyle9Btn;
	private RadioButton takePhotoBtn;
	private ImageView puzzleIv;
	/**
	 * Pieces per side of the grid; nothing here changes it, so puzzles are always 3 by 3.
	 */
	private int openStyle = 3;
	private Bitmap mixedBitmap;
	private String path;
	private String cutOrder;
	private String cutPattern;
	private RadioButton openStyle16Btn;
	private RadioButton openStyle25Btn;
	private RadioButton openStyle36Btn;
	private LinearLayout textLl;
	private ActionBarItem item;
	private List<Bitmap> randomPieces;
	private List<Bitmap> pieces;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.know_me_best);
		item = addNormalActionBarItem("完成");
		// The done item stays hidden until onPhotoTaked has built mixedBitmap.
		item.getItemView().setVisibility(View.GONE);
		openStyle9Btn = (RadioButton) findViewById(R.id.open_style_9);
		takePhotoBtn = (RadioButton) findViewById(R.id.open_style_photo_take_btn);
		puzzleIv = (ImageView) findViewById(R.id.puzzle_iv);
		randomPieces = new ArrayList<Bitmap>();
		pieces = new ArrayList<Bitmap>();
		takePhotoBtn.setOnCheckedChangeListener(this);
		openStyle16Btn = (RadioButton) findViewById(R.id.open_style_16);
		openStyle25Btn = (RadioButton) findViewById(R.id.open_style_25);
		openStyle36Btn = (RadioButton) findViewById(R.id.open_style_36);
		textLl = (LinearLayout) findViewById(R.id.text_ll);
		openStyle16Btn.setOnCheckedChangeListener(this);
		openStyle25Btn.setOnCheckedChangeListener(this);
		openStyle36Btn.setOnCheckedChangeListener(this);
		// This option gets a click listener, not a checked listener, so tapping it reshuffles
		// through onClick.
		openStyle9Btn.setOnClickListener(this);

	}

	@Override
	public void onActionBarItemClick(ActionBarItem item, int position) {
		super.onActionBarItemClick(item, position);
		if (item.getItemId() == R.id.action_bar_right) {
			// The mixed image is written to one fixed cache file, replacing the one from the
			// previous puzzle.
			String puzzulePath = Constants.CACHE_DIR + "puzzule.jpg";
			ImageUtils.saveToLocal(puzzulePath, mixedBitmap);
			Intent intent = new Intent(this, CardEditorActivity.class);
			intent.putExtra("title", "疯狂拼图");
			intent.putExtra("content", "哪位亲~能最快拼出我的照片，寻找最了解我的人，有神秘礼品哦，只限第一个拼出来的人。");
			intent.putExtra("cutPattern", cutPattern);
			intent.putExtra("cutOrder", cutOrder);
			intent.putExtra(Constants.EXTRA_SCREENSHOT_PATH, puzzulePath);
			intent.putExtra("picturePath", path);
			startActivity(intent);
		}
	}

	@Override
	protected void onPhotoTaked(Bitmap bitmap, String path) {
		super.onPhotoTaked(bitmap, path);
		this.path = path;
		textLl.setVisibility(View.GONE);
		item.getItemView().setVisibility(View.VISIBLE);
		pieces.clear();
		// Integer division drops the remainder, e.g. a 1000-pixel-wide photo gives 333-pixel
		// pieces and its last pixel column is not used.
		int pieceWidth = bitmap.getWidth() / openStyle;
		int pieceHeight = bitmap.getHeight() / openStyle;
		for (int i = 0; i < openStyle; i++) {
			for (int j = 0; j < openStyle; j++) {
				// Pieces are cut row by row, so piece i * openStyle + j is row i, column j.
				Bitmap piece = Bitmap.createBitmap(bitmap, j * pieceWidth, i
						* pieceHeight, pieceWidth, pieceHeight);
				pieces.add(piece);
			}
		}
		randomPieces = randomSort(pieces);
		// The openStyle extra pixels per side leave room for the one-pixel gaps drawn between
		// pieces.
		mixedBitmap = Bitmap.createBitmap(bitmap.getWidth() + openStyle,
				bitmap.getHeight() + openStyle, Bitmap.Config.ARGB_8888);
		displayBitmap(randomPieces, mixedBitmap);
		puzzleIv.setImageBitmap(mixedBitmap);
	}

	private Bitmap displayBitmap(List<Bitmap> pieces, Bitmap bitmap) {
		// Cell size is taken from the target bitmap, which is openStyle pixels larger than the
		// photo on each side.
		int pieceWidth = bitmap.getWidth() / openStyle;
		int pieceHeight = bitmap.getHeight() / openStyle;
		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		for (int i = 0; i < openStyle; i++) {
			for (int j = 0; j < openStyle; j++) {
				Matrix m = new Matrix();
				// Adding j and i shifts each later column and row one more pixel, which leaves the
				// visible gap lines.
				m.postTranslate(j * pieceWidth + j, i * pieceHeight + i);
				canvas.drawBitmap(pieces.get(openStyle * i + j), m, paint);
			}
		}
		return bitmap;
	}

	/**
	 * Shuffles all pieces but the last, which stays in the last cell as the blank, and repeats
	 * until solvability accepts the order.
	 */
	private List<Bitmap> randomSort(List<Bitmap> bitmaps) {
		ArrayList<Integer> randomIndexs = new ArrayList<Integer>();
		ArrayList<Integer> indexs = new ArrayList<Integer>();
		ArrayList<Bitmap> returnedList = new ArrayList<Bitmap>();
		boolean ordered = false;
		StringBuilder buffer = new StringBuilder();
		while (ordered == false) {
			// indexs is emptied by the picking loop below, so each retry refills it with 0 to
			// size-2.
			for (int i = 0; i < bitmaps.size() - 1; i++) {
				indexs.add(i);
			}
			if (buffer.length() > 0) {
				buffer.delete(0, buffer.length());
			}
			randomIndexs.clear();
			for (int i = 0; i < bitmaps.size() - 1; i++) {
				Random random = new Random();
				// Picks without repeats: each chosen index is removed from indexs, so the n-1
				// picks form a permutation.
				int index = indexs.get(random.nextInt(indexs.size()));
				indexs.remove((Integer) index);
				buffer.append(index).append(",");
				randomIndexs.add(index);
			}
			// For 9 pieces this appends 8, giving e.g. "4,0,7,2,6,1,3,5,8" as cutOrder.
			randomIndexs.add(bitmaps.size() - 1);
			buffer.append(bitmaps.size() - 1);
			ordered = solvability(randomIndexs);
			System.out.println("order:" + buffer.toString());
		}
		cutOrder = buffer.toString();
		for (int i = 0; i < bitmaps.size(); i++) {
			// Position i of the returned list holds the piece whose original index is
			// randomIndexs[i].
			returnedList.add(bitmaps.get(randomIndexs.get(i)));
		}
		return returnedList;
	}

	/**
	 * Counts pairs that appear in the wrong order and also sets cutPattern from the side length,
	 * e.g. 9 entries give "3*3".
	 */
	boolean solvability(List<Integer> order) {
		int count = 0;
		int blankRow = 0;
		int blankCol = 0;
		int len = order.size();
		int size = (int) Math.sqrt(order.size());
		cutPattern = new StringBuilder().append(size).append("*").append(size)
				.toString();
		for (int i = 0; i < len; i++) {
			int value = order.get(i);
			// randomSort always puts the blank last, so for 9 pieces blankRow and blankCol are
			// both 2 and add 4; e.g. 1,0,2,...,8 has one inversion, giving 5, and is rejected.
			if (value == len - 1) {
				blankRow = i / size;
				blankCol = i % size;
			}
			for (int j = i + 1; j < len; j++) { // compare to all elements right
												// of this element
				if (order.get(j) < value) {
					count++; // count the inversions
				}
			}
		}
		// solvable when inversions plus blank row and column is even
		return (count + blankRow + blankCol) % 2 == 0;
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Does nothing before a photo has been split; afterwards it reshuffles the same pieces and
		// redraws them over the old image at the same cell positions.
		if (mixedBitmap != null && pieces.size() > 0) {
			randomPieces = randomSort(pieces);
			displayBitmap(randomPieces, mixedBitmap);
			puzzleIv.setImageBitmap(mixedBitmap);
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.open_style_9:

			break;

		case R.id.open_style_photo_take_btn:
			if (takePhotoBtn.isChecked()) {
				requestTakePhoto(1);
				// Unchecked at once so the option behaves like a button and can start another
				// photo request.
				takePhotoBtn.setChecked(false);
			}
			break;

		default:
			// Every other option is unchecked right after the toast, so a bigger grid can never be
			// selected.
			ToastMaster.popToast(this, "对不起，目前第一关无人通过，需要有人通过第一关才可以使用后续功能！");
			buttonView.setChecked(false);
			break;
		}
	}
}
