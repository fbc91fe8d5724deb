/*
 * Runs a screen that pages through the user's balance records from the server and starts
 * withdrawals and top-ups. Pull-to-refresh and load-more change the shared page and isEnd fields,
 * then call getData. The apply button leads either to Alipay authorization, which ends in
 * showApplyDialog and apply, or to a bank form sent by bankApply. The pay button leads either to
 * an amount dialog, then aliPay, then a PayTask on a worker thread, or to a dialog of fixed payee
 * details. Worker-thread results come back through mHandler on the UI thread, and a successful
 * payment ends in getRealCode and a refresh of the list.
 */
package com.evnofen.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alipay.sdk.app.AuthTask;
import com.alipay.sdk.app.PayTask;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.velrerio.base.BaseActivity;
import com.velrerio.base.BaseDialog;
import com.velrerio.utils.MD5Utils;
import com.velrerio.utils.PayResult;
import com.velrerio.view.BaseRecyclerView;
import com.velrerio.view.BaseSwipeRefreshLayout;
import com.velrerio.view.EditTextWithDelete;
import com.velrerio.view.OnLoadNextListener;
import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.evnofen.R;
import com.evnofen.adapter.MoneyAdapter;
import com.evnofen.bean.AliBean;
import com.evnofen.bean.AliDataBean;
import com.evnofen.bean.BaseBean;
import com.evnofen.bean.MoneyBean;
import com.evnofen.bean.RealCodeBean;
import com.evnofen.bean.WxPayBean;
import com.evnofen.utils.AuthResult;
import com.evnofen.utils.GsonRequest;
import com.evnofen.utils.PriceUtils;
import com.evnofen.utils.SharedPreferencesUtils;
import com.evnofen.utils.UserUtils;

import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/**
 * 提现管理页面
 */

