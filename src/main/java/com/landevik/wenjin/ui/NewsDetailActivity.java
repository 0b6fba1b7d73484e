/*
 * Shows one news article. The "url" and "id" intent extras fetch its XML, which is parsed and
 * either laid out as plain text (content type 0) or loaded into a WebView (content type 1); each
 * fetched copy is cached to a file and reused when offline or when the request fails. After
 * parsing, the server-side id (LocalNewsId) is fetched or created, and the praise, comment and
 * collect requests send that id, so they depend on it having arrived. onResume re-reads the login
 * token and refreshes the praise state, hot comments and comment count. Share results from
 * ShareSDK come back as messages to handleMessage.
 */
package com.landevik.wenjin.ui;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQClientNotExistException;
import cn.sharesdk.wechat.utils.WechatClientNotExistException;

import com.landevik.qqhr.R;
import com.landevik.wenjin.adapter.HotCommentAdapter;
import com.landevik.wenjin.adapter.RelatedNewsAdapter;
import com.landevik.wenjin.callback.CallBackResponseContent;
import com.landevik.wenjin.dao.NewsManage;
import com.landevik.wenjin.entity.CheckPhoneMailBean;
import com.landevik.wenjin.entity.HotCommentDataBean;
import com.landevik.wenjin.entity.HotCommentItemBean;
import com.landevik.wenjin.entity.NewsDetailBean;
import com.landevik.wenjin.entity.RelatedNewsBean;
import com.landevik.wenjin.entity.SignDaysBean;
import com.landevik.wenjin.util.FileUtilCache;
import com.landevik.wenjin.util.NetUtil;
import com.landevik.wenjin.util.SharePreferences;
import com.landevik.wenjin.util.ToastFactory;
import com.landevik.wenjin.util.Utils;
import com.landevik.wenjin.util.XmlParse;
import com.landevik.wenjin.util.XutilsRequestUtil;
import com.landevik.wenjin.widget.CustomDisplayListView;
import com.landevik.wenjin.widget.SharePopupWindow;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.mob.tools.utils.UIHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.lang.reflect.InvocationTargetException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类描述：文字新闻详情
 */
