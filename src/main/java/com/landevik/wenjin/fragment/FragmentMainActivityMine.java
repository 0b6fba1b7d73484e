/*
 * Drives the "mine" profile tab: it draws a logged-in or logged-out header, a sign-in streak line,
 * an optional city label and entry rows to other screens. Views and static click handlers are set
 * up once in onCreateView. Each onResume rereads token, login flag, expiry and location flag from
 * SharePreferences and first paints the header from cached name and avatar. It then posts the
 * token to two server endpoints whose answers overwrite that header and refresh the cache. The
 * city label follows the stored flag at resume time and, between onStart and onStop, a
 * "LocationState" broadcast.
 */
package com.landevik.wenjin.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.landevik.qqhr.R;
import com.landevik.wenjin.callback.CallBackResponseContent;
import com.landevik.wenjin.entity.SignDaysBean;
import com.landevik.wenjin.entity.UserInfoBean;
import com.landevik.wenjin.imageloader.UniversalImageLoadTool;
import com.landevik.wenjin.ui.BeautyMainActivity;
import com.landevik.wenjin.ui.LifeServerActivity;
import com.landevik.wenjin.ui.LoginActivity;
import com.landevik.wenjin.ui.MineCollectActivity;
import com.landevik.wenjin.ui.MineCommentActivity;
import com.landevik.wenjin.ui.PersonSettingActivity;
import com.landevik.wenjin.ui.RegisterActivity;
import com.landevik.wenjin.util.BaiDuLocationResult;
import com.landevik.wenjin.util.SharePreferences;
import com.landevik.wenjin.util.ToastFactory;
import com.landevik.wenjin.util.Utils;
import com.landevik.wenjin.util.XutilsRequestUtil;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;

public class FragmentMainActivityMine extends BaseFragment {
    private TextView tvLocation;
    private ImageView iconAuthorHead;
    private TextView tvAuthorName, tvLogin, tvRegister, tvSignDays;
    private LinearLayout linLoginRegister;
    private Gson gson;
    private BaiDuLocationResult mBaiDuLocationResult;
    /**
     * These hold preference strings as read, so flags are compared as text ("true"/"false") and
     * token is "0" when none is stored.
     */
    private String userName, userHeadUrl, token, locationState, isLoginApp;
    private UserInfoBean userInfoBean;
    private RelativeLayout relaMineCollect, relaMineComment;
    private String phoneNum;
    private String mail;
    /**
     * Login expiry as a millisecond timestamp, compared with System.currentTimeMillis() in
     * initData.
     */
    private long expire;

    /**
     * Request code for the settings screen; onActivityResult passes every result straight to
     * super, so the code is never checked.
     */
    private int PERSINALSETTINGRESULT = 1;//进入设置页面的请求码
    private static final int RESULT_OK = 0;


    /**
     * Only builds views and fixed click handlers; all user-dependent content is filled in
     * onResume, which runs after this on every return to the tab.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main_activity_mine, container, false);
        ViewUtils.inject(this, view);
        initView(view);
        initView2(view);
        return view;
    }

    /**
     * Registration here and removal in onStop form a pair; the receiver only updates the city
     * label while the fragment is started.
     */
    @Override
    public void onStart() {
        super.onStart();
        IntentFilter filter = new IntentFilter();
        filter.addAction("LocationState");
        activity.registerReceiver(mReciver, filter);
    }

