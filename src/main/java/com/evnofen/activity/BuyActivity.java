/*
 * Shows one instrument's order screen and sends a buy or sell order for it. initData reads the
 * instrument from the intent and loads the price chart into a WebView. When the page finishes
 * loading, the Handler opens a WebSocket whose quotes keep the ask field and the price labels
 * current. Each onResume re-fetches the kinds list; the chosen kind sets the deposit, the maximum
 * count and the default count. The plus and minus buttons step the count, take-profit and
 * stop-loss fields, and the confirm dialog calls buy, which posts a signed JSON order.
 */
package com.evnofen.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.velrerio.base.BaseActivity;
import com.velrerio.utils.MD5Utils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evnofen.R;
import com.evnofen.bean.BaseBean;
import com.evnofen.bean.GoodTypebean;
import com.evnofen.bean.PriceData;
import com.evnofen.bean.SocketBean;
import com.evnofen.utils.GsonRequest;
import com.evnofen.utils.JumpUtils;
import com.evnofen.utils.PriceUtils;
import com.evnofen.utils.SharedPreferencesUtils;
import com.evnofen.utils.UserUtils;
import com.evnofen.view.CatWebView;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

public class BuyActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Sent as the only field of the kinds-list request; it stays empty until initData reads the
     * intent extra.
     */
    private String id = "";
    private String name;
    private String code;
    /**
     * Open price from the intent; it is the fallback open price in the dialog and in buy until the
     * first socket quote sets ask.
     */
    private double price;
    /**
     * Gap between the low and high price labels; initData also copies it into step.
     */
    private double tolerance;
    //    买入价格
    private BigDecimal ask;
    /**
     * Added to ask to get the price for type 0 orders, in the labels, the dialog and the openPrice
     * sent by buy.
     */
    private BigDecimal step;

    // 保证金
    private double cost;

    /**
     * Set by the first socket message of any content; while it is false, each finished chart load
     * tries to open the socket again.
     */
    private boolean isSocket;

    private TextView tv_deposit;

    /**
     * Kept after the dialog closes, so socket quotes keep rewriting it; it is null until
     * showBuyDialog first runs.
     */
    private TextView tv_dialog_price;

    /**
     * Sent as the parm query value of the chart URL; "-1" is the default and rg_kline_rate changes
     * it.
     */
    private String kline_time_rate = "-1";

    private TextView tv_high_price;
    private TextView tv_low_price;

    private TextView tv_name;
    private TextView tv_code;

    private TextView tv_buy_high;
    private TextView tv_buy_low;

    private CatWebView kline_view;

    private RadioGroup rg_kline_rate;

    /**
     * Divided by the selected kind's cost to give maxCounts.
     */
    private double canUseMoney;

    private TextView tv_all;

    private RadioGroup rg_type;
    private RadioButton rb_type1;
    private RadioButton rb_type2;
    private RadioButton rb_type3;
    private TextView tv_buy_max_count;

    private EditText et_count;
    private EditText et_get;
    private EditText et_loss;
    private ImageView tv_add1;
    private ImageView tv_add2;
    private ImageView tv_add3;
    private ImageView tv_reduce1;
    private ImageView tv_reduce2;
    private ImageView tv_reduce3;
    private int leverage = 1;

    private ProgressBar pbar;

    /**
     * Truncated quotient of canUseMoney by cost; zero blocks both order buttons and it caps the
     * plus button in setCount.
     */
    private int maxCounts;

    private double position;

    //    类型（财物）
    private int place = 1;
    /**
     * Trade name of the selected kind; it is shown with a "g" suffix and appended to code to form
     * the order symbol.
     */
    private int index = 1;

    private int measure = 1;

    private int balance;

    //    0是代购//1是代销
    private int type;

    /**
     * The kinds response writes the default count only while this is true, so a later onResume
     * refresh does not overwrite what the user typed.
     */
    private boolean isFrist = true;

    private ArrayList<PriceData.Data> priceDatas = new ArrayList<>();
    /**
     * Replaced by each kinds response; positions 0, 1 and 2 back rb_type1, rb_type2 and rb_type3.
     */
    private ArrayList<GoodTypebean.KindList> kindList = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy);
        // initUI must run first because initData writes to the views it looks up.
        initUI();
        initData();
    }

    @Override
    protected void initUI() {

        tv_deposit = findViewById(R.id.tv_deposit);


        rg_type = findViewById(R.id.rg_type);
        rb_type1 = findViewById(R.id.rb_type1);
        rb_type2 = findViewById(R.id.rb_type2);
        rb_type3 = findViewById(R.id.rb_type3);

        tv_buy_max_count = findViewById(R.id.tv_buy_max_count);


        et_count = findViewById(R.id.et_count);
        et_get = findViewById(R.id.et_get);
        et_loss = findViewById(R.id.et_loss);

        tv_add1 = findViewById(R.id.tv_add1);
        tv_add2 = findViewById(R.id.tv_add2);
        tv_add3 = findViewById(R.id.tv_add3);
        tv_reduce1 = findViewById(R.id.tv_reduce1);
        tv_reduce2 = findViewById(R.id.tv_reduce2);
        tv_reduce3 = findViewById(R.id.tv_reduce3);
        tv_add1.setOnClickListener(this);
        tv_add2.setOnClickListener(this);
        tv_add3.setOnClickListener(this);
        tv_reduce1.setOnClickListener(this);
        tv_reduce2.setOnClickListener(this);
        tv_reduce3.setOnClickListener(this);

        pbar = findViewById(R.id.pbar);

        tv_all = findViewById(R.id.tv_all);

        kline_view = findViewById(R.id.kline_view);
        tv_high_price = findViewById(R.id.tv_high_price);
        tv_low_price = findViewById(R.id.tv_low_price);

        tv_name = findViewById(R.id.tv_name);
        tv_code = findViewById(R.id.tv_code);

        tv_buy_high = findViewById(R.id.tv_buy_high);
        tv_buy_low = findViewById(R.id.tv_buy_low);
        tv_buy_high.setOnClickListener(this);
        tv_buy_low.setOnClickListener(this);

        rg_kline_rate = findViewById(R.id.rg_kline_rate);

        // Each rate button maps to the parm value sent to the chart page, and setKlineView then
        // reloads the chart.
        rg_kline_rate.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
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



        tv_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, KLineActivity.class).putExtra("code",code));
            }
        });

        // Reads the kind at the checked button's position; if kindList is shorter than that
        // position, get throws and the catch shows a toast instead.
        rg_type.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                try {
                    switch (checkedId) {
                        case R.id.rb_type1:
                            index = kindList.get(0).getTradeName();
                            cost = kindList.get(0).getCost();
                            break;
                        case R.id.rb_type2:
                            index = kindList.get(1).getTradeName();
                            cost = kindList.get(1).getCost();
                            break;
                        case R.id.rb_type3:
                            index = kindList.get(2).getTradeName();
                            cost = kindList.get(2).getCost();
                            break;
                    }
                    tv_deposit.setText(PriceUtils.formatPriceToString(cost));
                    place = index;

                    if(UserUtils.isLogin()){
                        // The int cast truncates, for example 950 / 100 = 9.5 gives 9.
                        maxCounts = (int) (canUseMoney / cost);
                        tv_buy_max_count.setText("最多购买数量：" + maxCounts);
                        // The default count is capped at 100, so a maxCounts of 9 gives "9" and
                        // 250 gives "100".
                        if (maxCounts >= 100) {
                            et_count.setText("100");
                        } else {
                            et_count.setText("" + maxCounts);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showToast("类型异常，稍后再试！");
                }
            }
        });
    }

    @Override
    protected void initData() {
        id = getIntent().getStringExtra("id");
        name = getIntent().getStringExtra("name");
        code = getIntent().getStringExtra("code");
        // Overwritten by the first kind's trade name once the kinds response arrives.
        place = getIntent().getIntExtra("place",1);
        price = getIntent().getDoubleExtra("price",0);
        tolerance = getIntent().getDoubleExtra("tolerance",0);
        step = BigDecimal.valueOf(tolerance);
        Log.e("----->id", name);
        tv_low_price.setText(PriceUtils.formatPriceToString(price));
        // Initial high label is the intent price plus tolerance, for example 400.00 + 0.50 =
        // 400.50, until a socket quote replaces both labels.
        double price1 = price + tolerance;
        tv_high_price.setText(PriceUtils.formatPriceToString(price1));
        tv_name.setText(name);
        tv_code.setText(code);


        // The preference holds a String; the default "0" gives 0 available money and therefore a
        // maxCounts of 0.
        canUseMoney = Double.parseDouble((String) SharedPreferencesUtils.get("CanUseMoney", "0"));

        if (!UserUtils.isLogin()) {
            tv_buy_max_count.setText("登录后查看最多购买量");
        } else {
            // This placeholder stays until the kinds response computes maxCounts.
            tv_buy_max_count.setText("正在计算最多购买量...");
        }
        // The chart load starts the chain that ends in socket() through onPageFinished and the
        // Handler.
        setKlineView();
    }

    /**
     * Posts {"id": id} with a signature and applies the returned kinds: labels, deposit,
     * selection, maxCounts and the first default count.
     */
    private void getTypeData() {
        HashMap<String, String> map = new HashMap<>();
        map.put("id", id);
        // 请求体后拼接签名
        String s = new Gson().toJson(map);
        // Signature is the MD5 of the JSON body plus the key, appended straight after the closing
        // brace with no separator.
        final String s1 = s + MD5Utils.encode(s + "SIGN_KEY_PLACEHOLDER");
        Log.e("------->", s1);

        queue.add(new GsonRequest<>(com.android.volley.Request.Method.POST, "http://203.0.113.10/dtsc/api/kinds_new/list", GoodTypebean.class, s1, new Response.Listener<GoodTypebean>() {
            @Override
            public void onResponse(GoodTypebean bean) {
                if (bean != null) {
                    if (bean.getData() != null) {
                        // The first kind becomes the default selection; buttons 2 and 3 are shown
                        // only when the list size is exactly 2 or 3.
                        kindList = bean.getData().getKindsList();
                        measure = bean.getData().getMeasure();
                        if (kindList.size() > 0) {
                            index = kindList.get(0).getTradeName();
                            rb_type1.setText(index + "g");
                            cost = kindList.get(0).getCost();
                            tv_deposit.setText(PriceUtils.formatPriceToString(kindList.get(0).getCost()));

                            if (kindList.size() == 2) {
                                rb_type2.setVisibility(View.VISIBLE);
                                rb_type2.setText(kindList.get(1).getTradeName() + "g");

                            }
                            if (kindList.size() == 3) {
                                rb_type2.setVisibility(View.VISIBLE);
                                rb_type3.setVisibility(View.VISIBLE);
                                rb_type2.setText(kindList.get(1).getTradeName() + "g");
                                rb_type3.setText(kindList.get(2).getTradeName() + "g");
                            }

                            place = index;
                            // Checking rb_type1 fires the rg_type listener when the selection
                            // actually changes, which recomputes the deposit and count again.
                            rg_type.check(R.id.rb_type1);
                        }
                        // The cost check keeps the division from running with a zero cost.
                        if(UserUtils.isLogin() && cost > 0){
                            maxCounts = (int) (canUseMoney / cost);

                            tv_buy_max_count.setText("最多购买数量：" + maxCounts);
                            if(isFrist){
                                isFrist = false;
                                if (maxCounts >= 100) {
                                    et_count.setText("100");
                                } else {
                                    et_count.setText("" + maxCounts);
                                }
                            }

                        }




                    }
                }
            }
        }, new Response.ErrorListener() {
            // A failed request changes nothing, so the previous kinds, deposit and counts stay on
            // screen.
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        }, context, false));
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Reloaded on every resume, so values are refreshed when the user returns to this
            // screen, for example after logging in.
            if (UserUtils.isLogin()) {
                balance = UserUtils.getUserInfo().getData().getBalance().intValue();
                leverage = UserUtils.getUserInfo().getData().getLeverage();
            }else{
                tv_buy_max_count.setText("登录后查看最多购买量");
            }

            // Runs whether or not the user is logged in; the count logic inside it checks login
            // itself.
            getTypeData();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // While logged out, every button handled here opens login instead of acting.
        if (!UserUtils.isLogin()) {
            JumpUtils.jumpToLogin(context);
            return;
        }
        switch (v.getId()) {
            // For each field pair, argument 1 increments and argument 0 decrements.
            case R.id.tv_add1:
                setCount(1);
                break;
            case R.id.tv_add2:
                setGet(1);
                break;
            case R.id.tv_add3:
                setLoss(1);
                break;
            case R.id.tv_reduce1:
                setCount(0);
                break;
            case R.id.tv_reduce2:
                setGet(0);
                break;
            case R.id.tv_reduce3:
                setLoss(0);
                break;
            case R.id.tv_buy_high:
                // A zero maxCounts means less than one unit is affordable, so no dialog is shown.
                if (maxCounts == 0) {
                    showToast("最多购买数量不足1个不能购买！");
                    return;
                }
                // type must be set before the dialog because the dialog, the socket callback and
                // buy all read it.
                type = 0;
                showBuyDialog();
                break;
            case R.id.tv_buy_low:
                if (maxCounts == 0) {
                    showToast("最多购买数量不足1个不能购买！");
                    return;
                }
                type = 1;
                showBuyDialog();
                break;
        }
    }

    /**
     * Keeps the count between 1 and maxCounts: with maxCounts 5, plus on 5 stays 5, and minus on 1
     * stays 1; text that is not an integer is ignored.
     */
    private void setCount(int type) {
        try {
            int countStr = Integer.parseInt(et_count.getText().toString());
            int result;
            if (type == 0) {
                if (countStr <= 1) {
                    result = 1;
                } else {
                    result = countStr - 1;
                }
            } else {
                // A typed value above maxCounts is pulled down to maxCounts by the plus button.
                if (countStr < maxCounts) {
                    result = countStr + 1;
                } else {
                    result = maxCounts;
                }
            }
            et_count.setText("" + result);
            // Moves the cursor to the end after the text is replaced.
            et_count.setSelection(et_count.getText().length());
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    /**
     * Steps take-profit by 0.01, and only a value already at or below 0 is set to 0 on decrement;
     * PriceUtils.formatPrice then sets the shown digits, because adding 0.01 to a double can leave
     * binary noise.
     */
    private void setGet(int type) {
        try {
            double countStr = Double.parseDouble(et_get.getText().toString());
            double result;
            if (type == 0) {
                if (countStr <= 0) {
                    result = 0;
                } else {
                    result = countStr - 0.01;
                }
            } else {
                result = countStr + 0.01;
            }
            result = PriceUtils.formatPrice(result);
            et_get.setText("" + result);
            et_get.setSelection(et_get.getText().length());
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same 0.01 stepping as setGet, applied to the stop-loss field.
     */
    private void setLoss(int type) {
        try {
            double countStr = Double.parseDouble(et_loss.getText().toString());
            double result;
            if (type == 0) {
                if (countStr <= 0) {
                    result = 0;
                } else {
                    result = countStr - 0.01;
                }
            } else {
                result = countStr + 0.01;
            }

            result = PriceUtils.formatPrice(result);
            et_loss.setText("" + result);

            et_loss.setSelection(et_loss.getText().length());
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the progress bar and loads the chart for code at kline_time_rate; every call installs
     * a new WebViewClient.
     */
    private void setKlineView() {
        pbar.setVisibility(View.VISIBLE);
        kline_view.loadUrl("http://203.0.113.11:8850/?symbol=" + code + "&parm=" + kline_time_rate);
        kline_view.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Waits 500 ms after the page finishes, then hides the bar and signals the Handler
                // to connect the quote socket.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        pbar.setVisibility(View.GONE);
                        handler.sendEmptyMessage(0);
                    }
                }, 500);
            }

        });
    }

    // 页面加载完成后，若行情推送尚未连接则建立连接
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The isFinishing check stops a late page load from opening a socket after the screen
            // is closing.
            if (!isSocket && !isFinishing()) {
                socket();
            }
        }
    };

    /**
     * Confirms the order: type 0 shows ask plus step and type 1 shows ask, for example 400.50 and
     * 400.00 with ask 400.00 and step 0.50; before any quote it shows the intent price.
     */
    private void showBuyDialog() {
        try {
            final Dialog dialog = new Dialog(context, R.style.dialog_style);
            View contentView = getLayoutInflater().inflate(R.layout.dialog_buy, null);
            dialog.setContentView(contentView);
            TextView tv_name = contentView.findViewById(R.id.tv_name);
            TextView tv_directions = contentView.findViewById(R.id.tv_directions);
            tv_dialog_price = contentView.findViewById(R.id.tv_price);
            TextView tv_volume = contentView.findViewById(R.id.tv_volume);

            tv_name.setText(name);
            tv_directions.setText(type == 0 ? "代购" : "代销");
            if (ask != null) {
                tv_dialog_price.setText(type == 0 ? PriceUtils.formatPriceToString(ask.add(step).doubleValue()) + "" : PriceUtils.formatPriceToString(ask.doubleValue()) + "");
            } else {
                tv_dialog_price.setText("" + PriceUtils.formatPriceToString(price));
            }
            // Shows the count text as typed, before buy scales it.
            tv_volume.setText(et_count.getText().toString());

            dialog.show();

            Button bt_cancel = contentView.findViewById(R.id.bt_cancel);
            Button bt_set = contentView.findViewById(R.id.bt_set);

            bt_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            bt_set.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // Uses the type field set by the button that opened this dialog.
                    buy(type);

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Sends the order and finishes the screen when the server replies with code 0.
     */
    private void buy(int type) {
        if (!UserUtils.isLogin()) {
            JumpUtils.jumpToLogin(context);
            return;
        }
        int count;
        try {
            // Volume is the typed count times 100, truncated: "3" sends 300 and "2.5" sends 250.
            count = (int) (Double.parseDouble(et_count.getText().toString()) * 100);
        } catch (NumberFormatException e) {
            showToast("请填写购买数量！");
            return;
        }

        HashMap<String, String> map = new HashMap<>();
        map.put("login", UserUtils.getUserCode());
        map.put("cmd", "" + type);
        map.put("volume", "" + count);
        // Symbol sent is the instrument code followed by the selected kind's trade name.
        map.put("symbol", code + index);
        map.put("sl", et_loss.getText().toString());
        map.put("tp", et_get.getText().toString());
        if (ask != null) {
            // BigDecimal concatenation uses its toString, so the quote's scale is kept in
            // openPrice.
            map.put("openPrice", type == 0 ? ask.add(step) + "" : ask + "");
        } else {
            map.put("openPrice", "" + price);
        }
        //进行MD5加密并拼上key进行生成sign
        String s = new Gson().toJson(map);
        final String s1 = s + MD5Utils.encode(s + "SIGN_KEY_PLACEHOLDER");
        queue.add(new GsonRequest<>(com.android.volley.Request.Method.POST, "http://203.0.113.10/dtsc/api/trade/open", BaseBean.class, s1, new Response.Listener<BaseBean>() {
            @Override
            public void onResponse(BaseBean bean) {
                if (bean != null) {
                    if (bean.getCode() == 0) {
                        showToast("购买成功！");
                        finish();
                    } else if (bean.getCode() == 130) {
                        showToast("请填写正确范围的止盈或止损价格！");
                    } else {
                        showToast(bean.getMsg());
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        }, context, true));
    }

    private void socket() {
        // Closes any earlier socket with normal-closure code 1000 so only one listener updates the
        // quotes.
        if (mSocket != null) {
            mSocket.close(1000, "off");
        }
        // A 3-second limit applies to connecting, reading and writing.
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .readTimeout(3, TimeUnit.SECONDS)
                .writeTimeout(3, TimeUnit.SECONDS)
                .connectTimeout(3, TimeUnit.SECONDS)
                .build();
        Request request = new Request.Builder()
                .url("ws://203.0.113.11:8851/")
                .build();
        mSocket = okHttpClient.newWebSocket(request, new EchoWebSocketListener());
        // Shut down the dispatcher's executor once the socket has been started.
        okHttpClient.dispatcher().executorService().shutdown();
    }

    /**
     * Current quote socket; socket() replaces it and onDestroy closes it.
     */
    private WebSocket mSocket;

    /**
     * Callbacks run on OkHttp threads, so view updates are posted with runOnUiThread.
     */
    private final class EchoWebSocketListener extends WebSocketListener {
        @Override
        public void onOpen(WebSocket webSocket, okhttp3.Response response) {
            super.onOpen(webSocket, response);
            // Sends an empty text frame as soon as the connection opens.
            webSocket.send("");
        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            super.onMessage(webSocket, text);
            isSocket = true;
            // Only text containing "symbol" is parsed, as a JSON array of quotes; entries are
            // matched to this screen by exact equality with code.
            if (!TextUtils.isEmpty(text) && text.contains("symbol")) {
                Type listType = new TypeToken<ArrayList<SocketBean>>() {
                }.getType();
                ArrayList<SocketBean> socketBeans = new Gson().fromJson(text, listType);
                for (int i = 0; i < socketBeans.size(); i++) {
                    if (socketBeans.get(i).getSymbol().equals(code)) {
                        final SocketBean socketBean = socketBeans.get(i);
                        if (socketBean != null) {
                            // Written on the socket thread and read later on the UI thread by the
                            // dialog and buy.
                            ask = socketBean.getAsk();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    tv_low_price.setText(PriceUtils.formatPriceToString(ask.doubleValue()));
                                    tv_high_price.setText(PriceUtils.formatPriceToString(ask.add(step).doubleValue()));
                                    // The dialog price follows live quotes with the same type rule
                                    // as showBuyDialog.
                                    if (tv_dialog_price != null) {
                                        tv_dialog_price.setText(type == 0 ? PriceUtils.formatPriceToString(ask.add(step).doubleValue()) + "" : PriceUtils.formatPriceToString(ask.doubleValue()) + "");
                                    }

                                }
                            });
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mSocket != null) {
            // Close code 1001 signals that this side is going away.
            mSocket.close(1001, "off");
        }

    }
}
