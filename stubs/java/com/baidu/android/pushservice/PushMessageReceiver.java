/*
 * Stand-in for the Baidu push SDK's receiver (com.baidu.android.pushservice.PushMessageReceiver); the push service
 * cannot be had on this machine. A plain BroadcastReceiver: onReceive turns the push intents the manifest registers
 * into the callbacks a subclass overrides. Whoever plays the push service (a test, adb) sends these intents:
 *
 *   com.baidu.android.pushservice.action.MESSAGE (a pass-through message)
 *       -> onMessage(message, custom_content)
 *       extras: "message" String (the message JSON), "custom_content" String (may be absent)
 *   com.baidu.android.pushservice.action.RECEIVE (a result or event of the push service), by the extra "method":
 *       "bind"                 -> onBind(error_code, app_id, user_id, channel_id, request_id)
 *       "unbind"               -> onUnbind(error_code, request_id)
 *       "set_tags"             -> onSetTags(error_code, success_tags, fail_tags, request_id)
 *       "del_tags"             -> onDelTags(error_code, success_tags, fail_tags, request_id)
 *       "list_tags"            -> onListTags(error_code, tags, request_id)
 *       "notification_arrived" -> onNotificationArrived(title, description, custom_content)
 *   com.baidu.android.pushservice.action.notification.CLICK (the user tapped a push notification)
 *       -> onNotificationClicked(title, description, custom_content)
 *
 * Extras: "error_code" int (absent: 0); "app_id", "user_id", "channel_id", "request_id", "title", "description",
 * "custom_content" (JSON text) Strings; "success_tags", "fail_tags", "tags" String ArrayLists.
 */
package com.baidu.android.pushservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.List;

public abstract class PushMessageReceiver extends BroadcastReceiver {

	public static final String TAG = "PushMessageReceiver";

	private static final String ACTION_MESSAGE = "com.baidu.android.pushservice.action.MESSAGE";
	private static final String ACTION_RECEIVE = "com.baidu.android.pushservice.action.RECEIVE";
	private static final String ACTION_NOTIFICATION_CLICK = "com.baidu.android.pushservice.action.notification.CLICK";

	@Override
	public final void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		String title = intent.getStringExtra("title");
		String description = intent.getStringExtra("description");
		String customContent = intent.getStringExtra("custom_content");
		if (ACTION_MESSAGE.equals(action)) {
			onMessage(context, intent.getStringExtra("message"), customContent);
		} else if (ACTION_NOTIFICATION_CLICK.equals(action)) {
			onNotificationClicked(context, title, description, customContent);
		} else if (ACTION_RECEIVE.equals(action)) {
			String method = intent.getStringExtra("method");
			int errorCode = intent.getIntExtra("error_code", 0);
			String requestId = intent.getStringExtra("request_id");
			if ("bind".equals(method)) {
				onBind(context, errorCode, intent.getStringExtra("app_id"), intent.getStringExtra("user_id"),
						intent.getStringExtra("channel_id"), requestId);
			} else if ("unbind".equals(method)) {
				onUnbind(context, errorCode, requestId);
			} else if ("set_tags".equals(method)) {
				onSetTags(context, errorCode, intent.getStringArrayListExtra("success_tags"),
						intent.getStringArrayListExtra("fail_tags"), requestId);
			} else if ("del_tags".equals(method)) {
				onDelTags(context, errorCode, intent.getStringArrayListExtra("success_tags"),
						intent.getStringArrayListExtra("fail_tags"), requestId);
			} else if ("list_tags".equals(method)) {
				onListTags(context, errorCode, intent.getStringArrayListExtra("tags"), requestId);
			} else if ("notification_arrived".equals(method)) {
				onNotificationArrived(context, title, description, customContent);
			}
		}
	}

	public abstract void onBind(Context context, int errorCode, String appid, String userId, String channelId,
			String requestId);

	public abstract void onUnbind(Context context, int errorCode, String requestId);

	public abstract void onSetTags(Context context, int errorCode, List<String> successTags, List<String> failTags,
			String requestId);

	public abstract void onDelTags(Context context, int errorCode, List<String> successTags, List<String> failTags,
			String requestId);

	public abstract void onListTags(Context context, int errorCode, List<String> tags, String requestId);

	public abstract void onMessage(Context context, String message, String customContentString);

	public abstract void onNotificationClicked(Context context, String title, String description,
			String customContentString);

	public abstract void onNotificationArrived(Context context, String title, String description,
			String customContentString);
}
