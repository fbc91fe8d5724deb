/*
 * Gives each screen a context, its own Volley queue, the support action bar, and helpers for
 * toasts and a loading dialog.
 */
package com.velrerio.base;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.velrerio.view.ProgressDialog;

/**
 * Activity基类：子类在setContentView之后自行调用initUI/initData
 */
public abstract class BaseActivity extends AppCompatActivity {
    protected Context context;
    protected RequestQueue queue;
    protected ActionBar actionBar;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // Each activity instance creates its own queue rather than sharing one.
        queue = Volley.newRequestQueue(this);
        // Null when the theme supplies no action bar, so subclasses must check before using it.
        actionBar = getSupportActionBar();
    }

    protected abstract void initUI();

    protected abstract void initData();

    public void showToast(String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public void showLongToast(String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }

    /**
     * Creates the dialog on first use. Showing is skipped once the activity is finishing, since a
     * dialog over a closing window can fail; hiding always cancels.
     */
    public void showLoading(boolean isShow) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(context);
        }
        if (isShow) {
            if (!isFinishing()) {
                progressDialog.show();
            }
        } else {
            progressDialog.cancel();
        }
    }
}
