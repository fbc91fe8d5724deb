/*
 * Only the (Context, AttributeSet) constructor exists, so layouts can inflate the view but code
 * cannot create it from a Context alone.
 */
package com.evnofen.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * 显示K线图和网页的WebView，开启JavaScript和DOM storage
 */
public class CatWebView extends WebView {

    public CatWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
    }
}
