/*
 * Registers an account from name, mobile, SMS code, referral code and a password entered twice,
 * after both agreement boxes are ticked. getCode makes a random four-digit code and posts it with
 * the phone number in salted-MD5-signed JSON. On success it starts a 180-second countdown on a
 * Handler that keeps the resend button disabled. The registration click checks the typed code
 * locally against myCode before reg posts the form fields as a map; on success reg saves the
 * mobile number and closes the screen.
 */
package com.evnofen.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.velrerio.base.BaseActivity;
import com.velrerio.utils.BaseUtils;
import com.velrerio.utils.MD5Utils;
import com.velrerio.view.EditTextWithDelete;
import com.google.gson.Gson;
import com.evnofen.R;
import com.evnofen.bean.BaseBean;
import com.evnofen.utils.GsonRequest;
import com.evnofen.utils.JumpUtils;
import com.evnofen.utils.SharedPreferencesUtils;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

public class RegActivity extends BaseActivity implements View.OnClickListener {
    private EditTextWithDelete et_name, et_code, et_mobile, et_re_code, et_psw, et_psw_again;
    private CheckBox cb_auth, cb_auth2;
    private TextView tv_auth, tv_auth2;
    private Button bt_reg, bt_get_code;
    /**
     * Seconds left on the resend countdown. 180 is both the start value and the idle value it is
     * reset to.
     */
    private int time = 180;
    /**
     * Holds the last code sent by getCode. The initial value is seven characters long, so the
     * four-character length check rejects registration until a code has been generated.
     */
    private String myCode = "-.ab%cd";
   /**
    * Each message 0 counts down one second. For example, 180 becomes 179, the button is disabled
    * and shows "179S", and the next tick is queued one second later. When time reaches 0 it resets
    * to 180 and the button is enabled again with its original label.
    */
   private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                time--;
                if (time == 0) {
                    time = 180;
                    bt_get_code.setEnabled(true);
                    bt_get_code.setText("获取验证码");
                    // Clears any queued tick left at the end so the countdown stops.
                    handler.removeMessages(0);
                } else {
                    bt_get_code.setEnabled(false);
                    bt_get_code.setText(time + "S");
                    handler.sendEmptyMessageDelayed(0, 1000);
                }
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reg);
        initUI();
        initData();
    }

    @Override
    protected void initUI() {
        et_name = (EditTextWithDelete) findViewById(R.id.et_name);
        et_code = (EditTextWithDelete) findViewById(R.id.et_code);
        et_mobile = (EditTextWithDelete) findViewById(R.id.et_mobile);
        bt_get_code = (Button) findViewById(R.id.bt_get_code);
        et_re_code = (EditTextWithDelete) findViewById(R.id.et_re_code);
        et_psw = (EditTextWithDelete) findViewById(R.id.et_psw);
        et_psw_again = (EditTextWithDelete) findViewById(R.id.et_psw_again);
        cb_auth = (CheckBox) findViewById(R.id.cb_auth);
        tv_auth = (TextView) findViewById(R.id.tv_auth);
        cb_auth2 = (CheckBox) findViewById(R.id.cb_auth2);
        tv_auth2 = (TextView) findViewById(R.id.tv_auth2);
        tv_auth.setOnClickListener(this);
        tv_auth2.setOnClickListener(this);
        bt_reg = (Button) findViewById(R.id.bt_reg);
        bt_reg.setOnClickListener(this);
        bt_get_code.setOnClickListener(this);
    }


    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {
        // The two agreement labels open their documents in a browser. The code button and the
        // register button validate input first and return early with a toast on the first failure.
        switch (v.getId()) {
            case R.id.tv_auth:
                JumpUtils.jumpToBrowser(context, "http://203.0.113.10/auth_ssyg.html", "用户协议");
                break;
            case R.id.tv_auth2:
                JumpUtils.jumpToBrowser(context, "http://203.0.113.10/fx_ssyg.html", "风险告知书");
                break;
            case R.id.bt_get_code:
                if (TextUtils.isEmpty(et_mobile.getText().toString())) {
                    showToast("请填写手机号！");
                    return;
                } else if (!BaseUtils.isMobileNO(et_mobile.getText().toString())) {
                    showToast("请填写正确手机号！");
                    return;
                }
                getCode();
                break;
            case R.id.bt_reg:
                if (TextUtils.isEmpty(et_name.getText().toString())) {
                    showToast("请填写姓名！");
                    return;
                } else if (TextUtils.isEmpty(et_mobile.getText().toString())) {
                    showToast("请填写手机号！");
                    return;
                } else if (!BaseUtils.isMobileNO(et_mobile.getText().toString())) {
                    showToast("请填写正确手机号！");
                    return;
                } else if (TextUtils.isEmpty(et_code.getText().toString())) {
                    showToast("请填写验证码！");
                    return;
                } else if (et_code.getText().toString().length() != 4) {
                    showToast("请填写4位的验证码！");
                    return;
                } else if (!myCode.equals(et_code.getText().toString())) {
                    showToast("请填写正确的验证码！");
                    return;
                }else if(TextUtils.isEmpty(et_re_code.getText().toString())){
                    showToast("请填写推荐码！");
                    return;
                }else if(et_psw.getText().toString().length()<6||et_psw.getText().toString().length()>12){
                    showToast("请填写6-12位的密码！");
                    return;
                }else if(!et_psw.getText().toString().equals(et_psw_again.getText().toString())){
                    showToast("两次密码不一致！");
                    return;
                }else if(!cb_auth.isChecked()||!cb_auth2.isChecked()){
                    showToast("请阅读并同意相关协议");
                    return;
                }
                reg();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending countdown ticks so the Handler does not keep updating the button after the
        // screen is destroyed.
        handler.removeMessages(0);
    }

    private void getCode() {
        // four-digit code in 1000..9999
        myCode = String.valueOf(new SecureRandom().nextInt(9000) + 1000);
        // myCode is replaced before the request is sent, so the registration check compares
        // against this new value even if sending fails.
        Map<String, String> jsonMap = new HashMap<>();
        jsonMap.put("phone", et_mobile.getText().toString());
        jsonMap.put("code", myCode);
        String json = new Gson().toJson(jsonMap);
        // The body is the JSON followed by the MD5 of that JSON plus the fixed salt.
        json += MD5Utils.encode(json + "SIGN_SALT_PLACEHOLDER");
        GsonRequest<BaseBean> request = new GsonRequest<>(
            Request.Method.POST,
            "http://203.0.113.10/dtsc/api/sendCode",
            BaseBean.class,json,
            new Response.Listener<BaseBean>() {
                @Override
                public void onResponse(BaseBean response) {
                    if (response != null) {
                        if (response.getCode() == 0) {
                            showToast(response.getMsg());
                            // The countdown starts only after the server reports code 0. Resetting
                            // time to 180 restarts it from full, and an immediate message 0 shows
                            // 179 at once.
                            time = 180;
                            Message message = new Message();
                            message.what = 0;
                            handler.sendMessage(message);
                        } else {
                            showToast(response.getMsg());
                        }
                    }
                }
            }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showToast("服务器异常，稍后再试！");
            }
        }, context, true);

        queue.add(request);
    }
    private void reg(){
        Map<String,String> param=new HashMap<>();
        param.put("phoneNum",et_mobile.getText().toString());
        param.put("recommend",et_re_code.getText().toString());
        param.put("password",et_psw.getText().toString());
        param.put("name",et_name.getText().toString());
        // This call uses the other GsonRequest class, which takes the parameter map directly
        // instead of a signed JSON string.
        com.velrerio.volley.GsonRequest<BaseBean> request = new com.velrerio.volley.GsonRequest<>(
                Request.Method.POST,
                "http://203.0.113.10/dtsc/api/saveAccount_ios",
                BaseBean.class, param,
                new Response.Listener<BaseBean>() {
                    @Override
                    public void onResponse(BaseBean response) {
                        if (response != null) {
                            if (response.getCode() == 0) {
                                showToast("注册成功,请登录！");
                                // Saves the registered mobile number to shared preferences before
                                // finishing, so it can be read after this screen closes.
                                SharedPreferencesUtils.set("mobile", et_mobile.getText().toString());
                                finish();
                            } else {
                                showToast(response.getMsg());
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showToast("服务器异常，稍后再试！");
            }
        }, context, false);

        queue.add(request);
    }

}
