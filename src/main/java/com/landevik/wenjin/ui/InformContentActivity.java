/*
 * Displays one system message passed in the launching Intent as a Serializable under the key
 * "message": ViewUtils.inject sets the layout and annotated views, then the title, formatted
 * creation time and body are copied into them.
 */
package com.landevik.wenjin.ui;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.landevik.qqhr.R;
import com.landevik.wenjin.entity.Message;
import com.landevik.wenjin.util.TimeUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * 系统消息详情界面
 */
@ContentView(R.layout.activity_inform_content)
public class InformContentActivity extends BaseActivity {

	@ViewInject(R.id.text_inform_content_head)
	private TextView mTextHead;
	
	@ViewInject(R.id.text_inform_content_time)
	private TextView mTextTime;
	
	@ViewInject(R.id.text_inform_content_content)
	private TextView mTextContent;
	
	@ViewInject(R.id.tv_usual_activity_head)
	private TextView mHead;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// The annotated TextView fields stay null until this call, so it must come before any use
		// of them.
		ViewUtils.inject(this);
		mHead.setText("系统消息");
		getBuddleData();
	}
	/**
	 * 获得传过来的布告Message对象
	 */
	private void getBuddleData() {
		Intent intent =  getIntent();
		if(intent!=null){
			Bundle bundle = intent.getExtras();
			Message message = (Message) bundle.getSerializable("message");
			if(message!=null){
				setViewValue(message);
			}
		}
	}
	/**
	 * 通过Message初始化界面
	 * @param message
	 */
	private void setViewValue(Message message){
		mTextHead.setText(message.getTitle());
		// createTime goes through TimeUtil.formatMS with a 24-hour, seconds-precision pattern.
		String time = TimeUtil.formatMS(message.getCreateTime(), "yyyy-MM-dd HH:mm:ss");
		mTextTime.setText(time);
		mTextContent.setText(message.getContent());
	}
}
