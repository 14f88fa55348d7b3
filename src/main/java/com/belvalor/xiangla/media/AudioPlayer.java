/*
 * Plays a WAV file on a background thread through a streaming AudioTrack, optionally after
 * voice-changing it and mixing in background music. open records the source and queues an MP3
 * encode. The two setters take effect only after open; they rerun progressAudio to choose
 * playPath, reusing files generated since the last open. play derives the duration from the file
 * size and starts a PlayThread, which streams PCM into the track and reports its end or error
 * through handler.
 */
package com.belvalor.xiangla.media;

import android.annotation.SuppressLint;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.Message;

import com.belvalor.xiangla.XianglaApplication;
import com.belvalor.xiangla.jni.SoundStretch;
import com.belvalor.xiangla.util.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 音频播放,如果有背影音乐，就合成背景音乐在播放
 * 
 */
public class AudioPlayer implements PlayerEngine {
	private String path = null;
	private VoiceChangeConfig voiceChangeConfig;
	private int playBufSize;
	private AudioConfig config;
	/**
	 * The file actually streamed: either the source, or the stretched and/or mixed file chosen by
	 * progressAudio.
	 */
	private String playPath;
	private SoundStretchPathGenerator soundStretchPathConverter;
	private RecorderMusicCompose recorderMusicCompose;
	private String backgroundAudioPath;
	/**
	 * Generated files that are valid for the current source; open clears it.
	 */
	private CopyOnWriteArrayList<String> soundCache = new CopyOnWriteArrayList<String>();
	private int duration;
	private int currentPlayingBytes;
	private int bytesPerMilliseconds;
	private PlayerEngineListener playerEngineListener;

	public AudioPlayer(AudioConfig config) {
		this.config = config;
		recorderMusicCompose = new RecorderMusicCompose();
	}

	public AudioPlayer() {
		this(AudioConfig.DefaultQuality);
	}

	public VoiceChangeConfig getVoiceChangeConfig() {
		return voiceChangeConfig;
	}

	/**
	 * Ignored until open has set a source; after that, the stretch and mix may run synchronously
	 * on the calling thread.
	 */
	public void setVoiceChangeConfig(VoiceChangeConfig voiceChangeConfig) {
		if (path != null) {
			this.voiceChangeConfig = voiceChangeConfig;
			progressAudio();
		}
	}

	private AudioTrack audioTrack;

