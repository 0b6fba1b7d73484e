/*
 * Receives Baidu push callbacks and turns them into app actions. A successful bind stores the
 * channel id and starts BindChannelIdService to send it to the server. A pushed message is parsed
 * from JSON into a BDPushMessage. A normal message raises a notification for the users it targets.
 * A kick message aimed at the stored user clears the saved login and then either shows a dialog
 * over the top activity or closes all activities and posts a notification. Notification clicks and
 * arrivals parse the custom-content JSON for a url and open a detail page or a dialog. The login
 * values in SharePreferences (token, userId, isLoginApp) decide who is targeted, and a kick clears
 * them.
 */
package com.landevik.wenjin.receiver;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.android.pushservice.PushMessageReceiver;
import com.landevik.qqhr.R;
import com.landevik.wenjin.control.AppManager;
import com.landevik.wenjin.entity.BDPushMessage;
import com.landevik.wenjin.entity.CustomContent;
import com.landevik.wenjin.service.BindChannelIdService;
import com.landevik.wenjin.ui.DialogActivity;
import com.landevik.wenjin.ui.LoginActivity;
import com.landevik.wenjin.ui.MyMessageActivity;
import com.landevik.wenjin.ui.NewsDetailActivity;
import com.landevik.wenjin.ui.ZutuDetailActivity;
import com.landevik.wenjin.util.SharePreferences;
import com.landevik.wenjin.util.ToastFactory;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.List;
import java.util.Stack;

/**
 * 百度推送消息接收器
 *
 */
public class BDPushReceiver extends PushMessageReceiver {

	/**
	 * 绑定服务后，调用此方法
	 */
	@Override
	public void onBind(Context context, int errorCode, String appid,
	                   String userId, String channelId, String requestId) {
		// Only errorCode 0 is treated as success; only then is the channel id saved and the
		// service started.
		if (errorCode == 0) {
			Log.i("BDPushReceiver", "bind baidu push service success");
			Log.i("BDPushReceiver", "channelId " + channelId);
			Intent service = new Intent(context, BindChannelIdService.class);
			service.putExtra("channelId", channelId);
			// The channel id is kept in preferences as well as passed as the intent extra that the
			// service reads.
			SharePreferences.setChannelId(context, "channelId", channelId);
			context.startService(service);
		} else {
			Log.e("BDPushReceiver", "bind baidu push service fail, errorCode=" + errorCode);
		}
	}

	@Override
	public void onUnbind(Context context, int errorCode, String requestId) {
		Log.e("绑定失败", errorCode + "++++++" + requestId);
	}

	@Override
	public void onSetTags(Context context, int errorCode,
	                      List<String> successTags, List<String> failTags, String requestId) {
	}

	@Override
	public void onDelTags(Context context, int errorCode,
	                      List<String> successTags, List<String> failTags, String requestId) {
	}

	@Override
	public void onListTags(Context context, int errorCode, List<String> tags,
	                       String requestId) {
	}

	@Override
	public void onMessage(Context context, String message,
	                      String customContentString) {
		Log.e("BDPushReceiver", "message:" + message + "    customContentString:" + customContentString);
		// An empty message is ignored. The catch wraps parsing and also showMsgNotify and
		// checkKick, so any exception in them ends in a toast rather than escaping the receiver.
		if (!TextUtils.isEmpty(message)) {
			try {
				BDPushMessage bdPushMessage = new Gson().fromJson(message, BDPushMessage.class);
				if (bdPushMessage != null) {
					// Putting the constant first means a null msgType matches neither branch.
					// Message types other than these two are silently dropped.
					if (BDPushMessage.V_NORMAL_MSG.equals(bdPushMessage.getMsgType())) {// 消息推送
						showMsgNotify(context, bdPushMessage);
					} else if (BDPushMessage.V_KICK_MSG.equals(bdPushMessage.getMsgType())) {// 踢出登录
						checkKick(context, bdPushMessage);
					}
				}
			} catch (Exception e) {
				ToastFactory.getToast(context, "message parse error").show();
			}
		}
	}

