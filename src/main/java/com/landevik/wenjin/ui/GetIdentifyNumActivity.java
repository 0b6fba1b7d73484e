/*
 * Collects a verification code for a phone number or mailbox and submits it, either to register a
 * new account or to change the logged-in user's phone or mail. onCreate reads the mode from the
 * launching Intent, then requests a code at once and starts a 120-second countdown thread. That
 * thread drives the resend button through the handler, sharing the time field with it. The submit
 * button routes by regOrChange: registration posts the account, the md5 of the password and the
 * code in one request. A change first validates the code and only on success calls changeMail,
 * which posts the new value, returns it to the caller through setResult and finishes.
 */
package com.landevik.wenjin.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.landevik.qqhr.R;
import com.landevik.wenjin.callback.CallBackResponseContent;
import com.landevik.wenjin.control.AppManager;
import com.landevik.wenjin.entity.CheckPhoneMailBean;
import com.landevik.wenjin.entity.UsualBean;
import com.landevik.wenjin.util.SharePreferences;
import com.landevik.wenjin.util.ToastFactory;
import com.landevik.wenjin.util.Utils;
import com.landevik.wenjin.util.XutilsRequestUtil;
import com.landevik.wenjin.widget.ClearEditText;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.lidroid.xutils.http.RequestParams;

/**
 * 注册或修改手机/邮箱时获取验证码的界面
 */
public class GetIdentifyNumActivity extends BaseActivity {
    /**
     * Intent extra key for the mode, expected to hold CHANGE or REGISTER; a missing extra reads as
     * 0, which matches neither, so the submit button label keeps its layout text and
     * onRegisterClick does nothing.
     */
    public static final String EXTRA_K_IS_REG = "regOrChange";
    /**
     * Extra key choosing what is registered: 1 means mail, 0 (also the value when the extra is
     * absent) means phone.
     */
    public static final String REGESTERTYPE = "regesterType";
    /**
     * Extra key choosing what is changed: 1 means mail, 0 (also the default) means phone.
     */
    public static final String CHANGETYPE = "changeType";

    public static final int CHANGE = 1;
    public static final int REGISTER = 2;

    private Gson gson;

    private ClearEditText etPhoneNumIdentity;
    private Button btnSendIdentityNum;
    private Button btnSubmit;

    private int regOrChange;
    private int regesterType;
    private int changeType;

    /**
     * Seconds left on the resend countdown; the worker thread decrements it while the handler
     * reads it on the main thread and sets it back to 120 when the countdown ends.
     */
    private int time = 120;

