/*
 * Lists the user's comments with the nickname, time, title and comment text. Taps send the row
 * position to OnClickListener. A long press opens a confirm dialog whose positive button passes
 * the position to OnDeleteListener. Removing the comment and refreshing the list are left to that
 * listener.
 */
package com.landevik.wenjin.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.landevik.qqhr.R;
import com.landevik.wenjin.entity.MineCommentDataBean;
import com.landevik.wenjin.widget.CustomDialog;

import java.util.List;

/**
 * 我的评论适配器: 点击条目打开所评新闻, 长按条目确认后删除评论
 */
public class MineCommentAdapter extends AppBaseAdapter<MineCommentDataBean> {

	/**
	 * Both may be null; the matching event is then dropped, though the dialog still opens on long
	 * press.
	 */
	private OnClickListener onClickListener;
	private OnDeleteListener onDeleteListener;

	public interface OnClickListener {
		void onClick(int position);
	}

	public interface OnDeleteListener {
		void onDelete(int position);
	}

	public MineCommentAdapter(List<MineCommentDataBean> list, Context context) {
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
			convertView = inflater.inflate(R.layout.item_mine_comment, parent, false);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		MineCommentDataBean bean = list.get(position);
		holder.tvAuthor.setText(bean.getNickName());
		holder.tvTime.setText(bean.getTime());
		holder.tvTitle.setText(bean.getTitle());
		holder.tvContent.setText(bean.getContent());
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onClickListener != null) {
					onClickListener.onClick(position);
				}
			}
		});
		// The long-click returns true, so lifting after a long press does not also trigger the
		// click listener.
		convertView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				showDeleteDialog(position);
				return true;
			}
		});
		return convertView;
	}

	/**
	 * Builds a fresh dialog on each long press with the position captured at the last bind.
	 */
	private void showDeleteDialog(final int position) {
		CustomDialog.Builder builder = new CustomDialog.Builder(context);
		builder.setTitle("删除评论").setMessage("您确定要删除这条评论？");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Only the confirm button reports the delete; both buttons close the dialog.
				if (onDeleteListener != null) {
					onDeleteListener.onDelete(position);
				}
				dialog.dismiss();
			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	private static class ViewHolder {
		private TextView tvAuthor;
		private TextView tvTime;
		private TextView tvTitle;
		private TextView tvContent;

		/**
		 * The views are looked up once per inflated row, and recycled rows get them back from the
		 * tag.
		 */
		ViewHolder(View v) {
			tvAuthor = (TextView) v.findViewById(R.id.tv_comment_author);
			tvTime = (TextView) v.findViewById(R.id.tv_comment_time);
			tvTitle = (TextView) v.findViewById(R.id.tv_comment_title);
			tvContent = (TextView) v.findViewById(R.id.tv_comment_content);
		}
	}
}
