/*
 * Shows a news feed headed by an image banner. Position 0 is the banner built from the URLs given
 * to setBanner, and each later position is a news row offset by one into the list. setData appends
 * a page and cleanData empties it; neither touches the banner, so the count is always at least
 * one. Tapping a row opens the detail screen with that row's entry passed as the "data" extra.
 */
package com.evnofen.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.velrerio.utils.BaseUtils;
import com.velrerio.utils.ImageUtils;
import com.evnofen.R;
import com.evnofen.activity.NewsDetailActivity;
import com.evnofen.bean.NewListBean;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoader;

import java.util.ArrayList;

public class NewsAdapter extends RecyclerView.Adapter {
    private int ITEM_HEAD = 0;
    private int ITEM_LIST = 1;
    private ArrayList<NewListBean.Data> newListBeans = new ArrayList<>();
    private ArrayList<String> bannerUrls = new ArrayList<>();
    private Context context;

    public NewsAdapter(Context context) {
        this.context = context;
    }

    public void setBanner(ArrayList<String> data) {
        // Keeps the given list object. The whole adapter is refreshed, although only position 0
        // depends on it.
        this.bannerUrls = data;
        notifyDataSetChanged();
    }

    public void setData(ArrayList<NewListBean.Data> newListBeans) {
        // Appends, so paging works as cleanData followed by repeated setData calls.
        this.newListBeans.addAll(newListBeans);
        notifyDataSetChanged();
    }

    public void cleanData() {
        newListBeans.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is reserved for the banner whether or not any URLs have been set.
        if (position == 0) return ITEM_HEAD;
        return ITEM_LIST;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        if (i == ITEM_HEAD) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_banner, viewGroup, false);
            return new BannerViewHolder(view);
        }
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_news, viewGroup, false);
        return new ItemViewHolder(view);
    }


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        if (viewHolder instanceof BannerViewHolder) {
            BannerViewHolder bannerViewHolder = (BannerViewHolder) viewHolder;
            // The banner is restarted from the current URL list each time position 0 is bound.
            bannerViewHolder.banner.setImages(bannerUrls);
            bannerViewHolder.banner.start();
        } else {
            // Position 0 is the banner, so news items are shifted by one
            NewListBean.Data data = newListBeans.get(i - 1);
            if (null != data) {
                ItemViewHolder holder = (ItemViewHolder) viewHolder;
                holder.tv_title.setText(data.getTitle());
                // The content is parsed as HTML, so its tags render as formatting instead of
                // appearing as literal text.
                holder.tv_des.setText(Html.fromHtml(data.getManuscripContent()));
                holder.tv_time.setText(data.getCreateDate());
                ImageUtils.loadImage(context, data.getPic(), holder.iv_bg);
            }
        }
    }

    @Override
    public int getItemCount() {
        // One extra position for the banner; for example, 5 news entries give 6 positions, and an
        // empty list still shows the banner alone.
        return newListBeans.size() + 1;
    }


    public class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView iv_bg;
        private TextView tv_title, tv_des, tv_time;


        public ItemViewHolder(@NonNull View itemView) {
            super(itemView);
            iv_bg = itemView.findViewById(R.id.iv_bg);
            tv_title = itemView.findViewById(R.id.tv_title);
            tv_des = itemView.findViewById(R.id.tv_des);
            tv_time = itemView.findViewById(R.id.tv_time);
            itemView.setOnClickListener(this);
        }


        /**
         * Passing the entry through putExtra requires NewListBean.Data to be Serializable or
         * Parcelable.
         */
        @Override
        public void onClick(View view) {
            // Minus one skips the banner row.
            context.startActivity(new Intent(context, NewsDetailActivity.class).putExtra("data", newListBeans.get(getAdapterPosition() - 1)));

        }
    }


    public class BannerViewHolder extends RecyclerView.ViewHolder {
        private Banner banner;

        public BannerViewHolder(@NonNull View itemView) {
            super(itemView);
            banner = itemView.findViewById(R.id.banner);
            banner.setImageLoader(new ImageLoader() {
                @Override
                public void displayImage(Context context, Object path, ImageView imageView) {
                    // Each banner image is resized to 300 px wide and 130dp tall (390 px at
                    // density 3) and given 10dp rounded corners.
                    RequestOptions options = RequestOptions.bitmapTransform(new RoundedCorners(BaseUtils.dipToPixels(context, 10))).override(300, BaseUtils.dipToPixels(context, 130));
                    Glide.with(context).load(path).apply(options).into(imageView);
                }

                @Override
                public ImageView createImageView(Context context) {
                    return new ImageView(context);
                }
            });
            banner.setOnBannerListener(new OnBannerListener() {
                @Override
                public void OnBannerClick(int position) {

                }
            });
        }
    }
}
