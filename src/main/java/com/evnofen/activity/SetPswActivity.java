/*
 * Lets the user set a new password for an account passed in by the launching screen. onClick
 * checks both password fields before setPsw builds a signed JSON body and queues a POST on the
 * base class's request queue. On a zero response code the account is saved through UserUtils and
 * the screen closes.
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

public class SetPswActivity extends BaseActivity implements View.OnClickListener {
    private Button bt_set;

    private EditTextWithDelete et_account;
    private EditTextWithDelete et_psw;
    private EditTextWithDelete et_psw_again;

    /**
     * Account id taken from the intent extra "user_code". It is shown in et_account and sent as
     * the login field, so the text in the account field itself is never read back.
     */
    private String user_code;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot);
        // initUI must run after setContentView so that findViewById finds the views. It must also
        // run before initData, which writes into et_account.
        initUI();
        initData();
    }

    @Override
    protected void initUI() {
        et_account = (EditTextWithDelete) findViewById(R.id.et_account);
        et_psw = (EditTextWithDelete) findViewById(R.id.et_psw);
        et_psw_again = (EditTextWithDelete) findViewById(R.id.et_psw_again);
        bt_set = (Button) findViewById(R.id.bt_set);

        bt_set.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        user_code = getIntent().getStringExtra("user_code");
        et_account.setText(user_code);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_set:
                // Both fields must be 6 to 15 characters long, inclusive: a 5-character entry is
                // rejected, 6 and 15 pass, and 16 is rejected. The second field gets the same
                // check before the two fields are compared.
                if (et_psw.getText().toString().length() < 6 || et_psw.getText().toString().length() > 15) {
                    showToast("请填写6-15位的密码！");
                    return;
                }
                if (et_psw_again.getText().toString().length() < 6 || et_psw_again.getText().toString().length() > 15) {
                    showToast("请再次填写6-15位的密码！");
                    return;
                }
                if (!et_psw.getText().toString().equals(et_psw_again.getText().toString())) {
                    showToast("两次密码不一致！");
                    return;
                }
                setPsw();
                break;
        }
    }

    private void setPsw() {
        HashMap<String, String> param = new HashMap<>();
        param.put("login", user_code);//账户
        param.put("password", et_psw.getText().toString());//密码

        Gson gson = new Gson();
        // The body is the JSON text of the map followed directly, with no separator, by the
        // MD5Utils.encode result of that same text plus a fixed suffix. Gson writes the keys in
        // the map's iteration order, and the signature covers exactly that text.
        String str_param = gson.toJson(param);
        // 参数后拼接签名
        str_param = str_param + MD5Utils.encode(str_param + "SIGN_SALT_PLACEHOLDER");

        GsonRequest request = new GsonRequest<>(Request.Method.POST, "http://203.0.113.10/app/api/pass/update", BaseBean.class, str_param, new Response.Listener<BaseBean>() {
            @Override
            public void onResponse(BaseBean response) {
                // A null response is ignored and no toast is shown. Code 0 means success; any
                // other code shows the server's message and leaves the screen open.
                if (response != null) {
                    if (response.getCode() == 0) {
                        showToast("密码修改成功！");
                        UserUtils.setUserCode(user_code);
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
        }, context, true);
        queue.add(request);
    }
}
