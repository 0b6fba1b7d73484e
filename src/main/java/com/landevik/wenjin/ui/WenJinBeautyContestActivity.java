/*
 * Shows the beauty-contest entry screen. It wires three buttons, then asks the server for the
 * current contest stage and relabels or hides buttons to match. Once the stage arrives, it sends a
 * second request for the user's own entry; that response fills bean, data1 and data2. The click
 * handlers read channelid, bean, data1 and data2 at tap time, so what a tap opens depends on which
 * responses have already arrived. channelid starts at 2, so before the stage response a tap on the
 * content button opens the first-round screen.
 */
package com.landevik.wenjin.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.landevik.qqhr.R;
import com.landevik.wenjin.callback.CallBackResponseContent;
import com.landevik.wenjin.entity.BeautyContestStateBean;
import com.landevik.wenjin.entity.beaucont.Data;
import com.landevik.wenjin.entity.beaucont.FirstAttachList;
import com.landevik.wenjin.entity.beaucont.SecondAttachList;
import com.landevik.wenjin.entity.votedetail.BeautyContestDetailBean;
import com.landevik.wenjin.util.SharePreferences;
import com.landevik.wenjin.util.ToastFactory;
import com.landevik.wenjin.util.XutilsRequestUtil;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.lidroid.xutils.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

