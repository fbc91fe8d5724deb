/*
 * Shows twenty identical rows of the item_quotation layout; no data is bound, and the holder only
 * wraps the inflated view.
 */
package com.evnofen.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evnofen.R;

public class QuotationListAdapter extends RecyclerView.Adapter {
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_quotation, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public int getItemCount() {
        // A fixed count with no backing list, so onBindViewHolder has nothing to set and every row
        // looks the same.
        return 20;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {


        public ItemViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }
}
