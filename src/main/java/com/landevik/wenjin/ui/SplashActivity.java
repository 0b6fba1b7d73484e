/*
 * Splash screen that, on first run, resets two channel preferences and deletes two old folders on
 * external storage, then picks the next screen. With no network it waits 3 seconds and opens the
 * main screen. Otherwise it chains three requests: a config XML saved to the DB under BASE_DATA,
 * then default news from the config's notify URL cached to a file, then ads handled by this
 * activity's own callback. Startup ads lead to the ad screen, and failed or empty responses lead
 * to the main screen. Both routes go through one Handler that starts the target and closes the
 * splash.
 */
package com.landevik.wenjin.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.landevik.qqhr.R;
import com.landevik.wenjin.callback.CallBackResponseContent;
import com.landevik.wenjin.control.MeApplication;
import com.landevik.wenjin.dao.NewsManage;
import com.landevik.wenjin.entity.AdBean;
import com.landevik.wenjin.entity.AdBeanArray;
import com.landevik.wenjin.entity.NewsItemBean;
import com.landevik.wenjin.entity.WcmBasicData;
import com.landevik.wenjin.service.MyColumnsService;
import com.landevik.wenjin.util.FileUtilCache;
import com.landevik.wenjin.util.NetUtil;
import com.landevik.wenjin.util.SharePreferences;
import com.landevik.wenjin.util.StringUtil;
import com.landevik.wenjin.util.ToastFactory;
import com.landevik.wenjin.util.Utils;
import com.landevik.wenjin.util.XmlParse;
import com.landevik.wenjin.util.XutilsRequestUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;

import java.io.File;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: SplashActivity
 * @Description: TODO(启动页)
 */
@ContentView(R.layout.activity_splash)
public class SplashActivity extends FragmentActivity implements CallBackResponseContent {

    /**
     * AD_INDEX and BASE_DATA are row keys for homepage ads and config data in the local DB.
     * DEFAULT_DATA is the cache file name for the default news XML. The other three serve as both
     * the preference file name and the key.
     */
    public static final String AD_INDEX = "indexAd";
    public static final String BASE_DATA = "wcmBaseData";
    public static final String DEFAULT_DATA = "wcm_default_data.xml";
    public static final String DEFAULT_URL = "defaultWcmUrl";
    public static final String DEFAULT_REFRESH_TIME_TIME = "defaultRefreshTimeTime";
    public static final String DEFAULT_REFRESH_TIME_URL = "defaultRefreshTimeUrl";
    /**
     * Handler message codes: GO_MAIN opens the main screen, and GO_AD opens the ad screen with a
     * Bundle carried in msg.obj.
     */
    private static final int GO_MAIN = 0;
    private static final int GO_AD = 1;
    /**
     * 首页数据访问对象
     */
    private NewsManage mNewsManage;

    /**
     * 删除旧的sdcard上数据
     */
    private void deleteOldData() {
        // Runs only when Utils reports a first run: both channel limits go back to "0" and both
        // storage folders are cleared.
        boolean isFirstRun = Utils.isFirstRun(getApplicationContext());
        if (isFirstRun) {
            SharePreferences.setTimeLimit("foot_limit", getApplicationContext(), "footChannal", "0");
            SharePreferences.setTimeLimit("city_limit", getApplicationContext(), "cityChannal", "0");
            clearCache();
            clearCache1();
        }

    }

    /**
     * 删除旧的sdcard上图片
     */
    private void clearCache() {
        // Uses mNewsManage, so onCreate must create the DAO before calling deleteOldData.
        mNewsManage.clearLikeData();
        File rootDir = new File(Environment.getExternalStorageDirectory()
                + File.separator + "wenjin_news");
        if (rootDir != null && rootDir.exists() && rootDir.isDirectory()) {
            // Deletes only the folder's direct children. File.delete removes a directory only when
            // it is empty, so the folder itself goes only if every child was removed.
            for (File f : rootDir.listFiles()) {
                f.delete();
            }
            rootDir.delete();
        } else {
            return;
        }

    }

