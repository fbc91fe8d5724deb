/*
 * Shows one news item passed in by the caller: its title, creation date and HTML body.
 */
package com.evnofen.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.widget.TextView;

import com.velrerio.base.BaseActivity;
import com.evnofen.R;
import com.evnofen.bean.NewListBean;

public class NewsDetailActivity extends BaseActivity {
    private TextView tv_title, tv_time, tv_content;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_detail);
        initUI();
        initData();
    }

    @Override
    protected void initUI() {
        tv_title = findViewById(R.id.tv_title);
        tv_time = findViewById(R.id.tv_time);
        tv_content = findViewById(R.id.tv_content);
    }

    @Override
    protected void initData() {
        // The caller must put a NewListBean.Data under the key "data"; without it the three views
        // stay empty.
        NewListBean.Data data = (NewListBean.Data) getIntent().getSerializableExtra("data");
        if (data != null) {
            tv_title.setText(data.getTitle());
            tv_time.setText(data.getCreateDate());
            // The body is parsed as HTML, so tags become styled text instead of showing literally.
            tv_content.setText(Html.fromHtml(data.getManuscripContent()));
        }
    }
}
