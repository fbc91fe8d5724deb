/*
 * Sets no content view and leaves initUI and initData empty; onCreate only defers to BaseActivity.
 */
package com.evnofen.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.velrerio.base.BaseActivity;

public class JybConfigCar extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initUI() {


    }
}
