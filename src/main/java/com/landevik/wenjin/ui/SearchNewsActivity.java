/*
 * Search entry screen: it takes a query, lets a slide switch choose between title/content search
 * and author search, and hands both to SearchNewsResultActivity before closing itself. The search
 * button and the keyboard action both go through intentData, which reads the isTitle flag kept up
 * to date by OnChanged.
 */
package com.landevik.wenjin.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.landevik.qqhr.R;
import com.landevik.wenjin.util.ToastFactory;
import com.landevik.wenjin.widget.SlidButton;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * 搜索
 */
@ContentView(R.layout.activity_search_news)
public class SearchNewsActivity extends BaseActivity implements TextView.OnEditorActionListener, SlidButton.OnChangedListener {

	@ViewInject(R.id.edit_input_search)
	private EditText mEditContent;
	@ViewInject(R.id.slid_btn)
	private SlidButton slidBtn;

	/**
	 * true means title/content search; the switch sets it to false for author search.
	 */
	boolean isTitle = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Injection fills the annotated fields, so listeners can only be attached after this call.
		ViewUtils.inject(this);
		mEditContent.setOnEditorActionListener(this);
		slidBtn.SetOnChangedListener(this);
	}

	/**
	 * 搜索
	 */
	public void searchClick(View view) {
		intentData();
	}

	private void intentData() {
		String strContent = mEditContent.getText().toString().trim();
		if (!TextUtils.isEmpty(strContent)) {
			Bundle bundle = new Bundle();
			bundle.putString("search", strContent);
			bundle.putBoolean("isTitle", isTitle);
			jumpToActivity(this, SearchNewsResultActivity.class, bundle);
			// Finishing here means going back from the results skips this screen.
			finish();
		} else {
			ToastFactory.getToast(this, "请输入搜索内容").show();
		}
	}

	/**
	 * 搜索回车
	 */
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		intentData();
		// Any editor action triggers the search, so an empty query shows the toast; returning
		// false leaves the editor's default handling in place.
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) { // 触摸到窗口外部区域
			finish();// 关闭Activity
			return true; // 已处理
		}
		return super.onTouchEvent(event);
	}

	@Override
	public void OnChanged(boolean checkState) {
		if (checkState) {
			mEditContent.setHint("搜索新闻作者");
			isTitle = false;
		} else {
			mEditContent.setHint("搜索新闻标题/内容");
			isTitle = true;
		}
	}

}
