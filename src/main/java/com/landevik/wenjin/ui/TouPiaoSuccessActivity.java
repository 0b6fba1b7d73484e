/*
 * Shows the text passed in the launching intent under "msg", and closes when the close icon is
 * tapped.
 */
package com.landevik.wenjin.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.landevik.qqhr.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * @ClassName: TouPiaoSuccessActivity
 * @Description: TODO(投票后显示成功消息页面)
 */
public class TouPiaoSuccessActivity extends Activity {

    @ViewInject(R.id.close)
    private ImageView m_close;
    @ViewInject(R.id.msg)
    private TextView m_msg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tou_piao_success);
        // Fills the @ViewInject fields; it must follow setContentView so the views already exist.
        ViewUtils.inject(this);
        Intent intent = getIntent();
        // This is null when the extra is absent, and TextView.setText(null) then shows empty text.
        String msg = intent.getStringExtra("msg");

        m_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        m_msg.setText(msg);

    }
}
