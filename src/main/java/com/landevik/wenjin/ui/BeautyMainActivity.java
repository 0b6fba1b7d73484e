/*
 * Drives a voting screen: it loads candidate items from a server into a grid, verifies the user's
 * phone number with an SMS code, and shares a page through ShareSDK. onCreate initialises
 * ShareSDK, builds the views in initView, then getLoading fetches the list and replaces the grid
 * adapter. Sending a code runs initData, which validates the phone and calls onGetAuthonum; that
 * request answers through this class's own getResponseContent and getFailContent while a worker
 * thread counts down the resend button through handler. Submitting runs onTJClicked's checks, then
 * tiJiao, whose success stores the verified name and phone in SharePreferences, and share outcomes
 * are forwarded to handleMessage.
 */
package com.landevik.wenjin.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQClientNotExistException;
import cn.sharesdk.wechat.utils.WechatClientNotExistException;

import com.landevik.qqhr.R;
import com.landevik.wenjin.adapter.GridViewAdapter;
import com.landevik.wenjin.callback.CallBackResponseContent;
import com.landevik.wenjin.entity.BeautyListBean;
import com.landevik.wenjin.entity.BeautyResultBean;
import com.landevik.wenjin.util.NetUtil;
import com.landevik.wenjin.util.SharePreferences;
import com.landevik.wenjin.util.ToastFactory;
import com.landevik.wenjin.util.Utils;
import com.landevik.wenjin.util.XutilsRequestUtil;
import com.landevik.wenjin.widget.MyGridView;
import com.landevik.wenjin.widget.SharePopupWindow;
import com.google.gson.Gson;
import com.lidroid.xutils.http.RequestParams;
import com.mob.tools.utils.UIHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 投票列表、手机验证与分享
 */
public class BeautyMainActivity extends Activity implements View.OnClickListener, Handler.Callback, PlatformActionListener, CallBackResponseContent {

