/*
 * Sets the player content layout and reads the "content" string extra from the launching intent.
 */
package com.landevik.wenjin.ui;

import android.os.Bundle;

import com.landevik.qqhr.R;

public class BeautyContestPlayerContentActivity extends BaseActivity {
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_beau_cont_player_content);

		getIntent().getStringExtra("content");
		
	}
	
}
