/*
 * Shows a confirm/cancel alert as soon as it is created, built from the "url" string extra of the
 * launching intent. Confirming opens ZutuDetailActivity when that url contains "zutu" and
 * NewsDetailActivity otherwise, passing the url plus a fixed id of "1". Both buttons cancel the
 * dialog and finish this activity.
 */
package com.landevik.wenjin.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

public class DialogActivity extends Activity {
	private Context mContext;
	private Dialog mUpgradeDialog;
	private String url;

	public void setContext(Context context) {
		this.mContext = context;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The dialog builder uses mContext, so it must be set before showDialog runs.
		setContext(this);
		getData();
		showDialog();
	}
	
	private void getData() {
		Intent intent =getIntent();
		url =intent.getStringExtra("url");
	}

	public void showDialog() {
        mUpgradeDialog = createDialog();
        mUpgradeDialog.show();
    }
	
	private Dialog createDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setMessage("你收到了一条消息,是否打开");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
        	
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                Intent intent ;
                if (url.contains("zutu")) {
					intent = new Intent(DialogActivity.this,ZutuDetailActivity.class);
				}else {
					intent = new Intent(DialogActivity.this,NewsDetailActivity.class);
				}
                intent.putExtra("url",url);
				intent.putExtra("id", "1");
                startActivity(intent);
                // Finishing after the jump leaves the detail screen on top, so pressing back does
                // not return to this empty dialog host.
                finish();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                finish();
            }
        });
        return builder.create();
    }
}
