/*
 * Shows a list of titled groups, each with its own three-column grid of items. setData replaces
 * the group list. On bind, each row sets its title and hands that group's item list to the inner
 * adapter that the row created once in its holder constructor. The context given to the
 * constructor is used for every inner adapter and grid layout.
 */
package com.evnofen.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evnofen.R;
import com.evnofen.bean.MarketNewListBean;
import com.evnofen.bean.UserInfoBean;

import java.util.ArrayList;

public class HomeMarketAdapter extends RecyclerView.Adapter {
    private ArrayList<MarketNewListBean.Data> data;
    private Context context;
    private UserInfoBean.Data userInfo;

    public HomeMarketAdapter(Context context) {
        data = new ArrayList<>();
        this.context = context;
    }

    public void setData(ArrayList<MarketNewListBean.Data> newData) {
        // Clears before adding, so each call replaces the groups rather than appending to them.
        data.clear();
        data.addAll(newData);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_new_good_list, parent, false);
        return new ItemListViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ItemListViewHolder) {
            ItemListViewHolder holer = (ItemListViewHolder) holder;
            // The inner adapter is reused across recycling, so each bind must push the new group's
            // items into it.
            holer.homeNewMarketAdapter.setData(data.get(position).getData());
            holer.tv_name.setText(data.get(position).getTitle());
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }


    private class ItemListViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView tv_name;
        private HomeNewMarketAdapter homeNewMarketAdapter;
        private RecyclerView list;

        public ItemListViewHolder(@NonNull View itemView) {
            super(itemView);
            tv_name = itemView.findViewById(R.id.tv_name);
            list = itemView.findViewById(R.id.list);
            // One inner adapter and one grid layout are made per holder, not per bind, so
            // scrolling reuses them.
            homeNewMarketAdapter = new HomeNewMarketAdapter(context);
            list.setLayoutManager(new GridLayoutManager(context,3));
            list.setAdapter(homeNewMarketAdapter);
        }

        @Override
        public void onClick(View view) {
        }
    }

}
