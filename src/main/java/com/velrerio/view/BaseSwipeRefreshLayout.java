/*
 * A SwipeRefreshLayout subclass that only forwards the two-argument constructor used when
 * inflating from XML, and adds no behaviour.
 */
package com.velrerio.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

public class BaseSwipeRefreshLayout extends SwipeRefreshLayout {

    public BaseSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
