/*
 * Shows a paged list of comments on one news item, switchable between a hot and a newest ordering,
 * and lets a logged-in user post a new comment. The title TextView's text is the shared mode flag:
 * onResume, pull-to-refresh, load-more and a successful post all read it to pick between the two
 * request methods. Both request methods append parsed results to dataHotList and notify the
 * adapter. countPage holds the last requested page: resume, refresh and a mode switch clear the
 * list and set it to 1, load-more increments it, and a failed request rolls it back so the same
 * page is asked for next time. Posting needs a stored token; without one a login prompt is shown
 * instead of the comment editor.
 */
package com.landevik.wenjin.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.landevik.qqhr.R;
import com.landevik.wenjin.adapter.HotCommentAdapter;
import com.landevik.wenjin.callback.CallBackResponseContent;
import com.landevik.wenjin.entity.CheckPhoneMailBean;
import com.landevik.wenjin.entity.HotCommentDataBean;
import com.landevik.wenjin.entity.HotCommentItemBean;
import com.landevik.wenjin.util.SharePreferences;
import com.landevik.wenjin.util.ToastFactory;
import com.landevik.wenjin.util.XutilsRequestUtil;
import com.landevik.wenjin.widget.XListView;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.lidroid.xutils.http.RequestParams;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class HotCommentMoreActivity extends BaseActivity implements XListView.IXListViewListener{
	
	private TextView tipTitles;
	private PopupWindow commentTitlesPop;
	
	private TextView titleHotComment;
	private TextView titleNewComment;
	
	private Handler mControlHandler;
	private XListView lvComment;
	private HotCommentAdapter hotCommentAdapter;
	/**
	 * The same list object is handed to HotCommentAdapter in initView, and every reset clears it
	 * in place rather than assigning a new list.
	 */
	private List<HotCommentDataBean> dataHotList;
	private String token;
	private String localNewsId;//本地新闻的唯一ID号转型为String
	/**
	 * Sent as wcmnid when fetching comments, while localNewsId is sent as nid when posting one.
	 */
	private String id; //服务器请求ID
	private Gson gson;
	private boolean isLoadMore;//默认是false
	/**
	 * After pages 1 and 2 have loaded, the next load-more increments this to 3 and requests page
	 * "3".
	 */
	private int countPage;//当前页数，默认为1
	
	private Button btn_change;
	private Button btn_cancel;
	private EditText et_text;
	//写评论时弹出的Dialog
	private AlertDialog writeDialog;
	private TextView tv_title;
	//提示登录时弹出的Dialog
	private AlertDialog deleteDialog;
	private Button btn_finish;
	private Button btn_cancel2;
	private TextView tv_tltle;
	
	/**
	 * The Handler is bound to the looper of the constructing thread, which is the main thread for
	 * activities the framework creates, so runnables posted to it run on the UI thread.
	 */
	public HotCommentMoreActivity() {
		dataHotList = new ArrayList<HotCommentDataBean>();
		mControlHandler = new Handler();
		isLoadMore = false;
		countPage = 1;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hotcomment_more);
		// Date fields in the comment JSON are parsed with this pattern, where hh is the 12-hour
		// clock hour.
		gson = new GsonBuilder().setDateFormat("yyyy-MM-dd hh:mm:ss").create();
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The token is reread on every resume, so a login done in LoginActivity from the prompt
		// dialog takes effect on return.
		token = SharePreferences.getToken(this, "token", "").toString();
		//如果数据不为空要清空
		if(dataHotList.size()>0){
			dataHotList.clear();
		}
		//按标题显示的类型从第一页重新加载
		countPage = 1;
		// Any title text other than the hot label selects the newest list.
		if(tipTitles.getText().equals("热门评论")){
			requsetHotNewsData("1", "10");
		}else{
			requsetRecentNewsData("1", "10");
		}
	}
	/**
	 * 请求热门评论数据
	 */
	private void requsetHotNewsData(final String page,String  rows) {
		//请求体
		RequestParams params = new RequestParams();
		// type 0 asks for hot comments and type 1 for newest, the only difference between the two
		// request methods.
		params.addBodyParameter("wcmnid", id);
		params.addBodyParameter("type", "0");
		params.addBodyParameter("page", page);
		params.addBodyParameter("rows", rows);
		params.addBodyParameter("token", token);
		//发送请求
		XutilsRequestUtil.requestParamsData(params,
				"http://server.example/TrsAppServerHJB/newsComment/getNewsComments.action",
				new CallBackResponseContent() {
					
					@Override
					public void getResponseContent(String result) {
						// An empty body is ignored without feedback, and countPage keeps any
						// increment already made by load-more.
						if(!TextUtils.isEmpty(result)){
							// 热门新闻评论数据获取
							HotCommentItemBean hotCommentItemBean = gson.fromJson(result, HotCommentItemBean.class);
							
							if(hotCommentItemBean!=null && hotCommentItemBean.getCode().equals("success")){
								if (hotCommentItemBean.getData()!=null) {
									// Results are appended, never replaced, so every caller asking
									// for page 1 clears dataHotList first.
									dataHotList.addAll(hotCommentItemBean.getData());
									hotCommentAdapter.notifyDataSetChanged();
								}else {
									ToastFactory.getToast(HotCommentMoreActivity.this, "暂无热门评论").show();
								}
								
							}
						}
					}
					
					@Override
					public void getFailContent(String result) {
						Log.e("热门评论----", result);
						//加载失败，页数回到这一页之前，下次加载更多重新请求这一页
						countPage = Integer.parseInt(page) - 1;
					}
				});

	}
	/**
	 * 获取最新评论
	 * @param page
	 * @param rows
	 */
	private void requsetRecentNewsData(final String page,String  rows) {
		//请求体
		RequestParams params = new RequestParams();
		params.addBodyParameter("wcmnid", id);
		// Same request as for hot comments, but type 1 selects the newest comments.
		params.addBodyParameter("type", "1");
		params.addBodyParameter("page", page);
		params.addBodyParameter("rows", rows);
		params.addBodyParameter("token", token);
		//发送请求
		XutilsRequestUtil.requestParamsData(params,
				"http://server.example/TrsAppServerHJB/newsComment/getNewsComments.action",
				new CallBackResponseContent() {
					
					@Override
					public void getResponseContent(String result) {
						// 解析请求过来的数据
						if(!TextUtils.isEmpty(result)){
							// 最新新闻评论数据获取
							HotCommentItemBean hotCommentItemBean = gson.fromJson(result, HotCommentItemBean.class);
							if(hotCommentItemBean!=null && hotCommentItemBean.getCode().equals("success")){
								if (hotCommentItemBean.getData()!=null) {
									dataHotList.addAll(hotCommentItemBean.getData());
									hotCommentAdapter.notifyDataSetChanged();
								}else {
									ToastFactory.getToast(HotCommentMoreActivity.this, "暂无最新评论").show();
								}
								
							}
						}
					}
					
					@Override
					public void getFailContent(String result) {
						Log.e("最新评论----", result);
						//加载失败，页数回到这一页之前，下次加载更多重新请求这一页
						countPage = Integer.parseInt(page) - 1;
					}
				});

	}
	/**
	 * Reads both news IDs from the launching Intent, wires the XListView to the shared list and to
	 * this activity's refresh and load-more callbacks, and sets hot mode, which onResume then
	 * loads.
	 */
	private void initView() {
		//获得Intent,获取传递过来的数据
		Intent intent = getIntent();
		//本地新闻的唯一ID号
		localNewsId = intent.getStringExtra("localNewsId");
		//获取新闻的ID号，去服务器请求相应的数据
		id = intent.getStringExtra("wcmnid");
		//ListView的实例化
		lvComment = (XListView) findViewById(R.id.lv_hot_comment);
		//ListView的属性
		lvComment.setPullRefreshEnable(true);//设置下拉刷新状态
		lvComment.setPullLoadEnable(true);//设置上拉加载更多的状态

		//实例化热门评论的适配器
		hotCommentAdapter = new HotCommentAdapter(dataHotList, this);
		//设置适配器
		lvComment.setAdapter(hotCommentAdapter);
		// onRefresh and onLoadMore below are called through this listener.
		lvComment.setXListViewListener(this);//设置监听器

		tipTitles = (TextView) findViewById(R.id.tv_usual_activity_head);
		// Hot is the starting mode; onResume reads this text to decide which list to load.
		tipTitles.setText("热门评论");

		
		
		Drawable topDrawable = getResources().getDrawable(
				R.drawable.icon_comment_titles_down);
		tipTitles.setCompoundDrawablesWithIntrinsicBounds(null, null,
				topDrawable, null);
		
		tipTitles.setCompoundDrawablePadding(5);

		tipTitles.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// The popup is built lazily on first click because its size comes from tipTitles'
				// measured width, which is 0 before layout.
				if (commentTitlesPop == null) {
					initCommentTipPopupWindow();
				}
				// Shown 30 px below the title.
				commentTitlesPop.showAsDropDown(tipTitles, 0, 30);

			}
		});

	}
	/**
	 * 弹出写评论的Dialog
	 * 
	 */
	private void showChangeDialog() {
		// The dialog, its views and the length watcher are created once and reused; later calls
		// change nothing, and OnWriteCommentClick sets the button listeners and shows it.
		if (writeDialog == null) {
			// 第一步：获得view对象
			LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(
					R.layout.dialog_contact_changegroup, null);
			// 第二歩:找到对应的组件
			btn_change =(Button) view.findViewById(R.id.btn_change);
			btn_cancel =(Button) view.findViewById(R.id.btn_cancel);
			et_text = (EditText) view.findViewById(R.id.et_text);
			tv_title = (TextView) view.findViewById(R.id.title);
			//编辑框限制评论不超过8行、250个字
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
					int lines = et_text.getLineCount();	  //判断评论的行数
					int size = et_text.length(); //计算评论的字数
					// Over 8 lines or 250 characters, one character is removed: the one before the
					// caret when the caret is a plain cursor strictly inside the text, otherwise
					// the last one. Inserting a 251st character at index 10 leaves the caret at
					// 11, so index 10, the new character, is dropped.
					if (lines > 8 || size > 250) {
				        String str = s.toString();
				        int cursorPos = et_text.getSelectionStart();
				        int selectEnd = et_text.getSelectionEnd();
				        if (cursorPos == selectEnd && cursorPos < str.length() && cursorPos >= 1) {
				          str = str.substring(0, cursorPos - 1) + str.substring(cursorPos);
				        } else {
				          str = str.substring(0, s.length() - 1);
				        }
				        // setText fires afterTextChanged again, so an over-long paste is trimmed
				        // one character per nested call until both limits hold, with the caret
				        // moved to the end each time.
				        et_text.setText(str);
				        et_text.setSelection(et_text.getText().length());
				      }				
				}
			});
			// 第三歩：创建dialog
			writeDialog = new AlertDialog.Builder(this).create();		
			writeDialog.setView(view, 0, 0, 0, 0);
			
		}

	}
	 
	/**
	 * 弹出登录的Dialog
	 * 
	 */
	@Override
	public void showStartDialog() {
		if (deleteDialog == null) {
			deleteDialog = new AlertDialog.Builder(this).create();

			// Showing first makes the AlertDialog build its own content, so the custom layout set
			// just after replaces it instead of being overwritten.
			deleteDialog.show();

			Window window = deleteDialog.getWindow();
			window.setContentView(R.layout.dialog_delete);
			// 第二歩:找到对应的组件
			btn_finish = (Button) window.findViewById(R.id.btn_delete);
			btn_cancel2 = (Button) window.findViewById(R.id.btn_cancel);
			tv_tltle = (TextView) window.findViewById(R.id.tv_groupname);
			
		}
		//动态的去改变设定标题
		tv_tltle.setText("请先登录");
		// 第三歩：监听事件
		btn_finish.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// After login, onResume rereads the token, so the next write click opens the
				// comment editor.
				startActivity(new Intent(HotCommentMoreActivity.this, LoginActivity.class));
				deleteDialog.dismiss();
					
			}
		});

		btn_cancel2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
					deleteDialog.dismiss();
				
			}
		});
		// 第四歩：展示dialog
		deleteDialog.show();

	}
	/**
	 * 点击评论的逻辑
	 * @param v
	 */
	public void OnWriteCommentClick(View v) {
		
		// No stored token means not logged in, so the login prompt is shown instead of the editor.
		if (TextUtils.isEmpty(token)) {
			showStartDialog();
		} else {
			showChangeDialog();

			// 发表的点击事件
			btn_change.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {

					// The dialog closes before the request is sent; the typed text stays in
					// et_text until a success clears it, so a failed post keeps the draft.
					writeDialog.dismiss();
					
					// 请求体
					RequestParams params = new RequestParams();
					// Posting uses the local news ID under nid, not the server ID used for
					// fetching.
					params.addBodyParameter("nid", localNewsId);
					// 发表评论
					params.addBodyParameter("content", et_text.getText().toString());
					// 令牌卡
					params.addBodyParameter("token", token);

					// 发送请求
					XutilsRequestUtil.requestParamsData(params, "http://server.example/TrsAppServerHJB/newsComment/addNewsComment.action",
							new CallBackResponseContent() {

								@Override
								public void getResponseContent(String result) {

									// 解析请求过来的数据
									CheckPhoneMailBean publishCommentBean = gson.fromJson(result, CheckPhoneMailBean.class);
									
									// On success the first page of the current mode is reloaded
									// into the emptied list.
									if (publishCommentBean!=null && publishCommentBean.getCode().equals("success")) {

										ToastFactory.getToast(HotCommentMoreActivity.this, "评论成功").show();
										
										et_text.setText("");
										//重新返回页面，要先清空数据再加载
										if(dataHotList.size()>0){
											dataHotList.clear();
										}
										
										if(tipTitles.getText().equals("热门评论")){
											requsetHotNewsData("1", "10");	
										}else{
											requsetRecentNewsData("1", "10");
										}
									}
									else {

										ToastFactory.getToast(HotCommentMoreActivity.this, "评论失败").show();

									}
								}

								@Override
								public void getFailContent(String result) {

									Log.e("评论失败----", result);

								}
							});
					
				}
			});
			
			// 取消的点击事件
			btn_cancel.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					
					et_text.setText("");
					writeDialog.dismiss();
				}
			});
			// popupInputMethodWindow posts its work to the handler, so the keyboard toggle runs
			// after show returns.
			writeDialog.show();
			popupInputMethodWindow();
			
		}
	}
	/**
	 * 热门/最新评论标题切换弹窗
	 */
	public void initCommentTipPopupWindow() {
		
		View commentTipView = getLayoutInflater().inflate(
				R.layout.pop_comment_titles, null);
		
		// Integer division runs first: a 201 px title gives 201/2*3 = 300 px wide, and 300*2/3 =
		// 200 px high.
		int width = tipTitles.getWidth() / 2 * 3;
		
		commentTitlesPop = new PopupWindow(commentTipView, width, width*2/3);

		titleHotComment = (TextView) commentTipView
				.findViewById(R.id.title_hot_comment);

		titleNewComment = (TextView) commentTipView
				.findViewById(R.id.title_new_comment);

		titleHotComment.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				((TextView) findViewById(R.id.tv_usual_activity_head))
						.setText("热门评论");
				// The chosen option turns red and the other white.
				titleHotComment.setTextColor(Color.parseColor("#CA1E2B"));
				titleNewComment.setTextColor(Color.parseColor("white"));
				
				//如果不为空，则每次点击清空数据再加载
				if(dataHotList.size()>0){
					dataHotList.clear();
				}
				//切换的时候让页数为1，重新开始显示新闻评论
				countPage = 1;
				requsetHotNewsData("1", "10");
				commentTitlesPop.dismiss();

			}
		});
		titleNewComment.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				((TextView) findViewById(R.id.tv_usual_activity_head))
						.setText("最新评论");
				titleNewComment.setTextColor(Color.parseColor("#CA1E2B"));
				titleHotComment.setTextColor(Color.parseColor("white"));
				//如果不为空，则每次点击清空数据再加载
				if(dataHotList.size()>0){
					dataHotList.clear();
				}
				//切换的时候让页数为1，重新开始显示新闻评论
				countPage = 1;
				requsetRecentNewsData("1", "10");;
				commentTitlesPop.dismiss();

			}
		});

		commentTitlesPop.setFocusable(true);
		commentTitlesPop.setOutsideTouchable(true);
		
		// With a background set, focusable plus outside-touchable lets a tap outside the popup or
		// the back key dismiss it.
		commentTitlesPop.setBackgroundDrawable(new BitmapDrawable(getResources())); // 设置背景图片

		commentTitlesPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
			public void onDismiss() {
				// Resets the activity window to full opacity whenever the popup closes.
				WindowManager.LayoutParams params = getWindow()
						.getAttributes();
				params.alpha = 1f;
				getWindow().setAttributes(params);
			}
		});
	}
	public void onCommentBackClick(View v) {
		super.onBackPressed();
	}

	@Override
	public void onRefresh() {
		// The work runs 2 s later on the UI handler; onLoad stops the indicators right after the
		// request is sent, not when its response arrives.
		mControlHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				if(isLoadMore){
					isLoadMore = false;
				}
				if(dataHotList.size()>0){
					dataHotList.clear();
				}
				//刷新后从第一页重新开始
				countPage = 1;
				//判断请求过来的是之前的数据还是最新的数据
				if(tipTitles.getText().equals("热门评论")){
					//下拉刷新
					requsetHotNewsData("1", "10");
				}else{
					requsetRecentNewsData("1", "10");
				}
				onLoad();
			}
		}, 2000);
	}

	@Override
	public void onLoadMore() {
		mControlHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				
				// Incremented before the request so the next page is asked for; a failed request's
				// callback rolls it back.
				countPage++;				
				isLoadMore = true;
				//判断请求过来的是热门评论还是最新评论
				if(tipTitles.getText().equals("热门评论")){
					//请求热门加载更多
					requsetHotNewsData(countPage + "", "10");
				}else{
					//请求最新加载更多
					requsetRecentNewsData(countPage + "", "10");
				}
				onLoad();
			}
		}, 2000);
	}

	/**
	 * Ends both the refresh and load-more indicators and labels the header with the current local
	 * time in 24-hour form, for example 14:05:09.
	 */
	private void onLoad() {
		lvComment.stopRefresh();
		lvComment.stopLoadMore();
		//设置的刷新时间
		SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss");
		String time = dateFormat.format(new Date());
		lvComment.setRefreshTime(time);
	}
	/**
	 * 开启软键盘
	 */
	private void popupInputMethodWindow() {
	    mControlHandler.postDelayed(new Runnable() {
	      @Override
	      public void run() {
	        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
	        // toggleSoftInput flips keyboard visibility, so it opens the keyboard only if the
	        // keyboard is hidden at that moment.
	        imm.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
	      }
	    }, 0);
	  }
}
