/*
 * Settings screen for the gesture password. A switch stores the "handPass" flag in shared
 * preferences, and a row opens CheckUserActivity with type 1. onResume reloads the switch from
 * preferences each time the screen returns, so changes made elsewhere show up.
 */
package com.evnofen.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.velrerio.base.BaseActivity;
import com.evnofen.R;
import com.evnofen.utils.SharedPreferencesUtils;

public class SaleSetActivity extends BaseActivity {
    private SwitchCompat switchCompat;
    private LinearLayout ll_set;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sale_set);
        initUI();
    }

    @Override
    protected void initUI() {
        switchCompat = (SwitchCompat) findViewById(R.id.safe_switch);
        ll_set = (LinearLayout) findViewById(R.id.ll_set_pass);
        ll_set.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, CheckUserActivity.class).putExtra("type", 1));
            }
        });
        switchCompat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each change writes the flag straight to preferences; there is no save step.
                SharedPreferencesUtils.set("handPass", isChecked);
            }
        });
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void onResume() {
        // Sets the switch before super.onResume. If the stored value differs, the change listener
        // fires and writes the same value back.
        switchCompat.setChecked((Boolean) SharedPreferencesUtils.get("handPass", false));
        super.onResume();
    }
}
