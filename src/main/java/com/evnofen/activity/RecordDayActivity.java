/*
 * Shows a paged list of trade records that can be filtered by a start and end date chosen in a
 * date dialog. Each load posts the user code, the two date texts and the page number as JSON. The
 * MD5 of that JSON plus a fixed salt is appended to the request body. The response fills
 * RecordDayAdapter. The page and isEnd fields are shared by pull-to-refresh, the search button and
 * scroll-to-load, and they decide whether the list is cleared or extended.
 */
package com.evnofen.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.velrerio.base.BaseActivity;
import com.velrerio.utils.MD5Utils;
import com.velrerio.view.BaseRecyclerView;
import com.velrerio.view.BaseSwipeRefreshLayout;
import com.velrerio.view.OnLoadNextListener;
import com.google.gson.Gson;
import com.evnofen.R;
import com.evnofen.adapter.RecordDayAdapter;
import com.evnofen.bean.RecordDayBean;
import com.evnofen.utils.GsonRequest;
import com.evnofen.utils.UserUtils;

import java.util.HashMap;
import java.util.Map;

public class RecordDayActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, OnLoadNextListener {
    private BaseRecyclerView recyclerView;
    private RecordDayAdapter recordDayAdapter;
    private BaseSwipeRefreshLayout swipeRefreshLayout;
    /**
     * One-based page sent with each request. onRefresh resets it to 1 and onLoadNext advances it.
     * Empty or failed loads beyond page 1 step it back, so it stays on the last page that returned
     * rows.
     */
    private int page = 1;
    /**
     * Set once the server returns an empty page. While it is true onLoadNext does nothing;
     * onRefresh clears it.
     */
    private boolean isEnd;

    /**
     * These views hold the chosen dates as year-MM-dd text, and getData reads that text directly
     * as the startDate and endDate parameters.
     */
    private TextView tv_start_time, tv_end_time;
    private Button bt_search;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record);
        initUI();
        initData();
    }

    @Override
    protected void initUI() {
        recordDayAdapter = new RecordDayAdapter(context);
        swipeRefreshLayout = (BaseSwipeRefreshLayout) findViewById(R.id.sr_layout);
        tv_start_time = (TextView) findViewById(R.id.tv_start_time);
        tv_end_time = (TextView) findViewById(R.id.tv_end_time);
        recyclerView = (BaseRecyclerView) findViewById(R.id.rv_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(recordDayAdapter);

        recyclerView.setLoadNextListener(this);
        swipeRefreshLayout.setOnRefreshListener(this);
        tv_start_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimeDialog(0);
            }
        });

        tv_end_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimeDialog(1);
            }
        });
        bt_search = (Button) findViewById(R.id.bt_search);
        bt_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Search reuses onRefresh, so a new date range always reloads from page 1 with the
                // list cleared and isEnd reset.
                onRefresh();
            }
        });
    }

    @Override
    protected void initData() {
        // Defers the first load by 100 ms through the view's message queue, so it runs on the main
        // thread after onCreate has returned.
        recyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                getData();
            }
        }, 100);
    }

    /**
     * Type 0 writes the picked date into the start field; any other value writes it into the end
     * field. The field only changes when OK is pressed, and cancel just dismisses the dialog.
     */
    private void showTimeDialog(final int type) {
        final Dialog dialog = new Dialog(context);
        View view = View.inflate(context, R.layout.dialog_date, null);
        dialog.setContentView(view);
        final DatePicker datePicker = (DatePicker) view.findViewById(R.id.date_picker);
        TextView tv_cancel =
            (TextView) view.findViewById(R.id.tv_cancel);
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
        TextView tv_ok =
            (TextView) view.findViewById(R.id.tv_ok);
        tv_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                String month, day;
                // DatePicker months are zero-based, so 1 is added. Month and day are zero-padded
                // to two digits, for example month index 2 becomes "03" and day 7 becomes "07".
                if (datePicker.getMonth() + 1 < 10) {
                    month = "0" + (datePicker.getMonth() + 1);
                } else {
                    month = (datePicker.getMonth() + 1) + "";
                }
                if (datePicker.getDayOfMonth() < 10) {
                    day = "0" + datePicker.getDayOfMonth();
                } else {
                    day = datePicker.getDayOfMonth() + "";
                }
                if (type == 0) {
                    tv_start_time.
                        setText(datePicker.getYear() + "-" + month
                            + "-" + day);
                } else {
                    tv_end_time.
                        setText(datePicker.getYear() + "-" + month
                            + "-" + day);
                }
            }
        });
    }

    private void getData() {
        // Page 1 means a fresh load, so old rows are cleared before the request. Later pages keep
        // what is already shown.
        if (page == 1) {
            recordDayAdapter.cleanData();
        }
        swipeRefreshLayout.setRefreshing(true);
        recyclerView.setLoadingState(true);
        Map<String, String> jsonMap = new HashMap<>();
        jsonMap.put("login", UserUtils.getUserCode() + "");
        jsonMap.put("startDate", tv_start_time.getText().toString());
        jsonMap.put("endDate", tv_end_time.getText().toString());

        jsonMap.put("page", page + "");
        String json = new Gson().toJson(jsonMap);
        // The body is the JSON text followed directly by the MD5 of that JSON plus the salt. Any
        // change to key order or values changes the signature.
        json += MD5Utils.encode(json + "SIGN_SALT_PLACEHOLDER");
        GsonRequest<RecordDayBean> request = new GsonRequest<>(
            Request.Method.POST,
            "http://203.0.113.10/dtsc/api/trade/report",
            RecordDayBean.class, json,
            new Response.Listener<RecordDayBean>() {
                @Override
                public void onResponse(RecordDayBean response) {
                    swipeRefreshLayout.setRefreshing(false);
                    recyclerView.setLoadingState(false);
                    // Only a non-null response with non-null data and code 0 is handled. Any other
                    // result just stops the indicators and leaves page and isEnd unchanged.
                    if (response != null && response.getData() != null && response.getCode() == 0) {
                        if (response.getData().size() > 0) {
                            recordDayAdapter.setData(response.getData());
                        } else {
                            // An empty page ends paging. The toast says there is no data when page
                            // is 1, and that all data has loaded otherwise.
                            isEnd = true;
                            if (page == 1) {
                                showToast("暂无数据！");
                            } else {
                                showToast("数据加载完了！");
                            }
                            // Steps back from the empty page. For example, if page 3 is empty,
                            // page returns to 2.
                            if (page > 1) page--;
                        }
                    }
                }
            }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                swipeRefreshLayout.setRefreshing(false);
                recyclerView.setLoadingState(false);
                // Undoes the increment from onLoadNext, so scrolling again requests the same page.
                // Errors do not set isEnd.
                if (page > 1) page--;
                showToast("服务器异常，稍后再试！");
            }
        }, context, false);

        queue.add(request);
    }

    @Override
    public void onRefresh() {
        page = 1;
        isEnd = false;
        getData();
    }

    @Override
    public void onLoadNext() {
        if (isEnd) return;
        page++;
        getData();
    }
}
