/*
 * Builds a two-tab panel for voice recording: one tab picks a voice-change preset and the other a
 * background track, and picks are reported through BeatifyListener. init inflates the layout,
 * wires the tab headers and both RadioGroups to this view, and fills a four-entry list of
 * background-track paths. onClick swaps which tab's scroll strip is shown, and onCheckedChanged
 * turns the checked button id into a preset or a path for the listener. Hiding the panel through
 * setVisibility clears the last checked button, so reopening it starts with nothing picked in that
 * group.
 */
package com.belvalor.xiangla.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.belvalor.xiangla.activity.R;
import com.belvalor.xiangla.media.VoiceChangeConfig;
import com.belvalor.xiangla.util.DiskLruCache;
import com.belvalor.xiangla.util.Utils;

import java.util.ArrayList;

public class VoiceBeautifyLayout extends LinearLayout implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {
	
	private LinearLayout voiceBeautifyLl,voiceBgLl;
	private HorizontalScrollView voiceBgSv,voiceBeautifySv;
	private RadioGroup voiceBgRadio,voiceBeautifyRadio;
	/**
	 * Holds the last preset chosen; it is not reset when the panel is hidden.
	 */
	private VoiceChangeConfig voiceChangeConfig = VoiceChangeConfig.Original;
	private BeatifyListener beatifyListener;

	public BeatifyListener getBeatifyListener() {
		return beatifyListener;
	}

	public void setBeatifyListener(BeatifyListener beatifyListener) {
		this.beatifyListener = beatifyListener;
	}

	public VoiceBeautifyLayout(Context context) {
		super(context);
	}

	public VoiceBeautifyLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	@SuppressLint("NewApi")
	public VoiceBeautifyLayout(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * The voice tab starts selected; both RadioGroups report to onCheckedChanged.
	 */
	public void init() {
		inflate(getContext(), R.layout.voice_beautify, this);

		voiceBeautifyLl = (LinearLayout) findViewById(R.id.voice_beautify_ll);
		voiceBgLl = (LinearLayout) findViewById(R.id.voice_bg_ll);

		voiceBeautifyLl.setSelected(true);
		voiceBgLl.setSelected(false);

		voiceBeautifyLl.setOnClickListener(this);
		voiceBgLl.setOnClickListener(this);

		voiceBeautifySv = (HorizontalScrollView) findViewById(R.id.voice_beautify_sv);
		voiceBgSv = (HorizontalScrollView) findViewById(R.id.voice_bg_sv);

		voiceBgRadio = (RadioGroup) findViewById(R.id.voice_bg_radio);
		voiceBeautifyRadio = (RadioGroup) findViewById(R.id.voice_beautify_radio);

		voiceBgRadio.setOnCheckedChangeListener(this);
		voiceBeautifyRadio.setOnCheckedChangeListener(this);
		
		bgMusicPathList = new ArrayList<String>();
		// Unpacking runs on its own thread, while the path list below is filled at once on the
		// calling thread without waiting for it.
		new Thread(){
			public void run() {
				super.run();
				Utils.unpackSpeex(VoiceBeautifyLayout.this.getContext());
			};
		}.start();
		// Order matters: entries 0 to 3 are matched to buttons voice_bg_1 to voice_bg_4 in
		// onCheckedChanged.
		addFile("shengdanjie.wav");
		addFile("huanleshijie.wav");
		addFile("qingkuaijiezou.wav");
		addFile("rouyagangqin.wav");
	}
	
	/**
	 * Created in init, so addFile must not run before init.
	 */
	private ArrayList<String> bgMusicPathList;
	private void addFile(String fileName){
		bgMusicPathList.add(DiskLruCache.getDiskCache(getContext(), fileName).toString());
	}
	
	@Override
	public void onClick(View v) {
		// Only the two tab headers register this listener; any other view id changes nothing.
		if (v.getId() == R.id.voice_beautify_ll) {
			voiceBeautifyLl.setSelected(true);
			voiceBgLl.setSelected(false);

			voiceBeautifySv.setVisibility(View.VISIBLE);
			voiceBgSv.setVisibility(View.GONE);
		} else if (v.getId() == R.id.voice_bg_ll) {
			voiceBeautifyLl.setSelected(false);
			voiceBgLl.setSelected(true);

			voiceBeautifySv.setVisibility(View.GONE);
			voiceBgSv.setVisibility(View.VISIBLE);
		}
	}
	
	private RadioButton checkedBtn;
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		try {
			// Checking a new button fires this for the newly checked id; clearCheck fires it with
			// -1, for which findViewById returns null, so the block below is skipped and no
			// listener call is made.
			checkedBtn = (RadioButton) findViewById(checkedId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(checkedBtn != null && checkedBtn.isChecked()){
			if(group.getId() == R.id.voice_bg_radio){
				String bgMusicPath = null;
				// Paths are sent only once all four entries exist.
				if(bgMusicPathList.size() == 4){
					if(checkedId == R.id.voice_bg_0){
						// The first button means no background track, so the listener receives
						// null.
						bgMusicPath = null;
					}else if(checkedId == R.id.voice_bg_1){
						bgMusicPath = bgMusicPathList.get(0);
					}else if(checkedId == R.id.voice_bg_2){
						bgMusicPath = bgMusicPathList.get(1);
					}else if(checkedId == R.id.voice_bg_3){
						bgMusicPath = bgMusicPathList.get(2);
					}else if(checkedId == R.id.voice_bg_4){
						bgMusicPath = bgMusicPathList.get(3);
					}
					if(beatifyListener != null){
						beatifyListener.onBackgroundMusicChanged(bgMusicPath);
					}
				}
			}else if(group.getId() == R.id.voice_beautify_radio){
				// An id outside voice_0 to voice_4 leaves the previous preset, which is sent
				// again.
				if(checkedId == R.id.voice_0){
					voiceChangeConfig = VoiceChangeConfig.Original;
				}else if(checkedId == R.id.voice_1){
					voiceChangeConfig = VoiceChangeConfig.Moo;
				}else if(checkedId == R.id.voice_2){
					voiceChangeConfig = VoiceChangeConfig.Aoao;
				}else if(checkedId == R.id.voice_3){
					voiceChangeConfig = VoiceChangeConfig.Lovely;
				}else if(checkedId == R.id.voice_4){
					voiceChangeConfig = VoiceChangeConfig.Cute;
				}
				if(beatifyListener != null){
					beatifyListener.onVoiceConfigChanged(voiceChangeConfig);
				}
			}
		}
	}

	@Override
	public void setVisibility(int visibility) {
		// Only the group owning the last checked button is cleared; a check in the other group
		// stays in place.
		if(visibility != View.VISIBLE){
			if(checkedBtn != null){
				RadioGroup g = (RadioGroup) checkedBtn.getParent();
				// Clearing calls onCheckedChanged with -1, which sends nothing to the listener.
				g.clearCheck();
				checkedBtn = null;
			}
		}
		super.setVisibility(visibility);
	}
	
	public interface BeatifyListener{
		void onVoiceConfigChanged(VoiceChangeConfig voiceChangeConfig);
		void onBackgroundMusicChanged(String filePath);
	}
}
