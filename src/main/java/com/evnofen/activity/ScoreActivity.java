/*
 * Shows the user's score records in a list that pages as it scrolls. Each load posts the user code
 * and page number as JSON, followed by the MD5 of that JSON plus a fixed salt. The response fills
 * ScoreAdapter. Pull-to-refresh resets page and isEnd, and scroll-to-load advances page until an
 * empty page sets isEnd.
 */
package com.evnofen.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.velrerio.base.BaseActivity;
import com.velrerio.utils.MD5Utils;
import com.velrerio.view.BaseRecyclerView;
import com.velrerio.view.BaseSwipeRefreshLayout;
import com.velrerio.view.OnLoadNextListener;
import com.google.gson.Gson;
import com.evnofen.R;
import com.evnofen.adapter.ScoreAdapter;
import com.evnofen.bean.ScoreBean;
import com.evnofen.utils.GsonRequest;
import com.evnofen.utils.UserUtils;

import java.util.HashMap;
import java.util.Map;

public class ScoreActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, OnLoadNextListener {
    private BaseRecyclerView recyclerView;
    private ScoreAdapter scoreAdapter;
    private BaseSwipeRefreshLayout swipeRefreshLayout;
    /**
     * One-based page number. Refresh resets it to 1, and empty or failed loads step it back.
     */
    private int page = 1;
    private boolean isEnd;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_score);
        initUI();
        initData();
    }

    @Override
    protected void initUI() {
        scoreAdapter = new ScoreAdapter(context);
        swipeRefreshLayout = (BaseSwipeRefreshLayout) findViewById(R.id.sr_layout);
        recyclerView = (BaseRecyclerView) findViewById(R.id.rv_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(scoreAdapter);

        recyclerView.setLoadNextListener(this);
        swipeRefreshLayout.setOnRefreshListener(this);
    }

    @Override
    protected void initData() {
        // Defers the first load by 100 ms through the view's message queue, so it runs after
        // onCreate has returned.
        recyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                getData();
            }
        }, 100);
    }

    private void getData() {
        // A first-page load clears the old rows; later pages keep them.
        if (page == 1) {
            scoreAdapter.cleanData();
        }
        swipeRefreshLayout.setRefreshing(true);
        recyclerView.setLoadingState(true);
        Map<String, String> jsonMap = new HashMap<>();
        jsonMap.put("login", UserUtils.getUserCode() + "");
        jsonMap.put("page", page + "");
        String json = new Gson().toJson(jsonMap);
        json += MD5Utils.encode(json + "SIGN_SALT_PLACEHOLDER");
        GsonRequest<ScoreBean> request = new GsonRequest<>(
            Request.Method.POST,
            "http://203.0.113.10/dtsc/api/score/list",
            ScoreBean.class, json,
            new Response.Listener<ScoreBean>() {
                @Override
                public void onResponse(ScoreBean response) {
                    swipeRefreshLayout.setRefreshing(false);
                    recyclerView.setLoadingState(false);
                    // Only code 0 with non-null data is handled. Any other response just stops the
                    // indicators.
                    if (response != null && response.getData() != null && response.getCode() == 0) {
                        if (response.getData().size() > 0) {
                            scoreAdapter.setData(response.getData());
                        } else {
                            isEnd = true;
                            // The decrement is not guarded here. If page 1 is empty, page becomes
                            // 0; onLoadNext ignores that because isEnd is set, and onRefresh sets
                            // it back to 1.
                            page--;
                        }
                    }
                }
            }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                swipeRefreshLayout.setRefreshing(false);
                recyclerView.setLoadingState(false);
                // Undoes the increment from onLoadNext, so the next scroll retries the same page.
                // isEnd stays unchanged.
                if (page > 1) page--;
                showToast("服务器异常，稍后再试！");
            }
        }, context, false);

        queue.add(request);
    }

    @Override
    public void onRefresh() {
        page = 1;
        isEnd = false;
        getData();
    }

    @Override
    public void onLoadNext() {
        // No request is made once an empty page has been seen, until a refresh clears isEnd.
        if (isEnd) return;
        page++;
        getData();
    }
}
