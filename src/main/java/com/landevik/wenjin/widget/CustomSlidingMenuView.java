/*
 * Builds and drives the left sliding side menu for a BaseActivity. initSlidingMenu creates the
 * SlidingMenu, attaches it to the activity window and sets the menu layout; initView then binds
 * the menu's views and wires their clicks. The location and night-mode rows each keep a boolean
 * copy of their state, seeded from stored preferences or the skin setting, and flip it on every
 * tap while broadcasting the change. The clear-cache and version rows go through onClick to
 * clearCache, which empties NewsManage data and a wenjin_news folder on external storage, and to
 * updateVersion, which posts the app version to an update endpoint and opens CheckVersionActivity
 * when the reply reports a newer release.
 */
package com.landevik.wenjin.widget;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.landevik.qqhr.R;
import com.landevik.wenjin.callback.CallBackResponseContent;
import com.landevik.wenjin.dao.NewsManage;
import com.landevik.wenjin.entity.UpdateVersionBean;
import com.landevik.wenjin.ui.BaseActivity;
import com.landevik.wenjin.ui.CheckVersionActivity;
import com.landevik.wenjin.util.SharePreferences;
import com.landevik.wenjin.util.SkinSettingManager;
import com.landevik.wenjin.util.ToastFactory;
import com.landevik.wenjin.util.Utils;
import com.landevik.wenjin.util.XutilsRequestUtil;
import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.slidingmenu.lib.SlidingMenu;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 侧滑方法
 * @Title CustomSlidingMenuView
 * @Package com.landevik.wenjin.widget
 */
public class CustomSlidingMenuView implements View.OnClickListener {
	
	/**
	 * The host activity supplies the context for the menu, broadcasts, preferences, resources and
	 * navigation. It is fixed at construction.
	 */
	private final BaseActivity activity;
	private SlidingMenu slidingMenu;
	
	@ViewInject(R.id.liner_sideslip_change)
	private LinearLayout mShowLayout;
	
	@ViewInject(R.id.layout_location)
	private LinearLayout layoutLocaton;
	
	@ViewInject(R.id.layout_night_model)
	private LinearLayout layoutNightModel;
	
	@ViewInject(R.id.layout_clear_cache)
	private LinearLayout mClearCacheLayout;
	
	@ViewInject(R.id.version)
	private LinearLayout version;
	
	@ViewInject(R.id.text_switch_side_location)
	private TextView text_location;
	
	@ViewInject(R.id.text_side_nightmode)
	private TextView textNightMode;
	
	@ViewInject(R.id.text_sile_location)
	private TextView mTextLocation;
	
	@ViewInject(R.id.text_sile_clear)
	private TextView mTextClear;
	
	@ViewInject(R.id.text_sile_check)
	private TextView mTextCheck;
	
	@ViewInject(R.id.relative_sile_head)
	private RelativeLayout mHeadRelayout;
	
	//判断图标是否是月亮还是太阳
	@ViewInject(R.id.image_night_logo_show)
	private ImageView image_night_sun;

	private boolean isLocationShow=false;
	//保存判断模式是否是夜间
	private boolean isNightShowImg=false;
	private NewsManage mNewsManage;
	//当前主题模式，默认是日间
	private int mThemes;

	
	/**
	 * The constructor only stores the activity. initSlidingMenu must be called before any injected
	 * view or mNewsManage can be used.
	 */
	public CustomSlidingMenuView(BaseActivity activity) {
		this.activity = activity;
	}
	
	public SlidingMenu initSlidingMenu(){
		slidingMenu = new SlidingMenu(this.activity);
		// The menu opens from the left and can be dragged open only from the screen margin. The
		// behind offset sets how much of the content stays visible while the menu is open.
		slidingMenu.setMode(SlidingMenu.LEFT);
		slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
		slidingMenu.setShadowWidthRes(R.dimen.shadow_width);
		slidingMenu.setShadowDrawable(R.drawable.shape_slidingmenu_show);
		slidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		slidingMenu.setFadeDegree(0.35f);
		slidingMenu.attachToActivity(this.activity, SlidingMenu.SLIDING_WINDOW);
		slidingMenu.setMenu(R.layout.layout_wenjin_sideslip);
		// The open and close listeners are empty, so opening or closing the menu changes no state
		// here.
		slidingMenu.setOnOpenedListener(new SlidingMenu.OnOpenedListener() {
			
			@Override
			public void onOpened() {
				
			}
		});
		
		slidingMenu.setOnClosedListener(new SlidingMenu.OnClosedListener() {
			
			@Override
			public void onClosed() {
				
			}
		});
		
		// The menu has to be attached and given its layout before initView, because
		// ViewUtils.inject looks up the @ViewInject ids inside slidingMenu.
		initView();
		return slidingMenu;
	}
	
