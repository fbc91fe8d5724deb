/*
 * Sets a gesture password by having the user draw the same pattern twice, then uploads it and
 * records locally that one exists. The locker's onComplete drives a two-step state held in isFrist
 * and passList: the first valid drawing is stored, and the second must match it. After a match the
 * locker hides and the submit button appears. Tapping the title restarts the process, and the
 * submit button flattens passList into a digit string for setPass.
 */
package com.evnofen.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.velrerio.base.BaseActivity;
import com.velrerio.utils.MD5Utils;
import com.github.ihsg.patternlocker.OnPatternChangeListener;
import com.github.ihsg.patternlocker.PatternLockerView;
import com.google.gson.Gson;
import com.evnofen.R;
import com.evnofen.bean.LoginBean;
import com.evnofen.utils.GsonRequest;
import com.evnofen.utils.SharedPreferencesUtils;
import com.evnofen.utils.UserUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class GesturePassSetActivity extends BaseActivity implements View.OnClickListener {


    /**
     * True between a stored first drawing and its confirmation; false both before the first
     * drawing and after a successful match.
     */
    private boolean isFrist;
    private TextView tv_title;
    private Button bt_set;
    private PatternLockerView pattern_lock_view;
    /**
     * Indices of the first drawing, kept for comparison and later sent as the password.
     */
    private List<Integer> passList = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gesture_set);
        initUI();

    }

    @Override
    protected void initUI() {
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setOnClickListener(this);
        bt_set = (Button) findViewById(R.id.bt_set);
        bt_set.setOnClickListener(this);
        pattern_lock_view = (PatternLockerView) findViewById(R.id.pattern_lock_view);
        pattern_lock_view.setOnPatternChangedListener(new OnPatternChangeListener() {
            @Override
            public void onStart(@NotNull PatternLockerView view) {
            }

            @Override
            public void onChange(@NotNull PatternLockerView view, @NotNull List<Integer> hitIndexList) {

            }

            @Override
            public void onComplete(@NotNull PatternLockerView view, @NotNull List<Integer> hitIndexList) {
                Log.e("pass", hitIndexList.toString());
                if (isFrist) {
                    // Short patterns are rejected in both steps, so a 3-point drawing never
                    // becomes the stored or the confirming pattern.
                    if (hitIndexList.size() < 4) {
                        showToast("至少设置4个点！");
                        return;
                    }
                    // List.equals needs the same indices in the same order, so [0, 1, 2, 5] does
                    // not match [2, 1, 0, 5].
                    if (hitIndexList.equals(passList)) {
                        tv_title.setText("重新设置");
                        tv_title.setEnabled(true);
                        view.setVisibility(View.GONE);
                        showToast("确定成功！");
                        bt_set.setVisibility(View.VISIBLE);
                        isFrist = false;
                    } else {
                        // isFrist stays true on a mismatch, so the next drawing is compared
                        // against the same stored pattern.
                        showToast("两次密码不一致！");
                    }
                } else {
                    if (hitIndexList.size() < 4) {
                        showToast("至少设置4个点！");
                        return;
                    }
                    isFrist = true;
                    passList.clear();
                    passList.addAll(hitIndexList);
                }

            }

            @Override
            public void onClear(@NotNull PatternLockerView view) {
                // Only prompts for a repeat while a first pattern is waiting to be confirmed.
                if (isFrist) {
                    showToast("请再次设置密码！");
                }
            }
        });
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_title:
                // Clearing passList here while isFrist is false makes the next drawing the new
                // first pattern.
                tv_title.setText("设置密码");
                tv_title.setEnabled(false);
                passList.clear();
                pattern_lock_view.setVisibility(View.VISIBLE);
                break;
            case R.id.bt_set:
                // Blocks submission unless a pattern is stored, since a cleared list has size 0.
                if (passList.size() < 4) {
                    return;
                }
                // List.toString gives, for example, "[0, 4, 8, 5]", and stripping brackets, commas
                // and spaces leaves "0485".
                setPass(passList.toString().replace("[", "")
                        .replace("]", "")
                        .replace(",", "").replace(" ", ""));
                break;
        }
    }

    private void setPass(String handPass) {
        HashMap<String, String> params = new HashMap<>();
        params.put("login", UserUtils.getUserCode());
        params.put("handPass", handPass);
        Gson gson = new Gson();
        String json = gson.toJson(params);
        json = json + MD5Utils.encode(json + "YOUR_SIGN_KEY");
        queue.add(new GsonRequest<>(Request.Method.POST, "http://203.0.113.10/dtsc/api/handPass/update", LoginBean.class, json, new Response.Listener<LoginBean>() {

            @Override
            public void onResponse(LoginBean response) {
                if (response != null) {
                    if (response.getCode() == 0) {
                        // The flag is written only after the server accepts the pattern, before
                        // the screen closes.
                        SharedPreferencesUtils.set("handPass", true);
                        showToast("设置成功！");
                        finish();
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
}
