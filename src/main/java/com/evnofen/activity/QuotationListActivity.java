/*
 * Sets up a list screen: a swipe-refresh layout wrapping a recycler view with a vertical linear
 * layout manager and a new QuotationListAdapter. initData is empty and no refresh listener is
 * attached here, so what the list shows depends entirely on the adapter.
 */
package com.evnofen.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;

import com.velrerio.base.BaseActivity;
import com.velrerio.view.BaseRecyclerView;
import com.velrerio.view.BaseSwipeRefreshLayout;
import com.evnofen.R;
import com.evnofen.adapter.QuotationListAdapter;

public class QuotationListActivity extends BaseActivity {

    private BaseRecyclerView rv_list;
    private BaseSwipeRefreshLayout sr_layout;
    private QuotationListAdapter quotationListAdapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quotation_list);
        initUI();
        initData();
    }

    @Override
    protected void initUI() {
        // The adapter is created before the recycler view is found so it can be attached right
        // after the layout manager.
        quotationListAdapter = new QuotationListAdapter();
        sr_layout = findViewById(R.id.sr_layout);
        rv_list = findViewById(R.id.rv_list);
        rv_list.setLayoutManager(new LinearLayoutManager(context));
        rv_list.setAdapter(quotationListAdapter);
    }

    @Override
    protected void initData() {

    }
}
