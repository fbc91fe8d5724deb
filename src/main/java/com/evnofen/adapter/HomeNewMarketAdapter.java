/*
 * Shows a list of tradable items, each row giving the name, the trade code and formatted buy and
 * sell prices, with the row width fixed at one third of the usable screen width. The host pushes
 * new lists through setData. A touch listener on every row sets a shared flag on press and clears
 * it on release or cancel, and setData drops any list that arrives while that flag is set, so a
 * row is not rebound under the finger. Tapping a row that has a buy price opens the buy screen
 * with that item's tolerance, price, name, code and id as extras.
 */
package com.evnofen.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velrerio.utils.BaseUtils;
import com.evnofen.R;
import com.evnofen.activity.BuyActivity;
import com.evnofen.bean.MarketNewListBean;
import com.evnofen.bean.UserInfoBean;
import com.evnofen.utils.PriceUtils;

import java.util.ArrayList;

public class HomeNewMarketAdapter extends RecyclerView.Adapter {
    private int ITEM_HEAD = 0;
    private int ITEM_LIST = 1;
    private int ITEM_MORE = 2;
    private ArrayList<MarketNewListBean.Data1> data = new ArrayList<>();
    /**
     * True from ACTION_DOWN until ACTION_UP or ACTION_CANCEL on any row. While it is true, setData
     * discards the list it receives instead of queuing it, so the first call after release is the
     * one that shows.
     */
    private boolean isClick = false;
    private UserInfoBean.Data userInfo;
    private Context context;
    /**
     * Usable width in pixels: the screen width minus 20dp. Each row takes a third of it; for
     * example, a 1080 px screen at density 3 gives (1080 - 60) / 3 = 340 px per row.
     */
    private int sw;
    private Handler handler = new Handler();

    public HomeNewMarketAdapter(Context context) {
        this.context = context;
        sw = BaseUtils.getScreenWidth(context) - BaseUtils.dipToPixels(context, 20);
    }

    public void setData(ArrayList<MarketNewListBean.Data1> data) {
        // Skip refreshes while an item is being touched
        if (!isClick) {
            // The list is stored as given and replaces the previous one whole.
            this.data = data;
            notifyDataSetChanged();
        }
    }


    @Override
    public int getItemViewType(int position) {
        // Every position is bound as a list row, so onCreateViewHolder always inflates
        // item_new_good and needs no view type check.
        return ITEM_LIST;
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_new_good, viewGroup, false);
        return new ItemListViewHolder(view);
    }


    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder viewHolder, int i) {
        if (viewHolder instanceof ItemListViewHolder) {
            ItemListViewHolder holder = (ItemListViewHolder) viewHolder;
            if (data.size() > 0) {
                MarketNewListBean.Data1 data = this.data.get(i);
                if (null != data) {
                    holder.tv_name.setText(data.getName());
                    holder.tv_code.setText(data.getTradeCode());
                    // Each price is set only when present; a null price leaves whatever text the
                    // view already holds.
                    if (data.getBuyPrice() != null)
                        holder.tv_buy_price.setText(PriceUtils.formatPriceToString(data.getBuyPrice().doubleValue()));
                    if (data.getSellPrice() != null)
                        holder.tv_sell_price.setText(PriceUtils.formatPriceToString(data.getSellPrice().doubleValue()));

                }
            }
        }

    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    private class ItemListViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView tv_name, tv_code, tv_sell_price, tv_buy_price;
        private LinearLayout ll_item;

        public ItemListViewHolder(@NonNull View itemView) {
            super(itemView);
            ll_item = itemView.findViewById(R.id.ll_item);
            tv_name = itemView.findViewById(R.id.tv_name);
            tv_code = itemView.findViewById(R.id.tv_code);
            tv_sell_price = itemView.findViewById(R.id.tv_sell_price);
            tv_buy_price = itemView.findViewById(R.id.tv_buy_price);
            // Overrides the layout file's width with sw / 3 and wraps the height to the content.
            ll_item.setLayoutParams(new LinearLayout.LayoutParams(sw / 3, ViewGroup.LayoutParams.WRAP_CONTENT));

            itemView.setOnClickListener(this);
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
                    // Returning false lets the event continue to the click listener, so tracking
                    // the press does not stop onClick from firing.
                    return false;
                }
            });
        }

        @Override
        public void onClick(View view) {
            Log.e("-------123>",
                    "-------onClick----" + isClick);
            // NO_POSITION means the holder is no longer tied to a row, such as during a data
            // change before the next layout; skipping it avoids calling get(-1).
            if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                // Rows without a buy price open nothing, because the price extra is read from that
                // value.
                if (data.get(getAdapterPosition()).getBuyPrice() == null) return;
                context.startActivity(
                        new Intent(context, BuyActivity.class).putExtra("tolerance", data.get(getAdapterPosition()).getTolerance().doubleValue())
                                .putExtra("price", data.get(getAdapterPosition()).getBuyPrice().doubleValue())
                                .putExtra("name", data.get(getAdapterPosition()).getName())
                                .putExtra("code", data.get(getAdapterPosition()).getTradeCode())
                                .putExtra("id", data.get(getAdapterPosition()).getId())
                );
            }
        }
    }


}
