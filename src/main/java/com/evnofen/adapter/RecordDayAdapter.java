/*
 * Shows a list of daily fund records in a RecyclerView, one row per record, with labelled time,
 * profit, opening funds, deposits and withdrawals, fees, shop spending and closing funds. Callers
 * add records with setData and empty the list with cleanData, and both redraw the whole list.
 * onCreateViewHolder inflates the row layout, ItemViewHolder caches its seven TextViews, and
 * onBindViewHolder fills them from the record at the given position.
 */
package com.evnofen.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evnofen.R;
import com.evnofen.bean.RecordDayBean;

import java.util.ArrayList;
import java.util.List;

public class RecordDayAdapter extends RecyclerView.Adapter {
    /**
     * getItemCount reads its size, so it should change only through setData or cleanData. Changing
     * it any other way skips the notify call and leaves the RecyclerView showing stale rows.
     */
    private List<RecordDayBean.Data> newListBeans = new ArrayList<>();
    private Context context;

    public RecordDayAdapter(Context context) {
        this.context = context;
    }

    /**
     * Appends rather than replaces: two calls with 10 records each give 20 rows, so a reload must
     * call cleanData first. A null argument makes addAll throw.
     */
    public void setData(List<RecordDayBean.Data> newListBeans) {
        this.newListBeans.addAll(newListBeans);
        notifyDataSetChanged();
    }

    public void cleanData() {
        this.newListBeans.clear();
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recory_day, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ItemViewHolder) {
            RecordDayBean.Data bean = this.newListBeans.get(position);
            // A null entry is skipped, so a recycled row keeps the text it was last bound with.
            if (null != bean) {
                // Any exception while setting a field is printed and swallowed. Fields set before
                // the failure show new text and the rest keep old text.
                try {
                    ((ItemViewHolder) holder).tv_time.setText("时间:" + bean.getDate());
                    ((ItemViewHolder) holder).tv_profit.setText("盈亏:" + bean.getProfit());
                    ((ItemViewHolder) holder).tv_init.setText("初期资金:" + bean.getInit());
                    ((ItemViewHolder) holder).tv_dw.setText("出入金:" + bean.getDw());
                    ((ItemViewHolder) holder).tv_commission.setText("手续费:" + bean.getComssion());
                    ((ItemViewHolder) holder).tv_shopping.setText("商城消费:" + bean.getShopping());
                    ((ItemViewHolder) holder).tv_end.setText("期末资金:" + bean.getEnd());
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
    }

    @Override
    public int getItemCount() {
        return this.newListBeans.size();
    }

    /**
     * Finds the seven TextViews once per inflated row, so binding never searches the view tree
     * again.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_init, tv_time, tv_profit, tv_dw, tv_commission, tv_shopping, tv_end;

        public ItemViewHolder(@NonNull View itemView) {
            super(itemView);
            tv_init = itemView.findViewById(R.id.tv_init);
            tv_time = itemView.findViewById(R.id.tv_time);
            tv_profit = itemView.findViewById(R.id.tv_profit);
            tv_dw = itemView.findViewById(R.id.tv_dw);
            tv_commission = itemView.findViewById(R.id.tv_commission);
            tv_shopping = itemView.findViewById(R.id.tv_shopping);
            tv_end = itemView.findViewById(R.id.tv_end);
        }
    }
}
