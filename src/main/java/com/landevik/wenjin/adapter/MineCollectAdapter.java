/*
 * Lists collected news items with a title, a digest and an optional picture. Taps pass the row
 * position straight to OnClickListener. A long press opens a confirm dialog, and only its positive
 * button reports the position to OnDeleteListener. Removing the item from the list and refreshing
 * are left to that listener.
 */
package com.landevik.wenjin.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.landevik.qqhr.R;
import com.landevik.wenjin.entity.MineCollectDataBean;
import com.landevik.wenjin.imageloader.UniversalImageLoadTool;
import com.landevik.wenjin.widget.CustomDialog;

import java.util.List;

/**
 * 我的收藏适配器: 点击条目打开新闻, 长按条目确认后取消收藏
 */
public class MineCollectAdapter extends AppBaseAdapter<MineCollectDataBean> {

	/**
	 * Both listeners are optional; when one is null its event is dropped, though the dialog still
	 * appears on long press.
	 */
	private OnClickListener onClickListener;
	private OnDeleteListener onDeleteListener;

	public interface OnClickListener {
		void onClick(int position);
	}

	public interface OnDeleteListener {
		void onDelete(int position);
	}

	public MineCollectAdapter(List<MineCollectDataBean> list, Context context) {
		super(list, context);
	}

	public void setOnClickListener(OnClickListener onClickListener) {
		this.onClickListener = onClickListener;
	}

	public void setOnDeleteListener(OnDeleteListener onDeleteListener) {
		this.onDeleteListener = onDeleteListener;
	}

	@Override
	public View createView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_mine_collect, parent, false);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		MineCollectDataBean bean = list.get(position);
		holder.tvTitle.setText(bean.getTitle());
		holder.tvContent.setText(bean.getDigest());
		// Rows without a picture hide the image. The else branch must set VISIBLE again because a
		// recycled view may have been hidden for an earlier row.
		if (TextUtils.isEmpty(bean.getPicture())) {
			holder.ivPic.setVisibility(View.GONE);
		} else {
			holder.ivPic.setVisibility(View.VISIBLE);
			UniversalImageLoadTool.disPlay(bean.getPicture(), holder.ivPic, context);
		}
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onClickListener != null) {
					onClickListener.onClick(position);
				}
			}
		});
		convertView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				showDeleteDialog(position);
				// Returning true consumes the long press, so lifting the finger afterwards does
				// not also fire the click listener.
				return true;
			}
		});
		return convertView;
	}

	/**
	 * Uses the position captured when the row was last bound; a new dialog is built on each long
	 * press.
	 */
	private void showDeleteDialog(final int position) {
		CustomDialog.Builder builder = new CustomDialog.Builder(context);
		builder.setTitle("取消收藏").setMessage("您确定要取消收藏这条新闻？");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if (onDeleteListener != null) {
					// Reported before the dialog is dismissed; the listener does the actual
					// deletion.
					onDeleteListener.onDelete(position);
				}
				dialog.dismiss();
			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Cancel only closes the dialog and reports nothing.
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	private static class ViewHolder {
		private ImageView ivPic;
		private TextView tvTitle;
		private TextView tvContent;

		ViewHolder(View v) {
			ivPic = (ImageView) v.findViewById(R.id.iv_collect_pic);
			tvTitle = (TextView) v.findViewById(R.id.tv_collect_title);
			tvContent = (TextView) v.findViewById(R.id.tv_collect_content);
		}
	}
}
