/*
 * Hosts the five bottom tabs of the main screen in one content frame, plus the sliding menu and
 * the search button. onCreate loads the channel list from the cached foot.xml or from the network,
 * then initTabs checks the first radio button, which drives onCheckedChanged and showTab.
 * Fragments are created on first use by createFragment, kept in mFragments, and then shown or
 * hidden rather than replaced. Two receivers, registered in onCreate and unregistered in
 * onDestroy, switch tabs on request and reapply the theme after a day/night change.
 */
package com.landevik.wenjin.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.landevik.qqhr.R;
import com.landevik.wenjin.callback.CallBackResponseContent;
import com.landevik.wenjin.changetheme.util.ChangeThemeInterface;
import com.landevik.wenjin.entity.FootChannelBean;
import com.landevik.wenjin.fragment.FragmentMainActivityCityThing;
import com.landevik.wenjin.fragment.FragmentMainActivityCulture;
import com.landevik.wenjin.fragment.FragmentMainActivityHappyLife;
import com.landevik.wenjin.fragment.FragmentMainActivityIndex;
import com.landevik.wenjin.fragment.FragmentMainActivityMine;
import com.landevik.wenjin.util.FileUtilCache;
import com.landevik.wenjin.util.SkinSettingManager;
import com.landevik.wenjin.util.StringUtil;
import com.landevik.wenjin.util.ToastFactory;
import com.landevik.wenjin.util.XmlParse;
import com.landevik.wenjin.util.XutilsRequestUtil;
import com.landevik.wenjin.widget.CustomSlidingMenuView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.slidingmenu.lib.SlidingMenu;

import java.util.Arrays;
import java.util.List;

/**
 * 主页: 底部五个栏目(首页、城事、乐活、文化、我的), 顶部侧滑菜单与搜索
 */
@ContentView(R.layout.activity_wen_jin_main)
public class WenJinMainActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {

	@ViewInject(R.id.radiogroup_main_foot)
	private RadioGroup mFootGroup;

	private SlidingMenu mSlidingMenu;

	// 底部栏目: 0城事 1乐活 2文化
	private List<FootChannelBean> mFootList;

	/**
	 * One slot per tab in radio order, from 0 index to 4 mine; a slot stays null until that tab is
	 * first opened successfully.
	 */
	private final Fragment[] mFragments = new Fragment[5];

