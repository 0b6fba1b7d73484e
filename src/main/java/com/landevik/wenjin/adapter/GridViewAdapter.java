/*
 * Fills a grid with contest entries: each cell renders the entry's HTML content in a WebView and
 * shows its votever text and a 1-based position number. Tapping a cell opens
 * BeautyManDetailActivity with the entry's vid and channelid. The vote button needs a verification
 * flag in shared preferences and fewer than five recorded votes, then posts the voter's stored
 * name and phone number. A success reply increments the stored count, and either reply opens
 * TouPiaoSuccessActivity with a message. The voteCount field is shared by every cell's button and
 * reloaded from preferences on each press.
 */
package com.landevik.wenjin.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.landevik.qqhr.R;
import com.landevik.wenjin.callback.CallBackResponseContent;
import com.landevik.wenjin.entity.BeautyListBean;
import com.landevik.wenjin.ui.BeautyManDetailActivity;
import com.landevik.wenjin.ui.TouPiaoSuccessActivity;
import com.landevik.wenjin.util.SharePreferences;
import com.landevik.wenjin.util.ToastFactory;
import com.landevik.wenjin.util.XutilsRequestUtil;
import com.lidroid.xutils.http.RequestParams;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GridViewAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	class ViewHolder{
		private WebView image;
		private TextView tv;
		private TextView vid;
		private Button bt;
		private View view;
	}
	/**
	 * Used with no null check, so it must not be null.
	 */
	List<BeautyListBean> beans;
	private int voteCount;
	public GridViewAdapter(Context context,List<BeautyListBean> beans){
		inflater = LayoutInflater.from(context);
		this.context = context;
		this.beans = beans;
	}
	@Override
	public int getCount() {
		return beans.size();
	}

	@Override
	public Object getItem(int position) {
		Log.e("beans.get(position", beans.get(position).toString());
		return beans.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder vh=null;
		// Views are looked up once per inflated cell and kept in the holder tag, so reused cells
		// skip findViewById.
		if (convertView == null) {
			vh=new ViewHolder();
			convertView=inflater.inflate(R.layout.item_gv, parent,false);
			vh.image = (WebView) convertView.findViewById(R.id.item_img);
			vh.tv = (TextView) convertView.findViewById(R.id.item_tv);
			vh.bt = (Button) convertView.findViewById(R.id.item_toupiao);
			vh.view = convertView.findViewById(R.id.view);
			vh.vid = (TextView) convertView.findViewById(R.id.vid);
			convertView.setTag(vh);
		}else{
			vh=(ViewHolder) convertView.getTag();
		}
		final BeautyListBean newsItem = beans.get(position);
		if (newsItem!=null) {
			if (beans.get(position).getFirstAttachList()!=null) {				
				beans.get(position).getFirstAttachList().size();
			}
			// These settings are reapplied on every bind: scripts in the content can run, while
			// file access and file-URL access stay disabled.
			WebSettings settings = vh.image.getSettings();  
			settings.setJavaScriptEnabled(true);  
			settings.setAllowFileAccess(false);  
			settings.setAllowFileAccessFromFileURLs(false);  
			settings.setAllowUniversalAccessFromFileURLs(false);  
			settings.setBuiltInZoomControls(true);  
			// Renders the entry's content string as UTF-8 HTML, with no base URL or history URL
			// given.
			vh.image.loadDataWithBaseURL(null, beans.get(position).getContent(), "text/html", "utf-8", null);     
			vh.image.setWebViewClient(new webViewClient ());  

			vh.tv.setText(beans.get(position).getVotever());
			// Positions start at 0, so the first cell shows 1.
			vh.vid.setText(position+1+"");
			vh.view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context,BeautyManDetailActivity.class);
			 		intent.putExtra("vid", newsItem.getVid());
			 		intent.putExtra("channelid", newsItem.getChannelid());
			 		context.startActivity(intent);
				}
			});
			
			vh.bt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Both reads fall back to defaults when nothing is stored: false means the
					// voter must verify first, and 0 means no votes counted yet.
					boolean isYZ = (Boolean) (SharePreferences.get(context, "beautyisyz", false));
			 		voteCount = (Integer) (SharePreferences.get(context, "beautycount", 0));
			 		if (!isYZ) {
						Toast.makeText(context, "请先验证姓名和手机号", Toast.LENGTH_LONG).show();
					}else {
						// Five votes per verification: a stored count of 4 still allows a vote,
						// which on success stores 5. The next press clears the flag and asks for
						// new verification, leaving the stored count unchanged here.
						if (voteCount>=5) {
							SharePreferences.set(context, "beautyisyz", false);
							Toast.makeText(context, "请重新验证姓名和手机号", Toast.LENGTH_LONG).show();
						}else {
							String name_str = (String) SharePreferences.get(context, "beautyisname", "");
							String phoneNum_str = (String) SharePreferences.get(context, "beautyisphonenum", "");
							RequestParams rp = new RequestParams();
							rp.addBodyParameter("vid",newsItem.getVid()+"");
							rp.addBodyParameter("phonenum",phoneNum_str);
							rp.addBodyParameter("votername",name_str);
							rp.addBodyParameter("source", "2");
									// The reply must be JSON with a code field. A missing field or
									// bad JSON throws JSONException, which is only printed, and an
									// empty reply does nothing.
									XutilsRequestUtil.requestParamsData(rp, "http://appsource.news.example/TrsAppServerHJB/vote/voteResult.action", new CallBackResponseContent() {
										@Override
										public void getResponseContent(String result) {
											if (!TextUtils.isEmpty(result)) {
												try {
													JSONObject json = new JSONObject(result);
													String code = json.getString("code");
													if ("success".equals(code)) {
														// Only a success reply adds one and saves it under
														// beautycount, so failed votes do not count toward
														// the limit of five.
														voteCount=voteCount+1;
														Intent intent = new Intent(context,TouPiaoSuccessActivity.class);
												 		intent.putExtra("msg", "                     恭喜您投票成功!                       ");
												 		context.startActivity(intent);
												 		SharePreferences.set(context, "beautycount", voteCount);
													}else {
														Intent intent = new Intent(context,TouPiaoSuccessActivity.class);
												 		intent.putExtra("msg", "                   很遗憾您投票失败!                       ");
												 		context.startActivity(intent);
													}
												} catch (JSONException e) {
													e.printStackTrace();
												}
											}
										}
									@Override
									public void getFailContent(String result) {
										// A failed request shows a network error toast and leaves
										// the count unchanged.
										Toast toast = ToastFactory.getToast(context, "网络连接异常，请检查网络设置");
										toast.show();
									}
								});
						}
					}
				}
			});
		}
		return convertView;
	}
	/**
	 * Returning true after loadUrl keeps any link tapped inside a cell loading in that same
	 * WebView instead of handing it to another app.
	 */
	private class webViewClient extends WebViewClient {  
	    @Override
	    public boolean shouldOverrideUrlLoading(WebView view, String url) {  
	        view.loadUrl(url);  
	        return true;  
	    }  
	}  
}
