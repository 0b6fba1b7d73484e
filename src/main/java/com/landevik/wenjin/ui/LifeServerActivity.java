/*
 * Loads the list of life services with one Volley POST request, which Json2EntityPostRequest
 * parses into a List<LifeServer>, and binds the result to a grid through LifeServerAdapter. A
 * network error only shows a toast, and a null response leaves the grid empty.
 */
package com.landevik.wenjin.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.GridView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.me.request.Json2EntityPostRequest;
import com.landevik.qqhr.R;
import com.landevik.wenjin.adapter.LifeServerAdapter;
import com.landevik.wenjin.control.MeApplication;
import com.landevik.wenjin.entity.LifeServer;
import com.landevik.wenjin.util.ToastFactory;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * 生活服务
 *
 */
public class LifeServerActivity extends BaseActivity implements View.OnClickListener{

	private GridView gridView;
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_life_server);
		initView();
		initData();
	}
	/*
	 * 初始化标题和视图
	 */
	private void initView(){
		initTitle("生活服务", null, null);
		gridView = (GridView) findViewById(R.id.gv_life_server);
	}
	/*
	 * 初始化数据源
	 */
	private void initData(){
		// The anonymous TypeToken subclass keeps the generic List<LifeServer> type at runtime,
		// which List.class alone could not carry.
		Json2EntityPostRequest<List<LifeServer>> request = new Json2EntityPostRequest<List<LifeServer>>("http://server.example/TrsAppServerHJB/ownLifeServeCol/getLifeServices.action", null, new TypeToken<List<LifeServer>>(){}.getType(), new Response.Listener<List<LifeServer>>() {
	
			@Override
			public void onResponse(List<LifeServer> response) {
				
				if(response != null){
					data2View(response);
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				
				ToastFactory.getToast(LifeServerActivity.this, "请检查网络").show();
			}
		});
		
		// Adding the request to the application-wide queue is what starts it.
		MeApplication.vQueue.add(request);
	}
	/*
	 * 将数据加载到视图
	 */
	private void data2View(List<LifeServer> data){
		
		// A new adapter is built for each response rather than updating an existing one.
		gridView.setAdapter(new LifeServerAdapter(data, this));
	}
	
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		default:
			break;
		}
	}
}
