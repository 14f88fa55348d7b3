/*
 * Application subclass that builds app-wide services once in onCreate and exposes them through
 * getters and a static getInstance. It sets up the Universal Image Loader with a disc cache
 * limited by file count, whose file names keep the image extension. It also creates the session,
 * image cache, user session and MP3 encoder, and unpacks Speex on a background thread. A small
 * shared object cache is offered through cache, get, remove and clearCache.
 */
package com.belvalor.xiangla;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.belvalor.xiangla.media.AsyncMp3Encoder;
import com.belvalor.xiangla.util.Constants;
import com.belvalor.xiangla.util.ImageCache;
import com.belvalor.xiangla.util.LruCache;
import com.belvalor.xiangla.util.Utils;
import com.nostra13.universalimageloader.cache.disc.DiscCacheAware;
import com.nostra13.universalimageloader.cache.disc.impl.FileCountLimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.io.File;

public class XianglaApplication extends Application {

    /**
     * Set in onCreate together with appContext, so getInstance and getContext return null before
     * the application has been created.
     */
    private static XianglaApplication instance = null;
    private Session session;
    private ImageCache imageCache;
    private UserSession userInfos;
    private AsyncMp3Encoder mp3Encoder;
    private LruCache<String, Object> globalObjCache;
    private SharedPreferences sharedPreferences;

    private static Context appContext = null;

    public static XianglaApplication getInstance() {
        return instance;
    }

    public static Context getContext() {
        return appContext;
    }

    private ImageLoaderConfiguration config;

    /**
     * Creates the cache directory if it is missing, then builds and stores the loader
     * configuration and initializes the global ImageLoader singleton with it. mkdir creates only
     * the last path element. getImageLoaderConfig returns null until this has run.
     */
    private void initImageLoader(Context context) {
        File cacheDir = new File(Constants.CACHE_DIR);
        if (!cacheDir.exists()) {
            cacheDir.mkdir();
        }

        DiscCacheAware discCache = null;
        discCache = new FileCountLimitedDiscCache(cacheDir, new MyMd5FileNameGenerator(), 100);  // 缓存文件数不能超过100个
        // Loader threads run at NORM_PRIORITY - 2, which is 3. LIFO order serves the most recently
        // requested images first, and only one size of each image is kept in memory.
        config = new ImageLoaderConfiguration.Builder(context)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .discCache(discCache)
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .enableLogging()
                .build();

        ImageLoader.getInstance().init(config);
    }

    public ImageLoaderConfiguration getImageLoaderConfig() {
        return config;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        appContext = this.getApplicationContext();

        session = new Session(this);

        initImageLoader(this);
        imageCache = new ImageCache();
        userInfos = UserSession.load();
        mp3Encoder = new AsyncMp3Encoder();
        sharedPreferences = this.getSharedPreferences("com.belvalor.xiangla",
                Context.MODE_PRIVATE);
        // Unpacking runs off the main thread so onCreate returns without waiting. The thread is
        // not joined, so its work may still be running after startup.
        new Thread() {
            public void run() {
                Utils.unpackSpeex(getApplicationContext());
            };

        }.start();
        // Created last in onCreate and passed 10 as its size, so cache, get, remove and clearCache
        // are usable only after onCreate has finished.
        globalObjCache = new LruCache<String, Object>(10);
    }

    public void onLowMemory() {
        super.onLowMemory();
        System.out.println("low...");
    }

    public Session getSession() {
        return session;
    }

    public ImageCache getImageCache() {
        return imageCache;
    }

    public UserSession getUserSession() {
        return userInfos;
    }

    public void cache(String key, Object obj) {
        globalObjCache.put(key, obj);
    }

    public Object remove(String key) {
        return globalObjCache.remove(key);
    }

    public Object get(String key) {
        return globalObjCache.get(key);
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

    public SharedPreferences getSharedPref() {
        return sharedPreferences;
    }

    /**
     * Keeps the extension of the URI's last path segment on the MD5 file name, for example
     * ".../b.jpg?w=1" becomes md5 + ".jpg". Without one, or if finding it fails, the name has no
     * extension.
     */
    public class MyMd5FileNameGenerator extends Md5FileNameGenerator {
        @Override
        public String generate(String imageUri) {
            String ext = "";
            try {
                String path = imageUri.split("[?#]")[0];
                int i = path.lastIndexOf(".");
                // Both indexes are -1 when the path has neither a dot nor a slash, so no extension
                // is added. A dot in a directory name, as in a.b/c, falls before the last slash
                // and is ignored.
                if (i > path.lastIndexOf("/")) {
                    ext = path.substring(i);
                }
            } catch (Exception e) {

            }
            return super.generate(imageUri) + ext;
        }
    }

}
