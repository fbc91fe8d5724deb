/*
 * Drives a three-tab home screen: live market quotes, the signed-in user's open positions, and a
 * paged list of closed trades. The market list is fetched over HTTP once, and a WebSocket then
 * streams quote arrays that setData applies on the main thread. Each quote reprices market rows
 * and recomputes position profit, equity, free money and margin level. The position list, the
 * balance and margin from the user-info request, and the profit, commission and service totals are
 * fields shared between the HTTP callbacks and the socket handler. Every POST sends a JSON body
 * with an MD5 signature appended.
 */
package com.evnofen.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.velrerio.base.BaseFragment;
import com.velrerio.utils.MD5Utils;
import com.velrerio.view.BaseRecyclerView;
import com.velrerio.view.OnLoadNextListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evnofen.R;
import com.evnofen.activity.OrderDetailActivity;
import com.evnofen.adapter.HomeHistoryAdapter;
import com.evnofen.adapter.HomeMarketAdapter;
import com.evnofen.adapter.HomeSelfAdapter;
import com.evnofen.bean.BaseBean;
import com.evnofen.bean.HistoryBean;
import com.evnofen.bean.MarketNewListBean;
import com.evnofen.bean.SelfBean;
import com.evnofen.bean.SocketBean;
import com.evnofen.bean.UserInfoBean;
import com.evnofen.utils.GsonRequest;
import com.evnofen.utils.JumpUtils;
import com.evnofen.utils.PriceUtils;
import com.evnofen.utils.SharedPreferencesUtils;
import com.evnofen.utils.UserUtils;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.math.MathContext;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * Handles clicks on the three tab headers itself and receives position-row taps from
 * HomeSelfAdapter through onItemClick.
 */
public class HomeFragment extends BaseFragment implements View.OnClickListener, HomeSelfAdapter.OnItemClickListener {

