/*
 * Shows trade history records as expandable rows in a RecyclerView. setData appends a page of
 * records and stores the context that binding needs for colors, while cleanData empties the list;
 * both refresh the whole list. Each bind fills a summary line plus a detail block. Tapping a row
 * flips that record's open flag and rebinds, which shows or hides the detail block. The expanded
 * state lives in the records themselves, so it survives view recycling.
 */
package com.evnofen.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velrerio.utils.BaseUtils;
import com.evnofen.R;
import com.evnofen.bean.HistoryBean;
import com.evnofen.utils.PriceUtils;

import java.util.ArrayList;

public class HomeHistoryAdapter extends RecyclerView.Adapter {
    private ArrayList<HistoryBean.Data> data;
    /**
     * Set only by setData. Binding can rely on it because rows exist only after setData has added
     * records.
     */
    private Context context;

    public HomeHistoryAdapter() {
        data = new ArrayList<>();
    }

    public void setData(ArrayList<HistoryBean.Data> newData, Context context) {
        // Appends rather than replaces, so repeated calls accumulate pages. Call cleanData first
        // to start over.
        data.addAll(newData);
        this.context = context;
        notifyDataSetChanged();
    }

    public void cleanData() {
        data.clear();
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home_history_list, parent, false);
        return new ItemListViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ItemListViewHolder) {
            ItemListViewHolder holer = (ItemListViewHolder) holder;
            // getItemCount returns data.size(), so position is within range whenever this runs.
            if (data.size() > 0) {
                HistoryBean.Data bean = data.get(position);
                if (bean != null) {
                    holer.tv_name.setText(bean.getGname());
                    holer.tv_code.setText(bean.getSymbol() + "g");
                    holer.tv_price_from_to.setText(PriceUtils.formatPriceToString(bean.getOpen_price()));
                    holer.tv_profit.setText("" + PriceUtils.formatPriceToString(bean.getProfit()));
                    // Zero or positive profit is drawn in the red theme color and negative profit
                    // in green: a profit of 0 is red, while -0.5 is green.
                    if (bean.getProfit() >= 0) {
                        holer.tv_profit.setTextColor(context.getResources().getColor(R.color.red_theme));
                    } else {
                        holer.tv_profit.setTextColor(context.getResources().getColor(R.color.green_theme));
                    }

                    holer.tv_point.setText("" + PriceUtils.formatPriceToString(bean.getVolume()));


                    holer.tv_order_no.setText("订单号：" + bean.getTicket());
                    holer.tv_detail_profit.setText("最终盈利：" + PriceUtils.formatPriceToString(bean.getProfit()));
                    holer.tv_open_time.setText("购买时间：" + BaseUtils.getDateToTimeString(bean.getOpen_time()));
                    holer.tv_open_price.setText("买价格：" + PriceUtils.formatPriceToString(bean.getOpen_price()));
                    holer.tv_close_time.setText("转让时间：" + BaseUtils.getDateToTimeString(bean.getClose_time()));
                    holer.tv_close_price.setText("转让价格：" + PriceUtils.formatPriceToString(bean.getClose_price()));
                    // cmd 0 reads as buy and any other value as sell, both here and for the tag
                    // set below.
                    holer.tv_type.setText("类型：" + (bean.getCmd() == 0 ? "购买" : "出售"));
                    holer.tv_service.setText("手续费：" + PriceUtils.formatPriceToString(bean.getCommission()));


                    holer.tv_get.setText("止盈：" + PriceUtils.formatPriceToString(bean.getTp()));
                    holer.tv_loss.setText("止损：" + PriceUtils.formatPriceToString(bean.getSl()));
                    holer.tv_price.setText(PriceUtils.formatPriceToString(bean.getClose_price()));
                    holer.tv_night.setText("隔夜费：" + PriceUtils.formatPriceToString(bean.getSwaps()));
                    holer.tv_reason.setText("原因：" + bean.getComment());
                    //买入为0，卖出为1
                    if (bean.getCmd() == 0) {
                        holer.tv_float.setBackgroundResource(R.drawable.red_line_corners);
                        holer.tv_float.setText("购买");
                    } else {
                        holer.tv_float.setBackgroundResource(R.drawable.green_line_corners);
                        holer.tv_float.setText("出售");
                    }
                    // The detail block follows the record's open flag, which the row click
                    // toggles. Both VISIBLE and GONE must be set because recycled views keep the
                    // state of the row they showed before.
                    if (bean.isOpen()) {
                        holer.ll_detail.setVisibility(View.VISIBLE);
                    } else {
                        holer.ll_detail.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }


    /**
     * A non-static inner class, so the click handler can reach the adapter's list and refresh it.
     */
    private class ItemListViewHolder extends RecyclerView.ViewHolder {
        public TextView tv_name, tv_code, tv_price, tv_profit, tv_point, tv_price_from_to, tv_night,
                tv_get, tv_loss, tv_float, tv_reason;
        public TextView tv_order_no, tv_type, tv_service, tv_close_time, tv_close_price, tv_open_time, tv_open_price, tv_detail_profit;

        private LinearLayout ll_detail;


        public ItemListViewHolder(@NonNull View itemView) {
            super(itemView);
            tv_night = itemView.findViewById(R.id.tv_night);
            tv_get = itemView.findViewById(R.id.tv_get);
            tv_loss = itemView.findViewById(R.id.tv_loss);
            tv_float = itemView.findViewById(R.id.tv_float);

            tv_order_no = itemView.findViewById(R.id.tv_order_no);
            tv_type = itemView.findViewById(R.id.tv_type);
            tv_service = itemView.findViewById(R.id.tv_service);
            tv_close_time = itemView.findViewById(R.id.tv_close_time);
            tv_close_price = itemView.findViewById(R.id.tv_close_price);

            tv_open_time = itemView.findViewById(R.id.tv_open_time);
            tv_open_price = itemView.findViewById(R.id.tv_open_price);
            tv_detail_profit = itemView.findViewById(R.id.tv_detail_profit);


            tv_name = itemView.findViewById(R.id.tv_name);
            tv_code = itemView.findViewById(R.id.tv_code);
            tv_price = itemView.findViewById(R.id.tv_price);
            tv_profit = itemView.findViewById(R.id.tv_profit);
            tv_point = itemView.findViewById(R.id.tv_point);
            tv_price_from_to = itemView.findViewById(R.id.tv_price_from_to);
            tv_reason = itemView.findViewById(R.id.tv_reason);
            ll_detail = itemView.findViewById(R.id.ll_detail);

            // 点击展开/收起详情
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // -1 until the list is laid out again after the last tap
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    // Flips the open flag of the tapped record. notifyDataSetChanged then rebinds
                    // every row, and onBindViewHolder shows or hides the detail block according to
                    // the new flag.
                    if (data.get(getAdapterPosition()).isOpen()) {
                        data.get(getAdapterPosition()).setOpen(false);
                    } else {
                        data.get(getAdapterPosition()).setOpen(true);
                    }
                    notifyDataSetChanged();
                }
            });
        }

    }

}
