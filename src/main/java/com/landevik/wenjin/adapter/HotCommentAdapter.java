/*
 * Renders each hot-comment row (text, age, author, avatar, praise and tread counts) and lets the
 * user praise or tread a comment once. Each row's two icons carry Integer tags: 0 means that
 * action is already taken and 1 means it is not. Binding sets the tags from the bean's praise
 * type, and the click handlers check them before posting a request. A successful response updates
 * both the bean and the holder's views, so a recycled row re-renders correctly from the bean. Any
 * other response opens the login prompt that showStartDialog builds once and reuses.
 */
package com.landevik.wenjin.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.landevik.qqhr.R;
import com.landevik.wenjin.callback.CallBackResponseContent;
import com.landevik.wenjin.entity.CheckPhoneMailBean;
import com.landevik.wenjin.entity.HotCommentDataBean;
import com.landevik.wenjin.imageloader.UniversalImageLoadTool;
import com.landevik.wenjin.ui.LoginActivity;
import com.landevik.wenjin.util.SharePreferences;
import com.landevik.wenjin.util.ToastFactory;
import com.landevik.wenjin.util.XutilsRequestUtil;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.lidroid.xutils.http.RequestParams;

import java.util.List;

/**
 * 
 * 
 * 新闻评论热门评论适配器
 *
 */
public class HotCommentAdapter extends AppBaseAdapter<HotCommentDataBean>{

	/**
	 * Re-read from shared preferences on every bind, defaulting to "0"; because it is one field
	 * shared by all rows, a click sends whatever value the latest bind read.
	 */
	private String token;
	/**
	 * The dialog and the three views below are created on the first login prompt and reused by
	 * every later one.
	 */
	private AlertDialog deleteDialog;
	private Button btn_finish,btn_cancel2;
	private TextView tv_tltle;
	/**
	 * Parses the praise/tread response into CheckPhoneMailBean, of which only getCode is read; the
	 * date format affects only date-typed fields.
	 */
	private Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd hh:mm:ss")
			.create();
	public HotCommentAdapter(List<HotCommentDataBean> list, Context context) {
		super(list, context);
	}

