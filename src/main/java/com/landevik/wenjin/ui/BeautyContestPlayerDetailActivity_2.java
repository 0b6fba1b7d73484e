/*
 * Shows one contestant passed in through the launching Intent, loads the contestant's photos into
 * a cover, a round avatar and six thumbnails, and posts a vote to the server. onCreate inflates
 * the layout, then initView binds the views, then initData reads the serialized Data extra, fills
 * the views and installs the click listeners. Tapping a thumbnail builds a six-slot picture list
 * and opens a full-screen popup pager at that picture, with the window dimmed until the popup
 * closes. The vote button sends the reader, item and hashed device values and shows a toast for
 * the parsed reply.
 */
package com.landevik.wenjin.ui;

import android.annotation.TargetApi;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.landevik.qqhr.R;
import com.landevik.wenjin.adapter.BeautySecondPlayerAdapter;
import com.landevik.wenjin.callback.CallBackResponseContent;
import com.landevik.wenjin.entity.beaucont.Data;
import com.landevik.wenjin.entity.beaucont.SecondAttachList;
import com.landevik.wenjin.entity.beaucont.VoteResult;
import com.landevik.wenjin.imageloader.UniversalImageLoadTool;
import com.landevik.wenjin.util.SharePreferences;
import com.landevik.wenjin.util.ToastFactory;
import com.landevik.wenjin.util.Utils;
import com.landevik.wenjin.util.XutilsRequestUtil;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.lidroid.xutils.http.RequestParams;

import java.util.List;

