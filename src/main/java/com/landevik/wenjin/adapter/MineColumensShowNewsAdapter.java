/*
 * Binds subscribed-news rows and interprets raw touches itself instead of using click listeners.
 * The touch listener is attached once per created view. It reads the row position from the
 * ViewHolder, which every bind updates. On finger-up, a mostly horizontal move longer than a
 * quarter of the row width reports a delete, and a move within touch slop on both axes reports a
 * click. Any other move reports nothing.
 */
package com.landevik.wenjin.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.landevik.qqhr.R;
import com.landevik.wenjin.entity.NewsItemBeanNReturn;
import com.landevik.wenjin.imageloader.UniversalImageLoadTool;

import java.util.List;

/**
 * 我的订阅新闻列表适配器: 点击条目打开新闻, 左右滑动条目删除
 */
public class MineColumensShowNewsAdapter extends AppBaseAdapter<NewsItemBeanNReturn> {

	/** 条目点击回调 **/
	public interface OnClickListener {
		void onClick(int position);
	}

	/** 条目删除回调 **/
	public interface OnDeleteListener {
		void onDelete(int position);
	}

	private OnClickListener onClickListener;
	private OnDeleteListener onDeleteListener;
	/**
	 * The system touch slop for this context, in pixels: the distance under which a touch still
	 * counts as a tap.
	 */
	private int touchSlop;

	public MineColumensShowNewsAdapter(List<NewsItemBeanNReturn> list, Context context) {
		super(list, context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setOnClickListener(OnClickListener onClickListener) {
		this.onClickListener = onClickListener;
	}

	public void setOnDeleteListener(OnDeleteListener onDeleteListener) {
		this.onDeleteListener = onDeleteListener;
	}

	@Override
	public View createView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_mine_collect, parent, false);
			holder = new ViewHolder();
			holder.ivPic = (ImageView) convertView.findViewById(R.id.iv_collect_pic);
			holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_collect_title);
			holder.tvContent = (TextView) convertView.findViewById(R.id.tv_collect_content);
			convertView.setTag(holder);
			// Attached only when the view is created, so it captures this holder and takes the row
			// from holder.position instead of a captured position.
			convertView.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						holder.downX = event.getX();
						holder.downY = event.getY();
						// Returning true on DOWN is what delivers the later MOVE and UP events of
						// the gesture; all actions are consumed, so the row gets no normal click
						// or long-click handling.
						return true;
					case MotionEvent.ACTION_UP:
						float dx = Math.abs(event.getX() - holder.downX);
						float dy = Math.abs(event.getY() - holder.downY);
						// A row 400 px wide gives a threshold of 100 (integer division). dx 150
						// with dy 30 deletes; dx 150 with dy 160 fails dx > dy and, being past
						// slop, does nothing.
						if (dx > v.getWidth() / 4 && dx > dy) { // 滑动删除
							if (onDeleteListener != null) {
								onDeleteListener.onDelete(holder.position);
							}
						} else if (dx <= touchSlop && dy <= touchSlop) { // 点击
							if (onClickListener != null) {
								onClickListener.onClick(holder.position);
							}
						}
						return true;
					default:
						return true;
					}
				}
			});
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Must be set on every bind, because the touch listener made at creation uses it to report
		// the row the recycled view now shows.
		holder.position = position;
		NewsItemBeanNReturn bean = list.get(position);
		holder.tvTitle.setText(bean.getTitle());
		holder.tvContent.setText(bean.getDigest());
		// Rows without a picture hide the image; VISIBLE has to be restored for recycled views.
		if (TextUtils.isEmpty(bean.getPicture())) {
			holder.ivPic.setVisibility(View.GONE);
		} else {
			holder.ivPic.setVisibility(View.VISIBLE);
			UniversalImageLoadTool.disPlay(bean.getPicture(), holder.ivPic, context);
		}
		return convertView;
	}

	static class ViewHolder {
		ImageView ivPic;
		TextView tvTitle;
		TextView tvContent;
		/**
		 * The row currently bound to this view, read by the touch listener.
		 */
		int position;
		/**
		 * Press coordinates saved on ACTION_DOWN and compared on ACTION_UP.
		 */
		float downX, downY;
	}
}
