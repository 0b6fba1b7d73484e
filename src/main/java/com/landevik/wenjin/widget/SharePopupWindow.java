/*
 * Builds a popup grid of share targets and sends prepared share content to the chosen platform
 * through ShareSDK. The three static arrays are parallel: index i gives the platform name, the
 * label and the icon of grid cell i, so a clicked position maps straight to a platform. Callers
 * set the listener and call initShareParams, then showShareWindow to build the popup content, then
 * showAtLocation to display it. share uses whatever shareParams and listener are set at the moment
 * of the click.
 */
package com.landevik.wenjin.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import com.landevik.qqhr.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 分享弹窗: 分享平台的宫格, 点击第几个即分享到第几个平台
 * (0 QQ, 1 QQ空间, 2 微信好友, 3 微信朋友圈, 4 新浪微博), 结果回调给 PlatformActionListener.
 * 内含一个 PopupWindow 而不继承它: 调用者以 findViewById 的结果调用 showAtLocation, 继承时与 showAtLocation(IBinder, ...) 有歧义
 */
public class SharePopupWindow {

	/**
	 * Must keep the same length and order as NAMES and ICONS, since one grid position indexes all
	 * three.
	 */
	private static final String[] PLATFORMS = { "QQ", "QZone", "Wechat", "WechatMoments", "SinaWeibo" };
	private static final String[] NAMES = { "QQ", "QQ空间", "微信", "朋友圈", "新浪微博" };
	private static final int[] ICONS = { R.drawable.third_qq, R.drawable.third_qzone, R.drawable.third_weixin,
			R.drawable.third_wxfriend, R.drawable.third_weibo };

	private Context context;
	private PopupWindow popupWindow;
	private PlatformActionListener platformActionListener;
	private Platform.ShareParams shareParams;

	public SharePopupWindow(Context context) {
		this.context = context;
		this.popupWindow = new PopupWindow(context);
	}

	public void setPlatformActionListener(PlatformActionListener platformActionListener) {
		this.platformActionListener = platformActionListener;
	}

	/**
	 * 分享内容: 标题, 文字, 图片地址, 链接
	 */
	public void initShareParams(String title, String text, String imageUrl, String url) {
		// Each call replaces the previous params entirely.
		shareParams = new Platform.ShareParams();
		shareParams.setTitle(title);
		shareParams.setText(text);
		shareParams.setImageUrl(imageUrl);
		shareParams.setUrl(url);
	}

	/**
	 * 准备弹窗内容(平台宫格), 随后由调用者 showAtLocation
	 */
	public void showShareWindow() {
		// Inflated without a parent, since the PopupWindow supplies the container.
		View view = LayoutInflater.from(context).inflate(R.layout.layout_share_layout, null);
		GridView gridView = (GridView) view.findViewById(R.id.share_gridview);
		List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < PLATFORMS.length; i++) {
			Map<String, Object> item = new HashMap<String, Object>();
			// SimpleAdapter binds "icon" and "name" to share_icon and share_title in each cell; an
			// int value on an ImageView is taken as an image resource id.
			item.put("icon", ICONS[i]);
			item.put("name", NAMES[i]);
			items.add(item);
		}
		gridView.setAdapter(new SimpleAdapter(context, items, R.layout.item_grid_share_item,
				new String[] { "icon", "name" }, new int[] { R.id.share_icon, R.id.share_title }));
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				share(position);
			}
		});
		popupWindow.setContentView(view);
		popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// Focusable and outside-touchable with a background set let a touch outside the popup
		// dismiss it; the transparent drawable gives that background without drawing anything
		// visible.
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}

	public void showAtLocation(View parent, int gravity, int x, int y) {
		// showShareWindow must run first so the popup has its content and size.
		popupWindow.showAtLocation(parent, gravity, x, y);
	}

	public void dismiss() {
		popupWindow.dismiss();
	}

	/**
	 * 分享到第 position 个平台
	 */
	public void share(int position) {
		// PLATFORMS[position] picks the platform name; the listener set at this moment receives
		// the share result.
		Platform platform = ShareSDK.getPlatform(PLATFORMS[position]);
		platform.setPlatformActionListener(platformActionListener);
		platform.share(shareParams);
	}
}
