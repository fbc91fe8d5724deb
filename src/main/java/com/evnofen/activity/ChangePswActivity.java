/*
 * Lets the current user change their password. A button click validates three fields in order,
 * then posts the user code with the old and new passwords, and closes the screen on success.
 * onClick only gates the request; setPsw builds the body, appends an MD5 digest computed over the
 * JSON plus a key string, and reacts to the BaseBean reply. Fields are bound in initUI, which
 * onCreate runs before any click can arrive.
 */
package com.evnofen.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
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
import com.evnofen.utils.GsonRequest;
import com.evnofen.utils.UserUtils;

import java.util.HashMap;

public class ChangePswActivity extends BaseActivity implements View.OnClickListener {

    private EditTextWithDelete et_old_psw;
    private EditTextWithDelete et_psw;
    private EditTextWithDelete et_psw_again;
    private Button bt_set;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_psw);
        initUI();
        initData();

    }

    @Override
    protected void initUI() {
        et_old_psw = (EditTextWithDelete) findViewById(R.id.et_old_psw);
        et_psw = (EditTextWithDelete) findViewById(R.id.et_psw);
        et_psw_again = (EditTextWithDelete) findViewById(R.id.et_psw_again);
        bt_set = (Button) findViewById(R.id.bt_set);
        bt_set.setOnClickListener(this);
    }
    @Override
    protected void initData() {
    }

    @Override
    public void onClick(View v) {
        // Each check shows its own toast and returns, so only the first failing rule is reported;
        // lengths outside 6 to 15 characters, such as 5 or 16, are rejected.
        if (v.getId() == R.id.bt_set) {
            if (et_old_psw.getText().toString().length() < 6
                    || et_old_psw.getText().toString().length() > 15) {
                showToast("请填写6-15位的旧密码！");
                return;
            }
            if (et_psw.getText().toString().length() < 6
                    || et_psw.getText().toString().length() > 15) {
                showToast("请填写6-15位的密码！");
                return;
            }
            if (et_psw_again.getText().toString().length() < 6
                    || et_psw_again.getText().toString().length() > 15) {
                showToast("请再次填写6-15位的密码！");
                return;
            }
            // Compared only after both lengths pass, so a mismatch message never hides a length
            // error.
            if (!et_psw.getText().toString().equals(et_psw_again.getText().toString())) {
                showToast("两次密码不一致！");
                return;
            }
            setPsw();
        }
    }

    private void setPsw() {
        HashMap<String, String> params = new HashMap<>();
        // The old password is sent as typed; the screen checks only its length and leaves
        // verification to the server.
        params.put("login", UserUtils.getUserCode());
        params.put("oldpass", et_old_psw.getText().toString());
        params.put("newpass", et_psw.getText().toString());
        Gson gson = new Gson();
        String json = gson.toJson(params);
        // request body is the JSON followed by its signature
        json = json + MD5Utils.encode(json + "YOUR_SIGN_KEY");
        queue.add(new GsonRequest<BaseBean>(Request.Method.POST, "http://203.0.113.10/dtsc/api/pass/updateByLogin", BaseBean.class, json, new Response.Listener<BaseBean>() {

            @Override
            public void onResponse(BaseBean response) {
                // A null reply is ignored without a message; code 0 means success and closes the
                // screen, and any other code shows the server's message.
                if (response != null) {
                    if (response.getCode() == 0) {
                        showToast("密码修改成功！");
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
