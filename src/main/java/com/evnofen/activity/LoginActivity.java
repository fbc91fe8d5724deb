/*
 * Signs a user in through two chained requests. The first posts phone and password and, on code 0,
 * saves the returned user code and the typed password. The second starts only from that success:
 * it posts the saved code, stores the profile and closes the screen. A nonzero first code shows
 * the server message and keeps the screen open. On every resume the phone field is refilled from
 * preferences.
 */
package com.evnofen.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.velrerio.base.BaseActivity;
import com.velrerio.utils.MD5Utils;
import com.velrerio.view.EditTextWithDelete;
import com.google.gson.Gson;
import com.evnofen.R;
import com.evnofen.bean.LoginBean;
import com.evnofen.bean.UserInfoBean;
import com.evnofen.utils.Constant;
import com.evnofen.utils.GsonRequest;
import com.evnofen.utils.Interfaces;
import com.evnofen.utils.SharedPreferencesUtils;
import com.evnofen.utils.UserUtils;

import java.util.HashMap;
import java.util.Map;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
    private EditTextWithDelete et_mobile, et_psw;
    private Button bt_login;
    private TextView tv_reg, tv_forgot_psw;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initUI();
    }

    @Override
    protected void initUI() {
        et_mobile = findViewById(R.id.et_mobile);
        et_psw = findViewById(R.id.et_psw);
        bt_login = findViewById(R.id.bt_login);
        tv_reg = findViewById(R.id.tv_reg);
        tv_forgot_psw = findViewById(R.id.tv_forgot_psw);
        bt_login.setOnClickListener(this);
        tv_reg.setOnClickListener(this);
        tv_forgot_psw.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Running initData on each resume, not once in onCreate, refreshes the phone field
        // whenever the screen returns to the front.
        initData();
    }

    @Override
    protected void initData() {
        //注册成功后带入手机号
        String mobile = (String) SharedPreferencesUtils.get("mobile", "");
        if (!TextUtils.isEmpty(mobile)) {
            et_mobile.setText(mobile);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_login:
                // Only emptiness is checked, so a field holding spaces passes and is sent as
                // typed.
                if (TextUtils.isEmpty(et_mobile.getText().toString())) {
                    showToast("请填写手机号！");
                    return;
                } else if (TextUtils.isEmpty(et_psw.getText().toString())) {
                    showToast("请填写密码！");
                    return;
                }
                login();
                break;
            case R.id.tv_reg:
                startActivity(new Intent(context, RegActivity.class));
                break;
            case R.id.tv_forgot_psw:
                startActivity(new Intent(context, CheckUserActivity.class));
                break;
        }
    }

    private void login() {
        Map<String, String> param = new HashMap<>();
        param.put("phoneNum", et_mobile.getText().toString());
        param.put("password", et_psw.getText().toString());
        // Uses the GsonRequest from the velrerio package, which takes the parameters as a map and
        // parses the reply into LoginBean.
        queue.add(new com.velrerio.volley.GsonRequest<>(Request.Method.POST, Interfaces.LOGIN, LoginBean.class, param,
                new Response.Listener<LoginBean>() {
                    @Override
                    public void onResponse(LoginBean response) {
                        // A null response is ignored with no message.
                        if (response != null) {
                            if (response.getCode() == 0) {
                                // Must be saved before getUserInfo, which reads the code back from
                                // preferences rather than taking it as an argument.
                                UserUtils.setUserCode(response.getData());
                                UserUtils.setUserPsw(et_psw.getText().toString());
                                getUserInfo();
                            } else {
                                showToast(response.getMsg());
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }, context, true));
    }

    private void getUserInfo() {
        Map<String, Object> map = new HashMap<>();
        map.put("login", UserUtils.getUserCode());
        // For user code 123 the JSON is {"login":"123"}; the request body is that string followed
        // by MD5Utils.encode of the same string joined with Constant.KEY.
        String jsonStr = new Gson().toJson(map);
        queue.add(new GsonRequest<>(Request.Method.POST, Interfaces.USER_INFO, UserInfoBean.class,
                jsonStr + MD5Utils.encode(jsonStr + Constant.KEY), new Response.Listener<UserInfoBean>() {
            @Override
            public void onResponse(UserInfoBean response) {
                // The profile is saved only on code 0, but the toast and finish run either way.
                if (response != null && response.getCode() == 0) {
                    UserUtils.setUserInfo(response);
                }
                showToast("登录成功！");
                finish();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network error also closes the screen, with no toast, and the saved user code
                // stays.
                finish();
            }
        }, context, false));
    }
}
