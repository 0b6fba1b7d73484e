/*
 * Lists messages with a formatted creation time, a title and the content. Tapping a row starts
 * InformContentActivity with the whole Message under the "message" extra. Tapping the row's delete
 * text reports the position to MsgDeleteListener. Removing the message and refreshing are left to
 * that listener.
 */
package com.landevik.wenjin.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.landevik.qqhr.R;
import com.landevik.wenjin.entity.Message;
import com.landevik.wenjin.ui.InformContentActivity;
import com.landevik.wenjin.util.TimeUtil;

import java.util.List;

/**
 * 我的消息适配器: 点击条目打开消息详情, 点击"删除"删除该条消息
 */
public class MyMessageAdapter extends AppBaseAdapter<Message> {

	private MsgDeleteListener deleteListener;

	public interface MsgDeleteListener {
		void delete(int position);
	}

	public MyMessageAdapter(List<Message> list, Context context) {
		super(list, context);
	}

	public void setDeleteListener(MsgDeleteListener deleteListener) {
		this.deleteListener = deleteListener;
	}

	@Override
	public View createView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_my_message, parent, false);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final Message message = list.get(position);
		// Formatted through TimeUtil with the pattern "yyyy-MM-dd HH:mm", so the time shows to the
		// minute.
		holder.tvTime.setText(TimeUtil.formatMS(message.getCreateTime(), "yyyy-MM-dd HH:mm"));
		holder.tvTitle.setText(message.getTitle());
		holder.tvContent.setText(message.getContent());
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, InformContentActivity.class);
				// This putExtra overload only compiles if Message is Serializable or Parcelable;
				// the receiving activity reads it back under the "message" key.
				intent.putExtra("message", message);
				context.startActivity(intent);
			}
		});
		// The delete text has its own click listener, which consumes the tap, so deleting does not
		// also open the detail page.
		holder.tvDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (deleteListener != null) {
					// No confirmation is asked; the delete is reported at once, and nothing
					// happens if no listener is set.
					deleteListener.delete(position);
				}
			}
		});
		return convertView;
	}

	private static class ViewHolder {
		private TextView tvTime;
		private TextView tvTitle;
		private TextView tvContent;
		private TextView tvDelete;

		ViewHolder(View v) {
			tvTime = (TextView) v.findViewById(R.id.tv_my_msg_time);
			tvTitle = (TextView) v.findViewById(R.id.tv_my_msg_title);
			tvContent = (TextView) v.findViewById(R.id.tv_my_msg_content);
			tvDelete = (TextView) v.findViewById(R.id.tv_my_msg_delete);
		}
	}
}