@ContentView(R.layout.activity_news_detail)
@TargetApi(Build.VERSION_CODES.CUPCAKE)
public class NewsDetailActivity extends BaseActivity implements PlatformActionListener,
        Handler.Callback, SeekBar.OnSeekBarChangeListener {

    /**
     * The tag on this view holds the praise state: 0 means already praised, 1 means not praised,
     * and null means no answer has arrived yet. The click handler treats null the same as 1.
     */
    @ViewInject(R.id.cb_zan)
    private ImageView ivZan;
    @ViewInject(R.id.btn_hotcomment_more)
    private Button btnMore;
    @ViewInject(R.id.lv_hot_comment)
    private CustomDisplayListView lvHotComment;
    @ViewInject(R.id.lv_related_news)
    private CustomDisplayListView lvRelatedNews;
    @ViewInject(R.id.lin_bottom)
    private LinearLayout linBottom;
    @ViewInject(R.id.webview_news_content)
    private WebView newsWebView;
    @ViewInject(R.id.linear_hide_web_show)
    private LinearLayout linearWebShow;
    @ViewInject(R.id.linear_hide_usual_show)
    private LinearLayout linearUsualShow;
    @ViewInject(R.id.image_news_share_wx)
    private ImageView ivWX;
    @ViewInject(R.id.image_news_share_wxcircle)
    private ImageView ivWXCircle;
    @ViewInject(R.id.iv_news_detail_image)
    private ImageView ivNewsImage;
    @ViewInject(R.id.tv_source)
    private TextView tvSource;
    @ViewInject(R.id.tv_comment_num)
    private TextView tvCommentNum;
    @ViewInject(R.id.news_detail_title)
    private TextView tvNewsTitle;
    @ViewInject(R.id.news_detail_source)
    private TextView tvNewsSource;
    @ViewInject(R.id.news_detail_time)
    private TextView tvNewsTime;
    @ViewInject(R.id.tv_news_detail_content)
    private TextView tvNewsContent;
    @ViewInject(R.id.tv_hotcomment)
    private TextView tvHotCommentTip;
    @ViewInject(R.id.tv_usual_activity_head)
    private TextView mTextHead;
    @ViewInject(R.id.iv_out_of_net)
    private ImageView noNet;

    /**
     * Share popup created in initView. This activity is its PlatformActionListener, so share
     * results reach onComplete, onError and onCancel.
     */
    private SharePopupWindow mShare;
    private List<RelatedNewsBean> relatedNewsBeanList = new ArrayList<RelatedNewsBean>();
    /**
     * The same list instance is handed to hotCommentAdapter, so it is refilled in place rather
     * than reassigned, and the adapter sees the new rows.
     */
    private List<HotCommentDataBean> dataList = new ArrayList<HotCommentDataBean>();
    private RelatedNewsAdapter relatedNewsAdapter;
    private HotCommentAdapter hotCommentAdapter;
    /**
     * Last count returned by the comment-number request. A missing or empty value becomes 0.
     */
    private int commentNum = 0;
    /**
     * Running comment count shown on screen. It is seeded from commentNum and raised by one after
     * each successful comment post.
     */
    private int common = 0;
    /**
     * Address of the article's XML, taken from the intent. Its part up to the last "/" is the base
     * that relative content and share paths are joined to.
     */
    private String url;
    /**
     * Article id from the intent. It is sent as "wcmnid" and also names the cache file
     * "newsDetail_" + id.
     */
    private String id;
    /**
     * Share title, text, image and link. They are filled by xmlDataWork and stay null until an
     * article has been parsed.
     */
    private String shareTitle, shareContent, shareImag, htlUrl;
    /**
     * Parsed article. It stays null until xmlDataWork runs, so the lifecycle methods and the popup
     * check for null before reading its content type.
     */
    private NewsDetailBean newsDetailBean;
    /**
     * Stored font preference: "0" means follow the saved seek-bar progress, while "1", "2" and "3"
     * pick text sizes 16, 18 and 20.
     */
    private String fontSize;
    /**
     * Set by the collect-status request and by a successful collect. While true, the collect
     * button only shows a toast instead of sending a request.
     */
    private boolean isCollect = false;
    /**
     * Saved seek-bar position from 0 to 100, bucketed into three text sizes (0–33, 34–66, 67–100).
     */
    private int progress;
    /**
     * Login token, re-read on every onResume so that a login done in another screen takes effect
     * on return. An empty token means not logged in.
     */
    private String token;
    /**
     * Id the server uses for this article. It is set by requsetNewsLocalId, either directly or
     * after the article is created with addNew, and it is sent as "nid" by the praise, comment and
     * collect requests.
     */
    private String LocalNewsId;
    private NewsManage mNewsManage;
    /**
     * Spinner shown while the article loads. Every load path, whether success, empty response,
     * failure or missing data, dismisses it.
     */
    private ProgressDialog mProgressBar;
    /**
     * Built in initView before any request is sent, because every JSON callback below parses with
     * it.
     */
    private Gson gson;
    public static boolean isInjectJS = false;
    /**
     * Rewritten HTML of the article, as loaded over a mobile connection.
     */
    private String news;
    /**
     * Main-thread handler used to post the keyboard toggle after the comment dialog is shown.
     */
    private Handler mControlHandler = new Handler();
    /**
     * Width of the bottom bar, which the collect and font popup copies.
     */
    private int width;

    /**
     * Sets up sharing, injects the views and then starts loading. onResume runs afterwards and
     * sends the praise, comment and count requests with the id that initView has already read.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ShareSDK is initialised here and stopped in onBackPressed and onDestroy.
        ShareSDK.initSDK(activity);
        // The xUtils injection sets the @ContentView layout and fills the @ViewInject fields, so
        // it must run before initView touches any view.
        ViewUtils.inject(this);
        initView();
    }

    /**
     * Runs after onCreate and again on every return to this screen, refreshing the server-side
     * state that may have changed elsewhere, such as a login or comments posted in the comment
     * list screen.
     */
    @Override
    protected void onResume() {
        // Re-read here rather than once in onCreate, so a token obtained in LoginActivity is used
        // by the requests below.
        token = SharePreferences.getToken(this, "token", "").toString();
        // The three refresh requests run in parallel; each callback updates its own views
        // independently.
        requsetPraiseData();
        requsetCommonData();
        requestCommentNum();
        // Closes the share popup left open when the user switched to a share client.
        if (mShare != null) {
            mShare.dismiss();
        }
        // The WebView is only resumed for web-type articles (content type 1); text articles never
        // load the WebView.
        if (newsDetailBean != null) {
            String contenttype = newsDetailBean.getContenttype();
            if (!TextUtils.isEmpty(contenttype)) {
                int type = Integer.parseInt(contenttype);
                if (type == 1) {
                    try {
                        // WebView.onResume is looked up by reflection, so on a platform without
                        // the method the exception is caught and printed instead of stopping the
                        // resume.
                        Class.forName("android.webkit.WebView").getMethod("onResume")
                                .invoke(newsWebView);
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    } catch (InvocationTargetException e) {
                        e.printStackTrace();
                    } catch (NoSuchMethodException e) {
                        e.printStackTrace();
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // Calls the superclass last, after the WebView has been resumed.
        super.onResume();
    }

    /**
     * Reads the intent extras, shows the loading spinner, builds the helpers and adapters, and
     * hands over to initData, which sends the first requests.
     */
    private void initView() {
        Intent intent = getIntent();
        // url and id must be read before initData, because every request and the cache file name
        // use them.
        url = intent.getStringExtra("url");
        id = intent.getStringExtra("id");

        mTextHead.setText("新闻详情");
        // The dialog is created once and reused when the no-network image is tapped to retry.
        if (mProgressBar == null) {
            mProgressBar = getProgressBar();
        }
        mProgressBar.show();
        // Local database access, used to store the comment count keyed by the article id.
        mNewsManage = NewsManage.getManage(application.getSQLHelper());
        mShare = new SharePopupWindow(activity);
        mShare.setPlatformActionListener(this);
        // Date pattern for Gson. The bean classes parsed below may not have date fields at all.
        gson = new GsonBuilder().setDateFormat("yyyy-MM-dd hh:mm:ss").create();
        // The two share icons are enabled only when the app with the package name checked here is
        // installed; otherwise they show greyed-out images and ignore taps.
        if (Utils.isApkInstalled(this, "com.tencent.mm")) {
            ivWX.setClickable(true);
            ivWXCircle.setClickable(true);
            ivWX.setImageResource(R.drawable.third_weixin);
            ivWXCircle.setImageResource(R.drawable.third_wxfriend);
        } else {
            ivWX.setClickable(false);
            ivWXCircle.setClickable(false);
            ivWX.setImageResource(R.drawable.third_weixin_no);
            ivWXCircle.setImageResource(R.drawable.third_wxfriend_no);
        }

        // Both adapters wrap the field lists directly, so the request callbacks only need to
        // change the lists and call notifyDataSetChanged.
        relatedNewsAdapter = new RelatedNewsAdapter(relatedNewsBeanList, this);
        lvRelatedNews.setAdapter(relatedNewsAdapter);

        hotCommentAdapter = new HotCommentAdapter(dataList, this);
        lvHotComment.setAdapter(hotCommentAdapter);

        // Sends the first load, chosen by network state.
        initData();
    }

    /**
     * Chooses between the online and offline paths, applies the saved font size and wires the
     * comment-count and praise buttons. Tapping the no-network image calls this method again,
     * which re-runs everything, including replacing the two listeners.
     */
    private void initData() {
        int state = NetUtil.getNetworkState(activity);
        // With no network the scroll view and bottom bar are hidden and the tappable no-network
        // image is shown, but noNetState may still render a cached copy of the article.
        if (state == NetUtil.NETWORN_NONE) {
            Log.e("断网执行请求网络", state + "");
            findViewById(R.id.sc).setVisibility(View.GONE);
            linBottom.setVisibility(View.GONE);
            noNet.setVisibility(View.VISIBLE);
            // Retry: shows the spinner again and re-enters initData, which picks the online path
            // if the network is back.
            noNet.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    mProgressBar.show();
                    initData();
                }
            });
            // Falls back to the cached XML for this id, if any, and dismisses the spinner.
            noNetState();
        } else {
            findViewById(R.id.sc).setVisibility(View.VISIBLE);
            linBottom.setVisibility(View.VISIBLE);
            noNet.setVisibility(View.GONE);
            //是否收藏
            isCollectNews();
            newsRequest();
        }
        // 设置字体
        fontSize = SharePreferences.getFontSize(this, "fontSize", "0").toString();
        // Font choice: "0" uses the saved seek-bar progress, so for example a saved 47 falls in
        // 34–66 and gives size 18. Any other stored value is matched against "1", "2" and "3"
        // directly.
        if (fontSize.equals("0")) {
            // The preference is cast to Integer, so it must have been stored as an int, as
            // onProgressChanged does.
            progress = (Integer) SharePreferences.getProgress(this, "progress", 0);
            if (progress >= 0 && progress <= 33) {
                // 小
                tvNewsContent.setTextSize(16);
            }
            if (33 < progress && progress <= 66) {
                // 中
                tvNewsContent.setTextSize(18);
            }
            if (66 < progress && progress <= 100) {
                // 大
                tvNewsContent.setTextSize(20);
            }
        } else {
            // A value other than "1", "2" or "3" leaves the TextView at its layout size.
            if (fontSize.equals("1")) {
                // 小
                tvNewsContent.setTextSize(16);
            }
            if (fontSize.equals("2")) {
                // 中
                tvNewsContent.setTextSize(18);
            }
            if (fontSize.equals("3")) {
                // 大
                tvNewsContent.setTextSize(20);
            }
        }

        // Opens the full comment list, passing both the server id and the article id. LocalNewsId
        // may still be null if its request has not returned.
        tvCommentNum.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(NewsDetailActivity.this, HotCommentMoreActivity.class);
                intent.putExtra("localNewsId", LocalNewsId);
                intent.putExtra("wcmnid", id);
                startActivity(intent);
            }
        });
        // The praise button re-reads the token on each tap instead of using the field, so a login
        // finished since the last onResume is seen here.
        ivZan.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String token = SharePreferences.getToken(NewsDetailActivity.this, "token", "")
                        .toString();
                // With no token the login prompt is shown. A praise request is sent only when the
                // state is unknown or known to be not praised, and an already-praised state only
                // gets a toast.
                if (!TextUtils.isEmpty(token)) {
                    // 点赞状态未知(请求未回或失败)时按未点过赞处理
                    if (v.getTag() == null || (Integer) v.getTag() == 1) {
                        getDianZanData(token);
                    } else {
                        ToastFactory.getToast(NewsDetailActivity.this, "不能取消赞").show();
                    }
                } else {
                    showStartDialog();
                }
            }
        });
    }

    /**
     * Posts a praise for the article. On success it switches the icon to the "on" image and sets
     * the tag to 0, so further taps only show the cannot-unpraise toast. Failures are only logged.
     */
    private void getDianZanData(String token) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("nid", LocalNewsId);
        params.addBodyParameter("token", token);
        XutilsRequestUtil
                .requestParamsData(params, "http://appserver.example/TrsAppServerHJB/news/praiseNew.action",
                        new CallBackResponseContent() {
                            @Override
                            public void getResponseContent(String result) {
                                CheckPhoneMailBean newsPraiseBean = gson.fromJson(result,
                                        CheckPhoneMailBean.class);
                                // Only a "success" code changes the UI. Any other answer leaves
                                // the icon and tag as they were.
                                if (newsPraiseBean != null
                                        && newsPraiseBean.getCode().equals("success")) {
                                    ToastFactory.getToast(NewsDetailActivity.this, "点赞成功")
                                            .show();
                                    ivZan.setImageResource(R.drawable.news_detail_zan_on);
                                    ivZan.setTag(0);
                                }
                            }

                            @Override
                            public void getFailContent(String result) {
                                Log.e("点赞----", result);
                            }
                        });
    }

    /**
     * Fetches the comment count for the article id and writes it to three places: the on-screen
     * label, the running counter common, and the local database row for this id.
     */
    public void requestCommentNum() {
        RequestParams params = new RequestParams();
        params.addBodyParameter("wcmnid", id);
        XutilsRequestUtil
                .requestParamsData(params, "http://appserver.example/TrsAppServerHJB/news/getNewsComment.action",
                        new CallBackResponseContent() {
                            @Override
                            public void getResponseContent(String result) {
                                HotCommentItemBean getCommentNumBean = gson.fromJson(result,
                                        HotCommentItemBean.class);
                                // The count is read from the first data item. A null bean, null
                                // data, a non-success code, an empty list or an empty value all
                                // give 0, so the label never stays blank after a reply.
                                if (getCommentNumBean != null && getCommentNumBean.getData() != null
                                        && getCommentNumBean.getCode().equals("success")) {
                                    if (getCommentNumBean.getData().size() > 0) {
                                        // commentnum arrives as a string and is parsed to an int.
                                        String strCommon = getCommentNumBean.getData()
                                                .get(0)
                                                .getCommentnum();
                                        if (!TextUtils.isEmpty(strCommon)) {
                                            commentNum = Integer.parseInt(strCommon);
                                        } else {
                                            commentNum = 0;
                                        }
                                    } else {
                                        commentNum = 0;
                                    }

                                } else {
                                    commentNum = 0;
                                }
                                // Re-seeds the running counter, so a count raised by commitComment
                                // is replaced by the server's value on the next onResume.
                                common = commentNum;
                                // Stores the count in the local news table keyed by the article
                                // id, so list screens reading that table see the new number.
                                mNewsManage.updateCommonNum(commentNum + "", id);
                                tvCommentNum.setText(commentNum + "");
                            }

                            @Override
                            public void getFailContent(String result) {
                                Log.e("点赞----", result);
                            }
                        });

    }

    // 显示开始吧的Dialog
    @Override
    public void showStartDialog() {
        // Login prompt. Confirming opens LoginActivity and closes the dialog; cancelling only
        // closes it. The token is re-read in onResume when the user returns.
        final AlertDialog deleteDialog = new AlertDialog.Builder(this).create();
        Window window = deleteDialog.getWindow();
        // The dialog is shown before its window content is replaced, so the custom layout set next
        // takes the place of the layout the dialog built when shown, and the buttons below are
        // looked up in that new layout.
        deleteDialog.show();
        // 使用window.setContentView,替换整个对话框窗口的布局
        window.setContentView(R.layout.dialog_delete);
        Button btn_finish = (Button) window.findViewById(R.id.btn_delete);
        Button btn_cancel2 = (Button) window.findViewById(R.id.btn_cancel);
        TextView tv = (TextView) window.findViewById(R.id.tv_groupname);
        tv.setText("请先登录");
        btn_finish.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(new Intent(NewsDetailActivity.this, LoginActivity.class));
                deleteDialog.dismiss();
            }
        });
        btn_cancel2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                deleteDialog.dismiss();
            }

        });
    }

    /**
     * Asks whether the current token has praised this article and sets the icon and tag. "success"
     * means praised (tag 0). A "fail" saying not praised sets tag 1. A "fail" asking for login
     * keeps the tag as it was but shows the "off" icon. Any other reply, including a null parse,
     * shows "off" with tag 1.
     */
    private void requsetPraiseData() {
        RequestParams params = new RequestParams();
        params.addBodyParameter("wcmnid", id);
        params.addBodyParameter("token", token);
        XutilsRequestUtil
                .requestParamsData(params, "http://appserver.example/TrsAppServerHJB/news/ifPraiseNew.action",
                        new CallBackResponseContent() {
                            @Override
                            public void getResponseContent(String result) {
                                CheckPhoneMailBean ifPraiseBean = gson.fromJson(result,
                                        CheckPhoneMailBean.class);
                                // Tag 0 is what makes the click handler refuse another praise.
                                if (ifPraiseBean != null
                                        && ifPraiseBean.getCode().equals("success")) {
                                    // 点过赞
                                    ivZan.setImageResource(R.drawable.news_detail_zan_on);
                                    ivZan.setTag(0);
                                } else if (ifPraiseBean != null
                                        && ifPraiseBean.getCode().equals("fail")) {
                                    // The login-required reply changes no tag, so a null tag stays
                                    // null and a tap still reaches the token check and the login
                                    // prompt.
                                    if (ifPraiseBean.getMsg().equals("请登录")) {

                                    } else if (ifPraiseBean.getMsg().equals("未点过赞")) {
                                        ivZan.setTag(1);
                                    }
                                    ivZan.setImageResource(R.drawable.news_detail_zan_off);
                                } else {
                                    // An unreadable or unexpected reply is treated as not praised,
                                    // which lets the user try again.
                                    ivZan.setImageResource(R.drawable.news_detail_zan_off);
                                    ivZan.setTag(1);
                                }
                            }

                            @Override
                            public void getFailContent(String result) {
                                Log.e("点赞----", result);

                            }
                        });
    }

    /**
     * Loads the first page of at most 10 comments of type "2" and shows them in the hot-comment
     * list. It is called again after a successful post so that the new comment can appear.
     */
    private void requsetCommonData() {
        RequestParams params = new RequestParams();
        params.addBodyParameter("wcmnid", id);
        // The page and row values fix this to a preview; the full list is in
        // HotCommentMoreActivity.
        params.addBodyParameter("type", "2");
        params.addBodyParameter("page", "1");
        params.addBodyParameter("rows", "10");
        params.addBodyParameter("token", token);
        XutilsRequestUtil.requestParamsData(params,"http://appserver.example/TrsAppServerHJB/newsComment/getNewsComments.action",
                new CallBackResponseContent() {
                    @Override
                    public void getResponseContent(String result) {
                        HotCommentItemBean hotCommentItemBean = gson.fromJson(result,
                                HotCommentItemBean.class);
                        // A reply with a non-success code changes nothing, so the previous list
                        // and its visibility stay.
                        if (hotCommentItemBean != null
                                && hotCommentItemBean.getCode().equals("success")) {
                            if (hotCommentItemBean.getData() != null
                                    && hotCommentItemBean.getData().size() != 0) {
                                btnMore.setVisibility(View.VISIBLE);
                                tvHotCommentTip.setVisibility(View.VISIBLE);
                                // Cleared and refilled in place, because the adapter holds this
                                // same list.
                                dataList.clear();
                                for (int i = 0; i < hotCommentItemBean.getData().size(); i++) {
                                    dataList.add(hotCommentItemBean.getData().get(i));
                                }
                                hotCommentAdapter.notifyDataSetChanged();
                            } else {
                                // With an empty result, the "more" button and heading are hidden,
                                // but rows already in dataList are kept.
                                btnMore.setVisibility(View.GONE);
                                tvHotCommentTip.setVisibility(View.GONE);
                            }
                        }
                    }

                    @Override
                    public void getFailContent(String result) {
                        Log.e("评论----", result);
                    }
                });
    }

    /**
     * Checks whether the article is in the user's collection and sets isCollect. It reads the
     * token directly because it runs from initData, before the first onResume has set the field.
     */
    private void isCollectNews() {
        String token = SharePreferences.getToken(this, "token", "").toString();
        RequestParams params = new RequestParams();
        params.addBodyParameter("wcmnid", id);
        params.addBodyParameter("token", token);
        XutilsRequestUtil
                .requestParamsData(params, "http://appserver.example/TrsAppServerHJB/news/ifCollect.action",
                        new CallBackResponseContent() {
                            @Override
                            public void getResponseContent(String result) {
                                // The reply is read with org.json rather than Gson; a missing
                                // "code" key throws JSONException, which is caught and leaves
                                // isCollect unchanged.
                                if (!TextUtils.isEmpty(result)) {
                                    JSONObject obj;
                                    try {
                                        obj = new JSONObject(result);
                                        String code = obj.getString("code");
                                        if (!TextUtils.isEmpty(code)) {
                                            // Only "success" and "fail" change the flag; any other
                                            // code leaves its previous value.
                                            if ("success".equals(code)) {
                                                isCollect = true;
                                            } else if ("fail".equals(code)) {
                                                isCollect = false;
                                            }
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }

                            @Override
                            public void getFailContent(String result) {
                                Log.e("是否收藏----", result);
                            }
                        });
    }

    /**
     * Builds the spinner dialog. Setting it cancelable lets Back close it even if a request never
     * returns.
     */
    private ProgressDialog getProgressBar() {
        ProgressDialog mypDialog = new ProgressDialog(activity);
        mypDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // 设置进度条的形式为圆形转动的进度条
        mypDialog.setMessage("正在加载。。。");
        mypDialog.setIndeterminate(false);
        // 设置是否可以通过点击Back键取消
        mypDialog.setCancelable(true);

        return mypDialog;
    }

    /**
     * Fetches the article XML from url. A non-empty reply is rendered and then cached under
     * "newsDetail_" + id; an empty reply only stops the spinner; a failure falls back to the
     * cached copy.
     */
    private void newsRequest() {
        XutilsRequestUtil.requestParamsData(url, new CallBackResponseContent() {

            @Override
            public void getResponseContent(String result) {
                // Rendering comes before the cache write, so the screen updates first and the
                // cache then holds the latest copy for offline use.
                if (!TextUtils.isEmpty(result)) {
                    xmlDataWork(result);
                    FileUtilCache.writeNewsFile(activity, "newsDetail_" + id, result);
                } else {
                    if (mProgressBar != null
                            && mProgressBar.isShowing()) {
                        mProgressBar.dismiss();
                    }
                }
            }

            @Override
            public void getFailContent(String result) {
                // A failed request is handled like being offline: the cached version, if present,
                // is shown instead.
                noNetState();
                Log.e("获取新闻详情----", result);

            }
        });
    }

    /**
     * Shows whatever copy of this article was last cached. With no cached copy the screen is left
     * empty apart from the dismissed spinner.
     */
    private void noNetState() {
        if (mProgressBar != null && mProgressBar.isShowing()) {
            mProgressBar.dismiss();
        }
        // The cache key matches the one written by newsRequest, so only this article's copy is
        // read.
        String strIn = FileUtilCache.readNewsFile(this, "newsDetail_" + id);
        if (!TextUtils.isEmpty(strIn)) {
            xmlDataWork(strIn);
        }

    }

    /**
     * Parses the XML and picks the display mode from the content type. Type 0 fills the native
     * text views. Type 1 loads a page into the WebView, either directly on wifi or through
     * rewritten HTML on mobile data. Then it fills the share fields and asks for the server id. It
     * runs for both fresh and cached XML.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void xmlDataWork(String result) {
        // A null result means the XML could not be parsed; only the spinner is dismissed in that
        // case.
        newsDetailBean = new XmlParse().NewsDetailsDataWork(result);
        String htlUrl = "";
        String xmlUrl = "";
        if (newsDetailBean != null) {
            // Base for relative paths: everything before the last "/" of url. For example,
            // ".../news/a/index.xml" gives ".../news/a".
            xmlUrl = url.substring(0, url.lastIndexOf("/"));
            String contenttype = newsDetailBean.getContenttype();
            if (!TextUtils.isEmpty(contenttype)) {
                int type = Integer.parseInt(contenttype);
                Log.e("type", type + "   (((((");
                // Type 0 is a text article: the spinner closes right away because nothing loads
                // asynchronously except the header image.
                if (type == 0) {
                    if (mProgressBar != null && mProgressBar.isShowing()) {
                        mProgressBar.dismiss();
                    }

                    linearWebShow.setVisibility(View.GONE);
                    linearUsualShow.setVisibility(View.VISIBLE);
                    String resouse = newsDetailBean.getNewsSource();
                    String contentUrlShow = newsDetailBean.getNewsImgUrl();
                    // An empty source hides its label so no blank label takes up space.
                    if (TextUtils.isEmpty(resouse)) {
                        tvSource.setVisibility(View.GONE);
                    } else {
                        tvSource.setVisibility(View.VISIBLE);
                    }
                    // No image request is made when the article has no image address, so the image
                    // view keeps its layout content.
                    if (TextUtils.isEmpty(contentUrlShow)) {
                    } else {
                        displayImage(contentUrlShow, ivNewsImage);
                    }
                    tvNewsTitle.setText(newsDetailBean.getNewsTitle());
                    tvNewsSource.setText(newsDetailBean.getNewsSource());
                    tvNewsTime.setText(newsDetailBean.getNewsTime());
                    tvNewsContent.setText(newsDetailBean.getNewsContent());
                } else if (type == 1) {
                    linearUsualShow.setVisibility(View.GONE);
                    linearWebShow.setVisibility(View.VISIBLE);
                    String webUrl = newsDetailBean.getContenturl();
                    // The spinner for this path is dismissed by the page-finished or progress
                    // callbacks, not here.
                    if (!TextUtils.isEmpty(webUrl)) {
                        // Sets whether images load automatically by API level before the remaining
                        // settings are applied.
                        initWebView();
                        // 设置WebView属性，能够执行Javascript脚本
                        WebSettings webSettings = newsWebView.getSettings();

                        webSettings.setDisplayZoomControls(false);
                        webSettings.setUseWideViewPort(true);
                        webSettings.setLoadWithOverviewMode(true);
                        webSettings.setJavaScriptEnabled(true);
                        // The network state is read once here and captured by the callbacks below,
                        // so a connection change during loading does not change how this page is
                        // handled.
                        final int state = NetUtil.getNetworkState(activity);
                        // Offline, cached page data is preferred. Neither loading branch below
                        // handles an offline state, though, so on that path no page is loaded
                        // here.
                        if (state == NetUtil.NETWORN_NONE) {
                            webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
                        } else {
                            webSettings.setCacheMode(WebSettings.LOAD_DEFAULT); // 默认的缓存使用模式
                        }

                        newsWebView.setLayerType(View.LAYER_TYPE_NONE, null);
                        newsWebView.setWebViewClient(new WebViewClient() {

                            // Clicked links are loaded into the same WebView instead of being
                            // handed to another app.
                            @Override
                            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                                // 在webview中打开超链接
                                view.loadUrl(url);
                                return false;
                            }

                            // When the page has finished it turns automatic image loading back on,
                            // which initWebView turns off before KitKat. It also closes the
                            // spinner and, on mobile data only, attaches the tap-to-load image
                            // handlers.
                            @Override
                            public void onPageFinished(WebView view, String url) {
                                if (!newsWebView.getSettings().getLoadsImagesAutomatically()) {
                                    newsWebView.getSettings().setLoadsImagesAutomatically(true);
                                }

                                if (mProgressBar != null
                                        && mProgressBar.isShowing()) {
                                    mProgressBar.dismiss();
                                }
                                // The click handlers are only needed for the rewritten mobile
                                // HTML, where images start as a placeholder.
                                if (state == NetUtil.NETWORN_MOBILE) {
                                    addImageClickListner();
                                }
                            }
                        });

                        // Also dismisses the spinner when progress reaches 100, in case that is
                        // reported before onPageFinished.
                        newsWebView.setWebChromeClient(new WebChromeClient() {

                            @Override
                            public void onProgressChanged(WebView view, int newProgress) {
                                if (newProgress == 100
                                        && mProgressBar != null
                                        && mProgressBar.isShowing()) {
                                    mProgressBar.dismiss();
                                }
                            }

                        });
                        // Joins the base and the content url minus its first character. For
                        // example, base ".../news/a" and "./p.html" give ".../news/a/p.html".
                        String mineOwnUrl = xmlUrl + webUrl.substring(1, webUrl.length());
                        // On wifi the page is loaded straight from its address, with real images.
                        if (state == NetUtil.NETWORN_WIFI) {
                            newsWebView.loadUrl(mineOwnUrl);
                        } else if (state == NetUtil.NETWORN_MOBILE) {
                            // On mobile data the HTML is downloaded and rewritten before display,
                            // so that images show a local placeholder until tapped.
                            XutilsRequestUtil.requestParamsData(mineOwnUrl,
                                    new CallBackResponseContent() {

                                        @Override
                                        public void getResponseContent(String result) {
                                            if (result != null && result.length() > 0) {
                                                // Renames every "oldsrc" to "oldimg" in the
                                                // downloaded HTML before the image tags are counted
                                                // and rewritten.
                                                String replaceAll = result.replaceAll("oldsrc",
                                                        "oldimg");
                                                String temp = replaceAll;
                                                // Counts the "img src=" occurrences. Each step cuts
                                                // the text just past the match, at 8 characters plus
                                                // one, and searches again. For example, three tags
                                                // give times 3.
                                                int index = temp.indexOf("img src=");
                                                int times = 0;
                                                while (index > -1) {
                                                    times++;
                                                    temp = temp.substring(index + 9);
                                                    index = temp.indexOf("img src=");
                                                }
                                                // Local placeholder image used instead of each real
                                                // image address.
                                                String bdurl = "'file:///android_asset/1.png'";
                                                StringBuffer buffer = new StringBuffer(replaceAll);
                                                // Rewrites matches 1 to times - 1. Inserting right
                                                // after the 8-character "img src=" turns img
                                                // src="a.jpg" into img src='…1.png' id="a.jpg": the
                                                // real address moves into the id attribute that the
                                                // click script reads back. With times 3, the first
                                                // two tags are rewritten.
                                                for (int i = 1; i < times; i++) {
                                                    int count = getCharacterPosition(buffer, i);
                                                    // The inserted text contains no "img src=", so the
                                                    // match numbering used by getCharacterPosition stays
                                                    // the same after each insert.
                                                    buffer.insert(count + 8, bdurl + " id=");
                                                }
                                                news = buffer.toString();
                                                // The rewritten HTML is loaded with no base URL, so
                                                // the WebView gets no page address to resolve
                                                // relative paths against.
                                                newsWebView.loadDataWithBaseURL(null, news,
                                                        "text/html", "UTF-8", null);
                                            } else {
                                                ToastFactory.getToast(activity, "获取新闻详情失败")
                                                        .show();
                                            }
                                        }

                                        @Override
                                        public void getFailContent(String result) {
                                            ToastFactory.getToast(activity, "获取新闻详情失败")
                                                    .show();
                                        }
                                    });
                        }
                    } else {
                        // A web article without a content url would otherwise leave the spinner up
                        // forever.
                        if (mProgressBar != null && mProgressBar.isShowing()) {
                            mProgressBar.dismiss();
                        }
                    }
                }
            } else {
                // Missing content type: nothing is rendered, but the share fields and server-id
                // request below still run.
                if (mProgressBar != null && mProgressBar.isShowing()) {
                    mProgressBar.dismiss();
                }
            }

            // The share path is made absolute the same way as the content url: the first character
            // is dropped and the rest is appended to xmlUrl. With no share path, the share link is
            // the bare base.
            if (newsDetailBean.getNewsShareUrl() != null
                    && newsDetailBean.getNewsShareUrl().length() > 0) {
                htlUrl = newsDetailBean.getNewsShareUrl().substring(1,
                        newsDetailBean.getNewsShareUrl().length());
            } else {
                htlUrl = "";
            }
            // The local htlUrl shadows the field, so the result is written to this.htlUrl, which
            // the share handlers read.
            this.htlUrl = xmlUrl + htlUrl;
            shareImag = newsDetailBean.getNewsImgUrl();
            shareTitle = newsDetailBean.getNewsTitle();
            shareContent = newsDetailBean.getNewsContent();

            // Runs after every successful parse, including a cached one, so the praise, comment
            // and collect actions get the server id.
            requsetNewsLocalId();
        } else {
            // Unparseable XML: only the spinner is closed; the previous article state and share
            // fields stay as they were.
            if (mProgressBar != null && mProgressBar.isShowing()) {
                mProgressBar.dismiss();
            }
        }

    }

    /**
     * Returns the start offset of the index-th "img src=" match, counting from 1. The index must
     * be between 1 and the number of matches: with 0 or too large a value the loop runs out of
     * matches and start() throws IllegalStateException.
     */
    public int getCharacterPosition(StringBuffer string, int index) {
        // 匹配的模式
        Pattern slashPattern = Pattern.compile("img src=");
        Matcher slashMatcher = slashPattern.matcher(string);
        int mIdx = 0;
        // Stops at the wanted match, so start() then gives that match's position.
        while (slashMatcher.find()) {
            mIdx++;
            if (mIdx == index) {
                break;
            }
        }
        return slashMatcher.start();
    }

    /**
     * Injects a script that gives every img element a click handler copying its id into src, which
     * loads the real image that the mobile rewrite stored in id.
     */
    private void addImageClickListner() {
        // 遍历所有的img节点，并添加onclick函数，点击图片时将src替换为id中保存的地址
        newsWebView.loadUrl("javascript:(function(){"
                + "var objs = document.getElementsByTagName(\"img\"); "
                + "for(var i=0;i<objs.length;i++)  " + "{    " + "objs[i].onclick=function()"
                + "      {  " + "javascript:this.src=this.id" + "    }  " + "}" + "})()");
    }

    /**
     * Parses a year-month-day string with Chinese unit markers into epoch milliseconds at local
     * midnight. If parsing fails, the current time is returned, because date starts as now.
     */
    public static long getStringToDate(String time) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
        Date date = new Date();
        try {
            // A string whose format differs throws ParseException, which is caught, so the caller
            // always gets a number.
            date = sdf.parse(time);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date.getTime();
    }

    /**
     * Looks up the server's id for this article. If the server answers with data "0", it posts the
     * article's title, digest, image, url, source, column and share link to addNew, and takes the
     * returned id. Until one of these succeeds LocalNewsId stays null.
     */
    private void requsetNewsLocalId() {
        RequestParams params = new RequestParams();
        params.addBodyParameter("wcmnid", id);
        XutilsRequestUtil.requestParamsData(
                params,
                "http://appserver.example/TrsAppServerHJB/news/getNewId.action",
                new CallBackResponseContent() {
                    @Override
                    public void getResponseContent(String result) {
                        SignDaysBean getNewsIdBean = gson.fromJson(result, SignDaysBean.class);
                        if (getNewsIdBean != null) {
                            // The code is compared ignoring case here, while the addNew reply
                            // below is compared exactly.
                            if ("success".equalsIgnoreCase(getNewsIdBean.getCode())) {
                                LocalNewsId = getNewsIdBean.getData();
                            } else {
                                // Data "0" on a non-success reply means the server has no record;
                                // other non-success replies leave LocalNewsId unset.
                                if ("0".equals(getNewsIdBean.getData())) {
                                    RequestParams params = new RequestParams();
                                    params.addBodyParameter("wcmnid", id);
                                    params.addBodyParameter("title", newsDetailBean.getNewsTitle());
                                    params.addBodyParameter("digest",
                                            newsDetailBean.getNewsDigest());
                                    params.addBodyParameter("picture",
                                            newsDetailBean.getNewsImgUrl());
                                    params.addBodyParameter("url", url);
                                    params.addBodyParameter("token", token);
                                    // The publish time is sent as a millisecond string; an
                                    // unparseable time becomes the moment of this call.
                                    String time = getStringToDate(newsDetailBean.getNewsTime())
                                            + "";
                                    params.addBodyParameter("publishTime", time);
                                    params.addBodyParameter("source",
                                            newsDetailBean.getNewsSource());
                                    params.addBodyParameter("columnId",
                                            newsDetailBean.getColumnId());
                                    params.addBodyParameter("shareUrl",
                                            newsDetailBean.getNewsShareUrl());
                                    // Nested request: it runs only after the lookup reply, so
                                    // LocalNewsId is set at the earliest after two round trips.
                                    XutilsRequestUtil
                                            .requestParamsData(
                                                    params,
                                                    "http://appserver.example/TrsAppServerHJB/news/addNew.action",
                                                    new CallBackResponseContent() {

                                                        @Override
                                                        public void getResponseContent(String result) {
                                                            SignDaysBean addNewsIdBean = gson
                                                                    .fromJson(result,
                                                                            SignDaysBean.class);
                                                            // A failed or non-success add leaves LocalNewsId
                                                            // null, and the later actions then send no usable
                                                            // id.
                                                            if (addNewsIdBean != null) {
                                                                if (addNewsIdBean.getCode()
                                                                        .equals("success")) {
                                                                    LocalNewsId = addNewsIdBean
                                                                            .getData();
                                                                }
                                                            }
                                                        }

                                                        @Override
                                                        public void getFailContent(String result) {
                                                            Log.e("添加新闻----", result);
                                                        }
                                                    });
                                }
                            }
                        }
                    }

                    @Override
                    public void getFailContent(String result) {
                        Log.e("获取本地新闻id----", result);
                    }
                });
    }

    /**
     * 点击更多评论
     */
    public void onMoreHotCommentClick(View v) {
        // Has the public (View) signature that layout onClick attributes call. It passes the same
        // two ids as the comment-count label.
        Intent intent = new Intent(this, HotCommentMoreActivity.class);
        intent.putExtra("localNewsId", LocalNewsId);
        intent.putExtra("wcmnid", id);
        startActivity(intent);
    }

    /**
     * 点击更多按钮
     */
    public void onPopMoreClick(View v) {
        // The bottom bar's current width sizes the popup so it spans the same width.
        width = linBottom.getWidth();
        initCollectAndFontPopupWindow(width);
    }

    // 更改评语dialog
    @TargetApi(Build.VERSION_CODES.CUPCAKE)
    private void showChangeDialog() {
        // Comment entry dialog. Text is limited to 8 lines and 250 characters, submit closes the
        // dialog and posts non-blank text, and cancel clears the field and closes it.
        final AlertDialog writeDialog = new AlertDialog.Builder(this).create();
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_contact_changegroup, null);
        Button btn_change = (Button) view.findViewById(R.id.btn_change);
        Button btn_cancel = (Button) view.findViewById(R.id.btn_cancel);
        final EditText et_text = (EditText) view.findViewById(R.id.et_text);
        // Only afterTextChanged does any work; the other two callbacks are required by the
        // interface.
        et_text.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                int lines = et_text.getLineCount();
                int size = et_text.length();
                // When over either limit, one character is removed. setText below runs this
                // watcher again, so the removal repeats one character per pass until both limits
                // hold; for example, 253 characters take three passes.
                if (lines > 8 || size > 250) {
                    String str = s.toString();
                    int cursorStart = et_text.getSelectionStart();
                    int cursorEnd = et_text.getSelectionEnd();
                    // With a plain caret inside the text, the character before the caret is
                    // removed. At the end of the text or with a selection, the last character is
                    // dropped.
                    if (cursorStart == cursorEnd && cursorStart < str.length() && cursorStart >= 1) {
                        str = str.substring(0, cursorStart - 1) + str.substring(cursorStart);
                    } else {
                        str = str.substring(0, s.length() - 1);
                    }
                    // Putting the caret at the end after setText lets typing continue at the end.
                    et_text.setText(str);
                    et_text.setSelection(et_text.getText().length());
                }
            }
        });
        btn_change.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The dialog closes before the check, so an empty comment dismisses it and shows
                // only the toast.
                writeDialog.dismiss();
                // Trimmed, so whitespace-only input counts as empty.
                String strComment = et_text.getText().toString().trim();
                if (TextUtils.isEmpty(strComment)) {
                    ToastFactory.getToast(NewsDetailActivity.this, "提交评论不能为空")
                            .show();
                } else {
                    commitComment(strComment, et_text);
                }
            }
        });
        // cancel按钮退出
        btn_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clearing before dismissing means the text is gone if the same EditText were
                // shown again.
                et_text.setText("");
                writeDialog.dismiss();
            }
        });
        // Zero spacing lets the custom layout fill the dialog without the default padding.
        writeDialog.setView(view, 0, 0, 0, 0);
        writeDialog.show();
    }

    // 新闻详情分享
    public void onNewsShareClick(View v) {
        // The share parameters are taken from the current fields on each tap, so they reflect the
        // last parsed article.
        mShare.initShareParams(shareTitle, shareContent, shareImag, htlUrl);
        mShare.showShareWindow();
        // A fresh, unattached copy of the layout is inflated only to obtain an anchor view for the
        // popup position.
        View parent = LayoutInflater.from(activity).inflate(R.layout.activity_news_detail, null);
        mShare.showAtLocation(parent.findViewById(R.id.relate_news_detail_layout),
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    // 发表评论
    public void onTvWriteCommentClick(View v) {
        // Uses the token field set in onResume; without a login the prompt is shown instead of the
        // comment dialog.
        if (TextUtils.isEmpty(token)) {
            showStartDialog();
        } else {
            // The dialog is shown first, and the keyboard toggle is posted so it runs after the
            // dialog has been shown.
            showChangeDialog();
            popupInputMethodWindow();
        }
    }

    /**
     * Posts a comment under LocalNewsId. On success it clears the field, raises the running count,
     * updates the label and local database, and reloads the hot comments. Any other reply toasts a
     * failure, and a transport error is only logged.
     */
    private void commitComment(String content, final EditText editText) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("nid", LocalNewsId);
        params.addBodyParameter("content", content);
        params.addBodyParameter("token", token);
        XutilsRequestUtil
                .requestParamsData(params, "http://appserver.example/TrsAppServerHJB/newsComment/addNewsComment.action",
                        new CallBackResponseContent() {
                            @Override
                            public void getResponseContent(String result) {
                                CheckPhoneMailBean publishCommentBean = gson
                                        .fromJson(result, CheckPhoneMailBean.class);
                                if (publishCommentBean != null
                                        && publishCommentBean.getCode().equals("success")) {
                                    ToastFactory.getToast(NewsDetailActivity.this, "评论成功")
                                            .show();
                                    // Raises the local count without asking the server again;
                                    // onResume later replaces it with the server's number.
                                    common++;
                                    editText.setText("");
                                    tvCommentNum.setText(common + "");
                                    mNewsManage.updateCommonNum(common + "", id);
                                    // Reloads the first page so the new comment can appear among
                                    // the hot comments.
                                    requsetCommonData();
                                } else {
                                    ToastFactory.getToast(NewsDetailActivity.this, "评论失败")
                                            .show();
                                }
                            }

                            @Override
                            public void getFailContent(String result) {
                                Log.e("提交评论----", result);
                            }
                        });
    }

    public void onWechatFriends(View v) {
        // Each share button refreshes the parameters first, then asks the popup to share with its
        // own number; the meaning of the number is defined by SharePopupWindow.
        mShare.initShareParams(shareTitle, shareContent, shareImag, htlUrl);
        mShare.share(2);
    }

    public void onFriendsCircle(View v) {
        mShare.initShareParams(shareTitle, shareContent, shareImag, htlUrl);
        mShare.share(3);
    }

    public void onSinaWeibo(View v) {
        mShare.initShareParams(shareTitle, shareContent, shareImag, htlUrl);
        mShare.share(4);
    }

    @Override
    public void backClick(View v) {
        // Calls the superclass directly, so this path skips the ShareSDK stop and WebView cleanup
        // in this class's onBackPressed; onDestroy still performs them.
        super.onBackPressed();
    }

    /**
     * Runs on the UI thread for messages posted by the share callbacks. what 1 (error) picks a
     * failure text from the exception; what 2 shows success; what 0 (cancel) shows nothing. In
     * every case the share popup closes, and false is returned.
     */
    @Override
    public boolean handleMessage(Message msg) {
        int what = msg.what;
        String failtext;
        switch (what) {
            case 1:// 失败
            {
                failtext = "分享失败";
                // A missing or unsupported client exception gives the version-too-low or
                // not-installed message.
                if (msg.obj instanceof WechatClientNotExistException ||
                        msg.obj instanceof QQClientNotExistException ||
                        msg.obj instanceof WechatClientNotExistException) {
                    failtext = "版本过低或未安装客户端";
                } else if (msg.obj instanceof Throwable && msg.obj.toString() != null &&
                        msg.obj.toString().contains("prevent duplicate publication")) {
                    failtext = "请稍后发送";
                } else if (msg.obj.toString().contains("error")) {
                    failtext = "分享失败";
                } else {
                    failtext = "分享失败";
                }
                ToastFactory.getToast(this, failtext).show();

            }
            break;
            case 2:// 成功
            {
                failtext = "分享成功";
                ToastFactory.getToast(this, failtext).show();

            }
            break;
        }
        // Runs for every message type, including cancel, so the popup never stays open after a
        // share ends.
        if (mShare != null) {
            mShare.dismiss();
        }
        return false;
    }

    @Override
    public void onComplete(Platform platform, int action, HashMap<String, Object> values) {
        // Success: what 2, with the action number in arg2 and the platform as obj.
        Message msg = new Message();
        msg.what = 2;
        msg.arg1 = 1;
        msg.arg2 = action;
        msg.obj = platform;
        // ShareSDK reports on its own callback thread; UIHandler hands the message to this
        // activity's handleMessage so toasts and popup changes happen on the UI thread.
        UIHandler.sendMessage(msg, this);
    }

    @Override
    public void onError(Platform platform, int action, Throwable throwable) {
        // Failure: what 1, with the throwable as obj for handleMessage to inspect.
        Message msg = new Message();
        msg.what = 1;
        msg.arg1 = action;
        msg.obj = throwable;
        UIHandler.sendMessage(msg, this);

    }

    @Override
    public void onCancel(Platform platform, int action) {
        // Cancel: what 0, which handleMessage only uses to close the popup.
        Message msg = new Message();
        msg.what = 0;
        UIHandler.sendMessage(msg, this);

    }

    /**
     * Builds the bottom popup with the collect button and, for text articles, a font-size seek
     * bar. It dims the activity while open and restores full brightness on dismiss.
     */
    @TargetApi(Build.VERSION_CODES.DONUT)
    public void initCollectAndFontPopupWindow(int width) {
        final PopupWindow collectAndFontPop;
        View root = getLayoutInflater().inflate(R.layout.pop_collect_and_font, null);
        // The popup is rebuilt on each tap, so the seek bar always starts from the stored
        // preference.
        collectAndFontPop = new PopupWindow(root, width, ViewGroup.LayoutParams.WRAP_CONTENT);
        // 新闻详情还未取到时没有类型
        String type = newsDetailBean == null ? null : newsDetailBean.getContenttype();
        LinearLayout linearHide = (LinearLayout) root.findViewById(R.id.linear_font_change_hide);
        // Without a content type, the font section keeps its layout visibility; a web article
        // hides it because its text is in the WebView.
        if (!TextUtils.isEmpty(type)) {
            int showType = Integer.parseInt(type);
            if (showType == 0) {
                linearHide.setVisibility(View.VISIBLE);
                // 字体设置
                SeekBar skFont = (SeekBar) root.findViewById(R.id.sk_font);
                // The seek bar starts at the saved progress when fontSize is "0", or at the fixed
                // points 0, 47 and 100 for "1", "2" and "3", which fall in the small, middle and
                // large buckets.
                progress = (Integer) SharePreferences.getProgress(this, "progress", 0);
                fontSize = SharePreferences.getFontSize(this, "fontSize", "0").toString();
                if (fontSize.equals("0")) {
                    skFont.setProgress(progress);

                } else {
                    if (fontSize.equals("1")) {
                        // 小
                        skFont.setProgress(0);

                    }
                    if (fontSize.equals("2")) {
                        // 中
                        skFont.setProgress(47);
                    }
                    if (fontSize.equals("3")) {
                        // 大
                        skFont.setProgress(100);
                    }
                }
                // Moving the bar calls this activity's SeekBar callbacks, which resize
                // tvNewsContent and save the progress.
                skFont.setOnSeekBarChangeListener(this);
            } else if (showType == 1) {
                linearHide.setVisibility(View.GONE);
            }
        }
        TextView tvCollectText = (TextView) root.findViewById(R.id.tv_collect_text);
        tvCollectText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String token = SharePreferences.getToken(NewsDetailActivity.this, "token", "")
                        .toString();
                // A fresh token read; without a login the prompt appears, and the popup is closed
                // either way.
                if (TextUtils.isEmpty(token)) {
                    showStartDialog();
                } else {
                    if (isCollect) {
                        ToastFactory.getToast(NewsDetailActivity.this, "该新闻已收藏").show();
                    } else {
                        requestCollect();
                    }
                }
                // Closing here also runs the dismiss listener, which restores the background
                // alpha.
                collectAndFontPop.dismiss();
            }
        });
        // Focusable plus outside-touchable with a background drawable lets a tap outside the popup
        // dismiss it.
        collectAndFontPop.setFocusable(true);
        collectAndFontPop.setOutsideTouchable(true);
        collectAndFontPop.setBackgroundDrawable(new BitmapDrawable(getResources()));
        // Dims the whole window to 70% while the popup is shown.
        backgroundAlpha(.7f);
        collectAndFontPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(1f);
            }
        });
        collectAndFontPop.showAtLocation(getWindow().getDecorView(),
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * Adds the article, by LocalNewsId, to the user's collection. Success sets isCollect so later
     * taps only toast; transport failures are ignored.
     */
    private void requestCollect() {
        RequestParams params = new RequestParams();
        params.addBodyParameter("nid", LocalNewsId);
        params.addBodyParameter("token", token);
        XutilsRequestUtil
                .requestParamsData(params, "http://appserver.example/TrsAppServerHJB/newsCollect/addNewsCollect.action",
                        new CallBackResponseContent() {
                            @Override
                            public void getResponseContent(String result) {
                                CheckPhoneMailBean collectBean = gson.fromJson(result,
                                        CheckPhoneMailBean.class);
                                if (collectBean != null
                                        && collectBean.getCode().equals("success")) {
                                    // Only a success reply marks it collected; a failure reply
                                    // leaves isCollect false so the user can retry.
                                    isCollect = true;
                                    ToastFactory.getToast(NewsDetailActivity.this, "收藏成功").show();
                                } else {
                                    ToastFactory.getToast(NewsDetailActivity.this, "收藏失败").show();
                                }
                            }

                            @Override
                            public void getFailContent(String result) {
                            }
                        });
    }

    // 新闻内容字体大小调整
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Uses the bar's current position, split into the same three buckets as initData: 0–33
        // gives 16, 34–66 gives 18, 67–100 gives 20. It saves the position as the progress
        // preference.
        int seekProgress = seekBar.getProgress();
        if (seekProgress >= 0 && seekProgress <= 33) {
            // 小
            tvNewsContent.setTextSize(16);
        }
        if (33 < seekProgress && seekProgress <= 66) {
            // 中
            tvNewsContent.setTextSize(18);
        }
        if (66 < seekProgress && seekProgress <= 100) {
            // 大
            tvNewsContent.setTextSize(20);
        }
        // Saves only progress; fontSize is not written, so the stored progress only applies when
        // fontSize is "0".
        SharePreferences.setProgress(this, "progress", seekProgress);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Snaps the bar to 0, 47 or 100 according to its bucket. A snap that changes the value
        // triggers onProgressChanged, which saves the snapped value.
        int seekProgress = seekBar.getProgress();
        if (seekProgress >= 0 && seekProgress <= 33) {
            // 小
            seekBar.setProgress(0);
        }
        if (33 < seekProgress && seekProgress <= 66) {
            // 中
            seekBar.setProgress(47);
        }
        if (66 < seekProgress && seekProgress <= 100) {
            // 大
            seekBar.setProgress(100);
        }
        // This then saves the position read before snapping, so a touch at 52 stores 52. It is
        // still in the middle bucket, so it gives the same size.
        SharePreferences.setProgress(this, "progress", seekProgress);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // On release the bar snaps again to its bucket's point, keeping the thumb on one of three
        // positions.
        int seekProgress = seekBar.getProgress();
        if (seekProgress >= 0 && seekProgress <= 33) {
            // 小
            seekBar.setProgress(0);
        }
        if (33 < seekProgress && seekProgress <= 66) {
            // 中
            seekBar.setProgress(47);
        }
        if (66 < seekProgress && seekProgress <= 100) {
            // 大
            seekBar.setProgress(100);
        }
        // As when tracking starts, the saved value is the position before snapping.
        SharePreferences.setProgress(this, "progress", seekProgress);

    }

    /**
     * Sets the whole window's alpha, from 0 (transparent) to 1 (opaque). It is used to dim the
     * window behind the popup.
     */
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha; // 0.0-1.0
        getWindow().setAttributes(lp);
    }

    /**
     * Loads an image with a shared placeholder for loading, empty and failed states, caching in
     * memory and on disk. When loaded, it resizes the view to the screen width minus 20dp and
     * scales the height to keep the aspect ratio.
     */
    private void displayImage(String uri, final ImageView imageview) {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.image_moren_fang)
                .showImageForEmptyUri(R.drawable.image_moren_fang)
                .showImageOnFail(R.drawable.image_moren_fang).cacheInMemory(true)
                .cacheOnDisk(true).bitmapConfig(android.graphics.Bitmap.Config.ARGB_8888)
                .displayer(new SimpleBitmapDisplayer()).build();
        ImageLoader.getInstance().displayImage(uri, imageview, options,
                new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        // Only runs on success; the placeholder keeps the layout size when loading
                        // fails.
                        int imgWidth = loadedImage.getWidth();
                        int imgHeight = loadedImage.getHeight();
                        // Target width: screen width minus 20dp, converted to pixels.
                        int displayWidth = Utils.getWindowsWidth(activity)
                                - Utils.dp2px(20, activity);
                        int displayHeight;
                        if (displayWidth > imgWidth) {
                            // Both branches use the same proportional height, height × targetWidth
                            // / width. For example, a 600×400 image at a target width of 1020 gets
                            // 400 × 1020 / 600 = 680. Multiplying first keeps integer precision.
                            displayHeight = imgHeight * displayWidth / imgWidth;
                        } else if (displayWidth < imgWidth) {
                            displayHeight = imgHeight * displayWidth / imgWidth;
                        } else {
                            displayHeight = imgHeight;
                        }
                        // Changing the existing layout params and setting them again makes the
                        // view use the computed size.
                        ViewGroup.LayoutParams params = imageview.getLayoutParams();
                        params.width = displayWidth;
                        params.height = displayHeight;
                        imageview.setLayoutParams(params);
                        imageview.setImageBitmap(loadedImage);
                    }
                });
    }

    @Override
    protected void onPause() {
        // Mirrors onResume: only a web-type article pauses its WebView, through the same
        // reflective call.
        if (newsDetailBean != null) {
            String contenttype = newsDetailBean.getContenttype();
            if (!TextUtils.isEmpty(contenttype)) {
                int type = Integer.parseInt(contenttype);
                if (type == 1) {
                    try {
                        // Reflective WebView.onPause; any lookup or invocation failure is printed
                        // and the pause continues.
                        Class.forName("android.webkit.WebView").getMethod("onPause")
                                .invoke(newsWebView);
                    }
                    catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                    catch (InvocationTargetException e) {
                        e.printStackTrace();
                    }
                    catch (NoSuchMethodException e) {
                        e.printStackTrace();
                    }
                    catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        super.onPause();
    }

    @TargetApi(Build.VERSION_CODES.DONUT)
    public void initWebView() {
        // From KitKat on, images load with the page. Earlier versions defer them until
        // onPageFinished turns image loading back on, so the text appears first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            newsWebView.getSettings().setLoadsImagesAutomatically(true);
        } else {
            newsWebView.getSettings().setLoadsImagesAutomatically(false);
        }
    }

    /**
     * Stops ShareSDK and clears the WebView history and cache, then deletes the two WebView
     * databases. Deletion errors are printed and ignored.
     */
    @Override
    protected void onDestroy() {
        // Pairs with initSDK in onCreate.
        ShareSDK.stopSDK(activity);
        newsWebView.clearHistory();
        newsWebView.clearCache(true);
        try {
            // Removes the WebView database files by name; a missing file does not stop the
            // teardown.
            deleteDatabase("webview.db");
            deleteDatabase("webviewCache.db");
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back press runs the same cleanup as onDestroy, which repeats it when the activity is
        // destroyed.
        ShareSDK.stopSDK(activity);
        // 清除历史记录
        newsWebView.clearHistory();
        // 清除缓存
        newsWebView.clearCache(true);
        try {
            deleteDatabase("webview.db");
            deleteDatabase("webviewCache.db");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The superclass finishes the activity after cleanup.
        super.onBackPressed();
    }

    /**
     * Opens the soft keyboard for the comment dialog.
     */
    private void popupInputMethodWindow() {
        // A zero delay still posts the toggle to the end of the main-thread queue, so it runs
        // after the dialog's show call has been handled.
        mControlHandler.postDelayed(new Runnable() {
            @Override
            @TargetApi(Build.VERSION_CODES.CUPCAKE)
            public void run() {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                // Toggles the input method: it shows the keyboard when hidden, and the
                // HIDE_NOT_ALWAYS flag governs how a later toggle hides it.
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }, 0);
    }

}
