/*
 * Binds round-one contest entries to grid cells showing photo, vote count, contact name and a vote
 * icon, and posts a vote when the icon area is tapped. getView inflates or reuses a cell, fills a
 * ViewHolder through xUtils injection, then sets both click listeners again for the current
 * position. A vote sends reader, device and entry ids. A success reply sets the activity's static
 * isVote and calls its goLoadingData, while a refused vote only lights the icon in the tapped
 * cell.
 */
package com.landevik.wenjin.adapter;

import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.landevik.qqhr.R;
import com.landevik.wenjin.callback.CallBackResponseContent;
import com.landevik.wenjin.entity.beaucont.Data;
import com.landevik.wenjin.entity.beaucont.VoteResult;
import com.landevik.wenjin.imageloader.UniversalImageLoadTool;
import com.landevik.wenjin.ui.BeautyContestPlayerDetailActivity;
import com.landevik.wenjin.ui.BeautyContestRoundOneActivity2;
import com.landevik.wenjin.util.SharePreferences;
import com.landevik.wenjin.util.ToastFactory;
import com.landevik.wenjin.util.Utils;
import com.landevik.wenjin.util.XutilsRequestUtil;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

public class BeautyGridviewAdapter extends BaseAdapter {
	
	private List<Data> datas;
	BeautyContestRoundOneActivity2 context;

	LayoutInflater inflater;
	
	/**
	 * Used only to parse vote replies into VoteResult; the date format applies only to date fields
	 * that class may hold.
	 */
	Gson gson;
	
	/**
	 * Shared field overwritten on every getView call, so only the local copy taken after it stays
	 * tied to one cell.
	 */
	ViewHolder holder;
	
	public BeautyGridviewAdapter(List<Data> datas,BeautyContestRoundOneActivity2 context) {
		this.datas = datas;
		this.context = context;
		gson = new GsonBuilder()  
		.setDateFormat("yyyy-MM-dd hh:mm:ss")  
		.create();  
		
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return datas==null?0:datas.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		// A null convertView means no cell to recycle: inflate, inject the annotated views, and
		// store the holder as the tag so later reuse skips both steps.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_gridview_beauty_item, null);
			ViewUtils.inject(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// 当前条目的holder，供投票回调使用
		final ViewHolder itemHolder = holder;
		
		String baseurl="http://media.example/";
		
		// With no data the cell is returned unbound.
		if(datas.isEmpty()) {
			return convertView;
		}
		
		// 没有附件的条目不显示图片(复用的格子清掉旧图), 票数、姓名和点击照常绑定
		if(datas.get(position).getFirstAttachList().isEmpty()) {
			UniversalImageLoadTool.disPlay(null, holder.item_grid_beauty,context);
		} else {
			String url = baseurl + datas.get(position).getFirstAttachList().get(0).getPicurl();
			UniversalImageLoadTool.disPlay(url, holder.item_grid_beauty,context);
		}
		
		// Listeners are replaced on every bind, so a recycled cell acts on the position it now
		// shows, captured as a final parameter.
		holder.rl_img_detail.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,BeautyContestPlayerDetailActivity.class);
				// putExtra takes this only because Data is Serializable or Parcelable.
				intent.putExtra("data", datas.get(position));
				context.startActivity(intent);
			}
		});

		
		// Concatenating with "" passes text, so the CharSequence setText is used rather than the
		// overload that takes a string resource id.
		holder.tv_votenum.setText(""+datas.get(position).getVotenum());
		
		// voteFlag must be non-null; "1" lights the vote icon, any other value shows it unlit.
		if(datas.get(position).getVoteFlag().equals("1")) {
			holder.iv_vote_me.setBackgroundResource(R.drawable.vote_voteme_2);;
		} else {
			holder.iv_vote_me.setBackgroundResource(R.drawable.vote_voteme_1);
		}
		
		holder.rl_vote_voteme.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// Missing preferences fall back to "0". The channel id is sent only as its MD5
				// digest, and source is always "2".
				String devcode = (String) SharePreferences.getChannelId(context, "channelId","0");
				String readerid = (String) SharePreferences.getUserId(context,"0");
				String vid = datas.get(position).getVid()+"";
				
				RequestParams params = new RequestParams();
				params.addBodyParameter("readerid", readerid);
				params.addBodyParameter("devcode", Utils.md5(devcode));
				params.addBodyParameter("source", "2");
				params.addBodyParameter("vid", vid);
				
				XutilsRequestUtil.requestParamsData(params, "http://media.example/TrsAppServerHJB/vote/voteResult.action", new CallBackResponseContent() {

					@Override
					public void getResponseContent(String result) {
						Log.e("投票", result);
						
						VoteResult vr = null;
						try {
							vr = gson.fromJson(result, VoteResult.class);
						} catch (JsonSyntaxException e) {
							e.printStackTrace();
						}
						// 空的或无法解析的回复按投票失败处理
						if (vr == null) {
							// Calls this callback's own failure branch, so a bad reply shows the
							// same toast and log as a failed request.
							getFailContent(result);
							return;
						}
						String code = vr.getCode();
						
						// Any other code, null included, takes the refusal branch. On success this
						// branch leaves the icon as it is and hands refreshing to the activity's
						// goLoadingData.
						if("success".equals(code) ){
							ToastFactory.getToast(context, "投票成功").show();
							BeautyContestRoundOneActivity2.isVote = true;
							context.goLoadingData();
						}else {
							// Uses itemHolder rather than the shared holder field, so the icon
							// changes in the cell that was tapped even if other cells were bound
							// since.
							itemHolder.iv_vote_me.setBackgroundResource(R.drawable.vote_voteme_2);
							ToastFactory.getToast(context, "投票失败,只能投一次哦").show();
						}
						
					}

					@Override
					public void getFailContent(String result) {
						ToastFactory.getToast(context, "投票失败").show();
						Log.e("投票失败", result);
					}
				});
			}
		});
		
		holder.tv_contactname.setText(datas.get(position).getContactsName());
		
		return convertView;
	}
	
	private static class ViewHolder {
		
		@ViewInject(R.id.rl_img_detail)
		RelativeLayout rl_img_detail;

		@ViewInject(R.id.item_grid_beauty)
		ImageView item_grid_beauty;

		@ViewInject(R.id.tv_votenum)
		TextView tv_votenum;

		@ViewInject(R.id.rl_vote_voteme)
		RelativeLayout rl_vote_voteme;

		@ViewInject(R.id.iv_vote_me)
		ImageView iv_vote_me;

		@ViewInject(R.id.tv_contactname)
		TextView tv_contactname;
	}

}