public class BeautyContestPlayerDetailActivity_2 extends BaseActivity  implements View.OnClickListener {
	// 投票
	private Button btn_beau_cont_player_vote_2;
	// 首图
	private ImageView iv_beau_cont_player_img_2;
	// 选手头像
	private ImageView iv_player_head;
	// 选手内容
	private TextView tv_player_second_content;
	private ImageView iv_player_second_background;
	// 间距的照片
	private ImageView iv_player_second_1;
	private ImageView iv_player_second_2;
	private ImageView iv_player_second_3;
	private ImageView iv_player_second_4;
	private ImageView iv_player_second_5;
	private ImageView iv_player_second_6;
	// 投票参数
	private String readerid;
	private String token;
	private String devcode;
	private String vid;
	// Gson解析
	private Gson gson;
	/**
	 * Contestant record read from the Intent in initData; the vote callback and the thumbnail
	 * click handler both read its attachment lists and vote count.
	 */
	private Data data;
	private PopupWindow beautyShow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_beau_cont_player_content);
		// initView must run first, because initData writes to the button, text view and image
		// views that initView binds.
		initView();
		initData();

	}

	private void initData() {
		// The launching Intent is expected to carry a serializable Data under the key data, and
		// every later step reads it.
		data = (Data) getIntent().getSerializableExtra("data");
		Log.e("传入的数据", data.toString());
		gson = new GsonBuilder().setDateFormat("yyyy-MM-dd hh:mm:ss").create();
		token = (String) SharePreferences.getToken(activity, "");
		devcode = (String) SharePreferences.getChannelId(activity, "channelId", "0");
		// Falls back to "0" when no user id is stored, and that value is then sent as readerid.
		readerid = (String) SharePreferences.getUserId(activity, "0");
		vid = Integer.valueOf(data.getVid()).toString();
		btn_beau_cont_player_vote_2.setText(data.getVotenum()+"");
		tv_player_second_content.setText(data.getContent());
		initTitle(data.getContactsName(), null, null);
		// The first picture of the first attachment list fills three views: the cover, the round
		// avatar (with a placeholder drawable) and the second thumbnail. This is why urls[1] in
		// onClick also comes from this list.
		if (!data.getFirstAttachList().isEmpty()) {
			UniversalImageLoadTool.disPlay(
					"http://appsource.news.example/"
							+ data.getFirstAttachList().get(0).getPicurl(),
					iv_beau_cont_player_img_2, activity);
			UniversalImageLoadTool.disCirclePlay("http://appsource.news.example/"
					+ data.getFirstAttachList().get(0).getPicurl(), iv_player_head,
					R.drawable.minehead, activity);
			UniversalImageLoadTool.disPlay(
					"http://appsource.news.example/"
							+ data.getFirstAttachList().get(0).getPicurl(),
					iv_player_second_2, activity);
		}
		// Pictures 0 to 4 of the second list go to thumbnails 1, 3, 4, 5 and 6 in that order,
		// skipping thumbnail 2. Each size check stops at the number of pictures present, so with
		// three pictures thumbnails 5 and 6 get no image.
		if (!data.getSecondAttachList().isEmpty()) {
			UniversalImageLoadTool.disPlay(
					"http://appsource.news.example/"
							+ data.getSecondAttachList().get(0).getPicurl(), iv_player_second_1,
					activity);
			if (data.getSecondAttachList().size() > 1) {
				UniversalImageLoadTool.disPlay(
						"http://appsource.news.example/"
								+ data.getSecondAttachList().get(1).getPicurl(), iv_player_second_3,
						activity);
			}
			if (data.getSecondAttachList().size() > 2) {
				UniversalImageLoadTool.disPlay(
						"http://appsource.news.example/"
								+ data.getSecondAttachList().get(2).getPicurl(), iv_player_second_4,
						activity);
			}
			if (data.getSecondAttachList().size() > 3) {
				UniversalImageLoadTool.disPlay(
						"http://appsource.news.example/"
								+ data.getSecondAttachList().get(3).getPicurl(), iv_player_second_5,
						activity);
			}
			if (data.getSecondAttachList().size() > 4) {
				UniversalImageLoadTool.disPlay(
						"http://appsource.news.example/"
								+ data.getSecondAttachList().get(4).getPicurl(), iv_player_second_6,
						activity);
			}
		}
		// All six thumbnails get the listener even when they have no picture, and onClick then
		// passes a null url for that slot.
		iv_player_second_1.setOnClickListener(this);
		iv_player_second_2.setOnClickListener(this);
		iv_player_second_3.setOnClickListener(this);
		iv_player_second_4.setOnClickListener(this);
		iv_player_second_5.setOnClickListener(this);
		iv_player_second_6.setOnClickListener(this);

		btn_beau_cont_player_vote_2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				RequestParams params = new RequestParams();
				params.addBodyParameter("readerid", readerid);
				params.addBodyParameter("vid", vid);
				// The channel id is MD5-hashed before sending, and the log line below hashes it
				// the same way.
				params.addBodyParameter("devcode",
						Utils.md5(devcode));
				params.addBodyParameter("source", "2");
				 // Logs the request as a query string for debugging; the real call posts the same
				 // values as form body parameters.
				 Log.e("XutilsRequestUtil",
				 "http://appsource.news.example/TrsAppServerHJB/vote/voteResult.action?readerid="+readerid+"&devcode="+Utils.md5(devcode)+"&source=2"+"&vid="+vid);
				XutilsRequestUtil.requestParamsData(params,
						"http://appsource.news.example/TrsAppServerHJB/vote/voteResult.action",
						new CallBackResponseContent() {

							@Override
							public void getResponseContent(String result) {
								Log.e("result", result);
								VoteResult vote = null;
								try {
									vote = gson.fromJson(result, VoteResult.class);
								} catch (JsonSyntaxException e) {
									e.printStackTrace();
								}
								// 空的或无法解析的回复按投票失败处理
								if (vote == null) {
									getFailContent(result);
									return;
								}
								// On success the label becomes the count from the Intent plus one.
								if (vote.getCode().equals("success")) {
									ToastFactory.getToast(activity, "投票成功")
											.show();
									btn_beau_cont_player_vote_2.setText(data.getVotenum()+1+"");
								} else {
									ToastFactory.getToast(activity, "投票失败")
											.show();
								}
							}

							@Override
							public void getFailContent(String result) {
								Log.e("result", result);
								ToastFactory.getToast(activity, "服务器无响应,投票失败")
										.show();
							}
						});
			}
		});

	}

	private void initView() {
		iv_beau_cont_player_img_2 = (ImageView) findViewById(R.id.iv_beau_cont_player_img_2);
		iv_player_head = (ImageView) findViewById(R.id.iv_player_head);
		btn_beau_cont_player_vote_2 = (Button) findViewById(R.id.btn_beau_cont_player_vote_2);

		tv_player_second_content = (TextView) findViewById(R.id.tv_player_second_content);
		iv_player_second_background = (ImageView) findViewById(R.id.iv_player_second_background);
		// Drawable alpha runs from 0 to 255, so 200 leaves the backdrop about 78% opaque. This
		// call needs a background to be set in the layout.
		iv_player_second_background.getBackground().setAlpha(200);

		iv_player_second_1 = (ImageView) findViewById(R.id.iv_player_second_1);
		iv_player_second_2 = (ImageView) findViewById(R.id.iv_player_second_2);
		iv_player_second_3 = (ImageView) findViewById(R.id.iv_player_second_3);
		iv_player_second_4 = (ImageView) findViewById(R.id.iv_player_second_4);
		iv_player_second_5 = (ImageView) findViewById(R.id.iv_player_second_5);
		iv_player_second_6 = (ImageView) findViewById(R.id.iv_player_second_6);
	}

	/**
	 * Maps each thumbnail to a 1-based position that matches the slots in urls. For example,
	 * tapping thumbnail 3 gives position 3, the pager opens at page 2, and urls[2] holds the
	 * second list's item 1, the same picture that thumbnail shows.
	 */
	@Override
	public void onClick(View v) {
		String[] urls = new String[6];
		// 没有的照片留空, 与六个缩略图一一对应
		List<SecondAttachList> seconds = data.getSecondAttachList();
		urls[0] = seconds.size() > 0 ? seconds.get(0).getPicurl() : null;
		urls[1] = data.getFirstAttachList().isEmpty() ? null : data.getFirstAttachList().get(0).getPicurl();
		urls[2] = seconds.size() > 1 ? seconds.get(1).getPicurl() : null;
		urls[3] = seconds.size() > 2 ? seconds.get(2).getPicurl() : null;
		urls[4] = seconds.size() > 3 ? seconds.get(3).getPicurl() : null;
		urls[5] = seconds.size() > 4 ? seconds.get(4).getPicurl() : null;
		switch (v.getId()) {
		case R.id.iv_player_second_1:
			getBeautySecond(urls, 1);
			break;
		case R.id.iv_player_second_2:
			getBeautySecond(urls, 2);
			break;
		case R.id.iv_player_second_3:
			getBeautySecond(urls, 3);
			break;
		case R.id.iv_player_second_4:
			getBeautySecond(urls, 4);
			break;
		case R.id.iv_player_second_5:
			getBeautySecond(urls, 5);
			break;
		case R.id.iv_player_second_6:
			getBeautySecond(urls, 6);
			break;
		}
	}

	/**
	 * Builds a fresh popup, dims the window to 0.7 alpha and shows the popup centred over the
	 * decor view. The dismiss listener set in showBeautySecond restores full opacity.
	 */
	private void getBeautySecond(String[] urls, int position) {
		showBeautySecond(urls,position);
		setAlpha(0.7f);
		beautyShow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB) private void showBeautySecond(String[] urls,int position) {
		View contentView = getLayoutInflater().inflate(R.layout.popupwindow_beauty_second,null);
		beautyShow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		contentView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (beautyShow.isShowing()) {
					beautyShow.dismiss();
				}
			}
		});
		final ViewPager vp_beau_second = (ViewPager) contentView.findViewById(R.id.vp_beau_second);
		// The adapter gets the full array including null slots, and setCurrentItem turns the
		// 1-based position into the pager's 0-based index.
		BeautySecondPlayerAdapter adapter = new BeautySecondPlayerAdapter(urls, position, this);
		vp_beau_second.setAdapter(adapter);
		vp_beau_second.setCurrentItem(position-1);
		beautyShow.setFocusable(true);
		beautyShow.setOutsideTouchable(true);
		// Giving the popup a background is what lets outside touches and the back key dismiss it
		// on older platform releases.
		beautyShow.setBackgroundDrawable(new BitmapDrawable(getResources()));
		beautyShow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				setAlpha(1f);
			}
		});
	}
	
	/**
	 * Changes the alpha of the whole activity window, which dims it behind the popup and restores
	 * it afterwards.
	 */
	private void setAlpha(float alpha) {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = alpha;
		getWindow().setAttributes(lp);
	}

}
