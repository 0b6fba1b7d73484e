/*
 * Shows an available update that the caller passes under "updateBean". The version text, size and
 * release notes are filled in from the bean, and the update button opens the bean's download URL
 * with an ACTION_VIEW intent. A missing version falls back to the installed version name, and a
 * missing size falls back to a fixed 4.7.
 */
package com.landevik.wenjin.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.landevik.qqhr.R;
import com.landevik.wenjin.entity.UpdateVersionBean;
import com.landevik.wenjin.util.ToastFactory;
import com.landevik.wenjin.util.Utils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * 版本更新页面
 * 
 */
@ContentView(R.layout.activity_check_version)
public class CheckVersionActivity extends BaseActivity {

	@ViewInject(R.id.text_update_version)
	private TextView mTextShowVersion;

	@ViewInject(R.id.text_update_content)
	private TextView mTextVersionContent;

	@ViewInject(R.id.tv_usual_activity_head)
	private TextView mHeadText;

	private String downUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		mHeadText.setText("版本更新");
		getUpdateBundle();
	}

	/**
	 * 更新按钮的监听
	 */
	public void onBtnUpdate(View view) {
		// downUrl stays null when no bean was passed or the bean has no URL, and the click then
		// only toasts.
		if (!TextUtils.isEmpty(downUrl)) {
			Intent intent = new Intent();
			intent.setAction("android.intent.action.VIEW");
			Uri content_url = Uri.parse(downUrl);
			intent.setData(content_url);
			startActivity(intent);
		} else {
			ToastFactory.getToast(activity, "请检查下载地址").show();
		}
	}

	/**
	 * 获取Intent传递到此页面的数据
	 */
	private void getUpdateBundle() {
		Intent intent = getIntent();
		// The launching Intent must carry extras, because getExtras() is dereferenced directly; an
		// absent "updateBean" just leaves the page blank.
		UpdateVersionBean updateBean = (UpdateVersionBean) intent.getExtras()
				.getSerializable("updateBean");
		if (updateBean != null) {
			wordData(updateBean);
		}
	}

	@Override
	public void backClick(View v) {
		super.onBackPressed();
	}

	private void wordData(UpdateVersionBean bean) {
		String key = bean.getAppkey();
		String size = bean.getSize();
		if (TextUtils.isEmpty(key)) {
			key = Utils.getAppVersionName(activity);
		}
		if (TextUtils.isEmpty(size)) {
			size = "4.7";
		}
		// For example, key "2.1" and size "5" give "版本号：2.1      大小：5MB".
		String text = "版本号：" + key + "      大小：" + size + "MB";
		mTextShowVersion.setText(text);
		mTextVersionContent.setText(bean.getAppvalue());
		// The URL is kept for onBtnUpdate, which is the only place it is read.
		downUrl = bean.getUrl();
	}
}