    @Override
    public void onStop() {
        super.onStop();
        activity.unregisterReceiver(mReciver);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Defaults mark a logged-out state: token "0", location off, not logged in, and expiry 0.
        token= SharePreferences.getToken(activity,"token","0").toString();
        locationState= SharePreferences.getLocationState(activity,"locationState","0").toString();
        isLoginApp= SharePreferences.getIsLoginApp(activity, "isLoginApp", "false").toString();
        // Long.parseLong throws NumberFormatException if the stored expiry is not a plain integer
        // string.
        expire =Long.parseLong(SharePreferences.getExpire(activity,"expire","0").toString());
        // initData must run before the requests below because it creates the gson instance their
        // callbacks use to parse responses.
        initData();
        RequestParams params=new RequestParams();
        params.addBodyParameter("token",token);
        // Fetches the consecutive sign-in day count for the token and writes it into the streak
        // line.
        XutilsRequestUtil.requestParamsData(params, "http://api.example/TrsAppServerHJB/ownInformation/getOwnSignNum.action", new CallBackResponseContent() {
            @Override
            public void getResponseContent(String content) {
                SignDaysBean signDaysBean=gson.fromJson(content,SignDaysBean.class);
                // Only a code equal to "success" is trusted; a null code or any other value just
                // logs the raw response and leaves the streak text as it was.
                if (signDaysBean.getCode()!=null&&signDaysBean.getCode().equals("success")){
                    String days=signDaysBean.getData();
                    tvSignDays.setText("您已连续签到"+days+"天");
                }else {
                    Log.e("连续登录----",content);
                }
            }
            @Override
            public void getFailContent(String content) {
                Log.e("连续登录----",content);
            }
        });
        RequestParams paramsUser=new RequestParams();
        paramsUser.addBodyParameter("token",token);
        // Fetches the profile; its result replaces the header that initData drew from the cache,
        // so the server answer wins over cached values.
        XutilsRequestUtil.requestParamsData(params, "http://api.example/TrsAppServerHJB/ownInformation/getOwnData.action", new CallBackResponseContent() {
            @Override
            public void getResponseContent(String content) {
                userInfoBean=gson.fromJson(content,UserInfoBean.class);
                // On success the header switches to logged-in, and name, avatar, mail and phone
                // are written back to preferences for the next initData.
                if (userInfoBean.getCode()!=null&&userInfoBean.getCode().equals("success")){
                    userName=userInfoBean.getData().getNickName();
                    userHeadUrl=userInfoBean.getData().getHeadPortrait();
                    String headUrl = "";
                    // Values containing "http" are used as-is; anything else is taken as a
                    // server-relative path, so "upload/a.jpg" becomes the server base plus
                    // "upload/a.jpg".
                    if (userHeadUrl.contains("http")){
                        headUrl=userHeadUrl;
                    }else {
                        headUrl="http://api.example/"+userHeadUrl;
                    }
                    phoneNum=userInfoBean.getData().getContactsPhone();
                    mail=userInfoBean.getData().getContactsMail();
                    tvAuthorName.setVisibility(View.VISIBLE);
                    linLoginRegister.setVisibility(View.INVISIBLE);
                    tvAuthorName.setText(userName);
                    iconAuthorHead.setClickable(true);
                    UniversalImageLoadTool.disCirclePlay(headUrl, iconAuthorHead, R.drawable.minehead, getActivity());
                    // 页面已离开时 getActivity() 为空, 用保存的 activity
                    SharePreferences.setUserName(activity,"userName",userName);
                    SharePreferences.setUserHeadUrl(activity,"userHead",headUrl);
                    SharePreferences.setMail(activity,"mail",mail);
                    SharePreferences.setPhone(activity,"phone",phoneNum);
                }else {
                    tvAuthorName.setVisibility(View.INVISIBLE);
                    linLoginRegister.setVisibility(View.VISIBLE);
                    tvLogin.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startActivity(new Intent(getActivity(), LoginActivity.class));
                        }
                    });
                    tvRegister.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startActivity(new Intent(getActivity(), RegisterActivity.class));
                        }
                    });
                    iconAuthorHead.setClickable(false);
                    iconAuthorHead.setImageResource(R.drawable.minehead);
                    tvSignDays.setText("点击登录,将自动签到");
                }
            }

            @Override
            public void getFailContent(String content) {
                Log.e("获取用户信息----",content);
            }
        });
    }
    /**
     * Both rows check the token at click time rather than at setup, so they see the value last
     * read in onResume.
     */
    private void initView2(View view) {
        relaMineCollect=(RelativeLayout)view.findViewById(R.id.rela_mine_collect);
        relaMineComment=(RelativeLayout)view.findViewById(R.id.rela_mine_comment);
        relaMineCollect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty token or the "0" default counts as not logged in; the user gets a toast
                // and the login screen instead of the target page.
                if (TextUtils.isEmpty(token) || "0".equals(token)) {
                    ToastFactory.getToast(activity, "您尚未登录，请登录").show();
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                    return;
                }
                Intent intent=new Intent(getActivity(),MineCollectActivity.class);
                startActivity(intent);
            }
        });

        relaMineComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(token) || "0".equals(token)) {
                    ToastFactory.getToast(activity, "您尚未登录，请登录").show();
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                    return;
                }
                Intent intent=new Intent(getActivity(),MineCommentActivity.class);
                startActivity(intent);
            }
        });


    }

    /**
     * Binds header views and wires the avatar to the settings screen; whether the avatar reacts is
     * toggled later through setClickable.
     */
    private void initView(View view) {
        tvLocation = (TextView) view.findViewById(R.id.tv_location);
        tvSignDays = (TextView) view.findViewById(R.id.sign);
        tvSignDays.setText("点击登录,将自动签到");
        iconAuthorHead = (ImageView) view.findViewById(R.id.author_head);
        tvAuthorName = (TextView) view.findViewById(R.id.author_name);
        tvLogin = (TextView) view.findViewById(R.id.tv_login);
        tvRegister = (TextView) view.findViewById(R.id.tv_register);
        linLoginRegister = (LinearLayout) view.findViewById(R.id.lin_login_register);
        iconAuthorHead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(getActivity(),PersonSettingActivity.class);
                startActivityForResult(intent,PERSINALSETTINGRESULT);
            }
        });
        //取消消息一栏
        view.findViewById(R.id.rl_skip_to_my_msg).setVisibility(View.GONE);

        view.findViewById(R.id.rl_skip_to_life_server).setOnClickListener(new View.OnClickListener() {//便民服务
            @Override
            public void onClick(View v) {
                startActivity(new Intent(activity, LifeServerActivity.class));
            }
        });
        view.findViewById(R.id.rl_skip_to_my_columns).setVisibility(View.GONE);//取消入驻一栏

        view.findViewById(R.id.rl_skip_to_my_beauty_contest).setOnClickListener(new View.OnClickListener() {//美丽大赛
            @Override
            public void onClick(View view) {
                startActivity(new Intent(activity, BeautyMainActivity.class));

            }
        });
    }


    /**
     * Paints the header from cached preferences without waiting for the network, so the tab shows
     * something right away.
     */
    private void initData() {
        gson=new GsonBuilder().setDateFormat("yyyy-MM-dd hh:mm:ss").create();
        String name= SharePreferences.getUserName(activity,"userName","0").toString();
        String headUrl= SharePreferences.getUserHeadUrl(activity,"userHead","0").toString();
        // locationState is a string, so only the exact text "true" turns the city label on.
        if (locationState.equals("true")) {
            updateLocation();
        } else {
            tvLocation.setVisibility(View.GONE);
        }
        // Logged-out view when this is the first run, the expiry has passed, or the login flag is
        // "false"; for example expire 1000 with now 2000 gives -1000 < 0, and the default expiry 0
        // is always in the past.
        if (Utils.isFirstRun(activity)||expire-System.currentTimeMillis()<0||isLoginApp.equals("false")){
            tvAuthorName.setVisibility(View.INVISIBLE);
            linLoginRegister.setVisibility(View.VISIBLE);
            tvLogin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                }
            });
            tvRegister.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(getActivity(), RegisterActivity.class));
                }
            });
            iconAuthorHead.setImageResource(R.drawable.minehead);
            iconAuthorHead.setClickable(false);
            tvSignDays.setText("");
        }else {
            tvAuthorName.setVisibility(View.VISIBLE);
            linLoginRegister.setVisibility(View.INVISIBLE);
            tvAuthorName.setText(name);
            iconAuthorHead.setClickable(true);
            // With nothing cached, headUrl is the "0" default, which the image loader is given
            // with minehead as its fallback drawable.
            UniversalImageLoadTool.disCirclePlay(headUrl, iconAuthorHead, R.drawable.minehead, getActivity());
        }
    }

    /**
     * A missing extra reads as false, so a "LocationState" broadcast without the boolean hides the
     * city label.
     */
    private BroadcastReceiver mReciver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                boolean isSelect = intent.getBooleanExtra("LocationState", false);
                if (isSelect) {
                    updateLocation();
                } else {
                    tvLocation.setVisibility(View.GONE);
                }
            }
        }
    };

    /**
     * Asks the location helper for a position and shows the city in tvLocation when a result
     * arrives.
     */
    private void updateLocation() {
        // Created once and reused on later calls; onDestroy stops it.
        if (mBaiDuLocationResult == null) {
            mBaiDuLocationResult = new BaiDuLocationResult();
        }
        if (mBaiDuLocationResult != null) {
            mBaiDuLocationResult.getPositionResult(this, new BDLocationListener() {
                @Override
                public void onReceiveLocation(BDLocation location) {
                    if (location != null) {
                        location.getLongitude();
                        location.getLatitude();
                        String cityName = location.getCity();
                        location.getAddrStr();
                        location.getProvince();

                        tvLocation.setVisibility(View.VISIBLE);
                        // An empty or null city name shows a fixed default city instead of hiding
                        // the label.
                        if (TextUtils.isEmpty(cityName)) {
                            tvLocation.setText("北京");
                        } else {
                            // drop the trailing "市" suffix of the city name
                            tvLocation.setText(cityName.substring(0, cityName.length() - 1));
                        }
                    }
                }
            });
        }
    }

    /**
     * Results from the settings screen are not handled here; the header is refreshed by onResume
     * instead.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * Stops the location SDK only if updateLocation ever created the helper.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBaiDuLocationResult != null) {
            mBaiDuLocationResult.stopBaiduSDK();
        }
    }
}
