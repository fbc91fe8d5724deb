/*
 * Builds a two-column grid list inside a swipe-refresh layout, inflated from the fragment_news
 * layout. A MarketAdapter created with the fragment's context is attached to the list. A span
 * lookup makes the first item take the full width. The adapter and both view fields are assigned
 * in onViewCreated, so they are null before it runs.
 */
package com.evnofen.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velrerio.base.BaseFragment;
import com.velrerio.view.BaseRecyclerView;
import com.velrerio.view.BaseSwipeRefreshLayout;
import com.evnofen.R;
import com.evnofen.adapter.MarketAdapter;

public class MarketFragment extends BaseFragment {
    private BaseSwipeRefreshLayout sr_layout;
    private BaseRecyclerView rv_list;
    private MarketAdapter marketAdapter;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_news, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // context comes from BaseFragment and goes to both the adapter and the grid manager built
        // below.
        marketAdapter = new MarketAdapter(context);
        sr_layout = view.findViewById(R.id.sr_layout);
        rv_list = view.findViewById(R.id.rv_list);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 2);
        // With 5 items, position 0 fills the first row alone and positions 1 to 4 fill two rows of
        // two. Every value returned stays within the span count of 2, as GridLayoutManager
        // requires.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // 第一项占满两列，其余每项占一列
                return position > 0 ? 1 : 2;
            }
        });
        rv_list.setLayoutManager(gridLayoutManager);
        rv_list.setAdapter(marketAdapter);
    }

    private void initData() {
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }
}
