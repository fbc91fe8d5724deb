// Stand-in for the com.youth.banner 1.4 library, which no registry here serves: written from its callers only.
package com.youth.banner.listener;

public interface OnBannerListener {
    void OnBannerClick(int position);
}
