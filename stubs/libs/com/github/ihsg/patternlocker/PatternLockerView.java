// Stand-in for the com.github.ihsg PatternLocker library, which no registry here serves: written from its callers only.
// 3x3 pattern lock; cells 0-8 row by row. On finger up: onComplete(pattern), then cleared and onClear.
package com.github.ihsg.patternlocker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class PatternLockerView extends View {

    private static final int NORMAL_COLOR = Color.parseColor("#CCCCCC");
    private static final int HIT_COLOR = Color.parseColor("#3F8EF7");

    private final List<Integer> hitList = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnPatternChangeListener listener;
    private float touchX, touchY;
    private boolean touching;

    public PatternLockerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // This stub passes the XML attributes only to View and fixes its colours and stroke width,
        // while the library reads its own colour and line width attributes from them.
        paint.setStrokeWidth(3 * context.getResources().getDisplayMetrics().density);
    }

    public void setOnPatternChangedListener(OnPatternChangeListener listener) {
        this.listener = listener;
    }

    private float cellSize() {
        return Math.min(getWidth(), getHeight()) / 3f;
    }

    private float centerX(int index) {
        return (getWidth() - cellSize() * 3) / 2 + cellSize() * (index % 3 + 0.5f);
    }

    private float centerY(int index) {
        return (getHeight() - cellSize() * 3) / 2 + cellSize() * (index / 3 + 0.5f);
    }

    private float radius() {
        return cellSize() / 3;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setColor(HIT_COLOR);
        for (int i = 1; i < hitList.size(); i++) {
            canvas.drawLine(centerX(hitList.get(i - 1)), centerY(hitList.get(i - 1)),
                    centerX(hitList.get(i)), centerY(hitList.get(i)), paint);
        }
        if (touching && !hitList.isEmpty()) {
            int last = hitList.get(hitList.size() - 1);
            canvas.drawLine(centerX(last), centerY(last), touchX, touchY, paint);
        }
        for (int i = 0; i < 9; i++) {
            boolean hit = hitList.contains(i);
            paint.setColor(hit ? HIT_COLOR : NORMAL_COLOR);
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawCircle(centerX(i), centerY(i), radius(), paint);
            if (hit) {
                paint.setStyle(Paint.Style.FILL);
                canvas.drawCircle(centerX(i), centerY(i), radius() / 3, paint);
            }
        }
        paint.setStyle(Paint.Style.STROKE);
    }

    private boolean hitTest(float x, float y) {
        float r = radius();
        for (int i = 0; i < 9; i++) {
            float dx = x - centerX(i), dy = y - centerY(i);
            if (!hitList.contains(i) && dx * dx + dy * dy <= r * r) {
                hitList.add(i);
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        touchX = event.getX();
        touchY = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                hitList.clear();
                touching = true;
                if (listener != null) {
                    listener.onStart(this);
                }
                if (hitTest(touchX, touchY) && listener != null) {
                    listener.onChange(this, hitList);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (hitTest(touchX, touchY) && listener != null) {
                    listener.onChange(this, hitList);
                }
                break;
            case MotionEvent.ACTION_UP:
                touching = false;
                if (!hitList.isEmpty() && listener != null) {
                    // Here the pattern is cleared and onClear fires at once on finger up, whereas
                    // the library with auto clean on waits its freeze duration first.
                    listener.onComplete(this, new ArrayList<>(hitList));
                    hitList.clear();
                    listener.onClear(this);
                }
                hitList.clear();
                break;
            case MotionEvent.ACTION_CANCEL:
                touching = false;
                hitList.clear();
                break;
            default:
                return false;
        }
        invalidate();
        return true;
    }
}
