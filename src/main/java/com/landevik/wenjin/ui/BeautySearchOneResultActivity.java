/*
 * Lists the contestants that the caller passes as a serialized bean under "data". Each row shows
 * the contestant's first attachment picture and contact name, and tapping a row opens the player
 * detail page with that contestant. Nothing is fetched here: all data comes from the Intent. A
 * spinner dialog is shown while the list is set up, and it is dismissed the first time the adapter
 * builds a row.
 */
package com.landevik.wenjin.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.landevik.qqhr.R;
import com.landevik.wenjin.entity.beaucont.BeautyContestRoundOneBean;
import com.landevik.wenjin.imageloader.UniversalImageLoadTool;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * 美男美女搜索结果页面
 * 
 */
@ContentView(R.layout.activity_search_newsresult)
public class BeautySearchOneResultActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {

	@ViewInject(R.id.list_search_content)
	private ListView mListView;

	@ViewInject(R.id.tv_usual_activity_head)
	private TextView mHeadText;

	/**
	 * Set once by getBundleData. The adapter rows and onItemClick both index its getData() list by
	 * the same position.
	 */
	private BeautyContestRoundOneBean data;

	private ProgressDialog mProgressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		mHeadText.setText("搜索结果");
		// getBundleData must run before initView, because the adapter is built from data.
		getBundleData();
		initView();
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		mProgressBar = getProgressBar();
		// If the list is empty, getView never runs, so the dialog stays up until the user cancels
		// it with back, which setCancelable(true) allows.
		mProgressBar.show();
		BeautySearchAdapter adapter = new BeautySearchAdapter(data, activity);
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(this);
	}

	/**
	 * 获得等待进度条
	 * 
	 * @return
	 */
	private ProgressDialog getProgressBar() {
		ProgressDialog mypDialog = new ProgressDialog(activity);
		// 设置进度条样式
		mypDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		// 设置提示框进度条的文本信息
		mypDialog.setMessage("正在加载。。。");
		// 设置ProgressDialog 是否显示进度
		mypDialog.setIndeterminate(false);
		// 设置ProgressDialog是否可以按退回键取消
		mypDialog.setCancelable(true);
		return mypDialog;
	}

	/**
	 * 返回监听
	 * 
	 * @param view
	 */
	@Override
	public void backClick(View view) {
		super.onBackPressed();
	}

	private class BeautySearchAdapter extends BaseAdapter {
		private BeautyContestRoundOneBean data;
		Context context;
		LayoutInflater inflater;

		public BeautySearchAdapter(BeautyContestRoundOneBean data,
				Context context) {
			this.data = data;
			this.context = context;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// The row count is the size of the contestant list, so data and its list must both be
			// non-null.
			return data.getData().size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The check runs on every row build, but it only dismisses once; later calls find the
			// dialog already hidden.
			if (mProgressBar != null & mProgressBar.isShowing()) {
				mProgressBar.dismiss();
			}
			final ViewHolder holder;
			// Inflation and view injection happen only for new rows. Recycled rows get their
			// holder back from the view tag.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_search_beauty,
						null);
				holder = new ViewHolder();
				ViewUtils.inject(holder, convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			if (data != null) {
				// Picture URLs are relative and get the server root prepended. Each contestant
				// needs at least one entry in its first attachment list, because only get(0) is
				// used.
				String base = "http://app-server.example/";
				UniversalImageLoadTool.disPlay(
						base
								+ data.getData()
										.get(position).getFirstAttachList().get(0)
										.getPicurl(),
						holder.iv_search_item_img, context);
				holder.tv_search_item_text.setText(data.getData()
						.get(position).getContactsName());
			}
			return convertView;
		}

	}

	private class ViewHolder {
		@ViewInject(R.id.iv_search_item_img)
		ImageView iv_search_item_img;

		@ViewInject(R.id.tv_search_item_text)
		TextView tv_search_item_text;
	}

	private void getBundleData() {
		Intent intent = getIntent();
		if (intent != null) {
			// The cast expects the extra to be a BeautyContestRoundOneBean. If the extra is
			// absent, data stays null.
			data = (BeautyContestRoundOneBean) intent
					.getSerializableExtra("data");
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(activity,
				BeautyContestPlayerDetailActivity.class);
		// Passes the selected contestant object itself. The row position equals the list index
		// because the list has no header views.
		intent.putExtra("data", data.getData().get(position));
		startActivity(intent);
	}
}
