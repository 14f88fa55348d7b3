/*
 * Application subclass whose onCreate records itself as the static instance and builds the
 * session, the application context, a 20-entry object cache and an MP3 encoder. It then starts
 * Utils.unpackSpeex on a new thread. The cache, session and encoder methods below delegate to
 * those fields, so they rely on onCreate having run first.
 */
package com.belvalor.xiangla;

import android.app.Application;
import android.content.Context;

import com.belvalor.xiangla.media.AsyncMp3Encoder;
import com.belvalor.xiangla.util.LruCache;
import com.belvalor.xiangla.util.Utils;

public class XianglaApp extends Application {

    private static XianglaApp instance = null;
    private LruCache<String, Object> globalObjCache;
    private static Context appContext = null;
    private Session session;
    private AsyncMp3Encoder mp3Encoder;

    public static XianglaApp getInstance() {
        if (instance == null) {
            instance = new XianglaApp();
        }

        return instance;
    }

    public void onCreate() {
        super.onCreate();
        // Set here so that getInstance returns the system-created application once onCreate has
        // run.
        instance = this;
        session = Session.get(this);
        appContext = getApplicationContext();
        globalObjCache = new LruCache<String, Object>(20);
        mp3Encoder = new AsyncMp3Encoder();
        new Thread() {
            @Override
            public void run() {
                // Runs off the main thread, so onCreate returns without waiting, and code that
                // uses what this unpacks may start before it finishes.
                Utils.unpackSpeex(getApplicationContext());
            }
        }.start();
    }

    public void cache(String key, Object value) {
        globalObjCache.put(key, value);
    }

    public Object remove(String key) {
        return globalObjCache.remove(key);
    }

    public Object get(String key) {
        return globalObjCache.get(key);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        System.out.println("low...");
    }

    public static Context getContext() {
        return appContext;
    }

    public Session getSession() {
        return session;
    }

    public void clearCache() {
        globalObjCache.clear();
    }

    public void encodeMp3Asyn(String playPath) {
        mp3Encoder.encodeMp3Asyn(playPath);
    }

    public String getBlockedMp3Path() {
        return mp3Encoder.getBlockedMp3Path();
    }
}