    /**
     * The phone number or mail address the code is sent to, which is also the value registered or
     * saved on change; read from the "registerNum" extra, so null if that extra is absent.
     */
    private String registerNum;
    /**
     * Plain password from the intent; only its md5 hash is sent, and only on the register path.
     */
    private String registerPsw;


    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_get_identify_num );

        // initView must run before initData, because initData sets the submit button text on a
        // view that initView looks up.
        initView();
        initData();
        // 进入界面时发送一次验证码; 离开去查看短信后回来不再重发
        sendIdentify();
    }


    private void initView()
    {
        ( (TextView)findViewById( R.id.tv_usual_activity_head ) ).setText( "\u8F93\u5165\u9A8C\u8BC1\u7801" );
        etPhoneNumIdentity = (ClearEditText)findViewById( R.id.et_phone_number_identity );
        btnSendIdentityNum = (Button)findViewById( R.id.btn_send_identity_number );
        btnSubmit = (Button)findViewById( R.id.btn_submit );

    }


    private void initData()
    {
        // Every response in this class is parsed through this one instance.
        gson = new GsonBuilder().setDateFormat( "yyyy-MM-dd hh:mm:ss" ).create();

        Intent nextIntent = getIntent();
        regOrChange = nextIntent.getIntExtra( EXTRA_K_IS_REG, 0 );
        regesterType = nextIntent.getIntExtra( REGESTERTYPE, 0 );
        changeType = nextIntent.getIntExtra( CHANGETYPE, 0 );

        if ( regOrChange == CHANGE ){
            btnSubmit.setText( "\u63D0\u4EA4\u66F4\u6539" );
        } else if ( regOrChange == REGISTER ){
            btnSubmit.setText( "\u63D0\u4EA4\u6CE8\u518C" );
        }

        registerNum = nextIntent.getStringExtra( "registerNum" );
        registerPsw = nextIntent.getStringExtra( "registerPsw" );

    }


    //发送验证码
    private void sendIdentify()
    {

        // The button is disabled and shows the starting count before the thread starts, so another
        // tap cannot start a second countdown until the handler re-enables it on message -8.
        btnSendIdentityNum.setBackgroundResource( R.drawable.shape_sendauthcode_press );
        btnSendIdentityNum.setClickable( false );
        btnSendIdentityNum.setText( "再次发送(" + time + ")" );
        new Thread( new Runnable() {
            public void run(){
                // Each pass posts -9 so the handler shows the current count, sleeps a second, then
                // decrements; from 120 the label runs 120, 119 … 1, and when time reaches 0 the
                // loop ends and -8 restores the button.
                while ( time > 0 ){
                    handler.sendEmptyMessage( -9 );
                    if ( time <= 0 ){
                        break;
                    }
                    try
                    {
                        Thread.sleep( 1000 );
                    } catch ( InterruptedException e )
                    {
                        e.printStackTrace();
                    }
                    time--;
                }
                handler.sendEmptyMessage( -8 );
            }
        } ).start();

        // The code request goes out alongside the countdown regardless of its result, so after a
        // failed send the user must wait for the countdown to end before resending.
        RequestParams sendIdentify = new RequestParams();
        sendIdentify.addBodyParameter( "loginname", registerNum );
        Log.e( "注册电话", registerNum );

        XutilsRequestUtil.requestParamsData( sendIdentify,
                "http://server.example/TrsAppServerHJB/userLoginAndRegister/fPwdSendCoad.action",
                new CallBackResponseContent() {
            @Override
            public void getResponseContent( String responseMsg ){
                CheckPhoneMailBean checkPhoneMailBean = gson.fromJson( responseMsg, CheckPhoneMailBean.class );
                // Only a code equal to "success" counts as sent; any other code, or a null bean,
                // shows the failure toast.
                if ( checkPhoneMailBean != null && checkPhoneMailBean.getCode().equals( "success" ) ){
                    ToastFactory.getToast( GetIdentifyNumActivity.this, "验证码发送成功，请查看" ).show();
                } else {
                    ToastFactory.getToast( GetIdentifyNumActivity.this, "验证码发送失败，请再次发送" ).show();
                }
            }


            @Override
            public void getFailContent( String errorMsg ){
                Log.e( "验证码发送----", errorMsg );
            }

        } );
    }

    /**
     * Built as a field during activity construction, so its messages are handled on the main
     * thread and all button changes for the countdown happen there rather than on the worker
     * thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage( Message msg ){
            if ( msg.what == -9 ){
                btnSendIdentityNum.setText( "再次发送(" + time + ")" );
            } else if ( msg.what == -8 ){
                btnSendIdentityNum.setText( "发送验证码" );
                btnSendIdentityNum.setClickable( true );
                btnSendIdentityNum.setBackgroundResource( R.drawable.shape_sendauthcode_unpress );
                // Resetting here means the next sendIdentify counts down from 120 again.
                time = 120;
            }
        }
    };


    /**
     * 再次发送验证码
     */
    public void onSendIdentityNumClick( View v )
    {
        // Requests a fresh code for the same registerNum and restarts the countdown.
        sendIdentify();
    }


    /**
     * The register path sends whatever is in the code field, including empty text; only the change
     * path checks for an empty code locally before calling the server.
     */
    public void onRegisterClick( View v ){
        if ( regOrChange == REGISTER ){

            if ( regesterType == 1 ){ //注册邮箱

                RequestParams emailParams = new RequestParams();
                emailParams.addBodyParameter( "mail", registerNum );
                // The server receives the md5 hash from Utils, never the plain password.
                emailParams.addBodyParameter( "passwd", Utils.md5( registerPsw ) );
                emailParams.addBodyParameter( "identify", etPhoneNumIdentity.getText().toString() );

                XutilsRequestUtil.requestParamsData( emailParams,
                        "http://server.example/TrsAppServerHJB/userLoginAndRegister/userMailRegister.action",
                        new CallBackResponseContent() {
                    @Override
                    public void getResponseContent( String responseMsg ){
                        UsualBean userThirdLoginBean = gson.fromJson( responseMsg, UsualBean.class );
                        if ( userThirdLoginBean.getCode().equals( "success" ) ){
                            ToastFactory.getToast( GetIdentifyNumActivity.this, "注册成功" ).show();
                            Intent intent = new Intent( GetIdentifyNumActivity.this, LoginActivity.class );
                            startActivity( intent );
                            // On mail registration success, AppManager finishes its whole tracked
                            // activity list after starting the login screen, whereas the phone
                            // branch below finishes only this screen.
                            AppManager.getAppManager().finishActivityList();
                        } else {
                            ToastFactory.getToast( GetIdentifyNumActivity.this, "注册失败" ).show();
                        }
                    }


                    @Override
                    public void getFailContent( String errorMsg ){

                        Log.e( "注册----", errorMsg );
                    }

                } );
            } else if ( regesterType == 0 ){// 注册手机
                RequestParams phoneParams = new RequestParams();
                phoneParams.addBodyParameter( "phone", registerNum );
                phoneParams.addBodyParameter( "passwd", Utils.md5( registerPsw ) );
                phoneParams.addBodyParameter( "identify", etPhoneNumIdentity.getText().toString() );

                XutilsRequestUtil.requestParamsData( phoneParams,
                        "http://server.example/TrsAppServerHJB/userLoginAndRegister/userPhoneRegister.action",
                        new CallBackResponseContent() {
                    @Override
                    public void getResponseContent( String responseMsg ){
                        UsualBean userThirdLoginBean = gson.fromJson( responseMsg, UsualBean.class );
                        if ( userThirdLoginBean.getCode().equals( "success" ) ){
                            ToastFactory.getToast( GetIdentifyNumActivity.this, "注册成功" ).show();
                            Intent intent = new Intent( GetIdentifyNumActivity.this, LoginActivity.class );
                            startActivity( intent );
                            // Only this screen closes here, so earlier registration screens stay
                            // on the back stack beneath the login screen.
                            finish();
                        } else {
                            ToastFactory.getToast( GetIdentifyNumActivity.this, "注册失败" ).show();
                        }

                    }


                    @Override
                    public void getFailContent( String errorMsg ){
                        Log.e( "注册----", errorMsg );
                    }
                } );
            }
        } else if ( regOrChange == CHANGE ){
            checkSecurityCode();
        }
    }


    private void checkSecurityCode()
    {
        String securityCode = etPhoneNumIdentity.getText().toString();
        if ( !TextUtils.isEmpty( securityCode ) ){
            RequestParams paramsNickName = new RequestParams();
            // The stored token is sent, with "0" as the value used when none is saved.
            paramsNickName.addBodyParameter( "token", SharePreferences.getToken( this, "token", "0" ).toString() );
            // Same field value that sendIdentify used when requesting the code, so the server
            // checks the code against the address it was sent to.
            paramsNickName.addBodyParameter( "loginname", registerNum );// 验证的是用户名
            paramsNickName.addBodyParameter( "identify", securityCode );
            XutilsRequestUtil.requestParamsData( paramsNickName,
                    "http://server.example/TrsAppServerHJB/userLoginAndRegister/fPwdValiCoad.action",
                    new CallBackResponseContent() {
                @Override
                public void getResponseContent( String responseMsg )
                {
                    CheckPhoneMailBean nickNameBean = gson.fromJson( responseMsg, CheckPhoneMailBean.class );
                    // Only a "success" code moves on to changeMail, which makes the actual update;
                    // any other code shows a toast and leaves the screen open for another try.
                    if ( nickNameBean.getCode() != null && nickNameBean.getCode().equals( "success" ) ){
                        changeMail();
                    } else {
                        ToastFactory.getToast( activity, "验证码错误" ).show();
                    }
                }


                @Override
                public void getFailContent( String errorMsg )
                {
                    Log.e( "用户信息----", errorMsg );
                }

            } );
        } else {
            ToastFactory.getToast( activity, "请输入验证码" ).show();
        }

    }


    private void changeMail()
    {
        // Nothing is sent when registerNum is null or empty, nor when changeType is neither 0 nor
        // 1.
        if ( !TextUtils.isEmpty( registerNum ) ){
            if ( changeType == 1 ){ // 改邮箱
                RequestParams paramsNickName = new RequestParams();
                paramsNickName.addBodyParameter( "token", SharePreferences.getToken( this, "token", "0" ).toString() );
                paramsNickName.addBodyParameter( "mail", registerNum );
                // The mail update resends the verification code with the token, while the phone
                // update below sends only token and phone.
                paramsNickName.addBodyParameter( "identify", etPhoneNumIdentity.getText().toString() );

                XutilsRequestUtil.requestParamsData( paramsNickName,
                        "http://server.example/TrsAppServerHJB/ownInformation/upOwnEmail.action",
                        new CallBackResponseContent() {
                    @Override
                    public void getResponseContent( String responseMsg )
                    {
                        // Whatever the outcome, the caller receives RESULT_OK, with the new mail
                        // in the "mail" extra on success and an empty string on failure, so it
                        // must inspect the extra rather than the result code.
                        Intent intent = new Intent( activity, PersonSettingActivity.class );
                        CheckPhoneMailBean nickNameBean = gson.fromJson( responseMsg, CheckPhoneMailBean.class );
                        if ( nickNameBean.getCode() != null && nickNameBean.getCode().equals( "success" ) ){
                            ToastFactory.getToast( activity, "邮箱修改成功" ).show();
                            // The new mail is stored locally only after the server reports
                            // success.
                            SharePreferences.setMail( activity, "mail", registerNum );
                            intent.putExtra( "mail", registerNum );
                        } else {
                            ToastFactory.getToast( activity, "邮箱修改不成功" ).show();
                            intent.putExtra( "mail", "" );
                        }
                        setResult( RESULT_OK, intent );
                        finish();
                    }


                    @Override
                    public void getFailContent( String errorMsg )
                    {
                        // A request failure only logs; no result is set and the screen stays open.
                        Log.e( "用户信息----", errorMsg );
                    }

                } );
            } else if ( changeType == 0 ){ // 改手机
                RequestParams paramsNickName = new RequestParams();
                paramsNickName.addBodyParameter( "token", SharePreferences.getToken( this, "token", "0" ).toString() );
                paramsNickName.addBodyParameter( "phone", registerNum );
                XutilsRequestUtil.requestParamsData( paramsNickName,
                        "http://server.example/TrsAppServerHJB/ownInformation/upOwnPhone.action",
                        new CallBackResponseContent() {
                    @Override
                    public void getResponseContent( String responseMsg )
                    {
                        Log.e( "密码修改结果", responseMsg );
                        Intent intent = new Intent( activity, PersonSettingActivity.class );
                        CheckPhoneMailBean nickNameBean = gson.fromJson( responseMsg, CheckPhoneMailBean.class );
                        if ( nickNameBean.getCode() != null && nickNameBean.getCode().equals( "success" ) ){
                            ToastFactory.getToast( activity, "手机修改成功" ).show();
                            intent.putExtra( "phone", registerNum );
                            // The new phone is stored locally only on success, matching the mail
                            // branch.
                            SharePreferences.setPhone( activity, "phone", registerNum );
                        } else {
                            ToastFactory.getToast( activity, "手机修改不成功" ).show();
                            intent.putExtra( "phone", "" );
                        }
                        // As with mail, RESULT_OK is returned even on failure, with an empty
                        // "phone" extra marking it.
                        setResult( RESULT_OK, intent );
                        finish();
                    }


                    @Override
                    public void getFailContent( String errorMsg )
                    {
                        // A request failure only logs; setResult is not called and the screen
                        // remains open.
                        Log.e( "用户信息----", errorMsg );
                    }

                } );
            }
        }
    }

}
