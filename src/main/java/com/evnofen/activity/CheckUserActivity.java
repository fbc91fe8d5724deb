/*
 * Verifies a phone number with a four-digit code before sending the user on to a follow-up screen.
 * getCode creates the code locally and posts it with the phone number; on a code-0 reply it starts
 * a countdown that locks the resend button. onClick then compares the typed code with that stored
 * value before check asks the server to confirm the number. The int extra "type" read in initUI
 * decides where a confirmed user goes. Handler message 0 carries the countdown state, which
 * getCode, the handler and onDestroy all share.
 */
package com.evnofen.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.velrerio.base.BaseActivity;
import com.velrerio.utils.MD5Utils;
import com.velrerio.view.EditTextWithDelete;
import com.google.gson.Gson;
import com.evnofen.R;
import com.evnofen.bean.BaseBean;
import com.evnofen.bean.CheckUserBean;
import com.evnofen.utils.GsonRequest;

import java.security.SecureRandom;
import java.util.HashMap;

public class CheckUserActivity extends BaseActivity implements View.OnClickListener {

    private Button bt_get_code;
    private EditTextWithDelete et_code;
    private EditTextWithDelete et_mobile;
    private Button bt_set;
    /**
     * Seconds left before the code button is re-enabled; reset to 180 both when a countdown ends
     * and when a new one starts.
     */
    private int time = 180;
    /**
     * Null until getCode runs, so pressing the confirm button first always fails the code
     * comparison.
     */
    private String myCode;
    private int type;
    // counts down the resend button once per second
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Trace: getCode sets time to 180 and posts message 0, this branch drops it to 179 and
            // shows 179S, then reposts itself each second until time hits 0, when the button
            // reverts and time is restored for the next request.
            if (msg.what == 0) {
                time--;
                if (time == 0) {
                    time = 180;
                    bt_get_code.setEnabled(true);
                    bt_get_code.setText("获取验证码");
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
        setContentView(R.layout.activity_check_user);
        initUI();
        initData();
    }

    @Override
    protected void initUI() {
        bt_get_code = (Button) findViewById(R.id.bt_get_code);
        // Defaults to 0 when no extra is given, which routes a confirmed user to SetPswActivity.
        type = getIntent().getIntExtra("type", 0);
        et_code = (EditTextWithDelete) findViewById(R.id.et_code);
        et_mobile = (EditTextWithDelete) findViewById(R.id.et_mobile);
        bt_set = (Button) findViewById(R.id.bt_set);
        bt_set.setOnClickListener(this);
        bt_get_code.setOnClickListener(this);
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_get_code:
                // Only emptiness is checked before sending here, while the confirm button also
                // demands exactly 11 characters.
                if (TextUtils.isEmpty(et_mobile.getText().toString())) {
                    showToast("请填写正确手机号！");
                    return;
                }
                getCode();
                break;
            case R.id.bt_set:
                if (et_mobile.getText().toString().length() != 11) {
                    showToast("请填写正确手机号！");
                    return;
                }
                if (TextUtils.isEmpty(et_code.getText().toString())) {
                    showToast("请填写验证码！");
                    return;
                }
                if (!et_code.getText().toString().equals(myCode)) {
                    showToast("请填写正确的验证码！");
                    return;
                }
                check();
                break;

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any pending tick so the handler stops touching the button once the activity is
        // gone.
        handler.removeMessages(0);
    }

    private void getCode() {
        // nextInt(9000) gives 0 to 8999, so adding 1000 yields 1000 to 9999, always four digits.
        myCode = String.valueOf(new SecureRandom().nextInt(9000) + 1000);
        HashMap<String, String> params = new HashMap<>();
        params.put("phone", et_mobile.getText().toString());
        params.put("code", myCode);
        Gson gson = new Gson();
        String json = gson.toJson(params);
        // Same body format as the other signed requests here: the JSON immediately followed by the
        // MD5 of the JSON plus the key string.
        json = json + MD5Utils.encode(json + "YOUR_SIGN_KEY");
        queue.add(new GsonRequest<>(Request.Method.POST, "http://203.0.113.10/dtsc/api/sendCode", BaseBean.class, json, new Response.Listener<BaseBean>() {

            @Override
            public void onResponse(BaseBean response) {
                if (response != null) {
                    if (response.getCode() == 0) {
                        showToast(response.getMsg());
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
        }, context, true));
    }

    private void check() {
        HashMap<String, String> params = new HashMap<>();
        params.put("phone", et_mobile.getText().toString());
        Gson gson = new Gson();
        String json = gson.toJson(params);
        json = json + MD5Utils.encode(json + "YOUR_SIGN_KEY");
        queue.add(new GsonRequest<>(Request.Method.POST, "http://203.0.113.10/dtsc/api/forgetPass", CheckUserBean.class, json, new Response.Listener<CheckUserBean>() {

            @Override
            public void onResponse(CheckUserBean response) {
                if (response != null) {
                    // Type 1 opens gesture setup, type 2 returns result code 1 to the caller, and
                    // anything else opens SetPswActivity with the server's data as user_code;
                    // every path then finishes.
                    if (response.getCode() == 0) {
                        showToast("验证成功！");
                        if (type == 1) {
                            startActivity(new Intent(context, GesturePassSetActivity.class));
                        } else if (type == 2) {
                            setResult(1);
                        } else {
                            startActivity(new Intent(context, SetPswActivity.class).putExtra("user_code", response.getData()));
                        }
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
        }, context, true));
    }
}