    /**
     * 删除旧的sdcard上图片
     */
    private void clearCache1() {
        // Same steps as clearCache, applied to a second folder.
        mNewsManage.clearLikeData();
        File rootDir = new File(Environment.getExternalStorageDirectory()
                + File.separator + "wenjin");
        if (rootDir != null && rootDir.exists() && rootDir.isDirectory()) {
            for (File f : rootDir.listFiles()) {
                f.delete();
            }
            rootDir.delete();
        }


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Sets the layout named in @ContentView; this has to come after super.onCreate.
        ViewUtils.inject(this);

        // The DAO must exist before deleteOldData and before any request callback, since all of
        // them use it.
        mNewsManage = NewsManage.getManage(MeApplication.getMeApplication()
                .getSQLHelper());
        deleteOldData();

        workData();
    }

    /**
     * 处理运行逻辑
     */
    private void workData() {
        int networkState = NetUtil.getNetworkState(this);
        if (networkState == NetUtil.NETWORN_NONE) {// 没有网络
            // Offline: the 3000 ms delay keeps the splash visible before the main screen opens.
            handler.sendEmptyMessageDelayed(GO_MAIN, 3000);
        } else {
            getSearchPushData();
        }
    }

    private void getAdData() {
        XutilsRequestUtil.requestParamsData("http://appsource.news.example/TrsAppServerHJB/ad/getAds.action", this);
    }

    /**
     * 请求推送网址
     */
    private void getSearchPushData() {
        // Step one of the chain: fetch the config XML.
        XutilsRequestUtil.requestParamsData("http://appsource.news.example/appnews/cs.xml", new CallBackResponseContent() {

            @Override
            public void getResponseContent(String result) {
                if (!TextUtils.isEmpty(result)) {
                    XmlParse xmlParse = new XmlParse();
                    // A null result means the XML gave nothing usable, so the chain stops and goes
                    // to the main screen.
                    WcmBasicData mBasicData = (WcmBasicData) xmlParse.getXmlObject(StringUtil.string2InputStream(result), WcmBasicData.class);
                    if (null != mBasicData) {
                        //有数据更新
                        WcmBasicData wcmBasicData = mNewsManage.getBaseDataFromDB(BASE_DATA);
                        // An existing config row is deleted before the new one is saved, and the
                        // save runs whatever the delete returns.
                        if (wcmBasicData != null) {
                            boolean isSuccess = mNewsManage.deleteTableData(BASE_DATA);
                            if (isSuccess) {
                                mNewsManage.saveBaseDataToDB(mBasicData, BASE_DATA);
                            } else {
                                mNewsManage.saveBaseDataToDB(mBasicData, BASE_DATA);
                            }

                        } else {
                            mNewsManage.saveBaseDataToDB(mBasicData, BASE_DATA);
                        }
                        // Step two uses the notify URL, which is also stored in preferences
                        // together with the refresh-time URL.
                        getDefaultPushData(mBasicData.getNotifyurl());
                        SharePreferences.setTimeLimit(DEFAULT_URL, SplashActivity.this, DEFAULT_URL, mBasicData.getNotifyurl());
                        SharePreferences.setTimeLimit(DEFAULT_REFRESH_TIME_URL, SplashActivity.this, DEFAULT_REFRESH_TIME_URL, mBasicData.getNotifylpturl());

                        // The service starts alongside the request chain, which still ends in
                        // GO_MAIN or GO_AD.
                        startService(new Intent(SplashActivity.this, MyColumnsService.class));
                    } else {
                        //无更新
                        handler.sendEmptyMessage(GO_MAIN);
                    }
                } else {
                    handler.sendEmptyMessage(GO_MAIN);
                }
            }

            @Override
            public void getFailContent(String error) {
                handler.sendEmptyMessage(GO_MAIN);
            }
        });
    }

    /**
     * 获取默认数据
     */
    private void getDefaultPushData(String url) {
        XutilsRequestUtil.requestParamsData(url, new CallBackResponseContent() {

            @Override
            public void getResponseContent(String result) {
                if (!TextUtils.isEmpty(result)) {
                    XmlParse xmlParse = new XmlParse();
                    // Items are read from "d" elements. The raw XML is cached only if at least one
                    // item parses, but step three runs either way; an empty response goes straight
                    // to the main screen instead.
                    List<NewsItemBean> xmlList = xmlParse.getXmlList(StringUtil.string2InputStream(result), NewsItemBean.class, "d");
                    if (null != xmlList && xmlList.size() > 0) {
                        FileUtilCache.writeSpecifyFile(SplashActivity.this, DEFAULT_DATA, result);
                        getAdData();
                    } else {
                        getAdData();
                    }
                } else {
                    handler.sendEmptyMessage(GO_MAIN);
                }
            }

            @Override
            public void getFailContent(String error) {
                handler.sendEmptyMessage(GO_MAIN);
            }
        });
    }

