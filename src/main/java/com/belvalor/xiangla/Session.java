/*
 * Holds app-wide state in one Session object. The constructor reads the screen density, registers
 * a connectivity receiver and stores itself as the static instance, so getInstance() returns null
 * until get() or the constructor has run once. The receiver re-checks the network through NetUtil
 * on each broadcast and passes the result to the single listener that was set last. Date
 * conversions share one SimpleDateFormat behind synchronized methods, and dip2px rounds with the
 * density read at creation.
 */
package com.belvalor.xiangla;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.belvalor.xiangla.util.ActivitiesStack;
import com.belvalor.xiangla.util.ImageCache;
import com.belvalor.xiangla.util.NetUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The one run-time session of the application: network state, the activity stack, the shared
 * image cache and the date and size conversions the screens use. Created by the application
 * class; every later caller reaches it through getInstance().
 */
public class Session {

	/**
	 * Told whenever the connectivity broadcast reports a change.
	 */
	public interface NetworkChangedListener {
		public void onNetworkStateChanged(boolean networkAvailable);
	}

	/**
	 * Set by the constructor, so building a second Session directly replaces the one that get()
	 * and getInstance() return.
	 */
	private static Session instance;

	private Context context;
	private ActivitiesStack actitiesStack = new ActivitiesStack();
	private NetworkChangedListener networkChangedListener;
	private float density;

	/** yyyy-MM-dd HH:mm:ss, the time format the server and the screens share. */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context c, Intent intent) {
			// The broadcast's own extras are not read; the state is asked for fresh, so the
			// listener gets what NetUtil reports at that moment.
			boolean networkAvailable = checkNetwork();
			if (networkChangedListener != null) {
				networkChangedListener.onNetworkStateChanged(networkAvailable);
			}
		}
	};

	public Session(Context context) {
		this.context = context;
		density = this.context.getResources().getDisplayMetrics().density;
		this.context.registerReceiver(connectivityReceiver, new IntentFilter(
				ConnectivityManager.CONNECTIVITY_ACTION));
		instance = this;
	}

	/**
	 * Returns the session, creating it for this application on the first call.
	 */
	public static Session get(Context app) {
		if (instance == null) {
			instance = new Session(app);
		}
		return instance;
	}

	public static Session getInstance() {
		return instance;
	}

	private boolean checkNetwork() {
		return NetUtil.isNetworkConnected(context);
	}

	public boolean isNetworkAvailable() {
		return checkNetwork();
	}

	/**
	 * Only one listener is kept: the screen created last.
	 */
	public void setNetworkChangedListener(NetworkChangedListener listener) {
		this.networkChangedListener = listener;
	}

	public ActivitiesStack getActitiesStack() {
		return actitiesStack;
	}

	/**
	 * The image cache the application created, so downloads and screens share one cache.
	 */
	public ImageCache getImageCache() {
		return XianglaApplication.getInstance().getImageCache();
	}

	public int dip2px(float dipValue) {
		// Adding 0.5 before the int cast rounds positive values to the nearest pixel: 10 dip at
		// density 1.5 gives 15.0 + 0.5, so 15; 1.3 dip at density 2.0 gives 2.6 + 0.5 = 3.1, so 3.
		return (int) (dipValue * density + 0.5f);
	}

	/**
	 * SimpleDateFormat keeps working state inside itself, so the shared instance is used only
	 * under this object's lock, both here and in parse2Date.
	 */
	public synchronized String formartDate(Date date) {
		return dateFormat.format(date);
	}

	public synchronized Date parse2Date(String str) throws ParseException {
		return dateFormat.parse(str);
	}

	/**
	 * Called each time the home screen is created. No server method, address or version field of
	 * the app tells where a newer build could be found (the Downloader in download/ is never given
	 * a URL), so there is nothing to check and this does nothing.
	 */
	public void checkForUpdate(Activity activity) {
	}
}
