/*
 * Watches the accelerometer and calls a listener once for each shaking episode. Readings less than
 * 70 ms apart are dropped; each kept reading becomes a speed value, scaled by 10000, from the
 * change in acceleration divided by the elapsed time. A reading above 1200 starts an episode or
 * keeps it alive, and the episode ends after 800 ms without such a reading. The listener fires
 * when a reading reaches 2500 and the current episode's start time has not fired before.
 */
package com.belvalor.xiangla.util;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class ShakeDetector implements SensorEventListener {
	public interface OnShakeListener {
		public void onShake();

	}

	/**
	 * The speed a reading must reach to fire onShake, in the units computed by onSensorChanged.
	 */
	private static final int SPEED_SHRESHOLD = 2500;
	private static final int UPTATE_INTERVAL_TIME = 70;
	private static final int SHAKE_SPEED_LIMIT = 1200;
	/**
	 * Milliseconds after the last fast reading before an episode ends.
	 */
	private static final int SHAKING_TIME_LIMIT = 800;

	private SensorManager sensorManager;
	private Sensor sensor;
	private OnShakeListener onShakeListener;
	private Context mContext;

	// 手机上一个位置时重力感应坐标
	private float lastX;
	private float lastY;
	private float lastZ;
	// 上次检测时间
	private long lastUpdateTime;
	/**
	 * Start time of the episode that last fired, so each episode triggers the listener at most
	 * once.
	 */
	private long onShakeTime;
	private long shakingStartTime;
	private long shakingUpdateTime;
	private boolean shaking = false;

	// 构造器
	public ShakeDetector(Context context) {
		  
		mContext = context;
		// Registration begins here, so readings arrive as soon as the detector is constructed.
		start();
	}

	public void start() {
		sensorManager = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE); // 获得传感器管理器
		if (sensorManager != null) {// 获得重力传感器
			sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		}
		if (sensor != null) {
			sensorManager.registerListener(this, sensor,
					SensorManager.SENSOR_DELAY_GAME);
		}
	}

	public void stop() {
		sensorManager.unregisterListener(this);
	}

	public void setOnShakeListener(OnShakeListener listener) {
		onShakeListener = listener;
	}

	/**
	 * The first reading sees a lastUpdateTime of 0, so its huge interval makes the speed near zero
	 * and it cannot fire.
	 */
	public void onSensorChanged(SensorEvent event) {
		long currentUpdateTime = System.currentTimeMillis(); // 两次检测的时间间隔
		long timeInterval = currentUpdateTime - lastUpdateTime;
		if (timeInterval < UPTATE_INTERVAL_TIME) {
			return;
		}
		lastUpdateTime = currentUpdateTime;
		// 传感器信息
		float x = event.values[0];
		float y = event.values[1];
		float z = event.values[2];
		// 与上一个位置的坐标差
		float deltaX = x - lastX;
		float deltaY = y - lastY;
		float deltaZ = z - lastZ;
		lastX = x;
		lastY = y;
		lastZ = z;

		// A change of magnitude 30 over 100 ms gives 30 / 100 * 10000 = 3000, which is above both
		// limits.
		double speed = Math.sqrt(deltaX * deltaX + deltaY * deltaY + deltaZ
				* deltaZ)
				/ timeInterval * 10000;
		long shakingStartTime = updateShakingStartTime(currentUpdateTime, speed);
		// The listener is called without a null check, so it must be set before any shake can be
		// detected.
		if (onShakeTime != shakingStartTime && speed >= SPEED_SHRESHOLD ) /* 达到速度阀值 */
		{
			onShakeTime = shakingStartTime;
			onShakeListener.onShake();
		}
	}

	/**
	 * Returns the start time of the current or most recent episode; it stays unchanged while the
	 * episode lasts, which lets onSensorChanged recognise an episode it has already reported.
	 */
	public long updateShakingStartTime(long nowtime, double speed) {
		if (speed > SHAKE_SPEED_LIMIT) {
			if (shaking == false) {
				shaking = true;
				shakingStartTime = nowtime;
			}
			shakingUpdateTime = nowtime;
		} else if (shaking) {
			long sharingTime = nowtime - shakingUpdateTime;
			if (sharingTime > SHAKING_TIME_LIMIT) {
				shaking = false;
			}
		}
		return shakingStartTime;
	}

	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		// 当传感器精度改变时
	}
}
