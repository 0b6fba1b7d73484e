/*
 * Collects a registration name and password, lets the user switch between phone and email
 * registration, and, once local checks pass, asks the server whether that phone number or email
 * may be used before opening GetIdentifyNumActivity with the entered values. The type field is the
 * shared state: the two title tabs set it to 0 or 1, and onGetIdentityNumClick reads it to pick
 * the format check, the request parameter and the extra passed on. The agreement checkbox is set
 * from the result of UserHttpDealActivity. The Gson instance built in initData parses every server
 * reply, so initData must run before any request can complete.
 */
package com.landevik.wenjin.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.landevik.qqhr.R;
import com.landevik.wenjin.callback.CallBackResponseContent;
import com.landevik.wenjin.entity.CheckPhoneMailBean;
import com.landevik.wenjin.util.ToastFactory;
import com.landevik.wenjin.util.Utils;
import com.landevik.wenjin.util.XutilsRequestUtil;
import com.landevik.wenjin.widget.ClearEditText;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.lidroid.xutils.http.RequestParams;

/**
 * 注册界面
 */
public class RegisterActivity extends BaseActivity {
    /**
     * etRegisterNum holds either a phone number or an email depending on type, and both it and
     * etPsw are cleared on every tab switch.
     */
    private ClearEditText etRegisterNum, etPsw, etPhoneNumIdentity;
    private Button btnSendIdentityNum, btnRegister;
    private TextView tvTitlePhone, tvTitleMail, tvHttpDeal;
    private View vPtoneBottom, vMailBottom;
    /**
     * 0 means phone registration and 1 means email; as an int field it starts at 0, so the phone
     * path is used until the mail tab is tapped.
     */
    private int type;
    private CheckBox cbIsAgree;
    private Gson gson;
    /**
     * Request code for UserHttpDealActivity; onActivityResult only reacts to results that carry
     * this code.
     */
    private int USERHTTPDEAL_RESULT=1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register_activity);
        // Views must be bound before any listener can fire, since every click handler reads these
        // fields.
        initView();
        initData();
    }

    private void initView() {

        ((TextView) findViewById(R.id.tv_usual_activity_head)).setText("注册");
        etRegisterNum = (ClearEditText) findViewById(R.id.et_phone_number);
        etPsw = (ClearEditText) findViewById(R.id.et_psw);
        etPhoneNumIdentity = (ClearEditText) findViewById(R.id.et_phone_number_identity);
        btnSendIdentityNum = (Button) findViewById(R.id.btn_send_identity_number);
        btnRegister = (Button) findViewById(R.id.btn_register);
        tvTitlePhone = (TextView) findViewById(R.id.tv_phone_register);
        tvTitleMail = (TextView) findViewById(R.id.tv_mail_register);
        tvHttpDeal = (TextView) findViewById(R.id.tv_read_http_deal);
        vPtoneBottom = findViewById(R.id.view_phone_bottom);
        vMailBottom = findViewById(R.id.view_mail_bottom);
        cbIsAgree = (CheckBox) findViewById(R.id.cb_agree);

        // The agreement screen is opened for a result so that its answer can drive cbIsAgree in
        // onActivityResult.
        tvHttpDeal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(RegisterActivity.this,UserHttpDealActivity.class);
                startActivityForResult(intent,USERHTTPDEAL_RESULT);
            }
        });

        tvTitlePhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing both fields on a tab switch keeps text typed under one mode from being
                // checked under the other mode's format rules.
                type = 0;
                btnRegister.setText("注册");
                etRegisterNum.setHint("请输入11位手机号");
                etRegisterNum.setText("");
                etPsw.setText("");
                vPtoneBottom.setBackgroundColor(getResources().getColor(R.color.wenjin_usual_head_bg));
                vMailBottom.setBackgroundColor(getResources().getColor(R.color.view_background));
            }
        });

        tvTitleMail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                type = 1;
                // Only the button label and hint change here; the submission logic branches on
                // type alone.
                btnRegister.setText("获取验证码");
                etRegisterNum.setHint("请输入邮箱");
                etRegisterNum.setText("");
                etPsw.setText("");
                vMailBottom.setBackgroundColor(getResources().getColor(R.color.wenjin_usual_head_bg));
                vPtoneBottom.setBackgroundColor(getResources().getColor(R.color.view_background));
            }
        });
    }

    private void initData() {
        // Shared by both request callbacks to turn the JSON reply into a CheckPhoneMailBean.
        gson = new GsonBuilder().setDateFormat("yyyy-MM-dd hh:mm:ss").create();
    }

    @Override
    public void backClick(View v) {
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results with another request code, or any result other than RESULT_OK, leave the
        // checkbox unchanged; a missing isAgree extra counts as false and unchecks it.
        if (resultCode==RESULT_OK&&requestCode==USERHTTPDEAL_RESULT){
            boolean isAgree=data.getBooleanExtra("isAgree",false);
            if (isAgree){
                cbIsAgree.setChecked(true);
            }else {
                cbIsAgree.setChecked(false);
            }
        }
    }

    /**
     * Validates in a fixed order and shows only the first failing message: empty name, empty
     * password, password shorter than 6 or longer than 10 characters, then the agreement box, then
     * the phone or email format. For example, a 5-character password stops at the length check
     * even when the box is unchecked, and the request is sent only when every check passes.
     */
    public void onGetIdentityNumClick(View v) {

        if (TextUtils.isEmpty(etRegisterNum.getText())) {
            ToastFactory.getToast(RegisterActivity.this, "注册名不能为空").show();
        } else if (TextUtils.isEmpty(etPsw.getText())) {
            ToastFactory.getToast(RegisterActivity.this, "密码不能为空").show();
        } else if (etPsw.length() < 6) {
            ToastFactory.getToast(RegisterActivity.this, "密码最少为6位").show();
        } else if (etPsw.length() > 10) {
            ToastFactory.getToast(RegisterActivity.this, "密码最多为10位").show();
        } else if (TextUtils.isEmpty(etPsw.getText()) && TextUtils.isEmpty(etRegisterNum.getText())) {
            ToastFactory.getToast(this, "请先输入注册名和密码").show();
        }else if (!cbIsAgree.isChecked()&&!TextUtils.isEmpty(etPsw.getText())&&!TextUtils.isEmpty(etRegisterNum.getText())){
            ToastFactory.getToast(this, "请阅读并同意用户协议").show();
        }else if (type == 0) {
            // The format check runs on the trimmed text.
            if (Utils.isMobileNO(etRegisterNum.getText().toString().trim())) {

                RequestParams params = new RequestParams();
                params.addBodyParameter("phone", etRegisterNum.getText().toString());
                // A reply code of "success" means the phone number may be registered, and the flow
                // moves on to the verification screen; any other code shows the server's own
                // message.
                XutilsRequestUtil.requestParamsData(params, "http://appsource.news.example/TrsAppServerHJB/userLoginAndRegister/checkPhoneMail.action", new CallBackResponseContent() {
                    @Override
                    public void getResponseContent(String result) {
                        CheckPhoneMailBean checkPhoneMailBean = gson.fromJson(result, CheckPhoneMailBean.class);
                        if (checkPhoneMailBean.getCode().equals("success")) {
                            Intent intent=new Intent(RegisterActivity.this,GetIdentifyNumActivity.class);
                            // regOrChange is 2 on both the phone and the email path; the number,
                            // the password and the current type travel with it as extras.
                            intent.putExtra("regOrChange",2);
                            // type is read when the reply arrives rather than when the request was
                            // sent, so it reflects whichever tab is selected at that moment.
                            intent.putExtra("regesterType",type);
                            intent.putExtra("registerNum",etRegisterNum.getText().toString());
                            intent.putExtra("registerPsw",etPsw.getText().toString());
                            startActivity(intent);
                        } else {
                            ToastFactory.getToast(RegisterActivity.this, checkPhoneMailBean.getMsg().toString()).show();
                        }
                    }

                    @Override
                    public void getFailContent(String result) {
                        // Request failure: the raw failure text is logged and only a generic
                        // failure toast is shown to the user.
                        Log.e("注册手机号----", result);
                        ToastFactory.getToast(RegisterActivity.this, "注册失败").show();
                    }
                });

            } else {
                ToastFactory.getToast(RegisterActivity.this, "手机号格式不正确").show();
            }
        } else if (type == 1) {
            // Same request and reply handling as the phone branch, but the value is sent in the
            // mail parameter instead of phone.
            if (Utils.isEmail(etRegisterNum.getText().toString().trim())) {
                RequestParams params = new RequestParams();
                params.addBodyParameter("mail", etRegisterNum.getText().toString());
                XutilsRequestUtil.requestParamsData(params, "http://appsource.news.example/TrsAppServerHJB/userLoginAndRegister/checkPhoneMail.action", new CallBackResponseContent() {
                    @Override
                    public void getResponseContent(String result) {
                        CheckPhoneMailBean checkPhoneMailBean = gson.fromJson(result, CheckPhoneMailBean.class);
                        if (checkPhoneMailBean.getCode().equals("success")) {
                            Intent intent=new Intent(RegisterActivity.this,GetIdentifyNumActivity.class);
                            intent.putExtra("regOrChange",2);
                            intent.putExtra("regesterType",type);
                            intent.putExtra("registerNum",etRegisterNum.getText().toString());
                            intent.putExtra("registerPsw",etPsw.getText().toString());
                            startActivity(intent);
                        } else {
                            ToastFactory.getToast(RegisterActivity.this, checkPhoneMailBean.getMsg().toString()).show();
                        }
                    }

                    @Override
                    public void getFailContent(String result) {
                        Log.e("注册邮箱----", result);
                        ToastFactory.getToast(RegisterActivity.this, "注册失败").show();
                    }
                });
            } else {
                ToastFactory.getToast(RegisterActivity.this, "邮箱格式不正确").show();
            }
        }
    }
}
