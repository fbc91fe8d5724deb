/*
 * Shows one held order passed in the launching intent under "data", fills the detail views from
 * it, and loads a K-line chart page in a web view for the order's symbol with digits stripped.
 * Once the chart page finishes loading, a delayed message to the handler opens a WebSocket for
 * live quotes, unless a quote has already arrived. Each matching quote updates ask and step on the
 * shared data object, then recomputes the current price, close price and floating profit on the UI
 * thread. The close and deliver buttons first ask for confirmation, then POST a signed JSON body.
 * A successful reply shows a dialog whose OK button finishes the activity.
 */
package com.evnofen.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.velrerio.base.BaseActivity;
import com.velrerio.utils.BaseUtils;
import com.velrerio.utils.MD5Utils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evnofen.R;
import com.evnofen.bean.BaseBean;
import com.evnofen.bean.SelfBean;
import com.evnofen.bean.SocketBean;
import com.evnofen.utils.GsonRequest;
import com.evnofen.utils.PriceUtils;
import com.evnofen.utils.UserUtils;
import com.evnofen.view.CatWebView;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.math.MathContext;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

public class OrderDetailActivity extends BaseActivity implements View.OnClickListener {

    private TextView tv_margin, tv_loss, tv_get, tv_all;
    private ProgressBar pbar;
    private CatWebView kline_view;
    private RadioGroup rg_kline_rate;
    private TextView tv_float, tv_add;
    private TextView tv_name, tv_code, tv_high_price, tv_low_price, tv_order_num, tv_open_time, tv_open_direction;
    private TextView tv_buy_position, tv_open_price, tv_poundage, tv_settlement, tv_close;
    /**
     * Chart interval sent as the "parm" query value; the radio group replaces it and reloads the
     * chart, and "-1" matches the first button.
     */
    private String kline_time_rate = "-1";
    /**
     * Order shared by every method; setData writes the live ask, step and close price into it, so
     * close() sends the latest price seen.
     */
    private SelfBean.Data data;
    private String gid = "";
    /**
     * Becomes true on the first WebSocket message; after that the handler stops opening new
     * sockets when the chart reloads.
     */
    private boolean isSocket;
    /**
     * Divisor in the profit formula, taken from the order in initData; the default of 1 leaves
     * profit unscaled.
     */
    private int measure = 1;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail);
        // initUI must run first, because initData writes into the views it looks up.
        initUI();
        initData();

    }

    @Override
    protected void initUI() {
        tv_margin = findViewById(R.id.tv_margin);
        tv_loss = findViewById(R.id.tv_loss);
        tv_get = findViewById(R.id.tv_get);
        tv_all = findViewById(R.id.tv_all);
        tv_all.setOnClickListener(this);
        pbar = findViewById(R.id.pbar);
        kline_view = findViewById(R.id.kline_view);
        tv_float = findViewById(R.id.tv_float);
        tv_add = findViewById(R.id.tv_add);

        tv_name = findViewById(R.id.tv_name);
        tv_code = findViewById(R.id.tv_code);
        tv_high_price = findViewById(R.id.tv_high_price);
        tv_low_price = findViewById(R.id.tv_low_price);
        tv_order_num = findViewById(R.id.tv_order_num);
        tv_open_time = findViewById(R.id.tv_open_time);
        tv_open_direction = findViewById(R.id.tv_open_direction);
        tv_buy_position = findViewById(R.id.tv_buy_position);
        tv_open_price = findViewById(R.id.tv_open_price);
        tv_poundage = findViewById(R.id.tv_poundage);
        tv_close = findViewById(R.id.tv_close);
        tv_close.setOnClickListener(this);
        tv_settlement = findViewById(R.id.tv_settlement);
        tv_settlement.setOnClickListener(this);

        tv_add.setOnClickListener(this);
        rg_kline_rate = findViewById(R.id.rg_kline_rate);
        // Every interval change reloads the chart, which again triggers the handler check that may
        // open a socket.
        rg_kline_rate.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                switch (i) {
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

    }

    @Override
    protected void initData() {
        try {
            // Everything in this try block depends on the "data" extra, and any exception is only
            // printed. The chart is still loaded afterwards, so setKlineView is reached even if
            // the extra was missing.
            data = (SelfBean.Data) getIntent().getSerializableExtra("data");
            gid = data.getGid();
            measure = data.getMeasure();
            tv_name.setText(data.getGname());
            // Appends the symbol and a "g" inside full-width parentheses after the name.
            tv_code.setText(" （" + data.getSymbol() + "g）");
            tv_order_num.setText("订单号：" + data.getTicket());
            // A cmd of 0 is shown as a purchase and any other value as a sale; setData uses the
            // same test to pick the profit formula.
            tv_open_direction.setText("购销方向：" + (data.getCmd() == 0 ? "购买" : "出售"));
            tv_open_time.setText("购销时间：" + BaseUtils.getDateToTimeString(data.getOpen_time()));
            tv_open_price.setText("购销价格：" + PriceUtils.formatPriceToString(data.getOpen_price()));
            tv_buy_position.setText("交易手数：" + PriceUtils.formatPriceToString(data.getVolume()));
            tv_poundage.setText("手续费：" + PriceUtils.formatPriceToString(data.getCommission().doubleValue()));
            tv_get.setText("止盈：" + PriceUtils.formatPriceToString(data.getTp()));
            tv_loss.setText("止损：" + PriceUtils.formatPriceToString(data.getSl()));
            tv_margin.setText("占用定金：" + PriceUtils.formatPriceToString(data.getMargin().doubleValue()));
            tv_float.setText(PriceUtils.formatPriceToString(data.getProfit().doubleValue()));
            // Until a quote arrives, the low-price view shows the stored close price and the
            // high-price view shows the open price. setData later replaces both with ask and ask
            // plus tolerance.
            tv_low_price.setText(PriceUtils.formatPriceToString(data.getClose_price()));
            tv_high_price.setText(PriceUtils.formatPriceToString(data.getOpen_price()));
            // Zero or positive profit is drawn in red_theme and a loss in white; setData repeats
            // the same rule.
            if (data.getProfit().doubleValue() >= 0) {
                tv_float.setTextColor(context.getResources().getColor(R.color.red_theme));
            } else {
                tv_float.setTextColor(context.getResources().getColor(R.color.white));
            }

        } catch (Exception e)

        {
            e.printStackTrace();
        }
        setKlineView();
    }

    private void setKlineView() {
        pbar.setVisibility(View.VISIBLE);
        // Digits are removed from the symbol before it goes into the chart query, so "XYZ12" is
        // sent as "XYZ".
        kline_view.loadUrl("http://203.0.113.1:8850/?symbol=" + data.getSymbol().replaceAll("\\d+", "") + "&parm=" + kline_time_rate);
        kline_view.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Waits 500 ms after the page finishes before hiding the progress bar and asking
                // the handler whether a socket is needed.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        pbar.setVisibility(View.GONE);
                        handler.sendEmptyMessage(0);
                    }
                }, 500);
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_all:
                startActivity(new Intent(context, KLineActivity.class).putExtra("code", data.getSymbol().replaceAll("\\d+", "")));
                break;
            case R.id.tv_add:
                // Parses the current price back out of tv_low_price, so that view's text must stay
                // a plain parseable number.
                double price = Double.parseDouble(tv_low_price.getText().toString());
                context.startActivity(new Intent(context, BuyActivity.class)
                        .putExtra("tolerance", data.getTolerance().doubleValue())
                        .putExtra("price", price)
                        .putExtra("name", data.getGname())
                        .putExtra("code", data.getSymbol().replaceAll("\\d+", ""))
                        .putExtra("id", gid));
                break;
            case R.id.tv_close:
                showRemindDialog(0);
                break;
            case R.id.tv_settlement:
                showRemindDialog(1);
                break;
        }
    }

    private void showRemindDialog(int type) {
        Dialog dialog = new Dialog(context, R.style.dialog_style);
        View view = getLayoutInflater().inflate(R.layout.dialog_close, null);
        dialog.setContentView(view);
        TextView tvTitle = view.findViewById(R.id.tv_title);
        // Type 1 is delivery and gets its own question; type 0 keeps the title from the layout and
        // leads to close().
        if (type == 1) {
            tvTitle.setText("确定交收该订单？");
        }
        dialog.show();
        Button btSet = view.findViewById(R.id.bt_set);
        Button btCancel = view.findViewById(R.id.bt_cancel);

        btCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        btSet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is dismissed before the request starts, so one confirmation sends
                // exactly one request.
                dialog.dismiss();
                if (type == 0) {
                    close();
                } else {
                    settlement();
                }
            }
        });
    }

    private void showRemindSucessDialog(String text) {
        Dialog dialog = new Dialog(context, R.style.dialog_style);
        View view = getLayoutInflater().inflate(R.layout.dialog_sucess, null);
        dialog.setContentView(view);
        TextView tvTitle = view.findViewById(R.id.tv_title);
        tvTitle.setText(text);
        dialog.show();
        Button btOk = view.findViewById(R.id.bt_ok);
        btOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // Finishing here returns to the previous screen after a successful close or
                // delivery.
                finish();
            }
        });
    }

    /*
    *
    * 平仓
    * */
    private void close() {
        // The payload is login, ticket and the formatted current close price; setData keeps data's
        // close price updated from quotes.
        Map<String, Object> mapData = new HashMap<>();
        mapData.put("login", UserUtils.getUserCode());
        mapData.put("ticket", data.getTicket());
        mapData.put("closePrice", PriceUtils.formatPriceToString(data.getClose_price()));
        String json = new Gson().toJson(mapData);
        // The request body is the JSON text with the MD5 of the JSON plus the salt string appended
        // directly after it.
        String body = json + MD5Utils.encode(json + "YOUR_SIGN_SALT");
        GsonRequest request = new GsonRequest<BaseBean>(com.android.volley.Request.Method.POST
                , "http://203.0.113.2/dtsc/api/trade/close"
                , BaseBean.class, body, new Response.Listener<BaseBean>() {
            @Override
            public void onResponse(BaseBean bean) {
                // A null reply is ignored; a non-zero code shows the server's message and keeps
                // the activity open.
                if (bean != null) {
                    if (bean.getCode() == 0) {
                        showRemindSucessDialog("转让成功！");
                    } else {
                        showToast(bean.getMsg());
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
            }
        }, context, true);
        queue.add(request);
    }

    /*
   *
   * 交收
   * */
    private void settlement() {
        // Delivery sends only login and ticket, with no price, and is signed the same way as
        // close().
        Map<String, Object> mapData = new HashMap<>();
        mapData.put("login", UserUtils.getUserCode());
        mapData.put("ticket", data.getTicket());
        String json = new Gson().toJson(mapData);
        String body = json + MD5Utils.encode(json + "YOUR_SIGN_SALT");
        GsonRequest request = new GsonRequest<BaseBean>(com.android.volley.Request.Method.POST
                , "http://203.0.113.2/dtsc/api/trade/deliver"
                , BaseBean.class, body, new Response.Listener<BaseBean>() {
            @Override
            public void onResponse(BaseBean bean) {
                if (bean != null) {
                    if (bean.getCode() == 0) {
                        showRemindSucessDialog("交收成功！");
                    } else {
                        showToast(bean.getMsg());
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
            }
        }, context, true);
        queue.add(request);
    }


    //WebSocket
    private WebSocket mSocket;

    private void socket() {
        // Closes any earlier socket with code 1003 before replacing it, so at most one quote
        // socket is kept.
        if (mSocket != null) {
            mSocket.close(1003, "off1");
        }
        // Read, write and connect timeouts are each 3 seconds.
        OkHttpClient client = new OkHttpClient.Builder()
                .readTimeout(3, TimeUnit.SECONDS)//设置读取超时时间
                .writeTimeout(3, TimeUnit.SECONDS)//设置写的超时时间
                .connectTimeout(3, TimeUnit.SECONDS)//设置连接超时时间
                .build();
        Request request = new Request.Builder().url("ws://203.0.113.1:8851/").build();
        EchoWebSocketListener listener = new EchoWebSocketListener();
        mSocket = client.newWebSocket(request, listener);
        // Shuts down the client's dispatcher executor once the socket has been created.
        client.dispatcher().executorService().shutdown();
    }

    private class EchoWebSocketListener extends WebSocketListener {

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
            setData(text);
        }

    }

    /**
     * Created on the main thread, so handleMessage runs there. It opens a socket only while no
     * quote has arrived and the activity is not finishing.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (isSocket == false && !isFinishing()) {
                socket();
            }
        }
    };

    private void setData(String text) {
        // Ignores empty frames and any text without "symbol" before parsing it as a JSON array of
        // SocketBean.
        if (TextUtils.isEmpty(text) || !text.contains("symbol")) {
            return;
        }
        Type listType = new TypeToken<ArrayList<SocketBean>>() {
        }.getType();
        ArrayList<SocketBean> list = new Gson().fromJson(text, listType);
        for (int i = 0; i < list.size(); i++) {
            // Every entry whose symbol equals the order's digit-stripped symbol updates data and
            // posts a UI refresh.
            if (list.get(i).getSymbol().equals(data.getSymbol().replaceAll("\\d+", ""))) {
                SocketBean socketBean = list.get(i);
                data.setAsk(socketBean.getAsk());
                data.setStep(socketBean.getStep());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tv_low_price.setText(PriceUtils.formatPriceToString(data.getAsk().doubleValue()));
                        // The high-price view shows ask plus the order's tolerance.
                        tv_high_price.setText(PriceUtils.formatPriceToString(data.getAsk().add(data.getTolerance()).doubleValue()));
                        double profit = 0d;
                        if (data.getCmd() == 0) {
                            if (data.getAsk() != null) {
                                data.setClose_price(data.getAsk().doubleValue());
                                // For a purchase, profit is (ask − open) × volume × place ÷
                                // measure, and ask becomes the close price. For example, ask 101,
                                // open 100, volume 2, place 10 and measure 1 give 20.
                                profit = data.getAsk().subtract(new BigDecimal(data.getOpen_price()))
                                        .multiply(new BigDecimal(data.getVolume()))
                                        .multiply(new BigDecimal(data.getPlace()))
                                        .divide(new BigDecimal(measure), MathContext.DECIMAL64).doubleValue();
                                if (profit >= 0) {
                                    tv_float.setTextColor(context.getResources().getColor(R.color.red_theme));
                                } else {
                                    tv_float.setTextColor(context.getResources().getColor(R.color.white));
                                }
                                tv_float.setText(PriceUtils.formatPriceToString(profit));
                            } else {
                                tv_float.setText("--");
                            }
                        } else {
                            if (data.getStep() != null && data.getAsk() != null) {
                                // For a sale, the close price is ask plus step, and profit is
                                // (open − ask − step) × volume × place ÷ measure. For example,
                                // open 100, ask 99, step 0.5, volume 2, place 10 and measure 2
                                // give 5.
                                data.setClose_price(data.getAsk().add(data.getStep()).doubleValue());
                                profit = new BigDecimal(data.getOpen_price())
                                        .subtract(data.getAsk())
                                        .subtract(data.getStep())
                                        .multiply(new BigDecimal(data.getVolume()))
                                        .multiply(new BigDecimal(data.getPlace()))
                                        .divide(new BigDecimal(measure), MathContext.DECIMAL64)
                                        .doubleValue();
                                tv_float.setText(PriceUtils.formatPriceToString(profit) + "");
                                if (profit >= 0) {
                                    tv_float.setTextColor(context.getResources().getColor(R.color.red_theme));
                                } else {
                                    tv_float.setTextColor(context.getResources().getColor(R.color.white));
                                }
                            } else {
                                tv_float.setText("--");
                            }
                        }
                    }
                });

            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the quote socket with code 1003 when the activity is destroyed.
        if (mSocket != null) {
            mSocket.close(1003, "off");
        }
    }
}
