/*
 * Application subclass that sets up process-wide services once, in onCreate. It registers a
 * network-state receiver with an observer, creates an HTTP client and a Volley request queue, and
 * initializes the shared ImageLoader. Other code reaches these through static accessors and the
 * static vQueue field, which stay null until onCreate has run. The database helper is created
 * lazily on the first getSQLHelper call and closed in onTerminate. unRegisterNetworkStateReceiver
 * removes the observer and the receiver together.
 */
package com.landevik.wenjin.control;

import android.app.Application;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.landevik.qqhr.R;
import com.landevik.wenjin.db.SQLHelper;
import com.landevik.wenjin.netstate.NetChangeObserver;
import com.landevik.wenjin.netstate.NetWorkUtil;
import com.landevik.wenjin.netstate.NetworkStateReceiver;
import com.lidroid.xutils.HttpUtils;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * 1. register network state change receiver
 * 2. init SQLHelper
 * 3. init Xutil
 */
public class MeApplication extends Application {

    /**
     * Set in onCreate. getSQLHelper builds the helper from this reference, so it must not be
     * called before onCreate.
     */
    private static MeApplication application;
    private SQLHelper sqlHelper;
    public static RequestQueue vQueue;
    private static HttpUtils httpUtils;

    /**
     * 网络状态变化观察者
     */
    public MeNetChngeOberver observer = new MeNetChngeOberver();

    @Override
    public void onCreate() {
        super.onCreate();
        application = this;

        // 注册网络状态变化的观察者
        NetworkStateReceiver.registerNetworkStateReceiver(this);
        // The same observer instance is later passed to removeRegisterObserver, which is why it is
        // kept in a field.
        NetworkStateReceiver.registerObserver(observer);

        // HTTP 请求工具类
        httpUtils = new HttpUtils(10000);
        vQueue = Volley.newRequestQueue(getApplicationContext());

        // Create global configuration and initialize ImageLoader with this configuration
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.ssdk_recomm_def_ad_image)
                .showImageOnFail(R.drawable.ssdk_recomm_def_ad_image)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        
        // Cache limits: 2 * 1024 * 1024 = 2,097,152 bytes in memory, and 50 * 1024 * 1024 =
        // 52,428,800 bytes with at most 100 files on disk.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                getApplicationContext())
                .defaultDisplayImageOptions(defaultOptions)
                .memoryCacheExtraOptions(480, 5000)
                .denyCacheImageMultipleSizesInMemory()
                .memoryCache(new LruMemoryCache(2 * 1024 * 1024)) //内存缓存
                .memoryCacheSize(2 * 1024 * 1024)
                .discCacheSize(50 * 1024 * 1024)//外部缓存大小
                .discCacheFileCount(100)
                .writeDebugLogs()
                .build();

        // ImageLoader must be initialized before any image is displayed, so this runs in onCreate,
        // ahead of any screen.
        ImageLoader.getInstance().init(config);

    }

    public static MeApplication getMeApplication() {
        return application;
    }

    public static HttpUtils getHttpUtils() {
        return httpUtils;
    }

    /**
     * The first call creates the helper and every later call returns the same one. onTerminate
     * closes it only if it was created.
     */
    public SQLHelper getSQLHelper() {
        if (sqlHelper == null) {
            sqlHelper = new SQLHelper(application);
        }
        return sqlHelper;
    }

    /**
     * 解注册网络状态变化的观察者
     */
    public void unRegisterNetworkStateReceiver() {
        NetworkStateReceiver.removeRegisterObserver(observer);
        NetworkStateReceiver.unRegisterNetworkStateReceiver(application);
    }

    /**
     * 网络状态变化的观察者
     */
    public class MeNetChngeOberver extends NetChangeObserver {

        @Override
        public void onConnect(NetWorkUtil.NetType type) {
            super.onConnect(type);
            switch (type) {
                case WIFI:
                    break;
            }
        }

        @Override
        public void onDisConnect() {
            super.onDisConnect();
        }

    }

    @Override
    public void onTerminate() {
        if (sqlHelper != null) {
            sqlHelper.close();
        }
        super.onTerminate();
    }
}
