/*
 * Hosts a CatWebView that opens the shop's mobile site and keeps every link navigation inside that
 * view, logging each URL. Helpers tell the page about the app's login state by running the page's
 * login_client or logout_client JavaScript functions. Another helper sends the user to the login
 * screen, or opens a link in a title-less WebViewActivity, depending on whether a user is logged
 * in.
 */
package com.evnofen.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.velrerio.base.BaseFragment;

import org.json.JSONObject;
import com.evnofen.R;
import com.evnofen.utils.JumpUtils;
import com.evnofen.utils.UserUtils;
import com.evnofen.view.CatWebView;

public class ShopFragment extends BaseFragment {
    private boolean isFrist;
    public CatWebView webView;
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_shop,container,false);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }
    @SuppressLint("JavascriptInterface")
    @Override
    public void onViewCreated(View view,  @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        webView = view.findViewById(R.id.web_view);
        webView.loadUrl("http://www.shop.example/mobile");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.e("url------>", "" + url);
                // Returning false lets the WebView load the URL itself instead of handing it to
                // another app.
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
        });
    }


    private void jumpLogin(String url){
        if(!UserUtils.isLogin()){
            JumpUtils.jumpToLogin(context);
        }else {
            JumpUtils.jumpToBrowserNoTitle(context,url,"详情");
        }
    }
    /**
     * 登陆跟网页交互
     */
    private void web_login() {
        // Passes the logged-in user's phone and saved password as the two arguments of
        // login_client; jsString turns each into a JavaScript string literal, so quotes or
        // backslashes in them cannot break the call.
        webView.loadUrl("javascript:login_client("+jsString(String.valueOf(UserUtils.getUserInfo().getData().getPhone()))+","+ jsString(String.valueOf(UserUtils.getUserPsw()))+")");
    }

    private static String jsString(String value) {
        return JSONObject.quote(value).replace("%", "\\u0025");
    }

    /**
     * 退出登陆跟网页交互
     */
    private void web_logout() {
        webView.loadUrl("javascript:logout_client()");
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Picks login_client or logout_client so the page matches the app's current login state.
     */
    private void change(){
        if (UserUtils.isLogin()){
            web_login();
        }else {
            web_logout();
        }
    }

}
