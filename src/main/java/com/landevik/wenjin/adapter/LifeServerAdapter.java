/*
 * Grid adapter that shows an icon and a name for each LifeServer. Tapping a cell starts
 * NewsOutShowActivity with the service's url under the "url" extra. Cells are recycled through a
 * ViewHolder stored as the view tag.
 */
package com.landevik.wenjin.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.landevik.qqhr.R;
import com.landevik.wenjin.entity.LifeServer;
import com.landevik.wenjin.imageloader.UniversalImageLoadTool;
import com.landevik.wenjin.ui.NewsOutShowActivity;

import java.util.List;

/**
 * 生活服务宫格适配器: 图标 + 名称, 点击打开服务页面
 */
public class LifeServerAdapter extends AppBaseAdapter<LifeServer> {

	public LifeServerAdapter(List<LifeServer> list, Context context) {
		super(list, context);
	}

	@Override
	public View createView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_life_server, parent, false);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final LifeServer server = list.get(position);
		holder.tvName.setText(server.getName());
		UniversalImageLoadTool.disPlay(server.getImage(), holder.ivImg, context);
		// A new listener is set on every bind and replaces the one from the cell's previous row,
		// so a recycled cell opens the url of the item it now shows.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, NewsOutShowActivity.class);
				// The receiving activity reads the address from the "url" extra key.
				intent.putExtra("url", server.getUrl());
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	private static class ViewHolder {
		private ImageView ivImg;
		private TextView tvName;

		ViewHolder(View v) {
			ivImg = (ImageView) v.findViewById(R.id.iv_item_life_server_img);
			tvName = (TextView) v.findViewById(R.id.tv_item_life_server_text);
		}
	}
}