	/**
	 * The fragment now visible; it is null only until the first tab has been shown.
	 */
	private Fragment mCurrentFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		mSlidingMenu = new CustomSlidingMenuView(this).initSlidingMenu();
		registerReceiver(mShowTabReceiver, new IntentFilter("showtab"));
		registerReceiver(mNightReceiver, new IntentFilter("night"));
		initFoot();
	}

	/**
	 * 底部栏目地址: 先读缓存的 foot.xml, 没有则请求并缓存
	 */
	private void initFoot() {
		String foot = FileUtilCache.readSpecifyFile(this, "foot.xml");
		// A non-empty cache is used as it is and the network is not asked, so the channel list
		// only refreshes when foot.xml is missing or empty.
		if (!TextUtils.isEmpty(foot)) {
			mFootList = new XmlParse().getXmlList(StringUtil.string2InputStream(foot),
					FootChannelBean.class, "c");
			initTabs();
			return;
		}
		XutilsRequestUtil.requestParamsData("http://content.portal.example/appnews/channels.xml",
				new CallBackResponseContent() {
					@Override
					public void getResponseContent(String result) {
						if (!TextUtils.isEmpty(result)) {
							List<FootChannelBean> footList = new XmlParse().getXmlList(
									StringUtil.string2InputStream(result), FootChannelBean.class, "c");
							// Only a response that parses into at least one channel is cached.
							// Otherwise mFootList keeps its previous value, which is null on a
							// first start, and tabs 1 to 3 later report that there is no cache.
							if (footList != null && footList.size() > 0) {
								FileUtilCache.writeSpecifyFile(activity, "foot.xml", result);
								mFootList = footList;
							}
						}
						initTabs();
					}

					@Override
					public void getFailContent(String result) {
						// Tabs are still set up on failure, so the index and mine tabs work
						// offline.
						initTabs();
					}
				});
	}

	private void initTabs() {
		// The listener is attached before check, so the check call itself fires onCheckedChanged
		// and shows tab 0.
		mFootGroup.setOnCheckedChangeListener(this);
		mFootGroup.check(R.id.radio_main_foot_index);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.radio_main_foot_index:
			showTab(0);
			break;
		case R.id.radio_main_foot_citything:
			showTab(1);
			break;
		case R.id.radio_main_foot_happylift:
			showTab(2);
			break;
		case R.id.radio_main_foot_culture:
			showTab(3);
			break;
		case R.id.radio_main_foot_mine:
			showTab(4);
			break;
		default:
			break;
		}
	}

	private void showTab(int index) {
		Fragment fragment = mFragments[index];
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		if (fragment == null) {
			fragment = createFragment(index);
			if (fragment == null) {
				ToastFactory.getToast(activity, "暂无缓存请联网").show();
				// 打不开的栏目: 重新选中正在显示的栏目
				mFootGroup.check(mFootGroup.getChildAt(Arrays.asList(mFragments).indexOf(mCurrentFragment)).getId());
				return;
			}
			mFragments[index] = fragment;
			transaction.add(R.id.frame_main_activity_content, fragment);
		} else {
			transaction.show(fragment);
		}
		// Hiding instead of removing keeps each tab's fragment state. The identity check stops the
		// tab being shown from hiding itself when its own button is checked again.
		if (mCurrentFragment != null && mCurrentFragment != fragment) {
			transaction.hide(mCurrentFragment);
		}
		transaction.commit();
		mCurrentFragment = fragment;
	}

	private Fragment createFragment(int index) {
		Fragment fragment;
		Bundle bundle = new Bundle();
		switch (index) {
		case 0:
			fragment = new FragmentMainActivityIndex();
			bundle.putString("url", "http://appsource.news.example/appnews/");
			break;
		case 1:
		case 2:
		case 3:
			// 城事、乐活、文化的地址来自底部栏目 0、1、2
			if (mFootList == null || mFootList.size() < index) {
				return null;
			}
			fragment = index == 1 ? new FragmentMainActivityCityThing()
					: index == 2 ? new FragmentMainActivityHappyLife() : new FragmentMainActivityCulture();
			bundle.putString("url", mFootList.get(index - 1).getUrl());
			break;
		default:
			fragment = new FragmentMainActivityMine();
			break;
		}
		fragment.setArguments(bundle);
		return fragment;
	}

	/**
	 * 顶部菜单按钮: 打开或收起侧滑菜单
	 */
	public void onMenuClick(View v) {
		mSlidingMenu.toggle();
	}

	/**
	 * 顶部搜索按钮
	 */
	public void onSearchClick(View v) {
		jumpToActivity(activity, SearchNewsActivity.class, null);
	}

	// 首页栏目头部点击: tab 1城事 2乐活 3文化
	private BroadcastReceiver mShowTabReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing tab extra defaults to 0, which is ignored like any value outside 1 to 3.
			switch (intent.getIntExtra("tab", 0)) {
			case 1:
				mFootGroup.check(R.id.radio_main_foot_citything);
				break;
			case 2:
				mFootGroup.check(R.id.radio_main_foot_happylift);
				break;
			case 3:
				mFootGroup.check(R.id.radio_main_foot_culture);
				break;
			default:
				break;
			}
		}
	};

	// 日间/夜间切换后, 用新主题重设界面上的换肤控件
	private BroadcastReceiver mNightReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The theme is set first, so getTheme below already returns the new skin.
			setTheme(new SkinSettingManager(activity).getCurrentSkinRes());
			changeTheme(getWindow().getDecorView(), getTheme());
		}
	};

	/**
	 * Walks the view tree depth-first from the decor view and hands the theme to every
	 * ChangeThemeInterface view. A view that is also a ViewGroup has its children visited too.
	 */
	private void changeTheme(View view, Resources.Theme theme) {
		if (view instanceof ChangeThemeInterface) {
			((ChangeThemeInterface) view).setChangeTheme(theme);
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				changeTheme(group.getChildAt(i), theme);
			}
		}
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(mShowTabReceiver);
		unregisterReceiver(mNightReceiver);
		super.onDestroy();
	}
}
