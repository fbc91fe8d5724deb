/*
 * Collects free-text feedback and an optional contact string, posts them as JSON, and closes the
 * screen when the server answers with code 0. The click handler only requires the description to
 * be non-empty, then post builds and queues the request.
 */
package com.evnofen.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.velrerio.base.BaseActivity;
import com.velrerio.view.EditTextWithDelete;
import com.google.gson.Gson;
import com.evnofen.R;
import com.evnofen.bean.BaseBean;
import com.evnofen.utils.GsonRequest;

import java.util.HashMap;

public class FeedBackActivity extends BaseActivity {

    private EditTextWithDelete et_des;
    private EditTextWithDelete et_link;
    private Button bt_post;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed_back);
        initUI();
        initData();
    }

    @Override
    protected void initUI() {
        et_des = (EditTextWithDelete) findViewById(R.id.et_des);
        et_link = (EditTextWithDelete) findViewById(R.id.et_link);
        bt_post = (Button) findViewById(R.id.bt_post);
        bt_post.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Whitespace-only text passes this check, since TextUtils.isEmpty tests only for
                // null or zero length.
                if (TextUtils.isEmpty(et_des.getText().toString())){
                    showToast("请输入内容！");
                    return;
                }
                post();
            }
        });
    }

    @Override
    protected void initData() {

    }

    private void post() {
        HashMap<String, String> params = new HashMap<>();
        params.put("content", et_des.getText().toString());
        // The contact field may be empty; it is then sent as an empty string under contactType.
        params.put("contactType", et_link.getText().toString());
        Gson gson = new Gson();
        // Unlike the other screens' requests, no MD5 digest is appended: the body is the bare
        // JSON.
        String json = gson.toJson(params);
        queue.add(new GsonRequest<>(Request.Method.POST, "http://203.0.113.10/dtsc/api/feedback", BaseBean.class, json, new Response.Listener<BaseBean>() {

            @Override
            public void onResponse(BaseBean response) {
                // Only a non-null reply with code 0 gives the user any response; other codes and
                // network errors leave the screen open without a message.
                if (response != null) {
                    if (response.getCode() == 0) {
                        showToast("感谢您的反馈！");
                        finish();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }, context, true));
    }
}
