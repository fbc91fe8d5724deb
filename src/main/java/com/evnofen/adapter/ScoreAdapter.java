/*
 * Lists score entries in a RecyclerView: each row shows a type, a comment rendered from HTML, a
 * creation time and the score with the 积分 suffix. Entries arrive through setData, which appends,
 * and cleanData empties the list; each change redraws everything. onCreateViewHolder inflates the
 * rows, ItemViewHolder caches their four TextViews, and onBindViewHolder fills them.
 */
package com.evnofen.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evnofen.R;
import com.evnofen.bean.ScoreBean;

import java.util.ArrayList;

public class ScoreAdapter extends RecyclerView.Adapter {
    private ArrayList<ScoreBean.Data> newListBeans = new ArrayList<>();
    private Context context;

    public ScoreAdapter(Context context) {
        this.context = context;
    }

    /**
     * Adds to the rows already held, so reloading from the start without cleanData first shows
     * every entry twice.
     */
    public void setData(ArrayList<ScoreBean.Data> newListBeans) {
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
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_score, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ItemViewHolder) {
            ScoreBean.Data bean = this.newListBeans.get(position);
            if (null != bean) {
                // The score is concatenated as is, so 15 shows as 15积分. An exception here is
                // printed and ignored, and the remaining fields keep their old text.
                try {
                    ((ItemViewHolder) holder).tv_type.setText(bean.getType());
                    // Only non-empty text reaches Html.fromHtml. A null or empty comment clears
                    // the view, so a recycled row doesn't keep the previous entry's description.
                    if (!TextUtils.isEmpty(bean.getComment())) {
                        ((ItemViewHolder) holder).tv_des.setText(Html.fromHtml(bean.getComment()));
                    } else {
                        ((ItemViewHolder) holder).tv_des.setText("");
                    }
                    ((ItemViewHolder) holder).tv_time.setText(bean.getCreateDate());
                    ((ItemViewHolder) holder).tv_score.setText(bean.getScore() + "积分");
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
