/*
 * Shows search results: it reads the query and mode from the launching intent, posts them to a
 * search URL, parses the XML reply into SearchResultBean items and lists them. The URL comes from
 * base data stored in the local database when present, otherwise a fixed default, and it must be
 * set in initView before getBundleData sends the request. searchList is shared with the adapter
 * and refilled in place on each non-empty result, and tapping an item picks a detail screen from
 * the item's URL.
 */
package com.landevik.wenjin.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.landevik.qqhr.R;
import com.landevik.wenjin.adapter.SearchResultAdapter;
import com.landevik.wenjin.callback.CallBackResponseContent;
import com.landevik.wenjin.dao.NewsManage;
import com.landevik.wenjin.entity.SearchResultBean;
import com.landevik.wenjin.entity.WcmBasicData;
import com.landevik.wenjin.util.StringUtil;
import com.landevik.wenjin.util.ToastFactory;
import com.landevik.wenjin.util.XmlParse;
import com.landevik.wenjin.util.XutilsRequestUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索结果
 */
@ContentView(R.layout.activity_search_newsresult)
public class SearchNewsResultActivity extends BaseActivity implements CallBackResponseContent, AdapterView.OnItemClickListener {

    @ViewInject(R.id.tv_usual_activity_head)
    private TextView mHeadText;
    @ViewInject(R.id.list_search_content)
    private ListView mListView;

    private List<SearchResultBean> searchList = new ArrayList<SearchResultBean>();
    private SearchResultAdapter mSearchAdapter;
    private boolean isTitle;
    private NewsManage mNewsManage;
    private String requsetPath;
    private ProgressDialog mProgressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        mHeadText.setText("搜索结果");
        initView();
        // Order matters: initView sets requsetPath and the adapter, and both are used by the
        // request and its reply.
        getBundleData();
    }

    private void initView() {
        mProgressBar = getProgressBar();
        // The spinner is shown before the request and dismissed by either callback once a reply or
        // a failure arrives.
        mProgressBar.show();
        mNewsManage = NewsManage.getManage(application.getSQLHelper());
        // A null result means no base data has been stored yet, so the fixed default path is used
        // instead.
        WcmBasicData wcmBasicDatas = mNewsManage.getBaseDataFromDB("wcmBaseData");
        if (wcmBasicDatas != null) {
            requsetPath = wcmBasicDatas.getSearchurl();
        } else {
            requsetPath = "http://appsource.news.example/mobilesearch/mobilesearch.jsp";
        }
        mSearchAdapter = new SearchResultAdapter(searchList, this);
        mListView.setAdapter(mSearchAdapter);
        mListView.setOnItemClickListener(this);
    }

    private ProgressDialog getProgressBar() {
        ProgressDialog mypDialog = new ProgressDialog(activity);
        mypDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);// 设置进度条的样式
        mypDialog.setMessage("正在加载。。。");// 设置ProgressDialog 提示信息
        mypDialog.setIndeterminate(false);// 设置ProgressDialog 的进度条是否不明确
        // Cancelable, so the user can dismiss the spinner with back while the request is still
        // running.
        mypDialog.setCancelable(true);// 设置ProgressDialog 是否可以按退回按键取消
        return mypDialog;
    }

    @Override
    public void backClick(View view) {
        super.onBackPressed();
    }

    private void getBundleData() {
        Intent intent = getIntent();
        if (intent != null) {
            String srtSearch = intent.getExtras().getString("search");
            // Defaults to title search when the extra is absent.
            isTitle = intent.getBooleanExtra("isTitle", true);
            requestData(srtSearch, isTitle);
        }
    }

    private void requestData(String search, boolean isTitle) {

        RequestParams params = new RequestParams();
        // Both modes send the query as SearchValue; author mode only adds an Author parameter
        // whose value is the literal text Author.
        if (isTitle) { // 按标题搜索
            params.addBodyParameter("SearchValue", search);
        } else { // 按作者搜索
            params.addBodyParameter("SearchValue", search);
            params.addBodyParameter("Author", "Author");
        }
        XutilsRequestUtil.requestParamsData(params, requsetPath, this);
    }

    @Override
    public void getResponseContent(String result) {
        // An empty reply is ignored entirely: the spinner stays up and no toast appears.
        if (!TextUtils.isEmpty(result)) {
            if (mProgressBar != null && mProgressBar.isShowing()) {
                mProgressBar.dismiss();
            }

            // Each XML element named d becomes one SearchResultBean.
            List<SearchResultBean> list = new XmlParse().getXmlList(StringUtil.string2InputStream(result),
                    SearchResultBean.class, "d");
            if (list != null && list.size() > 0) {
                // Clearing and refilling the same list object lets notifyDataSetChanged refresh
                // the adapter; a reply that parses to no items keeps any earlier results on screen
                // and only shows a toast.
                if (searchList.size() > 0) {
                    searchList.clear();
                }
                searchList.addAll(list);
                mSearchAdapter.notifyDataSetChanged();
            } else {
                ToastFactory.getToast(this, "暂无搜索结果").show();
            }
        }
    }

    @Override
    public void getFailContent(String result) {
        if (mProgressBar != null && mProgressBar.isShowing()) {
            mProgressBar.dismiss();
        }
        ToastFactory.getToast(this, "暂无搜索结果").show();
        Log.e("搜索结果----", result);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String url = searchList.get(position).getUrl();
        String newsId = searchList.get(position).getId();
        String show = "";
        // The last three characters of the URL pick the screen. For example, a URL ending in xml
        // that contains zutu opens ZutuDetailActivity, any other URL ending in xml opens
        // NewsDetailActivity, and everything else opens NewsOutShowActivity, including empty URLs
        // and URLs of three characters or fewer.
        if (!TextUtils.isEmpty(url) && url.length() > 3) {
            show = url.substring(url.length() - 3, url.length());
        }
        Intent intent;
        if ("xml".equals(show)) {
            if (url.contains("zutu")) {
                intent = new Intent(SearchNewsResultActivity.this, ZutuDetailActivity.class);
            } else {
                intent = new Intent(SearchNewsResultActivity.this, NewsDetailActivity.class);
            }
        } else {
            intent = new Intent(SearchNewsResultActivity.this, NewsOutShowActivity.class);
        }
        // Every target screen gets the same url and id extras.
        intent.putExtra("url", url);
        intent.putExtra("id", newsId);
        startActivity(intent);
    }

}
