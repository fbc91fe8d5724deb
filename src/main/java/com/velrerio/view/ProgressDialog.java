/*
 * A dialog without a title, built in code: a vertical, centred layout holding a spinning
 * ProgressBar above a loading text, padded by 20dp. Touches outside do not cancel it. The back key
 * still can, since only setCanceledOnTouchOutside is changed.
 */
package com.velrerio.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 网络请求时的加载框
 */
public class ProgressDialog extends Dialog {

    public ProgressDialog(Context context) {
        super(context);
        // Window features must be requested before setContentView, which comes last.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Converts 20dp to pixels; for example, 60px at density 3. The text gets half of that as
        // its top spacing.
        int padding = (int) (20 * context.getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setPadding(padding, padding, padding, padding);
        layout.addView(new ProgressBar(context));
        TextView textView = new TextView(context);
        textView.setText("加载中...");
        textView.setPadding(0, padding / 2, 0, 0);
        layout.addView(textView);
        setContentView(layout);
        setCanceledOnTouchOutside(false);
    }
}
