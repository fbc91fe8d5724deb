/*
 * Shows the user's held positions. Each row gives the name, the symbol with a "g" suffix, the
 * formatted open price, the profit coloured by its sign, and a direction badge with a current
 * price. Rows report taps to an OnItemClickListener supplied at construction, passing type 1 for
 * the close button and 0 for the rest of the row. As in HomeNewMarketAdapter, a press flag makes
 * setData drop new lists while a row is held down, whereas cleanData always empties the list at
 * once.
 */
package com.evnofen.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evnofen.R;
import com.evnofen.bean.SelfBean;
import com.evnofen.utils.PriceUtils;

import java.util.ArrayList;

public class HomeSelfAdapter extends RecyclerView.Adapter {
    private OnItemClickListener onItemClickListener;
    private ArrayList<SelfBean.Data> data = new ArrayList<>();
    private Context context;
    /**
     * Press flag: true from ACTION_DOWN until ACTION_UP or ACTION_CANCEL on any row. setData reads
     * it to decide whether to accept a new list.
     */
    private boolean isClick;


    public HomeSelfAdapter(OnItemClickListener onItemClickListener, Context context) {
        this.onItemClickListener = onItemClickListener;
        this.context = context;
    }


    public void setData(ArrayList<SelfBean.Data> data) {
        // Skip refreshes while an item is being touched
        if (!isClick) {
            // Keeps the caller's list object itself, so a later cleanData clears that same object.
            this.data = data;
            notifyDataSetChanged();
        }
    }

    public void cleanData() {
        // Runs regardless of the press flag, unlike setData.
        data.clear();
        notifyDataSetChanged();
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_home_self_list, viewGroup, false);
        return new ItemListViewHolder(view);
    }


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        if (viewHolder instanceof ItemListViewHolder) {
            ItemListViewHolder holder = (ItemListViewHolder) viewHolder;
            if (data.size() > 0) {
                SelfBean.Data data = this.data.get(i);
                if (null != data) {
                    holder.tv_name.setText(data.getGname());
                    holder.tv_code.setText(data.getSymbol() + "g");
                    // Row text comes from several fields: the name, the symbol with the unit
                    // suffix, the open price, the profit, and then a current price chosen by
                    // direction.
                    holder.tv_price_from_to.setText(PriceUtils.formatPriceToString(data.getOpen_price()));
                    // Zero counts as non-negative and gets the red colour; for example, 0.0 shows
                    // red and -0.01 shows green.
                    double p = data.getProfit().doubleValue();
                    if (p >= 0) {
                        holder.tv_profit.setTextColor(context.getResources().getColor(R.color.red_theme));
                    } else {
                        holder.tv_profit.setTextColor(context.getResources().getColor(R.color.green_theme));
                    }
                    holder.tv_profit.setText(PriceUtils.formatPriceToString(p));

                    // A cmd of 0 selects the red badge and shows the ask price. Any other cmd
                    // selects the green badge and shows ask plus step; for example, an ask of
                    // 300.50 with a step of 0.30 is formatted from 300.80.
                    if (data.getCmd() == 0) {
                        holder.tv_float.setBackgroundResource(R.drawable.red_line_corners);
                        holder.tv_float.setText("购买");
                        if (data.getAsk() != null)
                            holder.tv_price.setText(PriceUtils.formatPriceToString(data.getAsk().doubleValue()));
                    } else {
                        holder.tv_float.setBackgroundResource(R.drawable.green_line_corners);
                        holder.tv_float.setText("出售");
                        // Both parts of the sum must be present; otherwise the price text is left
                        // unchanged.
                        if (data.getStep() != null && data.getAsk() != null)
                            holder.tv_price.setText(PriceUtils.formatPriceToString(data.getAsk().add(data.getStep()).doubleValue()));
                    }

                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }


    private class ItemListViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private LinearLayout ll_item;
        private TextView tv_float, tv_close, tv_name, tv_code, tv_price, tv_profit, tv_buy, tv_price_from_to;

        public ItemListViewHolder(@NonNull View itemView) {
            super(itemView);
            ll_item = itemView.findViewById(R.id.ll_item);
            tv_float = itemView.findViewById(R.id.tv_float);
            tv_close = itemView.findViewById(R.id.tv_close);
            tv_name = itemView.findViewById(R.id.tv_name);
            tv_code = itemView.findViewById(R.id.tv_code);
            tv_price = itemView.findViewById(R.id.tv_price);
            tv_profit = itemView.findViewById(R.id.tv_profit);
            tv_buy = itemView.findViewById(R.id.tv_buy);
            tv_price_from_to = itemView.findViewById(R.id.tv_price_from_to);

            // Two views share this listener, and onClick tells them apart by view id. Taps on
            // itemView outside ll_item and the close button reach neither.
            tv_close.setOnClickListener(this);
            ll_item.setOnClickListener(this);
            itemView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            isClick = true;
                            break;
                        case MotionEvent.ACTION_UP:
                            isClick = false;
                            break;
                        case MotionEvent.ACTION_CANCEL:
                            //当事件被上一层抢走的时候。沿用抢走事件View执行ACTION_UP流程
                            isClick = false;
                            break;
                    }
                    // Returning false keeps the click listeners on the child views working.
                    return false;
                }
            });
        }


        @Override
        public void onClick(View v) {
            // If getAdapterPosition returns NO_POSITION (-1), data.get throws, and the catch below
            // logs the exception so the tap is simply dropped.
            try {
                if (v.getId() == R.id.tv_close) {
                    onItemClickListener.onItemClick(data.get(getAdapterPosition()), 1);

                } else {
                    onItemClickListener.onItemClick(data.get(getAdapterPosition()), 0);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Callback for row taps. The type argument is 1 when the close button was tapped and 0 for the
     * rest of the row.
     */
    public interface OnItemClickListener {
        void onItemClick(SelfBean.Data data, int type);
    }


}
