/*
 * Shows ten fixed positions. Position 0 is an image banner that cycles three hard-coded images
 * loaded through Glide. Positions 1 to 9 are item cards with no data bound, each sized to half the
 * screen width less its margins. The adapter holds no data list, and both the count and the banner
 * images are constants.
 */
package com.evnofen.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.velrerio.utils.BaseUtils;
import com.evnofen.R;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class MarketAdapter extends RecyclerView.Adapter {
    private int ITEM_HEAD = 0;
    private int ITEM_LIST = 1;
    private Context context;

    public MarketAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 is the banner; every other position inflates item_market.
        if (position == 0) return ITEM_HEAD;
        return ITEM_LIST;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == ITEM_HEAD) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_banner_market, parent, false);
            return new BannerViewHolder(view);
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_market, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof BannerViewHolder) {
            BannerViewHolder bannerViewHolder = (BannerViewHolder) holder;
            // The image list is rebuilt and the banner restarted each time the header is bound
            // again, such as when it scrolls back into view.
            List<String> list = new ArrayList<>();
            list.add("https://hbimg.huabanimg.com/16ffc0fdf4b60220bea8c402e370a05e2a0c0f2f86999-QojbEI_fw658");
            list.add("https://hbimg.huabanimg.com/e535655715b2773510569dc5011ef8d7365619381fcf0-gFBIh2_fw658");
            list.add("https://hbimg.huabanimg.com/25bc6769b54b05e3017196ca7d07ba61891666827169f-LaUdjk_fw658");
            bannerViewHolder.banner.setImages(list);
            bannerViewHolder.banner.start();
        }
    }

    @Override
    public int getItemCount() {
        // One banner followed by nine item cards.
        return 10;
    }

    public class BannerViewHolder extends RecyclerView.ViewHolder {
        private Banner banner;

        public BannerViewHolder(@NonNull View itemView) {
            super(itemView);
            banner = itemView.findViewById(R.id.banner);
            // The banner library calls displayImage for each image; Glide fetches the path and
            // fills the ImageView that createImageView supplied.
            banner.setImageLoader(new ImageLoader() {
                @Override
                public void displayImage(Context context, Object path, ImageView imageView) {
                    Glide.with(context).load(path).into(imageView);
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

    public class ItemViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout linearLayout;

        public ItemViewHolder(@NonNull View itemView) {
            super(itemView);
            linearLayout = itemView.findViewById(R.id.layout);
            LinearLayout.LayoutParams layoutParams
                    = new LinearLayout.LayoutParams((BaseUtils.getScreenWidth(context) - BaseUtils.dipToPixels(context, 10) * 4) / 2, LinearLayout.LayoutParams.WRAP_CONTENT);
            int d = BaseUtils.dipToPixels(context, 10);
            // The same 10dp is applied on all four sides, matching the four margins subtracted in
            // the width.
            layoutParams.setMargins(d, d, d, d);
            linearLayout.setLayoutParams(layoutParams);
        }
    }
}