	@Override
	public View createView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewholder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_listview_hot_comment,
					parent, false);
			viewholder = new ViewHolder(convertView);
			convertView.setTag(viewholder);
		} else {
			viewholder = (ViewHolder) convertView.getTag();
		}
		// Read here rather than once so a login made after the adapter was built is picked up on
		// the next bind.
		token = SharePreferences.getToken(context,"token", "0").toString();
		final HotCommentDataBean newsBean = list.get(position);
		if (newsBean != null) {
			viewholder.tvTitle.setText(newsBean.getContent());
			viewholder.tvTime.setText(newsBean.getHowLong());
			viewholder.tvAuthorName.setText(newsBean.getNickName());
			viewholder.tvZanNum.setText(newsBean.getPraiseNum());
			viewholder.tvCaiNum.setText(newsBean.getTreadNum());
			// Paths lacking "http" anywhere are treated as relative and prefixed with the server
			// base, e.g. "upload/a.png" becomes base plus "upload/a.png".
			String userHeadUrl=newsBean.getHeadPortrait();
			if(userHeadUrl.contains("http")){
				;
			}else{
				userHeadUrl="http://appsource.news.example/TrsAppServerHJB/"+userHeadUrl;
			}
			UniversalImageLoadTool.disCirclePlay(userHeadUrl,
					viewholder.ivHead, R.drawable.logo_login, context);
			// 标签 0 表示已点过，1 表示未点过
			if (newsBean.getPraiseType().equals("0")) {
				// Praise type "0" means the user already praised: zan icon on with tag 0, cai left
				// off with tag 1.
				viewholder.ivCommentZan
						.setImageResource(R.drawable.icon_news_detail_zan_on);
				viewholder.ivCommentCai
						.setImageResource(R.drawable.icon_news_detail_cai_off);
				viewholder.ivCommentZan.setTag(0);
				viewholder.ivCommentCai.setTag(1);
			} else if (newsBean.getPraiseType().equals("1")) {
				// Praise type "1" means the user already treaded, so the tags are the mirror of
				// the branch above.
				viewholder.ivCommentCai
						.setImageResource(R.drawable.icon_news_detail_cai_on);
				viewholder.ivCommentZan
						.setImageResource(R.drawable.icon_news_detail_zan_off);
				viewholder.ivCommentCai.setTag(0);
				viewholder.ivCommentZan.setTag(1);

			} else {
				// Any other praise type means neither action is taken, so both icons are off and
				// both tags are 1, enabling both clicks.
				viewholder.ivCommentCai
						.setImageResource(R.drawable.icon_news_detail_cai_off);
				viewholder.ivCommentZan
						.setImageResource(R.drawable.icon_news_detail_zan_off);
				viewholder.ivCommentCai.setTag(1);
				viewholder.ivCommentZan.setTag(1);
			}
			// Final copy so the anonymous listeners can reach this row's views; listeners are
			// replaced on every bind, so a recycled row never keeps an old bean.
			final ViewHolder holder = viewholder;
			viewholder.ivCommentZan.setOnClickListener(new View.OnClickListener() {
				/**
				 * 对热门评论进行点赞
				 */
				@Override
				public void onClick(View v) {
					// Tag 0 means this comment is already praised, and un-praising is not
					// supported.
					if ((Integer) v.getTag() == 0) {
						ToastFactory.getToast(context, "不能取消赞").show();
					} else {
						// A recorded tread (cai tag 0) blocks praising the same comment.
						if ((Integer) holder.ivCommentCai.getTag() == 0) {
							ToastFactory.getToast(context, "您已点过踩，不能再点赞").show();
						} else if ((Integer) holder.ivCommentCai.getTag() == 0) {
							ToastFactory.getToast(context, "您已点过踩，不能再点赞").show();
						} else {
							// Request body: comment id, type "0" for praise, the token and the
							// news id; the tread request uses the same endpoint with type "1".
							RequestParams params = new RequestParams();
							params.addBodyParameter("nid", newsBean.getNid());
							params.addBodyParameter("type", "0");
							params.addBodyParameter("token", token);
							params.addBodyParameter("newsId", newsBean.getNewsId());
							XutilsRequestUtil
									.requestParamsData(
											params,
											"http://appsource.news.example/TrsAppServerHJB/newsComment/addNewsCommentPraise.action",
											new CallBackResponseContent() {

												@Override
												public void getResponseContent(
														String result) {
													CheckPhoneMailBean zanResultBean = gson
															.fromJson(
																	result,
																	CheckPhoneMailBean.class);
													// Only a parsed, non-null response whose code is
													// "success" counts; every other response leads to
													// the login prompt.
													if (zanResultBean != null
															&& zanResultBean
																	.getCode()
																	.equals("success")) {
														// New count is the bean's stored string plus one,
														// e.g. "12" becomes 13, written to both bean and
														// view so a later rebind also shows 13.
														int num = Integer
																.parseInt(newsBean
																		.getPraiseNum()) + 1;
														newsBean.setPraiseNum(num
																+ "");
														// Storing "0" makes the next bind restore the
														// praised icon and tag.
														newsBean.setPraiseType("0");
														holder.tvZanNum
																.setText(String
																		.valueOf(num));
														ToastFactory.getToast(
																context, "点赞成功")
																.show();
														holder.ivCommentZan
																.setTag(0);
														holder.ivCommentZan
																.setImageResource(R.drawable.icon_news_detail_zan_on);
													} else {
														// The tag is reset to 1 so the user can praise again
														// after logging in.
														showStartDialog();
														holder.ivCommentZan
																.setTag(1);
													}
												}

												// A request failure leaves the row and the bean
												// unchanged.
												@Override
												public void getFailContent(
														String result) {
												}
											});
						}
					}

				}
			});

			viewholder.ivCommentCai.setOnClickListener(new View.OnClickListener() {
				/**
				 * 热门评论点踩事件
				 */
				@Override
				public void onClick(View v) {
					// Tag 0 means this comment is already treaded, and un-treading is not
					// supported.
					if ((Integer) v.getTag() == 0) {
						ToastFactory.getToast(context, "不能取消踩").show();
					} else {
						// A recorded praise (zan tag 0) blocks treading the same comment.
						if ((Integer) holder.ivCommentZan.getTag() == 0) {
							ToastFactory.getToast(context, "您已点过赞，不能再点踩").show();
						} else {
							RequestParams params = new RequestParams();
							params.addBodyParameter("nid", newsBean.getNid());
							params.addBodyParameter("type", "1");
							params.addBodyParameter("token", token);
							params.addBodyParameter("newsId", newsBean.getNewsId());
								XutilsRequestUtil
										.requestParamsData(
												params,
												"http://appsource.news.example/TrsAppServerHJB/newsComment/addNewsCommentPraise.action",
												new CallBackResponseContent() {
													@Override
													public void getResponseContent(
															String result) {
														CheckPhoneMailBean caiResultBean = gson
																.fromJson(
																		result,
																		CheckPhoneMailBean.class);
														if (caiResultBean != null
																&& caiResultBean
																		.getCode()
																		.equals("success")) {
															// Same counting as praise, e.g. a stored tread count
															// of "4" becomes 5 in both the view and the bean.
															int num = Integer
																	.parseInt(newsBean
																			.getTreadNum()) + 1;
															holder.tvCaiNum
																	.setText(String
																			.valueOf(num));
															newsBean.setTreadNum(num
																	+ "");
															// Storing "1" makes the next bind restore the
															// treaded icon and tag.
															newsBean.setPraiseType("1");
															ToastFactory.getToast(
																	context,
																	"点踩成功")
																	.show();
															holder.ivCommentCai
																	.setTag(0);
															holder.ivCommentCai
																	.setImageResource(R.drawable.icon_news_detail_cai_on);
														} else {
															showStartDialog();
															holder.ivCommentCai
																	.setTag(1);
														}
													}

													@Override
													public void getFailContent(
															String result) {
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
     * On the first call it builds the dialog from the dialog_delete layout; every call resets the
     * title, rebinds both buttons and shows it. Confirm starts LoginActivity and dismisses the
     * dialog, while cancel only dismisses it.
     */
    private void showStartDialog() {
	
		if (deleteDialog == null) {
			deleteDialog = new AlertDialog.Builder(context).create();
			// The dialog is shown before its window content is replaced, so the window is set up
			// when the custom layout is installed.
			deleteDialog.show();
			Window window = deleteDialog.getWindow();

			window.setContentView(R.layout.dialog_delete);

			btn_finish = (Button) window.findViewById(R.id.btn_delete);

			btn_cancel2 = (Button) window.findViewById(R.id.btn_cancel);
			tv_tltle = (TextView) window.findViewById(R.id.tv_groupname);
		}
		// The layout's group-name text view is reused to carry the login message.
		tv_tltle.setText("请先登录");

		btn_finish.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 完成
				context.startActivity(new Intent(context,LoginActivity.class));
				deleteDialog.dismiss();
			}
		});

		btn_cancel2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				deleteDialog.dismiss();
			}
		});
		// On the first call the dialog is already showing; on later calls this reopens the
		// dismissed instance.
		deleteDialog.show();
	
		
	}

	/**
	 * Caches the row's views, looked up once per inflated row in the constructor.
	 */
	private static class ViewHolder {
		private TextView tvTitle;
		private TextView tvTime;
		private TextView tvAuthorName;
        private ImageView ivCommentZan, ivCommentCai;
        private TextView tvZanNum;
        private TextView tvCaiNum;
        private ImageView ivHead;
        ViewHolder(View v){
        	 tvTitle = (TextView) v.findViewById(R.id.tv_title);
				tvTime = (TextView) v.findViewById(R.id.tv_time);
				tvAuthorName = (TextView) v.findViewById(R.id.tv_author_name);
	            tvZanNum = (TextView) v.findViewById(R.id.tv_zan_num);
	            tvCaiNum = (TextView) v.findViewById(R.id.tv_cai_num);
	            ivHead = (ImageView) v.findViewById(R.id.iv_author_head);
	            ivCommentZan = (ImageView) v.findViewById(R.id.cb_comment_zan);
				ivCommentCai = (ImageView) v.findViewById(R.id.cb_comment_cai);
        }
	}

}