	/**
	 * Targeting works like this: userIds ["-1"] reaches everyone; ["7","9"] with stored userId "9"
	 * is shown; a stored userId of "" shows any non-empty list. Null or empty userIds shows
	 * nothing.
	 */
	private void showMsgNotify(Context context, BDPushMessage bdPushMessage) {
		String[] userIds = bdPushMessage.getUserIds();
		String mUserId = SharePreferences.get(context, "user_info", "userId", "").toString();
		if (userIds != null && userIds.length > 0) {
			boolean show = false;
			if ("".equals(mUserId) || (userIds.length == 1 && "-1".equals(userIds[0]))) {// userId为空，未登录用户，提示登录
				show = true;
			} else {
				for (String id : userIds) {
					if (mUserId.equals(id)) {// 列表内包含当前登录用户
						show = true;
						break;
					}
				}
			}
			if (show) {
				Intent intent = null;
				// The saved token decides where a tap leads: the login screen when it is empty,
				// otherwise the user's message list.
				String token = SharePreferences.getToken(context, "token", "").toString();
				if (TextUtils.isEmpty(token)) {// 提示登录
					intent = new Intent(context.getApplicationContext(), LoginActivity.class);
				} else {// 跳转我的消息页面
					intent = new Intent(context.getApplicationContext(), MyMessageActivity.class);
				}
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				// Request code 0 with FLAG_ONE_SHOT makes the tap usable once. Notification id 0
				// means each new message replaces the previous message notification.
				PendingIntent pdIntent = PendingIntent.getActivity(context.getApplicationContext(), 0,
						intent, PendingIntent.FLAG_ONE_SHOT);
				showNotify(context, 0, bdPushMessage, pdIntent);// 发送通知
			}
		}
	}

	private void checkKick(Context context, BDPushMessage bdPushMessage) {
		// A kick applies only when the stored userId is non-empty and equals kickUserId, so a null
		// kickUserId never matches.
		String kickUserId = bdPushMessage.getKickUserId();
		String userId = (String) SharePreferences.getUserId(context, "");
		if (!"".equals(userId) && userId.equals(kickUserId)) {
			doKick(context, bdPushMessage);
		}
	}