    private LinearLayout ll_market, ll_my, ll_history;
    private TextView tv_tab1, tv_tab2, tv_tab3;
    private TextView tv_service, tv_commission;
    private BaseRecyclerView rv_list1, rv_list2, rv_list3;
    private ImageView iv_home_tab1, iv_home_tab2, iv_home_tab3;
    private ImageView iv_home_line_tab1, iv_home_line_tab2, iv_home_line_tab3;
    private HomeMarketAdapter homeMarketAdapter;
    private HomeSelfAdapter homeSelfAdapter;
    /**
     * Market groups, each holding a list of tradable items; getNewMarket replaces this list and
     * setData changes prices inside it in place.
     */
    private ArrayList<MarketNewListBean.Data> marketData = new ArrayList<>();
    /**
     * Open positions; getMyMarket replaces it, logging out clears it, and setData rewrites ask,
     * close price and profit on its entries.
     */
    private ArrayList<SelfBean.Data> selfData = new ArrayList<>();
    private HomeHistoryAdapter homeHistoryAdapter;
    private TextView tv_float, tv_can_use, tv_had_use, tv_margin_level, tv_all_money;
    /**
     * balance and margin come from the user-info request; the other three are running sums that
     * getServices and the profit loops only add to, so every recomputation first resets them to
     * zero.
     */
    private BigDecimal balance = new BigDecimal(0), margin = new BigDecimal(0), all_profict = new BigDecimal(0),
            all_commission = new BigDecimal(0), all_services = new BigDecimal(0);
    /**
     * Most recent margin level in percent, kept between quote messages.
     */
    private double level;
    /**
     * Only one quote socket is kept; socket() closes the previous one before it replaces this
     * reference.
     */
    private WebSocket mSocket;
    /**
     * 1-based history page; load-next raises it, refreshHistory resets it, and a failed later page
     * lowers it again.
     */
    private int page = 1;
    /**
     * Set once a history page comes back empty; from then on load-next does nothing until
     * refreshHistory clears it.
     */
    private boolean isEnd;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tv_service = (TextView) view.findViewById(R.id.tv_service);
        tv_commission = (TextView) view.findViewById(R.id.tv_commission);
        tv_tab1 = (TextView) view.findViewById(R.id.tv_tab1);
        tv_tab2 = (TextView) view.findViewById(R.id.tv_tab2);
        tv_tab3 = (TextView) view.findViewById(R.id.tv_tab3);
        iv_home_tab1 = (ImageView) view.findViewById(R.id.iv_home_tab1);
        iv_home_tab2 = (ImageView) view.findViewById(R.id.iv_home_tab2);
        iv_home_tab3 = (ImageView) view.findViewById(R.id.iv_home_tab3);
        iv_home_line_tab1 = (ImageView) view.findViewById(R.id.iv_home_line_tab1);
        iv_home_line_tab2 = (ImageView) view.findViewById(R.id.iv_home_line_tab2);
        iv_home_line_tab3 = (ImageView) view.findViewById(R.id.iv_home_line_tab3);
        tv_float = (TextView) view.findViewById(R.id.tv_float);
        tv_can_use = (TextView) view.findViewById(R.id.tv_can_use);
        tv_had_use = (TextView) view.findViewById(R.id.tv_had_use);
        tv_margin_level = (TextView) view.findViewById(R.id.tv_margin_level);
        tv_all_money = (TextView) view.findViewById(R.id.tv_all_money);
        // All three lists use a vertical linear layout; setHomeTab makes exactly one of them
        // visible at a time.
        rv_list1 = (BaseRecyclerView) view.findViewById(R.id.rv_list1);
        rv_list1.setLayoutManager(new LinearLayoutManager(context));
        rv_list2 = (BaseRecyclerView) view.findViewById(R.id.rv_list2);
        rv_list2.setLayoutManager(new LinearLayoutManager(context));
        rv_list3 = (BaseRecyclerView) view.findViewById(R.id.rv_list3);
        rv_list3.setLayoutManager(new LinearLayoutManager(context));
        ll_market = (LinearLayout) view.findViewById(R.id.ll_market);
        ll_my = (LinearLayout) view.findViewById(R.id.ll_my);
        ll_history = (LinearLayout) view.findViewById(R.id.ll_history);
        homeMarketAdapter = new HomeMarketAdapter(context);
        rv_list1.setAdapter(homeMarketAdapter);
        // Passing this fragment as the listener routes row taps back to onItemClick.
        homeSelfAdapter = new HomeSelfAdapter(this, context);
        rv_list2.setAdapter(homeSelfAdapter);
        homeHistoryAdapter = new HomeHistoryAdapter();
        rv_list3.setAdapter(homeHistoryAdapter);
        ll_market.setOnClickListener(this);
        ll_my.setOnClickListener(this);
        ll_history.setOnClickListener(this);
        // Only moves to the next page while more may exist; getHistory clears the adapter only for
        // page 1, so later pages go to setData without clearing.
        rv_list3.setLoadNextListener(new OnLoadNextListener() {
            @Override
            public void onLoadNext() {
                if (!isEnd) {
                    page++;
                    getHistory();
                }
            }
        });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initData();
    }

    private void initData() {
        // Fetches the market list one second after the activity is created; getNewMarket then
        // reopens the socket. Until then marketData is empty, so quotes from the socket opened in
        // onResume match no market rows.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                getNewMarket();
            }
        }, 1000);
    }

    @Override
    public void onClick(View v) {
        // The positions and history tabs need a login; without one the login screen opens and the
        // selected tab stays as it was.
        switch (v.getId()) {
            case R.id.ll_market:
                setHomeTab(0);
                break;
            case R.id.ll_my:
                if (UserUtils.isLogin())
                    setHomeTab(1);
                else JumpUtils.jumpToLogin(context);
                break;
            case R.id.ll_history:
                if (UserUtils.isLogin())
                    setHomeTab(2);
                else JumpUtils.jumpToLogin(context);
                break;
            default:
                break;
        }
    }

    /**
     * Positions 0 to 2 select a tab, and each case sets all three icons, underlines, lists and
     * label colours so that exactly one tab looks selected; any other value changes nothing. Tab 1
     * reloads positions and tab 2 reloads history from page 1, while tab 0 fetches nothing because
     * the socket keeps it current.
     */
    private void setHomeTab(int position) {
        switch (position) {
            case 0:
                iv_home_tab1.setImageResource(R.drawable.home_tab_1_down);
                iv_home_line_tab1.setVisibility(View.VISIBLE);
                iv_home_tab2.setImageResource(R.drawable.home_tab_2_default);
                iv_home_line_tab2.setVisibility(View.GONE);
                iv_home_tab3.setImageResource(R.drawable.home_tab_3_default);
                iv_home_line_tab3.setVisibility(View.GONE);
                rv_list1.setVisibility(View.VISIBLE);
                rv_list2.setVisibility(View.GONE);
                rv_list3.setVisibility(View.GONE);
                tv_tab1.setTextColor(context.getResources().getColor(R.color.black));
                tv_tab2.setTextColor(context.getResources().getColor(R.color.gray));
                tv_tab3.setTextColor(context.getResources().getColor(R.color.gray));
                break;
            case 1:
                iv_home_tab1.setImageResource(R.drawable.home_tab_1_default);
                iv_home_line_tab1.setVisibility(View.GONE);
                iv_home_tab2.setImageResource(R.drawable.home_tab_2_down);
                iv_home_line_tab2.setVisibility(View.VISIBLE);
                iv_home_tab3.setImageResource(R.drawable.home_tab_3_default);
                iv_home_line_tab3.setVisibility(View.GONE);
                rv_list2.setVisibility(View.VISIBLE);
                rv_list1.setVisibility(View.GONE);
                rv_list3.setVisibility(View.GONE);
                tv_tab1.setTextColor(context.getResources().getColor(R.color.gray));
                tv_tab2.setTextColor(context.getResources().getColor(R.color.black));
                tv_tab3.setTextColor(context.getResources().getColor(R.color.gray));
                getMyMarket();
                break;
            case 2:
                iv_home_tab1.setImageResource(R.drawable.home_tab_1_default);
                iv_home_line_tab1.setVisibility(View.GONE);
                iv_home_tab2.setImageResource(R.drawable.home_tab_2_default);
                iv_home_line_tab2.setVisibility(View.GONE);
                iv_home_tab3.setImageResource(R.drawable.home_tab_3_down);
                iv_home_line_tab3.setVisibility(View.VISIBLE);
                rv_list3.setVisibility(View.VISIBLE);
                rv_list2.setVisibility(View.GONE);
                rv_list1.setVisibility(View.GONE);
                tv_tab1.setTextColor(context.getResources().getColor(R.color.gray));
                tv_tab2.setTextColor(context.getResources().getColor(R.color.gray));
                tv_tab3.setTextColor(context.getResources().getColor(R.color.black));
                refreshHistory();
                break;
        }
    }

    private void getNewMarket() {
        // GET with an empty body; code 0 means success. A null response or a network error leaves
        // the current list unchanged.
        GsonRequest<MarketNewListBean> request = new GsonRequest<>(com.android.volley.Request.Method.GET, "http://203.0.113.10/dtsc/api/goods1/list", MarketNewListBean.class, "", new Response.Listener<MarketNewListBean>() {
            @Override
            public void onResponse(MarketNewListBean response) {
                if (response != null) {
                    if (response.getCode() == 0) {
                        marketData = response.getData();
                        homeMarketAdapter.setData(marketData);
                        // The socket is reopened only after marketData holds the new rows, so
                        // later quotes have items to match.
                        socket();
                    } else {
                        showToast(response.getMsg());
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }, context, false);
        queue.add(request);
    }

    private void getMyMarket() {
        // The body is the JSON of the login code, and the MD5 of that JSON plus a fixed salt is
        // appended to it with no separator. getHistory, close and getUserInfo build their bodies
        // the same way.
        Map<String, String> map = new HashMap<>();
        map.put("login", UserUtils.getUserCode());
        String parameters = new Gson().toJson(map);
        String sign = MD5Utils.encode(parameters + "YOUR_SIGN_SALT");
        String params = parameters + sign;
        GsonRequest<SelfBean> request = new GsonRequest<>(com.android.volley.Request.Method.POST, "http://203.0.113.10/dtsc/api/trade/openlist", SelfBean.class, params, new Response.Listener<SelfBean>() {
            @Override
            public void onResponse(SelfBean response) {
                if (response != null) {
                    if (response.getCode() == 0) {
                        selfData = response.getData();
                        // The totals are reset before getServices because it only adds; without
                        // the reset, commission and service fees would grow with every reload.
                        all_profict = new BigDecimal(0);
                        all_commission = new BigDecimal(0);
                        all_services = new BigDecimal(0);
                        getServices();
                        // With positions, the server's profit values are summed (for example 12.5
                        // and -3 give 9.5). With none, the list is cleared and the margin level
                        // text is reset.
                        if (selfData.size() > 0) {
                            homeSelfAdapter.setData(response.getData());
                            for (int i = 0; i < response.getData().size(); i++) {
                                all_profict = all_profict.add(response.getData().get(i).getProfit());
                            }
                        } else {
                            homeSelfAdapter.cleanData();
                            tv_margin_level.setText("0.00%");
                        }
                        // Runs whether or not there are positions, so balance and margin are
                        // refreshed even for an empty account.
                        getUserInfo(all_profict);
                    } else {
                        showToast(response.getMsg());
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }, context, false);
        queue.add(request);
    }

    // 历史从第一页重新加载
    private void refreshHistory() {
        // Clearing isEnd lets load-next fetch again after an earlier empty page.
        isEnd = false;
        page = 1;
        getHistory();
    }

    private void getHistory() {
        // Page 1 clears the adapter first, so a refresh replaces the old rows instead of following
        // them.
        if (page == 1) {
            homeHistoryAdapter.cleanData();
        }
        // The list's loading state is switched on here and off again in both the success and error
        // callbacks.
        rv_list3.setLoadingState(true);
        Map<String, String> map = new HashMap<>();
        map.put("login", UserUtils.getUserCode());
        map.put("page", page + "");
        String parameters = new Gson().toJson(map);
        String sign = MD5Utils.encode(parameters + "YOUR_SIGN_SALT");
        String params = parameters + sign;
        GsonRequest<HistoryBean> request = new GsonRequest<>(com.android.volley.Request.Method.POST, "http://203.0.113.10/dtsc/api/trade/closelist", HistoryBean.class, params, new Response.Listener<HistoryBean>() {
            @Override
            public void onResponse(HistoryBean response) {
                rv_list3.setLoadingState(false);
                if (response != null) {
                    if (response.getCode() == 0) {
                        // An empty page marks the end, and page keeps its value; a non-code-0
                        // reply only shows the server message.
                        if (response.getData().size() > 0)
                            homeHistoryAdapter.setData(response.getData(), context);
                        else
                            isEnd = true;
                    } else {
                        showToast(response.getMsg());
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                rv_list3.setLoadingState(false);
                // A failed later page steps page back, so the next load-next asks for the same
                // page again; page 1 never drops below 1.
                if (page > 1) page--;
                showToast("服务器异常，稍后再试！");
            }
        }, context, false);
        queue.add(request);
    }

    /**
     * Parses one quote array and applies it in two passes: first to market items whose trade code
     * equals the quote symbol, then to open positions. Runs on the main thread because onMessage
     * posts it there.
     */
    private void setData(String msg) {
        Type type = new TypeToken<ArrayList<SocketBean>>() {
        }.getType();
        ArrayList<SocketBean> fromJson = new Gson().fromJson(msg, type);
        // Compares every quote with every item of every group, and each match posts a redraw of
        // the whole market list.
        if (fromJson.size() > 0) {
            for (int i = 0; i < fromJson.size(); i++) {
                for (int j = 0; j < marketData.size(); j++) {
                    for (int k = 0; k < marketData.get(j).getData().size(); k++) {
                        if (fromJson.get(i).getSymbol().equals(marketData.get(j).getData().get(k).getTradeCode())) {
                            // The buy price is the ask and the sell price is the ask plus the
                            // item's tolerance, e.g. ask 1.2000 and tolerance 0.0005 give 1.2005
                            // and 1.2000.
                            marketData.get(j).getData().get(k).setSellPrice(marketData.get(j).getData().get(k).getTolerance().add(fromJson.get(i).getAsk()));
                            marketData.get(j).getData().get(k).setBuyPrice(fromJson.get(i).getAsk());
                            if (getActivity() != null) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        homeMarketAdapter.setData(marketData);
                                    }
                                });
                            }
                        }
                    }

                }
            }
        }
        // When logged out, positions are dropped and every account figure is zeroed with tab 0
        // selected; because selfData is then empty, the position pass below is skipped.
        if (!UserUtils.isLogin()) {
            selfData.clear();
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tv_float.setText("0.00");
                        tv_commission.setText("0.00");
                        tv_service.setText("0.00");
                        tv_all_money.setText("0.00");
                        tv_can_use.setText("0.00");
                        tv_had_use.setText("0.00");
                        tv_margin_level.setText("0%");
                        setHomeTab(0);
                    }
                });
            }
        }
        // Resets all three totals, re-adds commission and service fees for the current positions,
        // then recomputes profit from this message's quotes.
        if (selfData.size() > 0) {
            all_profict = new BigDecimal(0);
            all_commission = new BigDecimal(0);
            all_services = new BigDecimal(0);
            getServices();
            for (int i = 0; i < fromJson.size(); i++) {
                for (int j = 0; j < selfData.size(); j++) {
                    // Position symbols are compared after removing every run of digits, so a
                    // position symbol "ABC12" matches a quote symbol "ABC".
                    if (selfData.get(j).getSymbol().replaceAll("\\d+", "").equals(fromJson.get(i).getSymbol())) {
                        selfData.get(j).setAsk(fromJson.get(i).getAsk());
                        // When the quote carries no step, the position keeps the step it already
                        // had.
                        if (fromJson.get(i).getStep() != null) selfData.get(j).setStep(fromJson.get(i).getStep());
                        // For cmd 0 the close price is the ask, and profit is (ask − open) ×
                        // volume × place ÷ measure. For example, open 100, ask 101, volume 2,
                        // place 10 and measure 5 give 1 × 2 × 10 ÷ 5 = 4. DECIMAL64 caps the
                        // quotient at 16 significant digits, so a non-terminating division does
                        // not throw.
                        if (selfData.get(j).getCmd() == 0) {
                            selfData.get(j).setClose_price(selfData.get(j).getAsk().doubleValue());
                            selfData.get(j).setProfit(selfData.get(j).getAsk().subtract(new BigDecimal(selfData.get(j).getOpen_price())).multiply(new BigDecimal(selfData.get(j).getVolume())).multiply(new BigDecimal(selfData.get(j).getPlace())).divide(new BigDecimal(selfData.get(j).getMeasure()), MathContext.DECIMAL64));
                        } else {
                            // For any other cmd the close price is ask + step, and profit is (open
                            // − ask − step) × volume × place ÷ measure. For example, open 101, ask
                            // 100, step 0.5, volume 2, place 10 and measure 5 give 0.5 × 20 ÷ 5 =
                            // 2.
                            selfData.get(j).setClose_price(selfData.get(j).getAsk().add(selfData.get(j).getStep()).doubleValue());
                            selfData.get(j).setProfit(new BigDecimal(selfData.get(j).getOpen_price()).subtract(selfData.get(j).getAsk()).subtract(selfData.get(j).getStep()).multiply(new BigDecimal(selfData.get(j).getVolume())).multiply(new BigDecimal(selfData.get(j).getPlace())).divide(new BigDecimal(selfData.get(j).getMeasure()), MathContext.DECIMAL64));
                        }
                        // all_profict was reset above, so after this loop it holds only the profit
                        // of positions whose symbol appears in this message.
                        all_profict = all_profict.add(selfData.get(j).getProfit());
                    }
                }
            }
            if (getActivity() == null) {
                return;
            }
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    homeSelfAdapter.setData(selfData);
                    // Equity is profit + balance − commission; for example 4 + 1000 − 2 = 1002.
                    double money = PriceUtils.formatPrice(all_profict.add(balance).subtract(all_commission).doubleValue());
                    tv_all_money.setText(PriceUtils.formatPriceToString(money));
                    tv_float.setText(PriceUtils.formatPriceToString(all_profict.doubleValue()) + "");
                    // Free money is equity minus margin, so 1002 − 500 = 502. The same value is
                    // saved under the key "CanUseMoney".
                    double price = PriceUtils.formatPrice(all_profict.add(balance).subtract(margin).subtract(all_commission).doubleValue());
                    tv_can_use.setText(PriceUtils.formatPriceToString(price));
                    SharedPreferencesUtils.set("CanUseMoney", PriceUtils.formatPriceToString(all_profict.add(balance).subtract(margin).subtract(all_commission).doubleValue()) + "");
                    // Margin level is equity ÷ margin × 100, so 1002 ÷ 500 gives 200.4%. It turns
                    // red below 70 and shows 0% when margin is not positive.
                    if (margin.doubleValue() > 0) {
                        level = PriceUtils.formatPrice((all_profict.add(balance).subtract(all_commission).doubleValue() / margin.doubleValue()) * 100);
                        if (level < 70) {
                            tv_margin_level.setTextColor(context.getResources().getColor(R.color.red));
                        } else {
                            tv_margin_level.setTextColor(context.getResources().getColor(R.color.white));
                        }
                        // Below 50, every such quote again fetches positions and page 1 of
                        // history.
                        if (level < 50) {
                            getMyMarket();
                            refreshHistory();
                        }
                        tv_margin_level.setText(PriceUtils.formatPriceToString(level) + "%");
                    } else {
                        tv_margin_level.setText("0%");
                    }
                }
            });
        }
    }


    @Override
    public void onItemClick(final SelfBean.Data data, int type) {
        if (type == 1) {
            // The close price is taken when the row is tapped, so quotes that arrive while the
            // dialog is open do not change the price sent.
            showDialog(data.getTicket(), data.getClose_price() + "");
        } else {
            Intent intent = new Intent(context, OrderDetailActivity.class);
            intent.putExtra("data", data);
            startActivity(intent);
        }
    }

    /**
     * Cancel only dismisses the dialog; confirm dismisses it and then sends the close request with
     * the captured ticket and price.
     */
    private void showDialog(final String ticket, final String price) {
        final Dialog dialog = new Dialog(context, R.style.dialog_style);
        View dialog_view = getLayoutInflater().inflate(R.layout.dialog_close, null);
        dialog.setContentView(dialog_view);
        dialog.show();
        Button bt_cancel = (Button) dialog_view.findViewById(R.id.bt_cancel);
        Button bt_confirm = (Button) dialog_view.findViewById(R.id.bt_set);
        bt_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        bt_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                close(ticket, price);
            }
        });
    }


    /**
     * Sends login, ticket and closePrice in a signed body. On success it reloads positions and
     * page 1 of history, so the closed trade moves from one list to the other. This is the only
     * request here that passes true as the last GsonRequest argument.
     */
    private void close(String ticket, String closePrice) {
        Map<String, String> map = new HashMap<>();
        map.put("login", UserUtils.getUserCode());
        map.put("ticket", ticket);
        map.put("closePrice", closePrice + "");
        String parameters = new Gson().toJson(map);
        String sign = MD5Utils.encode(parameters + "YOUR_SIGN_SALT");
        String params = parameters + sign;
        GsonRequest<BaseBean> request = new GsonRequest<>(com.android.volley.Request.Method.POST, "http://203.0.113.10/dtsc/api/trade/close", BaseBean.class, params, new Response.Listener<BaseBean>() {
            @Override
            public void onResponse(BaseBean response) {
                if (response != null) {
                    if (response.getCode() == 0) {
                        showToast("转让成功！");
                        getMyMarket();
                        refreshHistory();
                    } else {
                        showToast(response.getMsg());
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }, context, true);
        queue.add(request);
    }

    /**
     * Does nothing when logged out. It stores margin and balance for later setData calls and fills
     * the fixed account fields from them and the profit total passed in.
     */
    private void getUserInfo(final BigDecimal allProfict) {
        if (!UserUtils.isLogin())
            return;
        Map<String, String> map = new HashMap<>();
        map.put("login", UserUtils.getUserCode());
        String parameters = new Gson().toJson(map);
        String sign = MD5Utils.encode(parameters + "YOUR_SIGN_SALT");
        String params = parameters + sign;
        GsonRequest<UserInfoBean> request = new GsonRequest<>(com.android.volley.Request.Method.POST, "http://203.0.113.10/dtsc/api/userinfo", UserInfoBean.class, params, new Response.Listener<UserInfoBean>() {
            @Override
            public void onResponse(UserInfoBean response) {
                if (response != null) {
                    if (response.getCode() == 0) {
                        if (response.getData() != null) {
                            NumberFormat.getInstance().setGroupingUsed(false);
                            margin = response.getData().getMargin();
                            balance = response.getData().getBalance();
                            //                            更新三个金额栏
                            if (homeSelfAdapter.getItemCount() == 0) {
                                tv_float.setText("0.00");
                                tv_commission.setText("0.00");
                                tv_service.setText("0.00");
                            }
                            double v = PriceUtils.formatPrice(margin.doubleValue());
                            tv_had_use.setText(PriceUtils.formatPriceToString(v));
                            // The total shown here is profit plus balance without subtracting
                            // commission, while the level below does subtract all_commission.
                            double v1 = PriceUtils.formatPrice(allProfict.add(balance).doubleValue());
                            tv_all_money.setText(PriceUtils.formatPriceToString(v1));
                            // Free money here is balance minus margin, so a new quote in setData
                            // shows a different value once profit is included.
                            double v2 = PriceUtils.formatPrice(balance.subtract(margin).doubleValue());
                            tv_can_use.setText(PriceUtils.formatPriceToString(v2));
                            SharedPreferencesUtils.set("CanUseMoney", PriceUtils.formatPriceToString(balance.subtract(margin).doubleValue()) + "");
                            // Any exception while computing the level is printed and the level
                            // text shows 0.00%. A margin of exactly zero leaves the previous level
                            // text in place.
                            try {

                                if (margin.doubleValue() != 0.0) {
                                    level = PriceUtils.formatPrice((allProfict.add(balance).subtract(all_commission).doubleValue() / margin.doubleValue()) * 100);
                                    if (level < 70) {
                                        tv_margin_level.setTextColor(context.getResources().getColor(R.color.red));
                                    } else {
                                        tv_margin_level.setTextColor(context.getResources().getColor(R.color.white));
                                    }
                                    tv_margin_level.setText(PriceUtils.formatPriceToString(level) + "%");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                tv_margin_level.setText("0.00%");
                            }
                        }
                    }
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }, context, false);
        queue.add(request);
    }


    /**
     * Closes any previous socket with normal-closure code 1000 and then opens a new one on a
     * client with 3-second connect, read and write timeouts. The client is built for this call
     * only, and its dispatcher executor is shut down right after the socket is created.
     */
    private void socket() {
        if (mSocket != null) {
            mSocket.close(1000, "off");
        }
        OkHttpClient client = new OkHttpClient.Builder().readTimeout(3, TimeUnit.SECONDS) .writeTimeout(3, TimeUnit.SECONDS).connectTimeout(3,TimeUnit.SECONDS).build();
        Request request = new Request.Builder().url("ws://203.0.113.11:8851/").build();
        EchoWebSocketListener socketListener = new EchoWebSocketListener();
        mSocket = client.newWebSocket(request, socketListener);
        client.dispatcher().executorService().shutdown();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (UserUtils.isLogin()) {
//            获取用户账户信息!
            getMyMarket();
            refreshHistory();
        } else {
            selfData.clear();
        }
        socket();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mSocket != null) {
            mSocket.close(1000, "off");
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && homeMarketAdapter != null) {
            if (UserUtils.isLogin())
                return;
            selfData.clear();
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    selfData.clear();
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            tv_float.setText("0.00");
                            tv_commission.setText("0.00");
                            tv_service.setText("0.00");
                            tv_all_money.setText("0.00");
                            tv_can_use.setText("0.00");
                            tv_had_use.setText("0.00");
                            tv_margin_level.setText("0%");
                            setHomeTab(0);
                        }
                    });
                }
            });
        }
    }

    /**
     * Sends one text frame as soon as the socket opens, and forwards quote messages to setData.
     */
    private final class EchoWebSocketListener extends WebSocketListener {

        public EchoWebSocketListener() {
        }

        @Override
        public void onOpen(WebSocket webSocket, okhttp3.Response response) {
            super.onOpen(webSocket, response);
            webSocket.send("");
        }

        @Override
        public void onMessage(WebSocket webSocket, final String text) {
            super.onMessage(webSocket, text);
            // 行情在主线程处理，持仓列表和金额只在主线程改动
            if (!TextUtils.isEmpty(text) && text.contains("symbol") && getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setData(text);
                    }
                });
            }
        }

    }

    /**
     * Adds each position's commission, and its tolerance × volume as a service fee, to the running
     * totals and shows both; for example, tolerance 0.5 and volume 3 add 1.5. Callers reset the
     * totals first because this method only adds.
     */
    private void getServices() {
        for (int i = 0; i < selfData.size(); i++) {
            all_commission = all_commission.add(selfData.get(i).getCommission());
            all_services = all_services.add(selfData.get(i).getTolerance().multiply(new BigDecimal(selfData.get(i).getVolume())));
        }
        tv_service.setText(PriceUtils.formatPriceToString(all_services.doubleValue()) + "");
        tv_commission.setText(PriceUtils.formatPriceToString(all_commission.doubleValue()) + "");
    }
}