    /**
     * Step three: getAdData passes this activity as the callback, so the ad response arrives here.
     */
    @Override
    public void getResponseContent(String result) {
        if (!TextUtils.isEmpty(result)) {
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(result);
                // getString throws JSONException when "code" is missing; the catch below then
                // opens the main screen after 1000 ms.
                String code = jsonObject.getString("code");
                if ("success".equals(code)) {
                    JSONObject dataObject = jsonObject.getJSONObject("data");

                    Gson gson = new Gson();
                    // "logincourse" holds the startup ads passed to the ad screen, and "homepage"
                    // holds ads stored for the main screen.
                    List<AdBean> adBeans = gson.fromJson(dataObject.getString("logincourse"),
                            new TypeToken<List<AdBean>>() {
                            }.getType());

                    List<AdBean> adBeanIndex = gson.fromJson(dataObject.getString("homepage"),
                            new TypeToken<List<AdBean>>() {
                            }.getType());

                    // Stored homepage ads are replaced only when the new list is non-empty, so an
                    // empty or missing list keeps the old ones.
                    if (adBeanIndex != null && adBeanIndex.size() > 0) {
                        //有数据更新
                        List<AdBean> homeAdBeans = mNewsManage.getAdFromDB(AD_INDEX);
                        if (homeAdBeans != null) {
                            boolean isSuccess = mNewsManage.deleteTableData(AD_INDEX);
                            if (isSuccess) {
                                mNewsManage.saveAdToDB(adBeanIndex, AD_INDEX);
                            } else {
                                // If the delete fails, the old ads stay and only a toast is shown.
                                ToastFactory.getToast(this, "更新广告失败").show();
                            }
                        } else {
                            mNewsManage.saveAdToDB(adBeanIndex, AD_INDEX);
                        }

                    }

                    // Example: one startup ad is wrapped in AdBeanArray, stored under "adbeans",
                    // and sent as GO_AD after 1000 ms. Zero ads send GO_MAIN after the same delay.
                    if (adBeans != null && adBeans.size() > 0) {
                        AdBeanArray adBeanArray = new AdBeanArray(adBeans);
                        Bundle data = new Bundle();
                        data.putSerializable("adbeans", adBeanArray);
                        Message message = handler.obtainMessage(GO_AD);
                        message.obj = data;
                        handler.sendMessageDelayed(message, 1000);
                    } else {
                        handler.sendEmptyMessageDelayed(GO_MAIN, 1000);
                    }
                } else {
                    handler.sendEmptyMessageDelayed(GO_MAIN, 1000);
                }

            } catch (JSONException e) {
                e.printStackTrace();
                // 广告数据有误时照常进入首页
                handler.sendEmptyMessageDelayed(GO_MAIN, 1000);
            }
        } else {
            handler.sendEmptyMessageDelayed(GO_MAIN, 1000);
        }
    }

    @Override
    public void getFailContent(String error) {
        // A failed ad request goes to the main screen at once, with no delay.
        handler.sendEmptyMessage(GO_MAIN);
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case GO_MAIN:
                    jumpToActivity(SplashActivity.this,
                            WenJinMainActivity.class, null);
                    SplashActivity.this.finish();
                    break;
                case GO_AD:
                    jumpToActivity(SplashActivity.this,
                            AdShowActivity.class, (Bundle) msg.obj);
                    SplashActivity.this.finish();
                    break;
            }
        }
    };

    /**
     * 页面跳转方法
     *
     * @param context   上下文，一般是当前activity
     * @param myClass   目标activity
     * @param extraData 跳转携带的数据
     */
    public void jumpToActivity(Context context, Class<?> myClass,
                               Bundle extraData) {
        // Extras are attached only when non-null; GO_MAIN passes null.
        Intent intent = new Intent(context, myClass);
        if (extraData != null) {
            intent.putExtras(extraData);
        }
        startActivity(intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed, so the user cannot leave the splash while requests are still
        // running.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
