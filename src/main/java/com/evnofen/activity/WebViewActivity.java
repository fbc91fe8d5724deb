/*
 * Hosts one web page in a WebView and routes every link the page follows through native handling
 * instead of letting the WebView navigate. onCreate runs initUI and initData first, so the
 * settings, the link handler and the progress/title handler are in place before the intent's url
 * is loaded. The title extras decide whether the action bar is hidden. shouldOverrideUrlLoading
 * returns true on every path: phone links dial, two kinds of links copy a value to the clipboard,
 * some shop pages go back, and anything else opens a new browser screen or the login screen. The
 * last page title, kept in webTitle, feeds the go-back decisions.
 */
package com.evnofen.activity;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.velrerio.base.BaseActivity;
import com.velrerio.utils.BaseUtils;
import com.evnofen.R;
import com.evnofen.utils.JumpUtils;
import com.evnofen.utils.UserUtils;
import com.evnofen.view.CatWebView;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

public class WebViewActivity extends BaseActivity {
    private CatWebView webView;
    private String title, url;
    private boolean noTitle;

    private boolean isBaidu;
    private boolean isGaode;
    private boolean isTengxun;

    /**
     * Title of the page currently shown, updated by onReceivedTitle. It stays empty until the
     * first title arrives, so the title-based checks in the link handler fail before then.
     */
    private String webTitle = "";
    public static boolean CAR_SHOW;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        initUI();
        initData();
        noTitle = getIntent().getBooleanExtra("noTitle", false);
        title = getIntent().getStringExtra("title");
        // A missing or empty title hides the action bar. noTitle hides it as well, even when a
        // title is given, because that check runs after setTitle.
        if (TextUtils.isEmpty(title))
            actionBar.hide();
        url = getIntent().getStringExtra("url");
        actionBar.setTitle(title);
        webView.loadUrl(url);
        if (noTitle)
            actionBar.hide();
        // 同步登录状态给web
        if (UserUtils.isLogin()) {
            web_login();
        } else {
            web_logout();
        }
    }

    /**
     * onResume runs on first start as well as on every return, so the login sync in onCreate runs
     * twice on launch. web_logout asks the loaded page to run its logout_client function.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // 同步登录状态给web
        if (UserUtils.isLogin()) {
            web_login();
        } else {
            web_logout();
        }
    }

    private void web_login() {
    }

    private void web_logout() {
        webView.loadUrl("javascript:logout_client()");
    }

    @Override
    protected void initUI() {
        webView = (CatWebView) findViewById(R.id.web_view);
    }

    @Override
    protected void initData() {
        isBaidu = isAvilible(context, "com.baidu.BaiduMap");
        isGaode = isAvilible(context, "com.autonavi.minimap");
        isTengxun = isAvilible(context, "com.tencent.map");
        WebSettings webSettings = webView.getSettings();
        webSettings.setAllowFileAccess(true); //设置可以访问文件
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true); //支持通过JS打开新窗口
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptEnabled(true); //支持JS
        webSettings.setSupportZoom(false); //不支持缩放
        webSettings.setBuiltInZoomControls(false); //设置内置的缩放控件。若为false，则该WebView不可缩放
        webSettings.setUseWideViewPort(false);
        webSettings.setLoadWithOverviewMode(false);
        //获取手机的分辨率
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int densityDpi = dm.densityDpi;
        Log.d("WebViewActivity", "densityDpi=" + densityDpi);
        webSettings.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, final String url) {
                Log.e("url------>", "" + url);
                // Only navigations started by the page reach this handler, not the loadUrl calls
                // in this class. Every branch returns true, so the WebView itself never follows a
                // link. tel:123456 dials 123456, the part after the first colon.
                if (url.startsWith("tel:")) {
                    BaseUtils.callPhone(context, url.split(":")[1]);
                    return true;
                }
                // The url is split on &, and the text after = in the first segment containing
                // "uin" is copied: ...&uin=12345&... copies 12345. If no segment matches, nothing
                // is copied, but the link is still consumed.
                if (url.contains("qq.com")) {
                    String[] mStrings = url.split("&");
                    for (int i = 0; i < mStrings.length; i++) {
                        if (mStrings[i].contains("uin")) {
                            String qq = mStrings[i].split("=")[1];
                            ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                            cmb.setText(qq);
                            showToast("已复制QQ号，请打开QQ添加");
                            break;
                        }
                    }
                    return true;
                }
                if (url.contains("act=map&address")) {

                    try {
                        // The url is decoded before splitting so that a percent-encoded address is
                        // copied as readable text; for ...act=map&address=%41%42 the copied value
                        // is AB. Because decoding happens first, an encoded & or = inside the
                        // address also acts as a separator.
                        String newUrl = URLDecoder.decode(url, "utf-8");
                        String[] mStrings = newUrl.split("&");
                        for (int i = 0; i < mStrings.length; i++) {
                            if (mStrings[i].contains("address")) {
                                String qq = mStrings[i].split("=")[1];
                                ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                                cmb.setText(qq);
                                showToast("已复制地址，请打开导航软件查看！");
                                break;
                            }
                        }
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }


                    return true;
                }
                // These shop pages go back in history instead of opening a new screen. flow.php
                // counts only while the current page title contains the shopping-flow text.
                if ((url.equals("http://shop.example/mobile/flow.php") && webTitle.contains("购物流程")) || url.equals("http://shop.example/mobile/user.php") || url.contains("cat_all.php") || url.equals("http://shop.example/mobile/index.php") || url.equals("http://shop.example/mobile/")) {
                    onBackPressed();
                    return true;
                }
                if (url.equals("http://shop.example/mobile/flow.php?step=cart") && webTitle.contains("购物流程")) {
                    onBackPressed();
                    return true;
                }
                // Reached only by links that no branch above handled. The cart link lands here
                // when the current title lacks the shopping-flow text.
                jumpLogin(url);
                return true;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The loading indicator stays on for every progress value below 100 and is hidden
                // only at 100.
                if (newProgress == 100) {
                    showLoading(false);
                } else {
                    showLoading(true);
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                Log.e("title0", title);
                webTitle = title;
            }
        });
    }

    private void jumpLogin(String url) {
        // A logged-out user following the cart link is sent to the login screen. Every other url,
        // including the cart for a logged-in user, opens in a new title-less browser screen
        // labelled 详情.
        if (!UserUtils.isLogin() && url.equals("http://shop.example/mobile/flow.php?step=cart")) {
            JumpUtils.jumpToLogin(context);
            return;
        }
        JumpUtils.jumpToBrowserNoTitle(context, url, "详情");
    }

    @Override
    public void onBackPressed() {
        // Steps back through the WebView's own history first and closes the screen only when there
        // is nothing to go back to. The link handler uses this same path for its go-back pages.
        runOnUiThread(new Runnable() {
                          @Override
                          public void run() {
                              if (webView.canGoBack()) {
                                  webView.goBack(); //goBack()表示返回webView的上一页
                              } else {
                                  finish();
                              }
                          }
                      }
        );
    }

    /**
     * Builds a list of every installed package name and checks whether the given name is in it. A
     * null package list gives false.
     */
    private boolean isAvilible(Context context, String packageName) {
        final PackageManager packageManager = context.getPackageManager();//获取packagemanager
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);//获取所有已安装程序的包信息
        List<String> pName = new ArrayList<String>();//用于存储所有已安装程序的包名
        //从pinfo中将包名字逐一取出，压入pName list中
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                pName.add(pn);
            }
        }
        return pName.contains(packageName);//判断pName中是否有目标程序的包名，有TRUE，没有FALSE
    }

    private void goToNaviActivity(String endName, double endLatitude, double endLongitude) {
        StringBuilder mUri = new StringBuilder();
        mUri.append("amapuri://route/plan/");
        mUri.append("?");
        mUri.append("dlat=").append(endLatitude);
        mUri.append("&dlon=").append(endLongitude);
        mUri.append("&dname=").append(endName);
        mUri.append("&dev=0");
        mUri.append("&t=0");
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mUri.toString()));
        intent.setPackage("com.autonavi.minimap");
        startActivity(intent);
    }

    private void goToBaiduActivity(String endName, double endLatitude, double endLongitude) {
        StringBuilder mUri = new StringBuilder();
        mUri.append("baidumap://map/direction?");
        mUri.append("origin=");
        mUri.append(endLatitude + "," + endLongitude);
        mUri.append("&destination=");
        mUri.append(endName);
        mUri.append("&mode=driving");
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mUri.toString()));
        startActivity(intent);
    }

    private void gotoTengxun(String endName, double endLatitude, double endLongitude) {
        StringBuilder mUri = new StringBuilder();
        mUri.append("qqmap://map/routeplan?");
        mUri.append("type=drive");
        mUri.append("&from=");
        mUri.append("&fromcoord=");
        mUri.append("&to=");
        mUri.append(endName);
        mUri.append("&tocoord=");
        mUri.append(endLatitude + "," + endLongitude);
        mUri.append("&policy=0");
        mUri.append("&referer=appName");

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mUri.toString()));
        startActivity(intent);
    }
}
