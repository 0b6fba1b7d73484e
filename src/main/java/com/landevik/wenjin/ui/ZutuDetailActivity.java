/*
 * Shows one picture-group news item. It downloads the item's XML, caches it, fills a ViewPager
 * with the parsed pictures and takes the share fields from the same XML. On create, the views are
 * injected and initData either shows the no-network image (tapping it retries) or starts the
 * collect-status and detail requests. Every onResume reloads the login token and refetches the
 * comment count. The detail reply leads to requsetNewsLocalId, which resolves LocalNewsId, the
 * server-side id that commenting and collecting send. Share results from ShareSDK are reposted as
 * Messages to handleMessage, which shows a toast and closes the share window.
 */
package com.landevik.wenjin.ui;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQClientNotExistException;
import cn.sharesdk.wechat.utils.WechatClientNotExistException;

import com.landevik.qqhr.R;
import com.landevik.wenjin.adapter.ZutuPicPagerAdapter;
import com.landevik.wenjin.callback.CallBackResponseContent;
import com.landevik.wenjin.dao.NewsManage;
import com.landevik.wenjin.entity.CheckPhoneMailBean;
import com.landevik.wenjin.entity.HotCommentItemBean;
import com.landevik.wenjin.entity.NewsDetailBean;
import com.landevik.wenjin.entity.SignDaysBean;
import com.landevik.wenjin.entity.ZtpicBean;
import com.landevik.wenjin.util.FileUtilCache;
import com.landevik.wenjin.util.NetUtil;
import com.landevik.wenjin.util.SharePreferences;
import com.landevik.wenjin.util.StringUtil;
import com.landevik.wenjin.util.ToastFactory;
import com.landevik.wenjin.util.XmlParse;
import com.landevik.wenjin.util.XutilsRequestUtil;
import com.landevik.wenjin.widget.SharePopupWindow;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.mob.tools.utils.UIHandler;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements PlatformActionListener to get share results, Handler.Callback to receive them again
 * through UIHandler, and OnSeekBarChangeListener for the font slider in the "more" popup.
 */