	private void initView(){
		ViewUtils.inject(this, slidingMenu);
		// Uses the application's SQL helper. clearCache depends on this manager being set here.
		mNewsManage = NewsManage.getManage(activity.application.getSQLHelper());
		//通过发送intent广播的方式通知夜间模式切换
		final Intent intent = new Intent();
		intent.setAction("night");
		intent.putExtra("type", 1);
		//点击事件
		layoutLocaton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Stores the new state as the string "true" or "false" and broadcasts it under
				// LocationState. The label reads 开 when the switch is on and 关 when it is off.
				if(isLocationShow){
					Intent intent = new Intent();
					intent.setAction("LocationState");
					intent.putExtra("LocationState", false);
					activity.sendBroadcast(intent);
					SharePreferences.setLocationState(activity, "locationState", "false");
					isLocationShow=false;
					text_location.setText("关");
				}else {
					SharePreferences.setLocationState(activity, "locationState", "true");
					Intent intent = new Intent();
					intent.setAction("LocationState");
					intent.putExtra("LocationState", true);
					activity.sendBroadcast(intent);
					isLocationShow=true;
					text_location.setText("开");
				}
			}
		});
		//通过sharepreference 来判断是否已经存，设置文字是否为开或关
		if(SharePreferences.getLocationState(activity, "locationState", "0").toString().equals("true")){
			isLocationShow=true;
			text_location.setText("开");
		}else {
			isLocationShow=false;
			text_location.setText("关");
		}
		//夜间模式
		layoutNightModel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// When isNightShowImg is true, night mode is active. toggleSkins(0) selects day
				// and toggleSkins(1) selects night, and the row colours, icon and label are
				// swapped to match.
				if (isNightShowImg) {
					//当前为夜间模式，则切换至日间
					mThemes = new SkinSettingManager(activity).toggleSkins(0);
					activity.sendBroadcast(intent);
					mShowLayout.setBackgroundColor(activity.getResources().getColor(R.color.wenjin_sideslip_bg));
					setTextLineColor(0);
					image_night_sun.setImageResource(R.drawable.side_logo_nightmode);
					isNightShowImg = false;
				}else{
					//当前为日间模式，则切换为夜间模式
					mThemes = new SkinSettingManager(activity).toggleSkins(1);
					activity.sendBroadcast(intent);
					mShowLayout.setBackgroundColor(activity.getResources().getColor(R.color.night_content));
					setTextLineColor(1);
					image_night_sun.setImageResource(R.drawable.slide_logo_sun);
					isNightShowImg =true;
				}
			}
		});
		//根据当前的模式，自动判断显示的图标是太阳还是月亮
		int skin = new SkinSettingManager(activity).getSkinType();
		if(skin == 0){
			isNightShowImg=false;
			image_night_sun.setImageResource(R.drawable.side_logo_nightmode);
		}else if (skin == 1) {
			isNightShowImg=true;
			image_night_sun.setImageResource(R.drawable.slide_logo_sun);
		}
		version.setOnClickListener(this);
		mClearCacheLayout.setOnClickListener(this);
	}
	
	/**
	 * Type 0 applies the day palette and sets the label to offer 夜间模式. Type 1 applies the night
	 * palette and sets the label to offer 日间模式. Any other value changes nothing.
	 */
	private void setTextLineColor(int type){
		if(type == 0){
			layoutLocaton.setBackgroundColor(activity.getResources().getColor(R.color.white));
			layoutNightModel.setBackgroundColor(activity.getResources().getColor(R.color.white));
			mClearCacheLayout.setBackgroundColor(activity.getResources().getColor(R.color.white));
			version.setBackgroundColor(activity.getResources().getColor(R.color.white));
			mHeadRelayout.setBackgroundColor(activity.getResources().getColor(R.color.wenjin_usual_head_bg));
			mTextLocation.setTextColor(activity.getResources().getColor(R.color.black));
			mTextClear.setTextColor(activity.getResources().getColor(R.color.black));
			mTextCheck.setTextColor(activity.getResources().getColor(R.color.black));
			textNightMode.setTextColor(activity.getResources().getColor(R.color.black));
			textNightMode.setText("夜间模式");
		}else if(type==1){
			layoutLocaton.setBackgroundColor(activity.getResources().getColor(R.color.night_content));
			layoutNightModel.setBackgroundColor(activity.getResources().getColor(R.color.night_content));
			mClearCacheLayout.setBackgroundColor(activity.getResources().getColor(R.color.night_content));
			version.setBackgroundColor(activity.getResources().getColor(R.color.night_content));
			mHeadRelayout.setBackgroundColor(activity.getResources().getColor(R.color.night_head));
			mTextLocation.setTextColor(activity.getResources().getColor(R.color.night_text_title));
			mTextClear.setTextColor(activity.getResources().getColor(R.color.night_text_title));
			mTextCheck.setTextColor(activity.getResources().getColor(R.color.night_text_title));
			textNightMode.setTextColor(activity.getResources().getColor(R.color.night_text_title));
			textNightMode.setText("日间模式");
		}
	}

	@Override
	public void onClick(View v) {
		// Only the version row and the clear-cache row register this listener, in initView. The
		// location and night rows use their own anonymous listeners.
		switch (v.getId()) {
		case R.id.layout_clear_cache:
			clearCache();
			break;
		case R.id.version:
			updateVersion();
			break;
		default:
			break;
		}
	}
	
	private void clearCache(){
		// Clears the database data first, then deletes each entry directly inside the wenjin_news
		// folder and finally the folder itself. File.delete removes only files and empty folders.
		mNewsManage.clearLikeData();
		File cacheDir = new File(Environment.getExternalStorageDirectory()
				+ File.separator + "wenjin_news");
		if(cacheDir!=null&&cacheDir.exists()&&cacheDir.isDirectory()&&cacheDir.listFiles()!=null){
			for(File file : cacheDir.listFiles()){
				file.delete();
			}
			cacheDir.delete();
		}
		// The success toast is shown whether or not a cache folder existed.
		ToastFactory.getToast(activity, "清除成功").show();
	}
	
	private void updateVersion() {
		// 获取当前版本
		String version = Utils.getAppVersionName(activity);
		if(version != "0"){
			// Posts the version name as appkey, with type 0, to the update endpoint. The reply
			// arrives asynchronously through the callback below.
			RequestParams params = new RequestParams();
			params.addBodyParameter("appkey", version);
			params.addBodyParameter("type","0");
			//请求检查更新的接口
			String url = "http://appsource.news.example/TrsAppServerHJB/upEditionCol/upEdition.action";
			XutilsRequestUtil.requestParamsData(params, url, new CallBackResponseContent() {
				
				@Override
				public void getResponseContent(String content) {
					// The reply is JSON whose code field picks the outcome. "success" parses data
					// into an UpdateVersionBean and passes it to CheckVersionActivity under the
					// key updateBean. "fail" and "error" show toasts. Any other code, or a body
					// that cannot be parsed, shows nothing.
					if(!TextUtils.isEmpty(content)){
						JSONObject json;
						try {
							json = new JSONObject(content);
							String code = json.getString("code");
							if("success".equals(code)){//有新版本可更新
								Gson gson = new Gson();
								UpdateVersionBean updateVersionBean = gson.fromJson(json.getString("data"), UpdateVersionBean.class);
								if(updateVersionBean != null){
									Bundle bundle = new Bundle();
									bundle.putSerializable("updateBean", updateVersionBean);
									activity.jumpToActivity(activity, CheckVersionActivity.class, bundle);
								}
							} else if("fail".equals(code)){//已是最新版本
								ToastFactory.getToast(activity, "已是最新版本").show();;
							} else if("error".equals(code)){//服务器忙
								ToastFactory.getToast(activity, "服务器忙，请稍后再试").show();;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
				
				@Override
				public void getFailContent(String content) {
					
				}
			});
		} 
		else {
			//如果获取不到则默认是已是最新版本
			ToastFactory.getToast(activity, "已是最新版本").show();
		}
	}

}
