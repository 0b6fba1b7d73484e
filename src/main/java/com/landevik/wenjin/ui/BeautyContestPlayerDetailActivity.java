/*
 * Shows one contestant from the serialized Data passed in the intent, with the photo, the
 * description, the vote count and the contact name as the title, and lets the reader vote.
 * initView must run before initData, because initData writes into the views it finds. The reader
 * id and the device code from shared preferences go into each vote request along with the
 * contestant's vid, and the outcome is shown in a toast.
 */
package com.landevik.wenjin.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.landevik.qqhr.R;
import com.landevik.wenjin.callback.CallBackResponseContent;
import com.landevik.wenjin.entity.beaucont.Data;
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

public class BeautyContestPlayerDetailActivity extends BaseActivity{
	
	public Button btn_beau_cont_player_vote;
	public ImageView iv_beau_cont_player_img;
	private TextView tv_person_content;
	private Gson gson;
	private String token;
	private String devcode;
	private String readerid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_beauty_contest_player_detail);
		initView();
		initData();
	}

	private void initView() {
		View rl_head_background = findViewById(R.id.rl_head_background);
		rl_head_background.setBackgroundResource(R.drawable.xuanmei_banner);
		// 选手图片
		iv_beau_cont_player_img = (ImageView) findViewById(R.id.iv_beau_cont_player_img);
		btn_beau_cont_player_vote = (Button) findViewById(R.id.btn_beau_cont_player_vote);
		tv_person_content = (TextView) findViewById(R.id.tv_person_desc);
	}

	private void initData() {
		// Dates in replies are parsed with this pattern, whose hh field is a 12-hour hour.
		gson = new GsonBuilder()
				.setDateFormat("yyyy-MM-dd hh:mm:ss")
				.create();
		token = (String) SharePreferences.getToken(this.activity, "");
		// When nothing is stored, the defaults are an empty token, channel id "0" and user id "0",
		// so a reader with no stored id votes as readerid "0".
		devcode = (String) SharePreferences.getChannelId(this.activity,"channelId","0");
		readerid = (String) SharePreferences.getUserId(this.activity,"0");
		Intent intent = getIntent();
		// The caller must supply a Data object under "data", because every later step dereferences
		// it.
		final Data data = (Data) intent.getSerializableExtra("data");
		//票数
		btn_beau_cont_player_vote.setText( data.getVotenum()+"");
		//设置详细描述
		tv_person_content.setText(data.getContent());
		//设置标题
		initTitle(data.getContactsName(), null, null);
	
		// vid is turned into its decimal string once, for use in the request body.
		final String vid = Integer.valueOf(data.getVid()).toString();
		//设置图片
		if (!data.getFirstAttachList().isEmpty()){
			String link = "http://appserver.example/appnews/".substring(0,"http://appserver.example/appnews/".length()-8);
			link += data.getFirstAttachList().get(0).getPicurl();
			UniversalImageLoadTool.disPlay(link, iv_beau_cont_player_img,activity);
		}
		btn_beau_cont_player_vote.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The device code is sent as its MD5 hash.
				final String md5 = Utils.md5(devcode);
				RequestParams params = new RequestParams();
				params.addBodyParameter("readerid",readerid);
				params.addBodyParameter("vid",vid);
				params.addBodyParameter("devcode",md5);
				params.addBodyParameter("source","2");
				String url =  "http://appserver.example/TrsAppServerHJB/vote/voteResult.action";
				Log.e("XutilsRequestUtil","http://appserver.example/TrsAppServerHJB/vote/voteResult.action?readerid="+readerid+"&devcode="+md5+"&source=2"+"&vid="+vid);
				XutilsRequestUtil.requestParamsData(params,url, new CallBackResponseContent() {
					@Override
					public void getResponseContent(String result) {
						Log.e("result",result);
						VoteResult res = null;
						try {
							res = gson.fromJson(result,VoteResult.class);
						} catch (JsonSyntaxException e) {
							e.printStackTrace();
						}
						// 空的或无法解析的回复按投票失败处理
						if (res == null) {
							getFailContent(result);
							return;
						}
						if (res.getCode().equals("success")) {
							ToastFactory.getToast(activity, "投票成功").show();
							// The number is added before it is joined with the string, so 41 votes
							// are shown as "42". The count comes from the Data passed in, not from
							// the reply.
							btn_beau_cont_player_vote.setText(data.getVotenum()+1+"");
						} else {
							ToastFactory.getToast(activity, "投票失败").show();
						}
					}

					@Override
					public void getFailContent(String result) {
						Log.e("result",result);
						// A network failure and an empty or unparsable reply both end here with
						// the same toast.
						ToastFactory.getToast(activity, "服务器无响应,投票失败").show();
					}
				});
			}
		});
}
}
