/*
 * Shows a paged news list under a banner, both fetched by signed POST requests and handed to
 * NewsAdapter. onViewCreated wires the adapter, the recycler's load-next callback and
 * pull-to-refresh. onActivityCreated queues the banner request and, 100 ms later, the first news
 * page. The page and isEnd fields are shared by every path: onRefresh resets them to page 1 and
 * onLoadNext advances page. The news callbacks step page back on an empty page or an error, so a
 * later request asks for that page again.
 */
package com.evnofen.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.velrerio.base.BaseFragment;
import com.velrerio.utils.MD5Utils;
import com.velrerio.view.BaseRecyclerView;
import com.velrerio.view.BaseSwipeRefreshLayout;
import com.velrerio.view.OnLoadNextListener;
import com.google.gson.Gson;
import com.evnofen.R;
import com.evnofen.adapter.NewsAdapter;
import com.evnofen.bean.BannerBean;
import com.evnofen.bean.NewListBean;
import com.evnofen.utils.Constant;
import com.evnofen.utils.GsonRequest;
import com.evnofen.utils.Interfaces;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class NewsFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, OnLoadNextListener {
    private BaseSwipeRefreshLayout swipeRefreshLayout;
    private BaseRecyclerView recyclerView;
    private NewsAdapter newsAdapter;
    /**
     * Page number sent to the server, starting at 1; getData treats 1 as a fresh load and clears
     * the adapter before requesting it.
     */
    private int page = 1;
    /**
     * Set once the server answers with an empty page; onLoadNext then does nothing until onRefresh
     * clears it.
     */
    private boolean isEnd;
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_news,container,false);
    }

    @Override
    public void onViewCreated(View view,  @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        newsAdapter = new NewsAdapter(context);
        swipeRefreshLayout = view.findViewById(R.id.sr_layout);
        recyclerView = view.findViewById(R.id.rv_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(newsAdapter);
        recyclerView.setLoadNextListener(this);
        swipeRefreshLayout.setOnRefreshListener(this);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getData runs 100 ms later on the recycler's handler, so the banner request below is
        // queued first.
        recyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                getData();
            }
        },100);
        getBanner();
    }

    /**
     * Requested only from onActivityCreated, not on refresh; it sends the current page, which is 1
     * at that point.
     */
    private void getBanner(){
        Map<String, String> params = new HashMap<>();
        params.put("page",page+"");
        String data = new Gson().toJson(params);
        // The signature is appended straight after the JSON text with no separator: the body is
        // the JSON, for example {"page":"1"}, followed by MD5Utils' encoding of that same JSON
        // joined with Constant.KEY.
        data+= MD5Utils.encode(data+ Constant.KEY);
        queue.add(new GsonRequest<>(Request.Method.POST, Interfaces.BANNER_LIST,
                BannerBean.class, data, new Response.Listener<BannerBean>() {
            @Override
            public void onResponse(BannerBean bean) {
                // The banner callbacks also clear the refresh spinner and the loading flag, so
                // whichever of the two requests finishes first turns them off.
                swipeRefreshLayout.setRefreshing(false);
                recyclerView.setLoadingState(false);
                if(bean!=null&&bean.getData()!=null&&bean.getCode()==0){
                    ArrayList<String> images = new ArrayList<>();
                    for (int i = 0; i < bean.getData().size(); i++) {
                        images.add(bean.getData().get(i).getPic());
                    }
                    // An empty banner list leaves the adapter's current banner as it is.
                    if(bean.getData().size()>0)
                        newsAdapter.setBanner(images);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                swipeRefreshLayout.setRefreshing(false);
                recyclerView.setLoadingState(false);
                showToast("服务器异常，稍后再试！");
            }
        }, context, false));
    }

    private void getData() {
        if (page == 1) {
            newsAdapter.cleanData();
        }
        swipeRefreshLayout.setRefreshing(true);
        // Marks the recycler as loading while the request is in flight; both callbacks reset this
        // together with the spinner.
        recyclerView.setLoadingState(true);
        Map<String, String> params = new HashMap<>();
        params.put("page",page+"");
        String data = new Gson().toJson(params);
        data+= MD5Utils.encode(data+ Constant.KEY);
        queue.add(new GsonRequest<>(Request.Method.POST, Interfaces.NEWS_LIST,
                NewListBean.class, data, new Response.Listener<NewListBean>() {
            @Override
            public void onResponse(NewListBean bean) {
                swipeRefreshLayout.setRefreshing(false);
                recyclerView.setLoadingState(false);
                if(bean!=null&&bean.getData()!=null&&bean.getCode()==0){
                    if(bean.getData().size()>0)
                        newsAdapter.setData(bean.getData());
                    else {
                        // An empty page ends paging and steps page back to the last page that had
                        // data: after pages 1 to 3 load, onLoadNext asks for 4, gets nothing, and
                        // page returns to 3.
                        isEnd = true;
                        page--;
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                swipeRefreshLayout.setRefreshing(false);
                recyclerView.setLoadingState(false);
                // On failure the counter is stepped back so the next load-next retries the same
                // page; page 1 is never lowered to 0.
                if (page > 1) page--;
                showToast("服务器异常，稍后再试！");
            }
        }, context, false));
    }

    @Override
    public void onRefresh() {
        // Restarting at page 1 makes getData clear the adapter before the new first page arrives.
        page = 1;
        isEnd = false;
        getData();
    }

    @Override
    public void onLoadNext() {
        if(isEnd)return;
        page++;
        getData();
    }
}