	private void doKick(Context context, BDPushMessage bdPushMessage) {
		// Credentials are cleared first, so the user is logged out even when no dialog or
		// notification can be shown.
		clearLoginIdentify(context);
		Stack<Activity> activities = AppManager.getAppManager().getStack();
		if (AppManager.isAppForeground(context)) {// 在前台,弹窗
			if (activities.size() > 0) {
				// The last element of the stack is treated as the top activity. It owns the
				// dialog, because a dialog needs an activity context.
				final Activity topActivity = activities.get(activities.size() - 1);
				if (topActivity != null) {
					AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(topActivity);
					dialogBuilder.setTitle(bdPushMessage.getTitle());
					dialogBuilder.setMessage(bdPushMessage.getDescription());
					// The dialog cannot be dismissed by back or an outside touch, so one of the
					// two buttons must be chosen.
					dialogBuilder.setCancelable(false);

					dialogBuilder.setPositiveButton("恢复登录", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The login screen is started from the still-live top activity before
							// all tracked activities are finished.
							Intent intent = new Intent(topActivity, LoginActivity.class);
							topActivity.startActivity(intent);
							AppManager.getAppManager().finishAllActivity();
						}
					});
					dialogBuilder.setNegativeButton("忽略并退出", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							AppManager.getAppManager().finishAllActivity();
						}
					});
					AlertDialog alertDialog = dialogBuilder.create();
					alertDialog.show();
				}
			}
		} else {// 在后台,通知
			if (activities.size() > 0) {
				// In the background nothing can host a dialog, so the activities are closed and a
				// notification leads to login instead. It uses notification id 2 and request code
				// 1, which differ from the message notification's 0, so neither replaces the
				// other.
				AppManager.getAppManager().finishAllActivity();
			}
			Intent intent = new Intent(context.getApplicationContext(), LoginActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			PendingIntent pdIntent = PendingIntent.getActivity(context.getApplicationContext(), 1,
					intent, PendingIntent.FLAG_UPDATE_CURRENT);
			showNotify(context, 2, bdPushMessage, pdIntent);
		}
	}

	private void showNotify(Context context, int notifyId, BDPushMessage bdPushMessage, PendingIntent pdIntent) {
		NotificationManager notificationManager = (NotificationManager)
				context.getSystemService(Context.NOTIFICATION_SERVICE);
		// DEFAULT_ALL turns on the default sound, vibration and lights. Auto-cancel removes the
		// notification when it is tapped. A notification posted with an existing id replaces the
		// old one.
		NotificationCompat.Builder notifyBuilder = new NotificationCompat.Builder(context.getApplicationContext());
		notifyBuilder.setContentTitle(bdPushMessage.getTitle());
		notifyBuilder.setContentText(bdPushMessage.getDescription());
		notifyBuilder.setSmallIcon(R.drawable.update_version);
		notifyBuilder.setAutoCancel(true);
		notifyBuilder.setContentIntent(pdIntent);
		notifyBuilder.setDefaults(Notification.DEFAULT_ALL);
		notificationManager.notify(notifyId, notifyBuilder.getNotification());
	}

	private void clearLoginIdentify(Context context) {
		// These empty strings match the "" defaults that showMsgNotify and checkKick compare
		// against, so afterwards the user reads as logged out.
		SharePreferences.setIsLoginApp(context, "isLoginApp", "false");
		SharePreferences.setToken(context, "token", "");
		SharePreferences.set(context, "user_info", "userId", "");
	}

	@Override
	public void onNotificationClicked(Context context, String title,
			String description, String customContentString) {
		String notifyString = "通知点击 title=\"" + title + "\" description=\""
				+ description + "\" customContent=" + customContentString;
		Log.e("BDPushReceiver", notifyString);
		// All three values must be non-null. If the substring "zutu" appears anywhere in the
		// custom content, ZutuDetailActivity is chosen; otherwise NewsDetailActivity is used.
		if (title != null && description != null && customContentString != null) {
			Intent intent = null;
			if(customContentString.contains("zutu")){
				intent = new Intent(context.getApplicationContext(), ZutuDetailActivity.class);
			} else{
				intent = new Intent(context.getApplicationContext(), NewsDetailActivity.class);
			}
			CustomContent cc = parseCustomContent(customContentString);
			if (cc == null) {
				ToastFactory.getToast(context, "获取消息失败").show();
				return;
			}
			intent.putExtra("url", cc.getUrl());
			// "id" is always sent as "1", whatever the content.
			intent.putExtra("id", "1");
			// 点击的就是推送服务的通知，直接打开详情页
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// A receiver context is not an activity, so the new-task flag set above is needed for
			// this start to succeed.
			context.startActivity(intent);
		} else {
			ToastFactory.getToast(context, "获取消息失败").show();
		}
	}

	@Override
	public void onNotificationArrived(Context context, String title,
			String description, String customContentString) {
		String notifyString = "onNotificationArrived  title=\"" + title
				+ "\" description=\"" + description + "\" customContent="
				+ customContentString;
		Log.e(TAG, notifyString);
		// 应用在前台时弹出对话框
		if(AppManager.isAppForeground(context)){
			// Arrivals are handled only while the app is in the foreground. If the custom content
			// is null or malformed, no dialog appears.
			CustomContent cc = parseCustomContent(customContentString);
			if (cc != null) {
				Intent intent = new Intent(context, DialogActivity.class);
				intent.putExtra("url", cc.getUrl());
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
		}
	}

	// 自定义内容为空或不是合法的JSON时返回null
	private CustomContent parseCustomContent(String customContentString) {
		try {
			return new Gson().fromJson(customContentString, CustomContent.class);
		} catch (JsonSyntaxException e) {
			return null;
		}
	}

	private void showNotify(Context context, int notifyId, String title, String description, PendingIntent pdIntent) {
		NotificationManager notificationManager = (NotificationManager)
				context.getSystemService(Context.NOTIFICATION_SERVICE);
		NotificationCompat.Builder notifyBuilder = new NotificationCompat.Builder(context.getApplicationContext());
		notifyBuilder.setContentTitle(title);
		notifyBuilder.setContentText(description);
		notifyBuilder.setSmallIcon(R.drawable.update_version);
		notifyBuilder.setAutoCancel(true);
		notifyBuilder.setContentIntent(pdIntent);
		notifyBuilder.setDefaults(Notification.DEFAULT_ALL);
		notificationManager.notify(notifyId, notifyBuilder.getNotification());
	}
}