	@SuppressLint("NewApi")
	public void initPlayer(AudioConfig config) {
		playBufSize = AudioTrack.getMinBufferSize(config.getFrequency(),
				config.getChannelConfiguration(), config.getAudioFormat());
		audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,
				config.getFrequency(), config.getChannelConfiguration(),
				config.getAudioFormat(), playBufSize, AudioTrack.MODE_STREAM);
		audioTrack.setStereoVolume(AudioTrack.getMaxVolume(),
				AudioTrack.getMaxVolume());// 设置当前音量大小
	}

	private void addToCache(String file) {
		this.soundCache.add(file);
	}

	/**
	 * True only when the path was generated since the last open and its file still exists; a
	 * listed path whose file is gone is dropped so it gets regenerated.
	 */
	private boolean hasCache(File file) {
		boolean exist = false;
		if (this.soundCache.contains(file.toString())) {
			// 判断文件是否存在
			if (file.exists()) {
				exist = true;
			} else {
				exist = false;
				soundCache.remove(file.toString());
			}
		}

		return exist;
	}

	private String getSoundStretchPath(String path) {
		return soundStretchPathConverter.generateNewPath(path);
	}

	private String getSoundComposePath(String path, String backgroundPath) {
		return new SoundComposePathGenerator(backgroundPath)
				.generateNewPath(path);
	}

	public void open(String path) {
		if (path == null) {
			throw new NullPointerException(" path can not be null");
		}
		this.path = path;
		this.playPath = path;
		soundCache.clear();
		XianglaApplication.getInstance().encodeMp3Asyn(playPath);
	}

	public void play() {
		File file = new File(playPath);
		if (file.exists()) {
			long length = file.length();
			// Frequency times channels times bits per sample, over 8000: 16000 Hz, 1 channel and
			// 16 bits give 32 bytes per ms.
			bytesPerMilliseconds = config.getFrequency() * config.getChannels()
					* config.getSamples() / 8000;
			// Ceiling division after removing the 44-byte header: a 32044-byte file at 32 bytes/ms
			// gives (31 + 32000) / 32 = 1000 ms. A missing file leaves the previous duration in
			// place.
			duration = (int) ((bytesPerMilliseconds - 1 + (length - 44l)) / bytesPerMilliseconds);
		}
		if (playerEngineListener != null) {
			playerEngineListener.onPlayerPrepared(duration);
		}
		// The old thread is flagged and joined, and a stop message it left is dropped, so its end
		// does not stop the track or report a stop for the new playback.
		if (playThread != null && playThread.isAlive()) {
			playThread.stopPlaying();
			try {
				playThread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		handler.removeMessages(0);
		playThread = new PlayThread();
		playThread.start();
		if (playerEngineListener != null) {
			playerEngineListener.onPlayerStart();
		}
	}

	public boolean isPlaying() {
		return audioTrack != null
				&& audioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING;
	}

	/**
	 * When a thread is present, only its flag is set; the thread stops the track itself after its
	 * current write.
	 */
	public void stop() {
		if (playThread != null) {
			playThread.stopPlaying();
		} else if (audioTrack != null
				&& audioTrack.getState() == AudioTrack.PLAYSTATE_PLAYING) {
			audioTrack.stop();
		}
		if (playerEngineListener != null) {
			playerEngineListener.onPlayerStop();
		}
	}
	
	public void pause() {
		audioTrack.pause();
		if (playerEngineListener != null) {
		    playerEngineListener.onPlayerPause();
		}
	}
	
	public void resume() {
		audioTrack.play();
	}
	
	public void setListener(PlayerEngineListener playerEngineListener) {
		this.playerEngineListener = playerEngineListener;
	}
	
	public void forward(int time) {
		throw new UnsupportedOperationException("forward not surrported,the programmer is so stupid !");
	}
	
	public void rewind(int time) {
		throw new UnsupportedOperationException("rewind not surrported,the programmer is so stupid !");
	}
	
	public int getCurrentPlaying() {
		if (isPlaying()) {
			// Bytes written to the track, rounded up to whole milliseconds; 0 whenever the track
			// is not playing, including while paused.
			return (currentPlayingBytes + (bytesPerMilliseconds - 1)) / bytesPerMilliseconds;
		}
		return 0;
	}
	
	public int getDuration() {
		return duration;
	}

	public void setBackgroundAudioPath(String backgroundAudioPath) {
		if (path != null) {
			this.backgroundAudioPath = backgroundAudioPath;
			progressAudio();
		}
	}

	/**
	 * Rebuilds playPath from the source in two optional stages: stretching when voice change is
	 * enabled, then mixing with the background file. A stage whose output is not produced is
	 * skipped, so a failed stretch means the background is mixed with the original source.
	 */
	private void progressAudio() {
		String playPath = path;
		if (this.voiceChangeConfig != null) {
			this.soundStretchPathConverter = new SoundStretchPathGenerator(
					this.voiceChangeConfig);

			if (this.voiceChangeConfig != null
					&& this.voiceChangeConfig.isVoiceChangEnable()) {
				String stretchPath = getSoundStretchPath(this.path);

				File stretchFile = new File(stretchPath);
				boolean existCache = this.hasCache(stretchFile);

				if (existCache) {
					playPath = stretchPath;
				} else {
					SoundStretch.soundStretchProcess(this.path, stretchPath,
							this.voiceChangeConfig.getRate(),
							this.voiceChangeConfig.getTempo(),
							this.voiceChangeConfig.getPitch());

					// The native stretch result counts only if its output file now exists.
					if (stretchFile.exists()) {
						playPath = stretchPath;
						this.addToCache(stretchPath);
					}
				}
			}
		}

		System.out.println("path:" + this.path);
		System.out.println("play path:" + playPath);
		if (this.backgroundAudioPath != null) {
			File backgroud = new File(backgroundAudioPath);
			// A missing background triggers Utils.unpackSpeex for the same base name with .spx, so
			// rain.wav gives rain.spx; an IOException is printed and the mix is still attempted.
			if (!backgroud.exists()) {
				try {
					int pos = backgroud.getName().lastIndexOf(".");
					String spxName = backgroud.getName();
					if (pos > 0) {
						spxName = backgroud.getName().substring(0, pos)
								+ ".spx";
					}
					Utils.unpackSpeex(XianglaApplication.getContext(), spxName, true);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			// The mix name is derived from the current playPath, which may already be the
			// stretched file.
			String composeFilePath = getSoundComposePath(playPath,
					this.backgroundAudioPath);
			File composeFile = new File(composeFilePath);
			boolean existCache = this.hasCache(composeFile);
			if (existCache) {
				playPath = composeFilePath;
			} else {
				// 不是有效文件，重新合成文件
				boolean reuslt = this.recorderMusicCompose.soundCompose(
						playPath, this.backgroundAudioPath, composeFilePath);
				if (reuslt) {
					playPath = composeFilePath;
					this.addToCache(composeFilePath);
				}
			}
		}
		// Publishes the chosen file, then queues its MP3 encode the way open does.
		this.playPath = playPath;
        
		// 播放前转成mp3
		XianglaApplication.getInstance().encodeMp3Asyn(this.playPath);

	}

	private PlayThread playThread;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
		    super.handleMessage(msg);
		    if (msg.what == 0) {
		        if (playerEngineListener != null) {
	                playerEngineListener.onPlayerStop();
	            }
		    } else if (msg.what == -1) {
		        if (playerEngineListener != null) {
		            playerEngineListener.onPlayerStreamError();
		        }
		    }
		}
	};

	private class PlayThread extends Thread {
		private volatile boolean stop = false;

		public void run() {
			super.run();
			InputStream inStream = null;
			try {
				if (audioTrack == null) {
					initPlayer(config);
				}
				if (audioTrack.getState() == AudioTrack.PLAYSTATE_PLAYING) {
					audioTrack.stop();
				}

				System.out.println("t  path:" + path);
				System.out.println("t play path:" + playPath);
				inStream = new FileInputStream(playPath);
				audioTrack.play();
				currentPlayingBytes = 0;
				// Reads use the track's minimum buffer size; the first read discards a 44-byte WAV
				// header.
				byte[] audioData = new byte[playBufSize];
				// 跳过wav文件头
				inStream.read(audioData, 0, 44); 
				while (!stop) {
					int len = inStream.read(audioData);
					if (-1 == len) {
						break;
					}
					currentPlayingBytes += len;
					audioTrack.write(audioData, 0, len);
				}
				if (audioTrack.getState() != AudioTrack.STATE_UNINITIALIZED) {
					audioTrack.flush();
					audioTrack.stop();
				}
				handler.obtainMessage(0).sendToTarget();
			} catch (Exception t) {
				t.printStackTrace();
				// On failure the track is stopped, ignoring any second error, and the listener
				// gets onPlayerStreamError instead of onPlayerStop.
				try {
					audioTrack.stop();
				} catch (Exception e) {
				}
				handler.obtainMessage(-1).sendToTarget();
			} finally {
				if (inStream != null) {
					try {
						inStream.close();
					} catch (Exception e) {
					}
				}
			}
		}

		public void stopPlaying() {
			stop = true;
		}
	}

	public void release() {
		System.out.println("realse audio player...");
		if (isPlaying()) {
			stop();
		}
		if (audioTrack != null) {
			audioTrack.release();
		}
		// The next play then builds a fresh track through initPlayer.
		audioTrack = null;
	}

	public String getPlayPath() {
		return playPath;
	}

}