public class WenJinBeautyContestActivity extends BaseActivity {
	private Button btn_beauty_contest_detail,btn_beauty_contest_content,btn_person_detail;
	/**
	 * Built in initView and used to parse both server responses, so initView has to run before
	 * initDate starts any request.
	 */
	private Gson gson;
	/** 0 活动结束 1 选美活动报名 2 第一轮投票 3 第二轮投票 */ 
	private int channelid=2;
	/**
	 * Latest parsed entry-detail response. It stays null until that response arrives, and the
	 * person-detail button treats null as not entered.
	 */
	private BeautyContestDetailBean bean;
	/**
	 * data1 is rebuilt on every parsed detail response. data2 is only set when the second-round
	 * attachment code is "success", so otherwise it keeps its previous value, initially null.
	 */
	public Data data1,data2;
	private Data data;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_beauty_contest_main);
		initTitle("选美活动",null,null);
		// initDate dereferences the buttons and gson set here, so the order matters.
		initView();
		initDate();
	}

	private void initView() {
		((RelativeLayout) findViewById(R.id.rl_head_background)).setBackgroundResource(R.drawable.xuanmei_banner);
		btn_beauty_contest_detail = (Button) findViewById(R.id.btn_beauty_contest_detail);
		btn_beauty_contest_content = (Button) findViewById(R.id.btn_beauty_contest_content);
		btn_person_detail = (Button) findViewById(R.id.btn_person_detail);
		
		gson = new GsonBuilder().setDateFormat("yyyy-MM-dd hh:mm:ss").create();
	}

	private void initDate() {
		btn_beauty_contest_detail.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, BeautyContestDetailActivity.class);
				startActivity(intent);
			}
		});
		
		btn_beauty_contest_content.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.e("channelid", ""+channelid);
				// The stage picks the screen to open; a value outside 0 to 3 makes the tap do
				// nothing.
				switch (channelid) {
				case 0://活动结束
					startActivity(new Intent(activity, BeautyContestCompleteActivity.class));
					break;
				case 1://活动报名开始
					startActivity(new Intent(activity, BeautyContestSignUpActivity.class));
					break;
				case 2://第一轮投票
					startActivity(new Intent(activity, BeautyContestRoundOneActivity2.class));
					break;
				case 3://第二轮投票
					startActivity(new Intent(activity, BeautyContestRoundTwoActivity.class));
					break;
				default:
					break;
				}
			}
		});
		
		RequestParams params = new RequestParams();
		// The stage request always sends channel_id as the fixed value "1".
		params.addBodyParameter("channel_id", "1");
		XutilsRequestUtil.requestParamsData(params, "http://appsource.api.example/TrsAppServerHJB/vote/getCurrChannelid.action", new CallBackResponseContent() {
			@Override
			public void getResponseContent(String result) {
				// An empty response is ignored, so the buttons keep their layout text and
				// channelid keeps its value.
				if (!TextUtils.isEmpty(result)) {
					BeautyContestStateBean bean = gson.fromJson(result, BeautyContestStateBean.class);
					if (bean.getCode().equals("success")) {
						channelid = bean.getChannelid();
						// The user's entry is fetched for the stage just reported, for example
						// stage 3 sends channelid "3".
						data = getItemDetail(channelid);
						switch (channelid) {
						case 0://活动结束
							btn_beauty_contest_content.setText("活动结束");
							// Stages 0 and 1 hide the person-detail button; stages 2 and 3 leave
							// its visibility as the layout set it.
							btn_person_detail.setVisibility(View.GONE);
							break;
						case 1://活动报名开始
							btn_beauty_contest_content.setText("我要报名");
							btn_person_detail.setVisibility(View.GONE);
							break;
						case 2://第一轮投票
							btn_beauty_contest_content.setText("第一轮");
							break;
						case 3://第二轮投票
							btn_beauty_contest_content.setText("第二轮");
							break;
						default:
							break;
						}
					}
				}
			}
			
			@Override
			public void getFailContent(String result) {
				ToastFactory.getToast(activity, "获取信息失败").show();
			}
		});
		
		btn_person_detail.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Stage 2 needs isItem "yes" and passes data1. Stage 3 needs a second-round code
				// of "success" and passes data2. Any other stage ignores the tap.
				if (channelid == 2) {
					Log.e("是否参赛",(bean == null)+"---"+ (data1 == null) + "---" + (data2 == null));
					if (bean == null || !bean.getIsItem().equals("yes")) {
						Log.e("22是否参赛",(bean == null)+"---"+ (data1 == null) + "---" + (data2 == null));
						ToastFactory.getToast(activity, "对不起,您没有参赛").show();
					}else {
						Log.e("11是否参赛",(bean == null)+"---"+ (data1 == null) + "---" + (data2 == null));
						Intent intent = new Intent(WenJinBeautyContestActivity.this, BeautyContestPlayerDetailActivity.class);
						// data1 is filled by the getItemDetail callback.
						intent.putExtra("data", data1);
						startActivity(intent);
					}
				}else if (channelid == 3) {
					if (bean == null || bean.getSecondAttachData() == null || !bean.getSecondAttachData().getCode().equals("success")) {
						ToastFactory.getToast(activity, "对不起,您没有进入第二轮").show();
					}else {
						Intent intent = new Intent(WenJinBeautyContestActivity.this, BeautyContestPlayerDetailActivity_2.class);
						intent.putExtra("data", data2);
						startActivity(intent);
					}
				}
			}
		});
	}

	private Data getItemDetail(final int channelid) {
		RequestParams params = new RequestParams();
		// Falls back to user id "0" when none is stored.
		String readerid = (String) SharePreferences.getUserId(activity, "0");
		params.addBodyParameter("userid", readerid);
		params.addBodyParameter("channelid", channelid+"");
		XutilsRequestUtil.requestParamsData(params, "http://appsource.api.example/TrsAppServerHJB/vote/getVoteItemDet.action", new CallBackResponseContent() {

			@Override
			public void getResponseContent(String result) {
				// Replaces bean on every response. Unlike the stage response, this result is not
				// checked for emptiness before parsing.
				bean = gson.fromJson(result, BeautyContestDetailBean.class);

				final List<FirstAttachList> firsts = new ArrayList<FirstAttachList>();
				// Only the first attachment of the first round is kept. Without first-round attachments
				// the list stays empty.
				if (bean.getFirstAttachData() != null && bean.getFirstAttachData().getData() != null
						&& !bean.getFirstAttachData().getData().isEmpty()) {
					FirstAttachList first = new FirstAttachList(bean.getFirstAttachData().getData().get(0).getUserid(), bean.getFirstAttachData().getData().get(0).getPicurl(),
							bean.getFirstAttachData().getData().get(0).getStatue(), bean.getFirstAttachData().getData().get(0).getAttachid(), bean.getFirstAttachData().getData().get(0).getTablename(),
							bean.getFirstAttachData().getData().get(0).getCreatime(), bean.getFirstAttachData().getData().get(0).getPmkid(), bean.getFirstAttachData().getData().get(0).getOldname(),
							bean.getFirstAttachData().getData().get(0).getPmkidname());
					firsts.add(first);
				}

				// Combines the entry's vote count, nickname, id and content with the firsts list,
				// which holds zero or one entry. For example, three first-round attachments still
				// give a one-element list.
				data1 = new Data(bean.getMapData().getVotenum(), bean.getMapData().getNickName(), bean.getMapData().getVid(), firsts, bean.getMapData().getContent());
				if (bean.getSecondAttachData() != null && bean.getSecondAttachData().getCode().equals("success")) {// 进入第二轮
					List<SecondAttachList> seconds = new ArrayList<SecondAttachList>();
					// Copies every second-round attachment in server order; two attachments give a
					// seconds list of size 2.
					for (int i = 0; i < bean.getSecondAttachData().getData().size(); i++) {
						SecondAttachList second = new SecondAttachList(bean.getSecondAttachData().getData().get(i).getUserid(), bean.getSecondAttachData().getData().get(i).getPicurl(),
								bean.getSecondAttachData().getData().get(i).getStatue(), bean.getSecondAttachData().getData().get(i).getAttachid(), bean.getSecondAttachData().getData().get(i).getTablename(),
								bean.getSecondAttachData().getData().get(i).getCreatime(), bean.getSecondAttachData().getData().get(i).getPmkid(), bean.getSecondAttachData().getData().get(i).getOldname(),
								bean.getSecondAttachData().getData().get(i).getPmkidname());
						seconds.add(second);
					}
					// Unlike data1, data2 carries both the first-round list and the full
					// second-round list.
					data2 = new Data(bean.getMapData().getVotenum(), bean.getMapData().getNickName(), bean.getMapData().getVid(), firsts, seconds, bean.getMapData().getContent());
				}
			}

			@Override
			public void getFailContent(String result) {
				ToastFactory.getToast(activity, "获取个人选美失败").show();
			}
		});
		// Checks bean as it stands when requestParamsData returns, and bean is only set inside the
		// response callback. It returns data1 for a stage-2 entrant and data2 for a stage-3
		// qualifier; every other case falls through to null.
		if (bean != null) {
			Log.e("是否执行了", bean.toString());
			if (channelid == 2 && bean.getIsItem().equals("yes")) {
				return data1;
			}else if (channelid == 3 && bean.getSecondAttachData().getCode().equals("success")) {
				return data2;
			}
		}
		return null;
	}
}
