/*
 * Declares a click-listening screen on the base activity whose UI setup, data loading and click
 * hooks all have empty bodies.
 */
package com.evnofen.activity;

import android.view.View;

import com.velrerio.base.BaseActivity;

public class SetUserInfoActivity extends BaseActivity implements View.OnClickListener {
    @Override
    protected void initUI() {

    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {

    }
}
