/*
 * Shows the signed-in user's messages in a pull-to-refresh list, loading them with a Volley POST
 * that carries the stored token and deleting one message or all of them with a second POST.
 * Fetches and deletes change messageList in place rather than replacing it, then call data2View so
 * the adapter is notified. The adapter reports a delete tap as a row position. The title's right
 * button opens a confirm dialog that passes -1, meaning all. Creation, a new intent and
 * pull-to-refresh each end in initData, and onLoad stops the list's indicators and stamps the
 * refresh time.
 */
package com.landevik.wenjin.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.me.request.Json2EntityPostRequest;
import com.android.volley.me.request.StringPostRequest;
import com.landevik.qqhr.R;
import com.landevik.wenjin.adapter.MyMessageAdapter;
import com.landevik.wenjin.control.AppManager;
import com.landevik.wenjin.control.MeApplication;
import com.landevik.wenjin.entity.Message;
import com.landevik.wenjin.util.SharePreferences;
import com.landevik.wenjin.util.ToastFactory;
import com.landevik.wenjin.widget.CustomDialog;
import com.landevik.wenjin.widget.XListView;
import com.google.gson.reflect.TypeToken;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

public class MyMessageActivity extends BaseActivity implements
        View.OnClickListener, XListView.IXListViewListener {
    /**
     * The same list object is kept for the activity's life; responses clear and refill it instead
     * of assigning a new one.
     */
    private List<Message> messageList = new ArrayList<Message>();
    private XListView listView;
    /**
     * Created with the activity, so it posts to the main thread and the delayed refresh can touch
     * views directly.
     */
    private Handler mControlHandler = new Handler();
    private MyMessageAdapter adapter;
    /**
     * Read from preferences on every load, with "0" as the default when no token is stored;
     * onClick treats an empty token or "0" as not signed in.
     */
    private String token;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_message);
        initView();
        initData();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A reused instance reloads its list when it receives a new intent, as it does on first
        // creation.
        initData();
    }

    private void initView() {
        // The right-hand title label "清除" is the clear-all trigger; onClick only reacts to the
        // tv_right id.
        initTitle("我的消息", "清除", this);
        listView = (XListView) findViewById(R.id.lv_my_message);
        listView.setPullRefreshEnable(true);
        // Load-more stays off, matching the empty onLoadMore, because the whole list arrives in
        // one request.
        listView.setPullLoadEnable(false);
        listView.setXListViewListener(this);
        // The adapter exists from here on, so data2View normally only calls notifyDataSetChanged.
        adapter = new MyMessageAdapter(messageList, this);
        adapter.setDeleteListener(new MyMessageAdapter.MsgDeleteListener() {

            @Override
            public void delete(int position) {
                deleteMsg(position);
            }
        });
        listView.setAdapter(adapter);
    }

    /**
     * 加载数据
     */
    private void initData() {
        token = SharePreferences.getToken(this, "token","0").toString();
             
        Map<String, String> params = new HashMap<String, String>();
        params.put("token", token);
        // The TypeToken gives Gson the generic List<Message> type, so the response body is parsed
        // straight into entities.
        Json2EntityPostRequest<List<Message>> request = new Json2EntityPostRequest<List<Message>>("http://app.news.example/TrsAppServerHJB/ownMessagesCol/getOwnMessages.action", params, 
                new TypeToken<List<Message>>() {
        }.getType(), new Response.Listener<List<Message>>() {
            @Override
            public void onResponse(List<Message> response) {    
                if(messageList==null){
                    messageList = response;
                }else{
                    messageList.clear();    
                    messageList.addAll(response);                   
                }
                data2View();
                // onLoad runs on both success and error, so the pull indicator stops whichever way
                // the request ends.
                onLoad();
            }        
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                onLoad();
            }
        });
        MeApplication.vQueue.add(request);
    }

    
    /**
     * Builds and attaches the adapter only if none exists yet; otherwise it redraws the rows from
     * messageList's current contents.
     */
    private void data2View() {       
        if (adapter == null) {
            adapter = new MyMessageAdapter(messageList, this);
            adapter.setDeleteListener(new MyMessageAdapter.MsgDeleteListener() {
                @Override
                public void delete(int position) {
                    deleteMsg(position);
                }
            });
            listView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * A position of 0 or more deletes that one row. A negative position sends every mid joined
     * with a trailing comma; for example, mids 3 and 7 give "3,7,".
     */
    private void deleteMsg(final int position) {
        String ids = "";
        if (position >= 0) {
            ids = messageList.get(position).getMid() + "";
        } else {
            for (Message msg : messageList) {
                ids += msg.getMid() + ",";
            }
        }
        // Clearing an empty list produces "" here, so no request is sent.
        if(!TextUtils.isEmpty(ids)){         
            Map<String, String> params = new HashMap<String, String>();
            params.put("token", token);
            params.put("mid", ids);
            StringPostRequest request = new StringPostRequest("http://app.news.example/TrsAppServerHJB/ownMessagesCol/delOwnMessages.action", params, 
                    new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {                
                    // The local list changes only after the server answers, removing the same
                    // position that was sent or emptying the list for clear-all.
                    if (position >= 0) {
                        messageList.remove(position);
                    } else {
                        messageList.clear();
                    }             
                    ToastFactory.getToast(MyMessageActivity.this, "清除成功").show();
                    data2View();                  
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                             
                }
            });         
            MeApplication.vQueue.add(request);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_right:
                // Without a real token the start dialog is shown instead of the clear prompt.
                if (TextUtils.isEmpty(token)||"0".equals(token)) {
                    activity.showStartDialog();
                } else {
                    clearDialog();
                }
                break;
        }
    }

    @Override
    public void backClick(View view) {
        back();
    }

    @Override
    public void onBackPressed() {
        back();
    }

    /**
     * If this activity is the only one on the AppManager stack, back opens the main screen instead
     * of finishing it. With any other stack size, the current activity is finished through
     * AppManager.
     */
    private void back() {
        Stack<Activity> stack = AppManager.getAppManager().getStack();
        if (stack.size() == 1) {
            startActivity(new Intent(this, WenJinMainActivity.class));
        } else if (stack.size() > 1) {
            AppManager.getAppManager().finishActivity();
        } else {
            AppManager.getAppManager().finishActivity();
        }
    }

    @Override
    public void onRefresh() {
        // The reload is queued 2000 ms after the pull. onLoad then runs right away and runs again
        // when the response or error arrives.
        mControlHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                initData();
                onLoad();
            }
        }, 2000);
    }

    @Override
    public void onLoadMore() {

    }

    private void onLoad() {
        listView.stopRefresh();
        listView.stopLoadMore();
        // 更新刷新时间
        SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss");
        String time = dateFormat.format(new Date());
        listView.setRefreshTime(time);
    }

    private void clearDialog() {
        // With an empty list the clear button does nothing, so no dialog appears.
        if (messageList != null && messageList.size() > 0) {
            CustomDialog.Builder builder = new CustomDialog.Builder(this);
            builder.setTitle("清空")
                    .setMessage("您确定要清空所有的系统消息？清空后以往的消息记录将不可查看。");
            builder.setPositiveButton("确定",
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // deleteMsg(-1) is the clear-all path.
                            deleteMsg(-1);
                            dialog.dismiss();
                        }
                    }).setNegativeButton("取消",
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            CustomDialog dialog = builder.create();
            dialog.setCanceledOnTouchOutside(false);
            // Any key event, including back, closes the dialog, and returning true stops it from
            // reaching the activity.
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode,
                        KeyEvent event) {
                    dialog.dismiss();
                    return true;
                }
            });
            dialog.show();
        }
    }
}
