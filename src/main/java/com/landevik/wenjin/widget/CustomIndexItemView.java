/*
 * Renders one home-page section: a header with an icon and a title above a list of news items,
 * filled from the IndexDataBean passed to setViewData. The adapter is built once in init over
 * mListData, and upData refills that same list in place and then notifies the adapter. Tapping the
 * header broadcasts a showtab request whose tab number is derived from the bean's flag. Tapping an
 * item opens one of two screens, chosen by how the item's URL ends.
 */
package com.landevik.wenjin.widget;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.landevik.qqhr.R;
import com.landevik.wenjin.adapter.IndexContentAdapter;
import com.landevik.wenjin.entity.IndexDataBean;
import com.landevik.wenjin.entity.NewsItemShowCommonBean;
import com.landevik.wenjin.ui.NewsDetailActivity;
import com.landevik.wenjin.ui.NewsOutShowActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemClick;

import java.util.ArrayList;
import java.util.List;

/**
 * 设置首页列表的数据结构
 * @Title CustomIndexItemView
 * @Package com.landevik.wenjin.widget
 */
public class CustomIndexItemView extends LinearLayout implements View.OnClickListener, AdapterView.OnItemClickListener{

	@ViewInject(R.id.image_layout_item_index)
	private ImageView mItemHeadImage;
	
	@ViewInject(R.id.text_layout_item_index_head_content)
	private TextView mItemHeadText;
	
	@ViewInject(R.id.list_custom_index_item)
	private CustomDisplayListView mContentListView;
	private IndexContentAdapter mAdapter;
	
	//一个列表头部图标及文字对应一个接口回去的数据对象
	private IndexDataBean dataBean;
	
	/**
	 * Handed to the adapter in init and refilled by upData, so the adapter rows and the positions
	 * read in onItemClick index the same list.
	 */
	private List<NewsItemShowCommonBean> mListData = new ArrayList<NewsItemShowCommonBean>();
	
	/**
	 * Copied from the bean in upData. In onClick, flags 0, 1 and 2 become tabs 1, 2 and 3, and any
	 * other value sends showtab with no tab extra.
	 */
	private int flag;
	
	public CustomIndexItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CustomIndexItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public CustomIndexItemView(Context context) {
		super(context);
		init();
	}
	
	private void init(){
		View view = inflate(getContext(), R.layout.layout_item_list_index, this);
		// Binds the @ViewInject fields and the @OnClick and @OnItemClick handlers on the inflated
		// view, so mContentListView is set before the adapter is attached.
		ViewUtils.inject(this, view);
		mAdapter = new IndexContentAdapter(mListData, getContext());
		mContentListView.setAdapter(mAdapter);
	}
	
	@Override
	@OnClick(R.id.layout_head_list_index)
	public void onClick(View v) {
		Intent intent = new Intent();
		intent.setAction("showtab");
		switch (flag) {
		case 0:
			intent.putExtra("tab", 1);
			break;
		case 1:
			intent.putExtra("tab", 2);
			break;
		case 2:
			intent.putExtra("tab", 3);
			break;
		default:
			break;
		}
		getContext().sendBroadcast(intent);
	}
	
	public void setViewData(IndexDataBean data){
		this.dataBean = data;
		upData();
	}
	
	private void upData(){
		// A null bean leaves the header and list showing their previous content.
		if(dataBean!=null){
			if(mListData.size()>0){
				mListData.clear();
			}
			flag = dataBean.getFlag();
			mItemHeadText.setText(dataBean.getTitle());
			mItemHeadImage.setImageResource(dataBean.getLogo());
			mListData.addAll(dataBean.getNewsItemShowCommonBeans());
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	@OnItemClick(R.id.list_custom_index_item)
	public void onItemClick(AdapterView<?> parent, View view, int position, long itemId) {
		// The position indexes mListData directly. A URL ending in "news.xml" gives the suffix
		// "xml" and opens NewsDetailActivity. A URL of three or fewer characters keeps the suffix
		// empty and goes to NewsOutShowActivity.
		String url = mListData.get(position).getUrl();
		String id = mListData.get(position).getId();
		String suffix = "";
		if(!TextUtils.isEmpty(url)&&url.length()>3){
			suffix = url.substring(url.length()-3, url.length());
		}
		Intent intent = null;
		if("xml".equals(suffix)){
			intent = new Intent(getContext(),NewsDetailActivity.class);
		} else {
			intent = new Intent(getContext(),NewsOutShowActivity.class);
		}
		intent.putExtra("url",url);
		intent.putExtra("id",id);
		getContext().startActivity(intent);
	}
	
}