@TargetApi(Build.VERSION_CODES.CUPCAKE)
@ContentView(R.layout.activity_zutu_detail)
public class ZutuDetailActivity extends BaseActivity implements
		PlatformActionListener, Callback, OnSeekBarChangeListener {

	/**
	 * Detail XML address from the "url" extra. It is also the base of the share link (everything
	 * before its last slash) and is sent as "url" when the item is registered.
	 */
	private String url;
	/**
	 * Item id from the "id" extra. It is sent as "wcmnid" in the requests, names the cache file
	 * and keys the local comment count.
	 */
	private String id;
	private String shareImag;
	/**
	 * Share link built in xmlDataWork; null until the detail XML has been parsed.
	 */
	private String htlUrl;
	@ViewInject(R.id.tv_usual_activity_head)
	private TextView mTextHead;
	/**
	 * Shown in initView and dismissed by whichever path ends loading: zutuDataWork, noNetState, an
	 * empty reply or a detail without contenttype.
	 */
	private ProgressDialog mProgressBar;
	@ViewInject(R.id.zutu_viewpager)
	private ViewPager zt_viewpager;
	/**
	 * Width of the bottom bar at the moment of the click, reused as the popup width.
	 */
	private int width;
	@ViewInject(R.id.img_zutu_nonet)
	private ImageView nonet;// 无网
	/**
	 * Local database access where each item's comment count is stored by id.
	 */
	private NewsManage mNewsManage;
	@ViewInject(R.id.tv_comment_num)
	private TextView tvCommentNum;
	@ViewInject(R.id.lin_bottom)
	private LinearLayout linBottom;
	/**
	 * Share popup; it is dismissed on resume and after each share result message.
	 */
	private SharePopupWindow mShare;
	private Gson gson;
	/**
	 * Null until xmlDataWork parses the detail, which is why the popup checks it for null.
	 */
	private NewsDetailBean newsDetailBean;
	/**
	 * Refreshed in every onResume; an empty value means not logged in, and the comment button
	 * checks for that.
	 */
	private String token;
	/**
	 * Server-side id, null until a reply from the id request or the add request arrives; it is
	 * sent as "nid" for comments and collects.
	 */
	private String LocalNewsId;
	private int progress;
	/**
	 * "0" means use the saved slider progress; "1", "2" and "3" map to slider stops 0, 47 and 100.
	 */
	private String fontSize;
	private String shareContent;
	private String shareTitle;
	private int commentNum = 0;
	/**
	 * Count shown on the label. It starts at the latest server count and is raised by one per
	 * accepted comment, so the label updates without a refetch.
	 */
	private int common = 0;
	/**
	 * Set from the ifCollect reply and after a successful collect; while true, the collect item
	 * only shows an "already collected" toast.
	 */
	private boolean isCollect = false;
	/**
	 * Main-thread handler, used only to defer the soft keyboard toggle.
	 */
	private Handler mControlHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ShareSDK.initSDK(activity);
		// Must run before initView, because initView and initData use the injected view fields,
		// which stay null until injection.
		ViewUtils.inject(this);
		initView();
	}

	@Override
	protected void onResume() {
		// Reloaded on each return, for example from LoginActivity, so writing a comment sees a
		// login made meanwhile.
		token = SharePreferences.getToken(this, "token", "").toString();
		// Refetched on every resume, so the label is current after coming back from the comment
		// list.
		requestCommentNum();
		// Closes a share popup left open while the user was away, such as in a share client.
		if (mShare != null) {
			mShare.dismiss();
		}
		super.onResume();
	}

	/**
	 * 初始化所有控件
	 */
	private void initView() {
		Intent intent = getIntent();
		url = intent.getStringExtra("url");
		id = intent.getStringExtra("id");
		mTextHead.setText("图片详情");
		// Shown here; the later load paths listed at the field are what close it.
		mProgressBar = getProgressBar();
		mProgressBar.show();
		mNewsManage = NewsManage.getManage(application.getSQLHelper());
		mShare = new SharePopupWindow(activity);
		mShare.setPlatformActionListener(this);
		// Parser for the JSON replies of the comment count, id, comment and collect requests.
		gson = new GsonBuilder().setDateFormat("yyyy-MM-dd hh:mm:ss").create();
		initData();
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		// This one check chooses between the offline layout and starting the network requests.
		int state = NetUtil.getNetworkState(activity);
		if (state == NetUtil.NETWORN_NONE) { // 没有网络连接
			zt_viewpager.setVisibility(View.GONE);
			linBottom.setVisibility(View.GONE);
			nonet.setVisibility(View.VISIBLE);
			// Tapping the no-network image calls initData again, which checks the network again
			// and starts the requests once it is back.
			nonet.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					initData();
				}
			});
			// On the offline path this closes the progress dialog and looks up the cached XML.
			noNetState();
		} else { // 有网络连接
			zt_viewpager.setVisibility(View.VISIBLE);
			linBottom.setVisibility(View.VISIBLE);
			nonet.setVisibility(View.GONE);
			// Both requests are asynchronous, so their replies can arrive in either order.
			isCollectNews();
			newsRequest();

		}
		fontSize = SharePreferences.getFontSize(this, "fontSize", "0").toString();// 获取字体大小状态
		// Same extras as onMoreHotCommentClick; LocalNewsId is read at tap time, so it carries
		// whatever id reply has arrived by then.
		tvCommentNum.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ZutuDetailActivity.this,
						HotCommentMoreActivity.class);
				intent.putExtra("localNewsId", LocalNewsId);
				intent.putExtra("wcmnid", id);
				startActivity(intent);
			}
		});
	}

	/**
	 * 获取评论数
	 */
	public void requestCommentNum() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("wcmnid", id);
		XutilsRequestUtil
				.requestParamsData(
						params,
						"http://appsource.news-app.example/TrsAppServerHJB/news/getNewsComment.action",
						new CallBackResponseContent() {

							@Override
							public void getResponseContent(String result) {
								HotCommentItemBean getCommentNumBean = gson
										.fromJson(
												result,
												HotCommentItemBean.class);
								// The count is taken only when the reply parsed, has a data list,
								// has code "success" and the list is non-empty. It comes from the
								// first element's commentnum, so data [{commentnum:"12"}] gives
								// 12. Every other reply, and a blank commentnum, gives 0.
								if (getCommentNumBean != null && getCommentNumBean.getData() != null
										&& getCommentNumBean.getCode().equals(
												"success")
										&& getCommentNumBean.getData().size() > 0) {
									String strCommon = getCommentNumBean
											.getData().get(0)
											.getCommentnum();
									if (!TextUtils.isEmpty(strCommon)) {
										commentNum = Integer
												.parseInt(strCommon);
									} else {
										commentNum = 0;
									}
								} else {
									commentNum = 0;
								}
								// Resets the running count to the server value, so later local
								// increments start from it.
								common = commentNum;
								// Stores the count, as a string, in the local database row for
								// this id.
								mNewsManage.updateCommonNum(commentNum + "", id);
								tvCommentNum.setText(commentNum + "");
							}

							@Override
							public void getFailContent(String result) {
								Log.e("点赞----", result);
							}
						});
	}

	@Override
	public void showStartDialog() {
		// Login prompt. The layout is set after show() because the dialog installs its own content
		// when first shown, which would replace an earlier setContentView.
		final AlertDialog deleteDialog = new AlertDialog.Builder(this).create();
		Window window = deleteDialog.getWindow();
		deleteDialog.show();
		window.setContentView(R.layout.dialog_delete);
		Button btn_finish = (Button) window.findViewById(R.id.btn_delete);
		Button btn_cancel2 = (Button) window.findViewById(R.id.btn_cancel);
		TextView tv_tip = (TextView) window.findViewById(R.id.tv_groupname);
		tv_tip.setText("请先登录");
		btn_finish.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// After login, onResume reloads the token when this activity comes back.
				startActivity(new Intent(ZutuDetailActivity.this,
						LoginActivity.class));
				deleteDialog.dismiss();
			}
		});
		btn_cancel2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				deleteDialog.dismiss();
			}
		});
	}

	private void isCollectNews() {
		// Reads the token directly, because this runs from onCreate before the first onResume has
		// filled the token field.
		String token = SharePreferences.getToken(this, "token", "")
				.toString();
		RequestParams params = new RequestParams();
		params.addBodyParameter("wcmnid", id);
		params.addBodyParameter("token", token);
		XutilsRequestUtil.requestParamsData(params,
				"http://appsource.news-app.example/TrsAppServerHJB/news/ifCollect.action",
				new CallBackResponseContent() {

			@Override
			public void getResponseContent(String result) {
				if (!TextUtils.isEmpty(result)) {
					try {
						JSONObject obj = new JSONObject(result);
						// Code "success" means already collected and "fail" means not; any other
						// code leaves isCollect as it was. A reply with no "code" key throws
						// JSONException, which is caught and logged.
						String code = obj.getString("code");
						if (!TextUtils.isEmpty(code)) {
							if ("success".equals(code)) {
								isCollect = true;
							} else if ("fail".equals(code)) {
								isCollect = false;
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void getFailContent(String result) {
				Log.e("是否收藏----", result);
			}
		});
	}

	/** 创建ProgressBar */
	private ProgressDialog getProgressBar() {
		// Spinner dialog that the user can cancel with back.
		ProgressDialog mypDialog = new ProgressDialog(activity);
		mypDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mypDialog.setMessage("正在加载。。。");
		mypDialog.setIndeterminate(false);
		mypDialog.setCancelable(true);
		return mypDialog;
	}

	/**
	 * 获取新闻详情
	 */
	private void newsRequest() {
		// Plain request to the detail URL taken from the Intent.
		XutilsRequestUtil.requestParamsData(url, new CallBackResponseContent() {

			@Override
			public void getResponseContent(String result) {
				if (!TextUtils.isEmpty(result)) {
					// Caches the raw XML under "newsDetail_" plus the id, the same name noNetState
					// reads.
					FileUtilCache.writeNewsFile(activity, "newsDetail" + "_"
							+ id, result);
					// xmlDataWork runs first, so the share fields and the id request start before
					// the pager is filled and the progress dialog is closed.
					xmlDataWork(result);
					zutuDataWork(result);
				} else {
					// An empty reply only closes the progress dialog; the pager stays empty.
					if (mProgressBar != null && mProgressBar.isShowing()) {
						mProgressBar.dismiss();
					}
				}
			}

			@Override
			public void getFailContent(String result) {
				// A failed request is treated like being offline: close the progress dialog and
				// look up the cache.
				noNetState();
				Log.e("获取新闻详情----", result);
			}
		});
	}

	/**
	 * 获取图组数据
	 * 
	 * @param result
	 */
	public void zutuDataWork(String result) {
		XmlParse xmlParse = new XmlParse();
		// XmlParse builds a ZtpicBean list from the XML using the two tag names passed here; the
		// adapter makes one page per entry.
		List<ZtpicBean> list = xmlParse.getXmlList(
				StringUtil.string2InputStream(result), ZtpicBean.class, "a",
				"as");
		Log.e("解析xml", list.toString());
		ZutuPicPagerAdapter adapter = new ZutuPicPagerAdapter(list, this);
		zt_viewpager.setAdapter(adapter);
		if (mProgressBar != null && mProgressBar.isShowing()) {
			mProgressBar.dismiss();
		}
	}

	/**
	 * 没有网络时图组数据处理
	 */
	private void noNetState() {
		if (mProgressBar != null && mProgressBar.isShowing()) {
			mProgressBar.dismiss();
		}
		// Reads the copy that newsRequest cached under the same name and returns when there is
		// none.
		String strIn = FileUtilCache.readNewsFile(this, "newsDetail" + "_"
				+ id);
		if (TextUtils.isEmpty(strIn)) {
			return;
		}
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void xmlDataWork(String result) {
		XmlParse xmlParse = new XmlParse();
		newsDetailBean = xmlParse.NewsDetailsDataWork(result);
		if (newsDetailBean != null) {
			// xmlUrl is the url up to, but not including, its last slash. The share URL loses its
			// first character and is appended. For example, url "x/y/d.xml" with share URL
			// "./s.html" gives "x/y" + "/s.html" = "x/y/s.html".
			String xmlUrl = url.substring(0, url.lastIndexOf("/"));
			String contenttype = newsDetailBean.getContenttype();
			if (!TextUtils.isEmpty(contenttype)) {
				Integer.parseInt(contenttype);
				String shareUrl = newsDetailBean.getNewsShareUrl().substring(1,
						newsDetailBean.getNewsShareUrl().length());
				htlUrl = xmlUrl + shareUrl;
				shareImag = newsDetailBean.getNewsImgUrl();
				shareTitle = newsDetailBean.getNewsTitle();
				shareContent = newsDetailBean.getNewsContent();
				// Starts only after newsDetailBean is set, because the add branch of the id
				// request reads its title, digest, time and other fields.
				requsetNewsLocalId();
			} else {
				if (mProgressBar != null && mProgressBar.isShowing()) {
					mProgressBar.dismiss();
				}

			}
		}
	}

	/**
	 * 将日期转换为时间戳
	 * 
	 * @param time
	 * @return 时间戳，解析失败时为当前时间
	 */
	public static long getStringToDate(String time) {
		// Parses text of the form year年month月day日 in the default locale and time zone.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
		// Starts as the current time, so a string that fails to parse returns the current time
		// instead of failing.
		Date date = new Date();
		try {
			date = sdf.parse(time);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date.getTime();
	}

	/**
	 * 获取新闻的本地id
	 */
	private void requsetNewsLocalId() {
		// A reply with code "success" (any case) carries the local id in data. Otherwise a data of
		// "0" means the server has no record, so the item is registered through addNew and the id
		// is taken from that reply. Any other reply leaves LocalNewsId unset.
		RequestParams params = new RequestParams();
		params.addBodyParameter("wcmnid", id);
		XutilsRequestUtil
				.requestParamsData(
						params,
						"http://appsource.news-app.example/TrsAppServerHJB/news/getNewId.action",
						new CallBackResponseContent() {

							@Override
							public void getResponseContent(String result) {
								SignDaysBean getNewsIdBean = gson.fromJson(
										result, SignDaysBean.class);
								if (getNewsIdBean != null) {
									if ("success"
											.equalsIgnoreCase(getNewsIdBean
													.getCode())) {
										LocalNewsId = getNewsIdBean.getData();
									} else if ("0".equals(getNewsIdBean
											.getData())) {
										// A new parameter set that shadows the outer params; it
										// describes the item for registration.
										RequestParams params = new RequestParams();
										params.addBodyParameter("wcmnid", id);
										params.addBodyParameter("title",
												newsDetailBean.getNewsTitle());
										params.addBodyParameter("digest",
												newsDetailBean.getNewsDigest());
										params.addBodyParameter("picture",
												newsDetailBean.getNewsImgUrl());
										params.addBodyParameter("url", url);
										params.addBodyParameter("token", token);
										// publishTime is sent as milliseconds in text form; an
										// unparsable news time sends the current time.
										String time = getStringToDate(
												newsDetailBean.getNewsTime())
												+ "";
										params.addBodyParameter("publishTime",
												time);
										params.addBodyParameter("source",
												newsDetailBean.getNewsSource());
										params.addBodyParameter("columnId",
												newsDetailBean.getColumnId());
										params.addBodyParameter("shareUrl",
												newsDetailBean.getNewsShareUrl());

										XutilsRequestUtil
												.requestParamsData(
														params,
														"http://appsource.news-app.example/TrsAppServerHJB/news/addNew.action",
														new CallBackResponseContent() {

															@Override
															public void getResponseContent(
																	String result) {
																SignDaysBean addNewsIdBean = gson
																		.fromJson(
																				result,
																				SignDaysBean.class);
																if (addNewsIdBean != null) {
																	if (addNewsIdBean
																			.getCode()
																			.equals("success")) {
																		// Only a "success" reply sets the id; otherwise
																		// LocalNewsId stays null.
																		LocalNewsId = addNewsIdBean
																				.getData();
																	}
																}
															}

															@Override
															public void getFailContent(
																	String result) {
																Log.e("添加新闻----",
																		result);
															}
														});
									}
								}
							}

							@Override
							public void getFailContent(String result) {
								Log.e("获取本地新闻id----", result);
							}
						});
	}

	/**
	 * 查看更多热评
	 * 
	 * @param v
	 */
	public void onMoreHotCommentClick(View v) {
		// Same extras as the comment-count label's click handler.
		Intent intent = new Intent(this, HotCommentMoreActivity.class);
		intent.putExtra("localNewsId", LocalNewsId);
		intent.putExtra("wcmnid", id);
		startActivity(intent);
	}

	/**
	 * 更多弹窗
	 * 
	 * @param v
	 */
	public void onPopMoreClick(View v) {
		// Read at click time, after layout, so the popup gets the bar's actual width rather than
		// the 0 a view reports before layout.
		width = linBottom.getWidth();
		initCollectAndFontPopupWindow(width);
	}

	/** 编写热评弹框 */
	@TargetApi(Build.VERSION_CODES.CUPCAKE)
	private void showChangeDialog() {
		final AlertDialog writeDialog = new AlertDialog.Builder(this).create();
		View view = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.dialog_contact_changegroup, null);
		Button btn_change = (Button) view.findViewById(R.id.btn_change);
		Button btn_cancel = (Button) view.findViewById(R.id.btn_cancel);
		final EditText et_text = (EditText) view.findViewById(R.id.et_text);
		// Caps the comment at 8 lines or 250 characters.
		et_text.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				int lines = et_text.getLineCount();
				int size = et_text.length();
				// When a limit is passed, one character is removed. With a plain caret strictly
				// inside the text, it is the one before the caret; otherwise it is the last one.
				// Typing a 251st character at the end therefore drops that character, leaving 250.
				if (lines > 8 || size > 250) {
					String str = s.toString();
					int cursorStart = et_text.getSelectionStart();
					int cursorEnd = et_text.getSelectionEnd();
					if (cursorStart == cursorEnd && cursorStart < str.length()
							&& cursorStart >= 1) {
						str = str.substring(0, cursorStart - 1)
								+ str.substring(cursorStart);
					} else {
						str = str.substring(0, s.length() - 1);
					}
					// setText notifies this watcher again, so the check repeats until the text is
					// within both limits.
					et_text.setText(str);
					// Puts the caret at the end after the text is replaced.
					et_text.setSelection(et_text.getText().length());
				}
			}
		});
		btn_change.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The dialog closes before validation, so empty input closes it and shows a toast
				// instead of staying open.
				writeDialog.dismiss();
				String strComment = et_text.getText().toString().trim();
				if (TextUtils.isEmpty(strComment)) {
					ToastFactory.getToast(ZutuDetailActivity.this, "提交评论不能为空")
							.show();
				} else {
					commitComment(strComment, et_text);
				}
			}
		});
		btn_cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Cancel clears the text before closing.
				et_text.setText("");
				writeDialog.dismiss();
			}
		});
		// Zero spacing so the custom layout fills the dialog.
		writeDialog.setView(view, 0, 0, 0, 0);
		writeDialog.show();
	}

	/**
	 * 分享
	 * 
	 * @param v
	 */
	public void onNewsShareClick(View v) {
		// The share fields come from xmlDataWork and stay null until the detail has been parsed.
		mShare.initShareParams(shareTitle, shareContent, shareImag, htlUrl);
		mShare.showShareWindow();
		View textEntryView = LayoutInflater.from(activity).inflate(
				R.layout.activity_news_detail, null);
		mShare.showAtLocation(
				textEntryView.findViewById(R.id.relate_news_detail_layout),
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	/**
	 * 编写热评
	 * 
	 * @param v
	 */
	public void onTvWriteCommentClick(View v) {
		// Without a token the user gets the login prompt; otherwise the comment dialog opens and
		// the keyboard is toggled.
		if (TextUtils.isEmpty(token)) {
			showStartDialog();
		} else {
			showChangeDialog();
			popupInputMethodWindow();
		}
	}

	/**
	 * 提交评论
	 */
	private void commitComment(String content, final EditText editText) {
		RequestParams params = new RequestParams();
		// Sends the server-side id resolved by requsetNewsLocalId, not the wcmnid.
		params.addBodyParameter("nid", LocalNewsId);
		params.addBodyParameter("content", content);
		params.addBodyParameter("token", token);
		XutilsRequestUtil
				.requestParamsData(
						params,
						"http://appsource.news-app.example/TrsAppServerHJB/newsComment/addNewsComment.action",
						new CallBackResponseContent() {

							@Override
							public void getResponseContent(String result) {
								CheckPhoneMailBean publishCommentBean = gson
										.fromJson(result,
												CheckPhoneMailBean.class);
								if (publishCommentBean != null
										&& publishCommentBean.getCode().equals(
												"success")) {
									ToastFactory.getToast(
											ZutuDetailActivity.this, "评论成功")
											.show();
									// Raises the running count by one (12 becomes 13) and writes
									// it to the label and the database without refetching.
									common++;
									editText.setText("");
									tvCommentNum.setText(common + "");
									mNewsManage.updateCommonNum(common + "", id);
								} else {
									ToastFactory.getToast(
											ZutuDetailActivity.this, "评论失败")
											.show();
								}
							}

							@Override
							public void getFailContent(String result) {
								Log.e("提交评论----", result);
							}
						});
	}

	/**
	 * 返回
	 * 
	 * @param v
	 */
	@Override
	public void backClick(View v) {
		// Calls the superclass directly, so this path skips the onBackPressed override below;
		// onDestroy still stops ShareSDK.
		super.onBackPressed();
	}

	@Override
	public boolean handleMessage(Message msg) {
		// what 1 is an error and 2 is a success; any other code, such as onCancel's 0, shows no
		// toast. In every case the share window is dismissed.
		int what = msg.what;
		switch (what) {
		case 1:
			String failtext;
			// A missing-client exception gives the "old version or client not installed" text. A
			// Throwable whose text contains "prevent duplicate publication" asks the user to retry
			// later. Everything else gives "share failed".
			if (msg.obj instanceof WechatClientNotExistException
					|| msg.obj instanceof QQClientNotExistException
					|| msg.obj instanceof WechatClientNotExistException) {
				failtext = "版本过低或未安装客户端";
			} else if (msg.obj instanceof Throwable
					&& msg.obj.toString() != null
					&& msg.obj.toString()
							.contains("prevent duplicate publication")) {
				failtext = "请稍后发送";
			} else if (msg.obj.toString().contains("error")) {
				failtext = "分享失败";
			} else {
				failtext = "分享失败";
			}

			ToastFactory.getToast(this, failtext).show();
			break;
		case 2:
			ToastFactory.getToast(this, "分享成功").show();
			break;
		}
		if (mShare != null) {
			mShare.dismiss();
		}
		return false;
	}

	@Override
	public void onComplete(Platform platform, int action,
			HashMap<String, Object> stringObjectHashMap) {
		// The result goes to UIHandler with this activity as callback, which delivers it to
		// handleMessage.
		Message msg = new Message();
		// 2 marks success; the platform and action ride along in obj and arg2.
		msg.what = 2;
		msg.arg1 = 1;
		msg.arg2 = action;
		msg.obj = platform;
		UIHandler.sendMessage(msg, this);
	}

	@Override
	public void onError(Platform platform, int action, Throwable throwable) {
		Message msg = new Message();
		// 1 marks an error; the Throwable travels in obj for handleMessage to inspect.
		msg.what = 1;
		msg.arg1 = action;
		msg.obj = throwable;
		UIHandler.sendMessage(msg, this);
	}

	@Override
	public void onCancel(Platform platform, int i) {
		Message msg = new Message();
		// 0 matches no case in handleMessage, so a cancel only closes the share window.
		msg.what = 0;
		UIHandler.sendMessage(msg, this);
	}

	/**
	 * 收藏和修改字体弹出框
	 * 
	 * @param width
	 */
	@TargetApi(Build.VERSION_CODES.DONUT)
	public void initCollectAndFontPopupWindow(int width) {
		// Builds the "more" popup. The font section is shown when contenttype is "0" and hidden
		// when it is "1"; a missing or other type leaves the layout's default visibility.
		View root = getLayoutInflater().inflate(R.layout.pop_collect_and_font,
				null);
		final PopupWindow collectAndFontPop = new PopupWindow(root, width,
				ActionBar.LayoutParams.WRAP_CONTENT);
		// 图组详情还未取到时没有类型
		String type = newsDetailBean == null ? null : newsDetailBean.getContenttype();
		LinearLayout linearHide = (LinearLayout) root
				.findViewById(R.id.linear_font_change_hide);
		if (!TextUtils.isEmpty(type)) {
			int showType = Integer.parseInt(type);
			if (showType == 0) {
				linearHide.setVisibility(View.VISIBLE);
				SeekBar skFont = (SeekBar) root.findViewById(R.id.sk_font);
				// fontSize "0" restores the saved raw progress; "1", "2" and "3" set stops 0, 47
				// and 100; any other value leaves the slider's default.
				progress = (Integer) SharePreferences.getProgress(this,
						"progress", 0);
				fontSize = SharePreferences.getFontSize(this,
						"fontSize", "0").toString();
				if (fontSize.equals("0")) {
					skFont.setProgress(progress);
				} else {
					if (fontSize.equals("1")) {
						skFont.setProgress(0);
					}
					if (fontSize.equals("2")) {
						skFont.setProgress(47);
					}
					if (fontSize.equals("3")) {
						skFont.setProgress(100);
					}
				}
				// The slider listener is attached only for type 0, the only case where the slider
				// is made visible here.
				skFont.setOnSeekBarChangeListener(this);
			} else if (showType == 1) {
				linearHide.setVisibility(View.GONE);
			}
		}
		TextView tvCollectText = (TextView) root
				.findViewById(R.id.tv_collect_text);
		tvCollectText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Reads the token again at tap time, so a login made while the popup was open
				// counts.
				String token = SharePreferences.getToken(
						ZutuDetailActivity.this, "token", "").toString();
				if (TextUtils.isEmpty(token)) {
					showStartDialog();
				} else {
					if (isCollect) {
						ToastFactory.getToast(ZutuDetailActivity.this, "该新闻已收藏")
								.show();
					} else {
						requestCollect();
					}
				}
				// The popup closes after the tap in every branch.
				collectAndFontPop.dismiss();
			}
		});
		// Focusable and outside-touchable with a non-null background lets a tap outside close the
		// popup.
		collectAndFontPop.setFocusable(true); /* 设置允许在外点击消失 */
		collectAndFontPop.setOutsideTouchable(true);
		collectAndFontPop.setBackgroundDrawable(new BitmapDrawable(
				getResources()));
		// Dims the window to 0.7 while the popup is open; the dismiss listener restores full
		// opacity.
		backgroundAlpha(0.7f);
		// 弹窗消失时恢复背景透明度
		collectAndFontPop.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				backgroundAlpha(1f);
			}
		});
		collectAndFontPop.showAtLocation(getWindow().getDecorView(),
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	/**
	 * 提交收藏
	 */
	private void requestCollect() {
		RequestParams params = new RequestParams();
		// Uses the same server-side id as commentCommit; it is null until the id request has
		// replied.
		params.addBodyParameter("nid", LocalNewsId);
		params.addBodyParameter("token", token);
		XutilsRequestUtil
				.requestParamsData(
						params,
						"http://appsource.news-app.example/TrsAppServerHJB/newsCollect/addNewsCollect.action",
						new CallBackResponseContent() {

							@Override
							public void getResponseContent(String result) {
								CheckPhoneMailBean collectBean = gson
										.fromJson(result,
												CheckPhoneMailBean.class);
								if (collectBean != null
										&& collectBean.getCode().equals(
												"success")) {
									// Setting the flag makes a later collect tap show the
									// already-collected toast instead of sending again.
									isCollect = true;
									ToastFactory.getToast(
											ZutuDetailActivity.this, "收藏成功")
											.show();
								} else {
									ToastFactory.getToast(
											ZutuDetailActivity.this, "收藏失败")
											.show();
								}
							}

							@Override
							public void getFailContent(String result) {

							}
						});
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {

	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// 开始拖动
		int seekProgress = seekBar.getProgress();
		// Snaps to three stops: 0–33 goes to 0, 34–66 to 47 and 67–100 to 100. The raw value read
		// before snapping is what gets saved, so a touch at 60 shows 47 but stores 60.
		if (0 <= seekProgress && seekProgress <= 33) {
			seekBar.setProgress(0);
		}
		if (33 < seekProgress && seekProgress <= 66) {
			seekBar.setProgress(47);
		}
		if (66 < seekProgress && seekProgress <= 100) {
			seekBar.setProgress(100);
		}
		SharePreferences.setProgress(this, "progress", seekProgress);
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// 拖动结束
		int seekProgress = seekBar.getProgress();
		// Same snapping when the drag ends; the stored progress is the pre-snap value, which the
		// popup restores when fontSize is "0".
		if (0 <= seekProgress && seekProgress <= 33) {
			seekBar.setProgress(0);
		}
		if (33 < seekProgress && seekProgress <= 66) {
			seekBar.setProgress(47);
		}
		if (66 < seekProgress && seekProgress <= 100) {
			seekBar.setProgress(100);
		}
		SharePreferences.setProgress(this, "progress", seekProgress);
	}

	public void backgroundAlpha(float bgAlpha) {
		// Window alpha runs from 0 (transparent) to 1 (opaque); the attributes must be set back
		// for the change to apply.
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = bgAlpha; // 0.0-1.0
		getWindow().setAttributes(lp);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Pairs with initSDK in onCreate.
		ShareSDK.stopSDK(activity);
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Back press also stops ShareSDK; onDestroy, which follows, calls stopSDK again.
		ShareSDK.stopSDK(activity);
		super.onBackPressed();
	}

	private void popupInputMethodWindow() {
		// A zero delay still defers the toggle until after the current message, once the comment
		// dialog shown just before is up. toggleSoftInput opens the keyboard if it is hidden and
		// closes it if it is shown.
		mControlHandler.postDelayed(new Runnable() {
			@TargetApi(Build.VERSION_CODES.CUPCAKE)
			@Override
			public void run() {
				InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}, 0);
	}

}