public class MoneyListActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener,
        OnLoadNextListener, View.OnClickListener {
    private BaseRecyclerView recyclerView;
    private BaseSwipeRefreshLayout swipeRefreshLayout;
    private MoneyAdapter moneyAdapter;
    /**
     * One-based page number sent with each list request. onLoadNext increments it, onRefresh
     * resets it to 1, and getData steps it back when a later page comes back empty or fails.
     */
    private int page = 1;
    /**
     * Set when the server returns an empty page. While it is true, onLoadNext does nothing;
     * onRefresh clears it.
     */
    private boolean isEnd;
    private Button bt_apply;
    private Button bt_pay;

    private TextView tv_remind;
    /**
     * Withdrawable limit read in initData. showApplyDialog rejects any amount above it; an amount
     * equal to it passes.
     */
    private double maxMoneys;

    /**
     * The two copy links put the current text of tv_card and tv_account on the clipboard, not
     * their own label text.
     */
    private TextView tv_copy_account_num;
    private TextView tv_copy_account;
    /**
     * The checked button decides which of ll_in and ll_out is visible; the other one is hidden.
     */
    private RadioGroup rg_top;
    private LinearLayout ll_in;
    private LinearLayout ll_out;
    private TextView tv_bank;
    private TextView tv_card;
    private TextView tv_account;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // initUI must run before initData, because initData writes tv_remind and getData uses the
        // adapter, list and refresh layout that initUI creates.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_money);
        initUI();
        initData();
    }

    @Override
    protected void initUI() {
        bt_pay = (Button) findViewById(R.id.bt_pay);
        bt_pay.setOnClickListener(this);
        tv_copy_account_num = (TextView) findViewById(R.id.tv_copy_account_num);
        tv_copy_account = findViewById(R.id.tv_copy_account);
        tv_bank = findViewById(R.id.tv_bank);
        tv_card = findViewById(R.id.tv_card);
        tv_account = findViewById(R.id.tv_account);
        rg_top = findViewById(R.id.rg_top);
        ll_in = findViewById(R.id.ll_in);
        ll_out = findViewById(R.id.ll_out);
        tv_remind = (TextView) findViewById(R.id.tv_remind);
        bt_apply = (Button) findViewById(R.id.bt_apply);
        moneyAdapter = new MoneyAdapter(context);
        swipeRefreshLayout = (BaseSwipeRefreshLayout) findViewById(R.id.sr_layout);
        recyclerView = (BaseRecyclerView) findViewById(R.id.rv_list);
        // The adapter and load-next listener are attached here, so scrolling to the end calls
        // onLoadNext and pulling calls onRefresh.
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(moneyAdapter);
        recyclerView.setLoadNextListener(this);
        swipeRefreshLayout.setOnRefreshListener(this);
        bt_apply.setOnClickListener(this);
        rg_top.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Only rb_in shows ll_in; any other checked id, including -1 when the check is
                // cleared, shows ll_out.
                if (checkedId == R.id.rb_in) {
                    ll_in.setVisibility(View.VISIBLE);
                    ll_out.setVisibility(View.GONE);
                } else {
                    ll_in.setVisibility(View.GONE);
                    ll_out.setVisibility(View.VISIBLE);
                }
            }
        });
        tv_copy_account_num.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setClip(tv_card.getText().toString());
            }
        });
        tv_copy_account.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setClip(tv_account.getText().toString());
            }
        });
    }

    /**
     * Puts the text on the clipboard as plain text, replacing whatever clip was there, then
     * confirms with a toast. Unlike clipboard below, it does not catch exceptions.
     */
    private void setClip(String message) {
        ClipboardManager cm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        ClipData mClipData = ClipData.newPlainText("Label", message);
        cm.setPrimaryClip(mClipData);
        showToast("复制成功！");
    }

    @Override
    protected void initData() {
        // The limit is stored as a string under "CanUseMoney", with "0" as the default. A stored
        // value that is not numeric makes parseDouble throw NumberFormatException here.
        maxMoneys = Double.parseDouble((String) SharedPreferencesUtils.get("CanUseMoney", "0"));
        NumberFormat format = NumberFormat.getInstance();
        // Grouping is off, so 12345.5 is shown as "12345.5" and not "12,345.5". The default
        // instance keeps at most three fraction digits.
        format.setGroupingUsed(false);
        // The fee rule is display text only and nothing here computes it. By the text, withdrawing
        // 10000 costs 2 + 10000 × 2‰ = 22, and 30000 costs 10 + 60 = 70.
        tv_remind.setText("*最多可提现申请" + format.format(maxMoneys) + "元，" +
                "手续费：2万以下（含2万），每笔2元+提现额度的2‰元；2万以上，每笔" +
                "10元+提现额度的2‰元");
        getData();
    }

    /**
     * Created in a field initializer, so it is bound to the thread that builds the activity,
     * normally the main thread. The pay and auth worker threads post to it: what 0 carries a
     * payment result and what 1 carries an authorization result.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // msg.obj is the map returned by PayTask.payV2 in alipay; the cast is
                    // unchecked.
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultStatus = payResult.getResultStatus();
                    // Only the exact status "9000" counts as success; any other status, including
                    // null, shows the failure toast.
                    if (TextUtils.equals(resultStatus, "9000")) {
                        showLongToast("支付成功");
                        // Waits 1000 ms, then getRealCode fetches a fresh user code, which in turn
                        // reloads the list from page 1.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                getRealCode();
                            }
                        }, 1000);
                    } else {
                        showLongToast("支付失败");
                    }
                    break;
                case 1:
                    AuthResult authResult = new AuthResult((Map<String, String>) msg.obj, true);
                    String resultStatus1 = authResult.getResultStatus();
                    // Both the status "9000" and the result code "200" are needed. Otherwise the
                    // message is dropped without any toast.
                    if (TextUtils.equals(resultStatus1, "9000") && TextUtils.equals(authResult.getResultCode(), "200")) {
                        // Saved for apply, which sends it as "code" with the withdrawal request.
                        zfbCode = authResult.getAuthCode();
                        showApplyDialog();
                    }
                    break;
            }
        }
    };

    /**
     * type 0 comes from bt_apply (withdraw); any other value comes from bt_pay (top up). Each
     * option dismisses this chooser before it opens the next step.
     */
    private void showPayDialog(final int type) {
        View dialog_view = View.inflate(context, R.layout.dialog_chosepay, null);
        final BaseDialog dialog = new BaseDialog(context);
        dialog.setContentView(dialog_view);
        dialog.show();
        TextView tv_zfb = dialog_view.findViewById(R.id.tv_zfb);
        TextView tv_bank = dialog_view.findViewById(R.id.tv_bank);
        TextView tv_cancel = dialog_view.findViewById(R.id.tv_cancel);
        tv_zfb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                if (type == 0) {
                    // Authorization starts only if some app handles the Alipay URI scheme;
                    // otherwise a toast asks the user to install it.
                    if (isAliPayInstalled()) {
                        getAliData();
                    } else {
                        showToast("请先安装支付宝！");
                    }

                } else {
                    if (isAliPayInstalled()) {
                        // Passing 2, not 1, sends the entered amount to aliPay in showWxPayDialog.
                        showWxPayDialog(2);
                    } else {
                        showToast("请先安装支付宝！");
                    }

                }
            }
        });
        tv_bank.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // Withdrawal goes to the bank form that posts a request; top-up only shows fixed
                // payee details to copy.
                if (type == 0)
                    showBankApplyDialog();
                else
                    showBankDialog();
            }
        });
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Collects amount, payee name, bank and card number. Each field must be non-empty, checked in
     * that order; the first empty one shows a toast and leaves the dialog open.
     */
    private void showBankApplyDialog() {
        Dialog dialog = new Dialog(context);
        View inflate = getLayoutInflater().inflate(R.layout.dialog_apply, null);
        dialog.setContentView(inflate);
        dialog.show();
        final EditTextWithDelete et_count = inflate.findViewById(R.id.et_money);
        final EditTextWithDelete et_name = inflate.findViewById(R.id.et_name);
        final EditTextWithDelete et_bank = inflate.findViewById(R.id.et_bank);
        final EditTextWithDelete et_bank_card = inflate.findViewById(R.id.et_bank_card);
        Button bt_cancel = (Button) inflate.findViewById(R.id.bt_cancel);
        Button bt_set = (Button) inflate.findViewById(R.id.bt_set);
        bt_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        bt_set.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String count = et_count.getText().toString();
                String name = et_name.getText().toString();
                String bank = et_bank.getText().toString();
                String card = et_bank_card.getText().toString();
                if (TextUtils.isEmpty(count)) {
                    showToast("输入提现金额！");
                    return;
                }
                if (TextUtils.isEmpty(name)) {
                    showToast("输入收款人姓名！");
                    return;
                }
                if (TextUtils.isEmpty(bank)) {
                    showToast("输入收款银行！");
                    return;
                }
                if (TextUtils.isEmpty(card)) {
                    showToast("输入收款银行卡号！");
                    return;
                }
                // The dialog closes before the request is sent. The amount goes as the typed text,
                // with no parsing and no limit check here.
                dialog.dismiss();
                bankApply(count, name, bank, card);
            }
        });
    }

    /**
     * Guards the withdrawal submit button. It is set just before apply is called and cleared in
     * both the response and error callbacks, so taps while a request is pending are ignored.
     */
    private boolean isApply;
    private String zfbCode;

    /**
     * 申请
     */
    private void showApplyDialog() {
        // Opened only from mHandler after a successful Alipay authorization. It reuses the
        // dialog_pay layout, hides that layout's tip and relabels its button for withdrawal.
        Dialog dialog = new Dialog(context);
        View inflate = getLayoutInflater().inflate(R.layout.dialog_pay, null);
        dialog.setContentView(inflate);
        final EditTextWithDelete et_price = (EditTextWithDelete) inflate.findViewById(R.id.et_money);
        TextView tv_remind = (TextView) inflate.findViewById(R.id.tv_remind);
        tv_remind.setVisibility(View.INVISIBLE);
        et_price.setHint("输入提现金额");
        Button bt_set = (Button) inflate.findViewById(R.id.bt_set);
        Button bt_cancel = (Button) inflate.findViewById(R.id.bt_cancel);
        bt_set.setText("申请提现");
        bt_set.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isApply)
                    return;
                // For example, "abc" or an empty field gets the toast. With maxMoneys 500,
                // "500.01" is rejected by the next check, while "500" passes.
                if (!isAmount(et_price.getText().toString())) {
                    showToast("输入金额！");
                    return;
                }
                if (Double.parseDouble(et_price.getText().toString()) > maxMoneys) {
                    showToast("最多可提现：" + maxMoneys);
                    return;
                }
                // The flag goes up before apply is called, so a second tap in the short time
                // before dismiss cannot start a second request.
                isApply = true;
                apply(et_price.getText().toString());
                dialog.dismiss();
            }
        });
        bt_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * An isWx of exactly 1 sends the amount to wxPay; any other value sends it to aliPay. The
     * amount only has to parse as a number.
     */
    private void showWxPayDialog(final int isWx) {
        Dialog dialog = new Dialog(context);
        View inflate = getLayoutInflater().inflate(R.layout.dialog_pay, null);
        dialog.setContentView(inflate);
        final EditTextWithDelete et_price = (EditTextWithDelete) inflate.findViewById(R.id.et_money);
        Button bt_set = (Button) inflate.findViewById(R.id.bt_set);
        Button bt_cancel = (Button) inflate.findViewById(R.id.bt_cancel);
        bt_set.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isAmount(et_price.getText().toString())) {
                    showToast("输入金额！");
                    return;
                }
                dialog.dismiss();
                if (isWx == 1) {
                    wxPay(et_price.getText().toString());
                } else {
                    aliPay(et_price.getText().toString());
                }
            }
        });
        bt_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Posts a bank withdrawal request. The body is the JSON of the fields followed directly by the
     * MD5 of that JSON plus a fixed suffix. Code 0 shows a pending-review toast; any other code
     * shows the server's message. The list is not reloaded here.
     */
    private void bankApply(String money, String name, String bank, String account) {
        Map<String, String> map = new HashMap<>();
        map.put("login", "" + UserUtils.getUserCode());
        map.put("amount", money);
        map.put("account", account);
        map.put("name", name);
        map.put("bankaddress", bank);
        map.put("remarks", "银联");
        String json = new Gson().toJson(map);
        // The signature is computed over the same JSON text that is sent. Changing any field after
        // this line would make the two disagree.
        String postJson = json + MD5Utils.encode(json + "YOUR_SIGN_SALT");
        GsonRequest<BaseBean> myRequest = new GsonRequest<>(Request.Method.POST, "http://203.0.113.10/dtsc/api/reqApply", BaseBean.class, postJson, new Response.Listener<BaseBean>() {
            @Override
            public void onResponse(BaseBean response) {
                if (null != response) {
                    if (0 == response.getCode()) {
                        showToast("申请成功，等待审核！");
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
        queue.add(myRequest);
    }


    /**
     * Unlike the other requests, this one uses the library GsonRequest with plain form fields and
     * no signature. For example, with pay "50" and nextDouble 0.4567, the raw tail is 0.04567
     * before formatPrice, giving an amount of about 50.05.
     */
    private void aliPay(String pay) {
        Random random = new Random();
        // 随机加上不超过 0.1 元的尾数
        double v = PriceUtils.formatPrice(random.nextDouble() * 10 / 100, 2);
        // Throws NumberFormatException if pay does not parse. The dialog's isAmount check runs
        // first, so the two accept the same text.
        double price = Double.parseDouble(pay);
        Map<String, String> map = new HashMap<>();
        map.put("login", "" + UserUtils.getUserCode());
        map.put("amount", String.valueOf(price + v));
        com.velrerio.volley.GsonRequest<AliBean> myRequest = new com.velrerio.volley.GsonRequest<>(Request.Method.POST, "http://203.0.113.10/dtsc/api/zfb/income", AliBean.class, map,
                new Response.Listener<AliBean>() {
                    @Override
                    public void onResponse(AliBean response) {
                        if (null != response) {
                            if (0 == response.getCode()) {
                                // On code 0, the string in data.alipay is passed as the order info
                                // that PayTask.payV2 expects.
                                alipay(response.getData().getAlipay());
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
        queue.add(myRequest);
    }


    /**
     * Sends the amount as whole cents plus a random 1–10 extra cents. For example, "12.34" with v
     * = 7 gives Math.round(1234.0 + 7) = 1241 as "money".
     */
    private void wxPay(String pay) {
        Random random = new Random();
        int v = random.nextInt(10) + 1;
        double price = Double.parseDouble(pay);
        Map<String, String> map = new HashMap<>();
        map.put("login", "" + UserUtils.getUserCode());
        map.put("money", String.valueOf(Math.round(price * 100 + v)));
        com.velrerio.volley.GsonRequest<WxPayBean> myRequest = new com.velrerio.volley.GsonRequest<>(Request.Method.POST, "http://203.0.113.10/dtsc/api/wx/income", WxPayBean.class, map,
                new Response.Listener<WxPayBean>() {
                    @Override
                    public void onResponse(WxPayBean response) {
                        if (null != response) {
                            if (0 != response.getCode()) {
                                showToast(response.getMsg());
                                return;
                            }
                            // Every PayReq field except packageValue comes from the server
                            // response; packageValue is the fixed "Sign=WXPay". The app id is
                            // registered with the API just before sendReq.
                            Log.e("---->appid-->", response.getData().getAppid());
                            PayReq request = new PayReq();
                            request.appId = response.getData().getAppid();
                            request.partnerId = response.getData().getPartnerid();
                            request.prepayId = response.getData().getPrepayid();
                            request.nonceStr = response.getData().getNoncestr();
                            request.timeStamp = response.getData().getTimestamp();
                            request.packageValue = "Sign=WXPay";
                            request.sign = response.getData().getSign();
                            IWXAPI api = WXAPIFactory.createWXAPI(context, null);
                            api.registerApp(response.getData().getAppid());
                            api.sendReq(request);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showToast("服务器异常，稍后再试！");
            }
        }, context, true);
        queue.add(myRequest);
    }

    /**
     * Runs the Alipay payment on a new thread because payV2 blocks until the Alipay flow returns.
     * The result map reaches mHandler as what 0.
     */
    private void alipay(final String info) {

        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(MoneyListActivity.this);
                // The true argument asks the SDK to show its own loading indicator while it
                // starts.
                Map<String, String> result = alipay.payV2(info, true);
                Message msg = new Message();
                msg.what = 0;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };
        // 必须异步调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();

    }

    /**
     * Fetches the authorization string with a GET and no body. On code 0, a worker thread runs
     * AuthTask.authV2 and posts the map to mHandler as what 1, which leads to showApplyDialog.
     */
    private void getAliData() {
        GsonRequest<AliDataBean> myRequest = new GsonRequest<>(Request.Method.GET, "http://203.0.113.10/dtsc/api/zfb/getAuthInfo", AliDataBean.class, null,
                new Response.Listener<AliDataBean>() {
                    @Override
                    public void onResponse(AliDataBean response) {
                        if (null != response) {
                            if (0 == response.getCode()) {
                                Runnable authRunnable = new Runnable() {

                                    @Override
                                    public void run() {
                                        // The response is read inside the worker thread, after
                                        // onResponse has already returned on the UI thread.
                                        String info = response.getData().getAuthInfo();
                                        AuthTask alipay = new AuthTask(MoneyListActivity.this);
                                        Map<String, String> result = alipay.authV2(info, true);
                                        Message msg = new Message();
                                        msg.what = 1;
                                        msg.obj = result;
                                        mHandler.sendMessage(msg);
                                    }
                                };
                                // 必须异步调用
                                Thread authThread = new Thread(authRunnable);
                                authThread.start();
                            }else {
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
        queue.add(myRequest);
    }

    /**
     * Sends the stored phone number in a signed body. On code 0, the returned data becomes the new
     * user code, and onRefresh then reloads page 1 using that code.
     */
    private void getRealCode() {
        Map<String, String> map = new HashMap<>();
        // Assumes the stored user info and its data are present; a missing one throws
        // NullPointerException here.
        map.put("phonenum", "" + UserUtils.getUserInfo().getData().getPhone());
        String json = new Gson().toJson(map);
        String postJson = json + MD5Utils.encode(json + "YOUR_SIGN_SALT");
        // 传递参数数据
        GsonRequest<RealCodeBean> myRequest = new GsonRequest<>(Request.Method.POST, "http://203.0.113.10/dtsc/api/getUserLiveLogin", RealCodeBean.class, postJson,
                new Response.Listener<RealCodeBean>() {
                    @Override
                    public void onResponse(RealCodeBean response) {
                        if (null != response) {
                            if (0 == response.getCode()) {
                                UserUtils.setUserCode(response.getData());
                                onRefresh();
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
        }, context, false);
        queue.add(myRequest);
    }


    /**
     * 申请
     */
    private void apply(String price) {
        // Sends the amount with the authorization code saved in zfbCode by mHandler. If no
        // authorization has succeeded, that field is null.
        Map<String, String> map = new HashMap<>();
        map.put("login", "" + UserUtils.getUserCode());
        map.put("amount", price);
        map.put("code", zfbCode);
        String json = new Gson().toJson(map);
        String postJson = json + MD5Utils.encode(json + "YOUR_SIGN_SALT");
        GsonRequest<BaseBean> myRequest = new GsonRequest<>(Request.Method.POST, "http://203.0.113.10/dtsc/api/zfb/apply", BaseBean.class, postJson, new Response.Listener<BaseBean>() {
            @Override
            public void onResponse(BaseBean response) {
                // The guard is cleared before the response is checked, so the user can try again
                // after a refusal as well as after success.
                isApply = false;
                if (null != response) {
                    if (0 == response.getCode()) {
                        showToast("申请成功！");
                        // Reloads from page 1 so the new withdrawal record appears in the list.
                        onRefresh();
                    } else {
                        showToast(response.getMsg());
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                isApply = false;
                showToast("服务器异常，稍后再试！");
            }
        }, context, true);
        queue.add(myRequest);
    }


    private void getData() {
        // On page 1 the adapter is cleared before the request, so a refresh replaces the list
        // instead of adding to it.
        if (page == 1)
            moneyAdapter.cleanData();
        // Both loading indicators are switched on here and switched off in each callback, whether
        // the request succeeds or fails.
        swipeRefreshLayout.setRefreshing(true);
        recyclerView.setLoadingState(true);
        Map<String, String> map = new HashMap<>();
        map.put("login", "" + UserUtils.getUserCode());
        map.put("page", "" + page);
        String json = new Gson().toJson(map);
        String postJson = json + MD5Utils.encode(json + "YOUR_SIGN_SALT");
        GsonRequest<MoneyBean> myRequest = new GsonRequest<>(Request.Method.POST, "http://203.0.113.10/dtsc/api/balance/incomeApply", MoneyBean.class, postJson, new Response.Listener<MoneyBean>() {
            @Override
            public void onResponse(MoneyBean response) {
                swipeRefreshLayout.setRefreshing(false);
                recyclerView.setLoadingState(false);
                if (null != response) {
                    // A null data list or a non-zero code changes nothing except the indicators;
                    // page and isEnd stay as they were.
                    if (null != response.getData() && response.getCode() == 0)
                        if (response.getData().size() > 0) {
                            moneyAdapter.setData(response.getData());
                        } else {
                            isEnd = true;
                            // An empty page marks the end and steps page back. For example, if
                            // page 3 comes back empty, page returns to 2 and isEnd blocks further
                            // loads.
                            page--;
                        }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                swipeRefreshLayout.setRefreshing(false);
                recyclerView.setLoadingState(false);
                // Only later pages step back, so the next onLoadNext asks for the same page again.
                // For example, a failed page 4 leaves page at 3, and the next load requests 4.
                if (page > 1) page--;
                showToast("服务器异常，稍后再试！");
            }
        }, context, false);
        queue.add(myRequest);
    }

    @Override
    public void onRefresh() {
        page = 1;
        isEnd = false;
        getData();
    }

    @Override
    public void onLoadNext() {
        if (isEnd)
            return;
        page++;
        getData();
    }

    @Override
    public void onClick(View view) {
        // Only the two buttons reach here; the copy links and radio group have their own
        // listeners.
        switch (view.getId()) {
            case R.id.bt_apply:
                //申请
                showPayDialog(0);
                break;
            case R.id.bt_pay:
                showPayDialog(1);
                break;
        }
    }

    /**
     * Accepts anything Double.parseDouble parses, such as "-5", "1e2" or "NaN". Empty text and
     * non-numeric text return false.
     */
    private static boolean isAmount(String amount) {
        try {
            Double.parseDouble(amount);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * Asks the package manager whether any activity resolves an alipays: URI; a null result means
     * none does.
     */
    private boolean isAliPayInstalled() {
        Uri uri = Uri.parse("alipays://platformapi/startApp");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        ComponentName componentName = intent.resolveActivity(context.getPackageManager());
        return componentName != null;
    }

    /**
     * Shows fixed payee name, account and bank text, each with its own copy link. Nothing is sent
     * to the server from this dialog.
     */
    private void showBankDialog() {
        Dialog dialog = new Dialog(context);
        View view = View.inflate(context, R.layout.dialog_bank, null);
        dialog.setContentView(view);
        dialog.show();
        TextView tv_copy_name = view.findViewById(R.id.tv_copy_name);
        TextView tv_copy_account = view.findViewById(R.id.tv_copy_account);
        TextView tv_copy_bank = view.findViewById(R.id.tv_copy_bank);
        tv_copy_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clipboard("样例贸易商行");
            }
        });

        tv_copy_account.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clipboard("0000000000000000");
            }
        });

        tv_copy_bank.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clipboard("样例储蓄所");
            }
        });
    }

    /**
     * Works like setClip but with a different clip label. Any exception is caught and its stack
     * trace is printed instead of reaching the caller.
     */
    private void clipboard(String message) {
        try {
            ClipboardManager cm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            ClipData mClipData = ClipData.newPlainText("data", message);
            cm.setPrimaryClip(mClipData);
            showToast("复制成功！");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
