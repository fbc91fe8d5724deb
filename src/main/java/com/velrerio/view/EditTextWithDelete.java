/*
 * An EditText that shows a clear icon at its right end while it has focus and is not empty, and
 * empties itself when that icon is tapped. The icon is refreshed after every text change and every
 * focus change. Each refresh replaces only the right compound drawable, so left, top and bottom
 * drawables set elsewhere are kept. A touch counts as a tap on the icon by comparing its x
 * position with the icon's area at the right edge.
 */
package com.velrerio.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 有内容且获得焦点时右侧显示清除图标，点击图标清空内容
 */
public class EditTextWithDelete extends AppCompatEditText {

    private Drawable clearIcon;

    public EditTextWithDelete(Context context, AttributeSet attrs) {
        super(context, attrs);
        clearIcon = ContextCompat.getDrawable(context, android.R.drawable.ic_menu_close_clear_cancel);
        // The icon size follows the text size; for example, 20px text gives a 24px square. Bounds
        // must be set because setCompoundDrawables uses the drawable's own bounds.
        int size = (int) (getTextSize() * 1.2f);
        clearIcon.setBounds(0, 0, size, size);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateClearIcon();
            }
        });
    }

    private void updateClearIcon() {
        Drawable[] drawables = getCompoundDrawables();
        Drawable right = hasFocus() && length() > 0 ? clearIcon : null;
        setCompoundDrawables(drawables[0], drawables[1], right, drawables[3]);
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        // Skips the refresh until the constructor has assigned clearIcon.
        if (clearIcon != null) {
            updateClearIcon();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The identity check means the icon is currently shown. The x test accepts anything from
        // the icon's left edge to the view's right edge, including the right padding.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] == clearIcon
                && event.getX() >= getWidth() - getPaddingRight() - clearIcon.getBounds().width()) {
            // Clearing the text fires afterTextChanged, which then removes the icon; returning
            // true consumes the up event.
            setText("");
            return true;
        }
        return super.onTouchEvent(event);
    }
}
