/*
 * Shows a chart page for one symbol in a web view and reloads it whenever the user picks a
 * different time interval. initData reads the "code" extra and loads the default interval. Each
 * radio change stores a new interval value and calls setKlineView again, which shows the progress
 * bar and builds the page address from code and kline_time_rate.
 */
package com.evnofen.activity;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.velrerio.base.BaseActivity;
import com.evnofen.R;
import com.evnofen.view.CatWebView;

public class KLineActivity extends BaseActivity {

    private CatWebView webView;
    private ProgressBar pbar;
    private TextView tv_close;
    private String code;
    /**
     * Starts at -1, matching rb_kline_rate0, so the first load before any radio change uses the
     * same value as that button.
     */
    private String kline_time_rate = "-1";//k线图时间区间
    private RadioGroup rg_kline_rate;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kline);
        initUI();
        initData();
    }

    @Override
    protected void initUI() {
        pbar = (ProgressBar) findViewById(R.id.pbar);
        tv_close = (TextView) findViewById(R.id.tv_close);
        webView = (CatWebView) findViewById(R.id.kline_view);
        rg_kline_rate = (RadioGroup) findViewById(R.id.rg_kline_rate);
        rg_kline_rate.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Unlisted ids keep the previous value, but setKlineView still reloads the page.
                switch (checkedId) {
                    case R.id.rb_kline_rate0:
                        kline_time_rate = "-1";
                        break;
                    case R.id.rb_kline_rate1:
                        kline_time_rate = "1";
                        break;
                    case R.id.rb_kline_rate2:
                        kline_time_rate = "5";
                        break;
                    case R.id.rb_kline_rate3:
                        kline_time_rate = "15";
                        break;
                    case R.id.rb_kline_rate4:
                        kline_time_rate = "30";
                        break;
                    case R.id.rb_kline_rate5:
                        kline_time_rate = "60";
                        break;
                    case R.id.rb_kline_rate6:
                        kline_time_rate = "d";
                        break;
                }
                setKlineView();
            }
        });
        tv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void initData() {
        // Read before the first load; if the extra is absent, string concatenation puts the text
        // null in the address as the symbol.
        code = getIntent().getStringExtra("code");
        setKlineView();
    }

    private void setKlineView() {
        pbar.setVisibility(View.VISIBLE);
        // For code X with the third radio button checked, the query becomes ?symbol=X&parm=5.
        webView.loadUrl("http://203.0.113.11:8850/?symbol=" + code + "&parm=" + kline_time_rate);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The bar is hidden half a second after each page finishes loading rather than at
                // once.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        pbar.setVisibility(View.GONE);
                    }
                }, 500);
            }
        });
    }
}
