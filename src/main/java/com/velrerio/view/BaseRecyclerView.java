/*
 * A RecyclerView that calls its OnLoadNextListener when the user scrolls down and the last adapter
 * item becomes visible. The scroll listener added in the constructor reads the loading flag on
 * each scroll event. Callers set that flag through setLoadingState around each page request, so
 * repeated scroll events during a load do not fire duplicate requests.
 */
package com.velrerio.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * 滑到最后一项且不在加载中时回调 OnLoadNextListener
 */
public class BaseRecyclerView extends RecyclerView {

    private OnLoadNextListener loadNextListener;
    private boolean isLoading;

    public BaseRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // dy > 0 limits the check to downward scrolls, so upward movement or a layout pass
                // with no scroll never triggers a load.
                if (dy > 0 && !isLoading && loadNextListener != null && isAtEnd()) {
                    loadNextListener.onLoadNext();
                }
            }
        });
    }

    /**
     * A missing or empty adapter never counts as the end. The cast needs a LinearLayoutManager or
     * a subclass of it; any other manager type throws ClassCastException.
     */
    private boolean isAtEnd() {
        Adapter adapter = getAdapter();
        if (adapter == null || adapter.getItemCount() == 0) {
            return false;
        }
        LinearLayoutManager manager = (LinearLayoutManager) getLayoutManager();
        return manager.findLastVisibleItemPosition() == adapter.getItemCount() - 1;
    }

    public void setLoadNextListener(OnLoadNextListener loadNextListener) {
        this.loadNextListener = loadNextListener;
    }

    public void setLoadingState(boolean isLoading) {
        this.isLoading = isLoading;
    }
}
