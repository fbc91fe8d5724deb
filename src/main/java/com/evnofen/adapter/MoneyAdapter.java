/*
 * Lists deposit and withdrawal records. Each row shows a coloured type label, the formatted open
 * time, the absolute amount with a currency suffix, and a state line. setData appends each page to
 * the existing list and cleanData empties it, so a refresh means calling cleanData before the
 * first setData.
 */
package com.evnofen.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velrerio.utils.BaseUtils;
import com.evnofen.R;
import com.evnofen.bean.MoneyBean;
import com.evnofen.utils.PriceUtils;

import java.text.NumberFormat;
import java.util.ArrayList;

public class MoneyAdapter extends RecyclerView.Adapter {
    private ArrayList<MoneyBean.Data> newListBeans = new ArrayList<>();
    private Context context;

    public MoneyAdapter(Context context) {
        this.context = context;
    }


    public void setData(ArrayList<MoneyBean.Data> newListBeans) {
        // Appends rather than replaces, so passing the same page twice shows its rows twice.
        this.newListBeans.addAll(newListBeans);
        notifyDataSetChanged();
    }

    public void cleanData() {
        newListBeans.clear();
        notifyDataSetChanged();
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_money, viewGroup, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        if (viewHolder instanceof ItemViewHolder) {
            MoneyBean.Data data = newListBeans.get(i);
            if (null != data) {
                ItemViewHolder holder = (ItemViewHolder) viewHolder;
                // Only a comment exactly equal to "Deposit" gets the red colour and the first
                // label; any other comment is shown as the other kind.
                if (data.getComment().equals("Deposit")) {
                    holder.tv_type.setTextColor(context.getResources().getColor(R.color.red_theme));
                } else {
                    holder.tv_type.setTextColor(context.getResources().getColor(R.color.green_theme));
                }
                holder.tv_type.setText(data.getComment().equals("Deposit") ? "入金" : "出金");
                holder.tv_time.setText(BaseUtils.getDateToTimeString(data.getOpen_time()));

                // Grouping is turned off so large amounts print without separators; for example,
                // 12345.6 appears as 12345.6 rather than 12,345.6. The default-locale NumberFormat
                // also caps output at three fraction digits.
                NumberFormat format = NumberFormat.getInstance();
                format.setGroupingUsed(false);
                // Math.abs drops the sign, so a record of -200 shows as 200, and the direction is
                // carried only by the type label.
                holder.tv_score.setText(format.format(Math.abs(PriceUtils.formatPrice(data.getProfit()))) + "元");
                holder.tv_des.setText("状态：" + data.getState());
            }
        }
    }

    @Override
    public int getItemCount() {
        return newListBeans.size();
    }


    /**
     * type 入金/出金
     * score 金额
     * time  时间
     * des 描述
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_score, tv_type, tv_des, tv_time;


        public ItemViewHolder(@NonNull View itemView) {
            super(itemView);
            tv_score = itemView.findViewById(R.id.tv_score);
            tv_type = itemView.findViewById(R.id.tv_type);
            tv_des = itemView.findViewById(R.id.tv_des);
            tv_time = itemView.findViewById(R.id.tv_time);
        }
    }
}