	private TextView m_back, m_tv_more;
	private RadioGroup m_share;
	private String title,content,imageUrl,url;
	private SharePopupWindow mShare;
	/**
	 * Public and static, so code holding no instance of this activity can reach the grid; initView
	 * reassigns it on every creation.
	 */
	public static MyGridView refreshGrid;
	/**
	 * Backing list handed to the grid adapter; getLoading clears and refills it in place.
	 */
	private List<BeautyListBean> beautyBeans = new ArrayList<>();
	private GridViewAdapter mAdapter;
	private boolean isPhone = false;
	private int page = 1;
	private int row = 3;
	private int index = 1;
	private int currIndex = 1;
	private boolean isFirst = true;
	public static boolean isVote = false;
	private String inputData;
	private Gson gson;
	private Button m_bt_getyzm, m_bt_tijiao;
	private EditText m_et_yam;
	/**
	 * The name and phone inputs are public static as well; getLoading reads both when the list
	 * arrives.
	 */
	public static EditText m_et_name;
	public static EditText m_et_phone;
	/**
	 * Copied in tiJiao before the request goes out, so the success callback stores the values as
	 * they were at submit time even if the fields change before the reply.
	 */
	private String name, phoneNum;
	private RelativeLayout m_msg_rel;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// ShareSDK is initialised first, before initView builds the share popup.
		ShareSDK.initSDK(this);
		// requestWindowFeature has to come before setContentView, otherwise Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);       
		setContentView(R.layout.activity_beauty_main);
		initView();
		boolean isYzm = (Boolean) SharePreferences.get(this, "beautyisyz", false);
		getLoading();
		
	}

	private void getLoading() {
		gson = new Gson();
		RequestParams params = new RequestParams();
		// Sends channelid 1 and rows 100 as form fields in a single request; no paging happens
		// here.
		params.addBodyParameter("channelid", "1");
		params.addBodyParameter("rows", "100");
		XutilsRequestUtil.requestParamsData(params,
				"http://appsource.newsapp.example/TrsAppServerHJB/vote/getVoteItems.action", new CallBackResponseContent() {

					@Override
					public void getResponseContent(String result) {
						// An empty reply is dropped silently, leaving the grid as it was.
						if (TextUtils.isEmpty(result)) {
							return;
						}
						try {
							JSONObject reJson = new JSONObject(result);
							// getString throws JSONException when code is missing; the catch below
							// only logs it, so a malformed reply shows no toast.
							String code = reJson.getString("code");
							if ("success".equals(code)) {
								BeautyResultBean beautResult = gson.fromJson(
										result, BeautyResultBean.class);
								Log.e("BeautyResultBean", beautResult.toString());
								// The shared list is emptied first so a reload replaces the items
								// instead of appending duplicates.
								if (beautyBeans.size() > 0) {
									beautyBeans.clear();
								}
								for (BeautyListBean bean : beautResult.getBeaytyList()) {
									beautyBeans.add(bean);
									Log.e("BeautyListBean", bean.toString());
								}
								String name = m_et_name.getText().toString();
								inputData = m_et_phone.getText().toString();
								// A new adapter is built and set on each successful load rather
								// than notifying the existing one.
								mAdapter = new GridViewAdapter(BeautyMainActivity.this, beautyBeans);
								refreshGrid.setAdapter(mAdapter);
								Log.e("phonenum", inputData + "%%%%%%%" + name);
							} else {
								ToastFactory.getToast(BeautyMainActivity.this,
										"获取列表失败！").show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void getFailContent(String result) {
						// Transport failures only toast; the grid keeps whatever it showed before.
						ToastFactory.getToast(BeautyMainActivity.this,
								"网络连接异常，请检查网络设置").show();
					}
				});
	}
	
	private void updataShow(List<BeautyListBean> beauthList) {
		for (int i = 0; i < beauthList.size(); i++) {
			BeautyListBean bean = new BeautyListBean();
			bean.setName(beauthList.get(i).getName());
			beautyBeans.add(bean);
		}
		for (BeautyListBean bean : beautyBeans) {
			Log.e("liebiaosss", bean.toString());
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	private void initView(){
		Intent in = getIntent();
		// Share title, content and image come from the launching Intent and stay null when the
		// extras are absent.
		title = in.getStringExtra("title");
		content = in.getStringExtra("content");
		imageUrl = in.getStringExtra("imageurl");
		url = in.getStringExtra("url");
		mShare = new SharePopupWindow(this);
		// The activity itself receives share outcomes through onComplete, onError and onCancel.
		mShare.setPlatformActionListener(this); 
		refreshGrid = (MyGridView) findViewById(R.id.beauty_gv);
		m_bt_getyzm = (Button) findViewById(R.id.beauty_yzm_bt);
		m_bt_tijiao = (Button) findViewById(R.id.beauty_bt_tijiao);
		m_et_name = (EditText) findViewById(R.id.beauty_name);
		m_et_phone = (EditText) findViewById(R.id.beauty_phone);
		m_et_yam = (EditText) findViewById(R.id.beauty_yzm_edt);
		m_tv_more = (TextView) findViewById(R.id.beauty_tv_more);
		m_msg_rel = (RelativeLayout) findViewById(R.id.msg_rel);
		m_back = (TextView) findViewById(R.id.back);
		m_share = (RadioGroup) findViewById(R.id.share);
		m_back.setOnClickListener(this);
		m_share.setOnClickListener(this);
		m_tv_more.setOnClickListener(this);
		// 测试数据
		List<BeautyListBean> BeautyBeanList = new ArrayList<>();
		for (int i = 0; i < 6; i++) {
			BeautyListBean bean = new BeautyListBean();
			bean.setName("name" + i);
			BeautyBeanList.add(bean);
			Log.e("bean.getN", bean.toString());
		}
		String name = m_et_name.getText().toString();
		inputData = m_et_phone.getText().toString();
		// The adapter starts on the still-empty shared list, so the grid stays blank until
		// getLoading's reply arrives.
		mAdapter = new GridViewAdapter(this, beautyBeans);
		refreshGrid.setAdapter(mAdapter);
		m_bt_tijiao.setOnClickListener(this);
		m_bt_getyzm.setOnClickListener(this);
	}

	private void requsetData(int currIndex) {

	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			super.onBackPressed();
			break;
		case R.id.share:
			// Share parameters are set right before each share, so the popup always uses the
			// Intent's title, content and image together with this fixed link.
			mShare.initShareParams(title, content,
					imageUrl, "http://www.portal.example/special/2016hero/");
					mShare.share(3);
			break;
		case R.id.beauty_yzm_bt:
			yzm();
			break;
		case R.id.beauty_tv_more:
			// Opens the detail screen in its "more" mode, which loads a fixed page and needs no
			// content extra.
			Intent intent = new Intent(this, BeautyDetailActivity.class);
			intent.putExtra("stype", "more");
			startActivity(intent);
			break;
		case R.id.beauty_bt_tijiao:
			onTJClicked();
			break;
		default:
			break;
		}
	}
	
	private void yzm() {
		initData();
	}

	private void initData() {
		// Trimmed so that surrounding spaces neither count as input nor reach the server.
		inputData = m_et_phone.getText().toString().trim();
		if (!TextUtils.isEmpty(inputData)) {
			// Utils.isMobileNO decides the format; only a number that passes leads to a code
			// request.
			isPhone = Utils.isMobileNO(inputData);

			RequestParams params = new RequestParams();
			if (isPhone) {
				params.addBodyParameter("phone", inputData);
				onGetAuthonum();
			} else {
				ToastFactory.getToast(BeautyMainActivity.this, "手机号码格式不正确").show();
			}

		} else {
			ToastFactory.getToast(BeautyMainActivity.this, "请输入手机号码").show();
		}
	}
	
	
	/**
	 * 获取验证码
	 */
	public void onGetAuthonum() {
		// The phone number goes out as loginname; passing this as the callback routes the reply to
		// this activity's getResponseContent and getFailContent.
		RequestParams params = new RequestParams();
		params.addBodyParameter("loginname", inputData);
		XutilsRequestUtil.requestParamsData(params,
				"http://appsource.newsapp.example/TrsAppServerHJB/userLoginAndRegister/fPwdSendCoad.action", this);

		// The button is locked and the countdown started at once, without waiting for the server
		// to confirm the send.
		m_bt_getyzm.setBackgroundResource(R.drawable.shape_sendauthcode_press);
		m_bt_getyzm.setClickable(false);
		m_bt_getyzm.setText("再次发送(" + time + ")");
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Trace with time at 120: each pass posts -9, sleeps one second and decrements, so
				// the label counts down over about two minutes; once time reaches 0 the loop exits
				// and -8 unlocks the button.
				while (time > 0) {
					handler.sendEmptyMessage(-9);
					if (time <= 0) {
						break;
					}
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					time--;
				}
				handler.sendEmptyMessage(-8);
			}
		}).start();
	}
	/**
	 * Seconds left on the resend countdown; the worker thread decrements it while handler reads it
	 * and resets it on the UI thread.
	 */
	private int time = 120;
	
	/**
	 * Created without a Looper argument while the activity is constructed on the main thread, so
	 * its messages run on the UI thread where the button may be touched; -9 refreshes the label
	 * and -8 restores the button and resets time to 120 for the next send.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == -9) {
				m_bt_getyzm.setText("再次发送(" + time + ")");
			} else if (msg.what == -8) {
				m_bt_getyzm.setText("发送验证码");
				m_bt_getyzm.setClickable(true);
				m_bt_getyzm.setBackgroundResource(R.drawable.shape_sendauthcode_unpress);
				time = 120;
			}
		};
	};

	/**
	 * 提交验证码
	 */
	private void onTJClicked() {
		// Checks run in order: network, name, phone format, then code; the first failure toasts
		// and stops, so no request is sent.
		if (NetUtil.getNetworkState(this) == NetUtil.NETWORN_NONE) {
			Toast.makeText(this, "无网络连接，请检查网络状态", Toast.LENGTH_LONG).show();
		} else if (TextUtils.isEmpty(m_et_name.getText())) {
			Toast.makeText(this, "用户名不能为空", Toast.LENGTH_LONG).show();
		} else {
			isPhone = Utils.isMobileNO(m_et_phone.getText().toString().trim());
			if (!isPhone) {
				Toast.makeText(this, "手机号码格式不正确", Toast.LENGTH_LONG).show();
			} else if (TextUtils.isEmpty(m_et_yam.getText())) { 
				Toast.makeText(this, "验证码不能为空", Toast.LENGTH_LONG).show();
			} else {
				tiJiao();
			}
		}
	}
	
	/**
	 * 提交验证码
	 */
	private void tiJiao() {
		String inputAuthCode = m_et_yam.getText().toString().trim();
		inputData = m_et_phone.getText().toString().trim();
		name = m_et_name.getText().toString();
		phoneNum = m_et_phone.getText().toString().trim();
		// onTJClicked already rejects an empty code, but a code made only of spaces passes that
		// check and becomes empty after trim, so it is caught here.
		if (!TextUtils.isEmpty(inputAuthCode)) {
			RequestParams params = new RequestParams();
			params.addBodyParameter("loginname", inputData);
			params.addBodyParameter("identify", inputAuthCode);
			XutilsRequestUtil.requestParamsData(params,
					"http://appsource.newsapp.example/TrsAppServerHJB/userLoginAndRegister/fPwdValiCoad.action", new CallBackResponseContent() {
				
						@Override
						public void getResponseContent(String result) {
							if (!TextUtils.isEmpty(result)) {
								try {
									JSONObject reJson = new JSONObject(result);
									String code = reJson.getString("code");
									if ("success".equals(code)) {
										// On success the verified flag, phone, name and a zero
										// beautycount are saved, and the code field is cleared for
										// the next entry.
										SharePreferences.set(BeautyMainActivity.this, "beautyisyz", true);
										SharePreferences.set(BeautyMainActivity.this, "beautyisphonenum", phoneNum);
										SharePreferences.set(BeautyMainActivity.this, "beautyisname", name);
										ToastFactory
										.getToast(BeautyMainActivity.this,
												"验证成功，请投票！").show();
										SharePreferences.set(BeautyMainActivity.this, "beautycount", 0);
										m_et_yam.setText("");
									} else {
										// Any other code clears the verified flag, so a failed
										// attempt undoes an earlier success.
										SharePreferences.set(BeautyMainActivity.this, "beautyisyz", false);
										ToastFactory
										.getToast(BeautyMainActivity.this,
												"验证码错误！").show();
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
						
						@Override
						public void getFailContent(String result) {
							// Transport failures are only logged; the user sees no message.
							Log.e("验证码----", result);
						}
					});
		} else {
			ToastFactory
			.getToast(BeautyMainActivity.this, "请输入验证码").show();
		}
	}
	
	@Override
	public void getResponseContent(String result) {
		// Handles the reply to onGetAuthonum; an empty reply shows nothing and a JSON error is
		// only logged.
		if (!TextUtils.isEmpty(result)) {
			try {
				JSONObject reJson = new JSONObject(result);
				String code = reJson.getString("code");
				if ("success".equals(code)) {
					ToastFactory.getToast(BeautyMainActivity.this, "验证码发送成功，请查看").show();
				} else {
					ToastFactory
					.getToast(BeautyMainActivity.this, "验证码发送失败，请再次发送").show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		String text = null;
		// what 1 comes from onError, 2 from onComplete and 0 from onCancel; 0 has no case, so a
		// cancel only closes the popup.
		switch (msg.what) {
		case 1:
			// A missing or outdated WeChat or QQ client gets its own message.
			if (msg.obj instanceof WechatClientNotExistException
					||  msg.obj instanceof QQClientNotExistException
					|| msg.obj instanceof WechatClientNotExistException) {
					text = "版本过低或未安装客户端";
			} else if (msg.obj instanceof Throwable
					&& msg.obj.toString() != null
					&& msg.obj.toString().contains("prevent duplicate publication")) {
				// A platform's duplicate-post rejection is reported as a request to wait before
				// sending again.
				text = "请稍后发送";
			} else {
				if (msg.obj.toString().contains("error")) {
					text = "分享失败";
				} else {
					text = "分享失败";
				}
			}
			ToastFactory.getToast(this, text).show();
			break;
		case 2:
			text = "分享成功";
			ToastFactory.getToast(this, text).show();
			break;
		}
		// The popup is closed after every message, whatever the outcome.
		if (mShare != null) {
			mShare.dismiss();
		} 
		return false;
	}
	
	@Override
	public void getFailContent(String result) {
		// Receives failed code-send requests, since onGetAuthonum passes this as its callback, and
		// only logs them.
		Log.e("验证码----", result);
	}

	@Override
	public void onComplete(Platform plat, int action,
			HashMap<String, Object> res) {
		// Results are wrapped in a Message and passed through UIHandler, so the toast and the
		// dismiss run from handleMessage.
		Message msg = new Message();
		msg.what = 2;
		// arg1 and arg2 are filled, but handleMessage reads only what and obj.
		msg.arg1 = 1;
		msg.arg2 = action;
		msg.obj = plat;
		UIHandler.sendMessage(msg, this);
	}

	@Override
	public void onError(Platform plat, int action, Throwable t) {
		Message msg = new Message();
		msg.what = 1;
		msg.arg1 = action;
		msg.obj = t;
		UIHandler.sendMessage(msg, this);
	}

	@Override
	public void onCancel(Platform plat, int action) {
		Message msg = new Message();
		// Only what 0 is set, and handleMessage does nothing for it apart from dismissing the
		// popup.
		msg.what = 0;
		UIHandler.sendMessage(msg, this);
	}
	
}
