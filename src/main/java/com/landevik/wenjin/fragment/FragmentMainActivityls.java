/*
 * Shows the list of life services in a grid. initData posts to a fixed service address through the
 * application's shared Volley queue, and the JSON body is parsed into a List<LifeServer> using the
 * TypeToken. data2View then fills the grid through LifeServerAdapter. A null response leaves the
 * grid empty, and a network error shows a toast.
 */
package com.landevik.wenjin.fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
 * 生活服务界面
 */
public class FragmentMainActivityls extends BaseFragment implements
		View.OnClickListener {
	private View parentView;
	private ProgressDialog mProgressBar;
	private GridView gridView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		parentView = inflater.inflate(R.layout.fragment_main_activity_ls,
				container, false);
		// initView must run first, because data2View uses the grid found there.
		initView();
		initData();
		return parentView;

	}

	private void initView() {
		gridView = (GridView) parentView.findViewById(R.id.gv_life_server2);
	}

	private void initData() {
		String url = "http://appsource.news.example/TrsAppServerHJB/ownLifeServeCol/getLifeServices.action";
		// The anonymous TypeToken subclass keeps the generic List<LifeServer> type so the parser
		// can build the list; null is passed as the request parameters.
		Json2EntityPostRequest<List<LifeServer>> request = new Json2EntityPostRequest<List<LifeServer>>(url, null,
				new TypeToken<List<LifeServer>>() {}.getType(), new Response.Listener<List<LifeServer>>() {
					@Override
					public void onResponse(List<LifeServer> response) {
						if (response != null) {
							data2View(response);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						ToastFactory.getToast(
								parentView.getContext(),
								"请检查网络").show();
					}
				});
		// The response callbacks run later, after this method has returned.
		MeApplication.vQueue.add(request);
	}

	private void data2View(List<LifeServer> data) {
		gridView.setAdapter(new LifeServerAdapter(data, parentView.getContext()));

	}

	@Override
	public void onClick(View v) {
		v.getId();
	}

	
}
