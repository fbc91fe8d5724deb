/*
 * Entry screen with two rows. The first opens ChangePswActivity. The second branches on login
 * state and on whether the stored user info has a gesture password: it goes to login, to gesture
 * setup, or to SaleSetActivity.
 */
package com.evnofen.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.velrerio.base.BaseActivity;
import com.evnofen.R;
import com.evnofen.utils.JumpUtils;
import com.evnofen.utils.UserUtils;

public class SaleSetHomeActivity extends BaseActivity {
    private LinearLayout ll_sale1, ll_sale2;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sale_set_home);
        initUI();
    }

    @Override
    protected void initUI() {
        ll_sale1 = (LinearLayout) findViewById(R.id.ll_sale1);
        ll_sale2 = (LinearLayout) findViewById(R.id.ll_sale2);
        ll_sale1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, ChangePswActivity.class));
            }
        });
        ll_sale2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A logged-in user with no user info or no data object gets no navigation at all.
                if (UserUtils.isLogin()) {
                    if (UserUtils.getUserInfo() != null && UserUtils.getUserInfo().getData() != null) {
                        // An empty handPass means no gesture password has been set yet, so setup
                        // opens first. Otherwise the switch screen opens.
                        if (TextUtils.isEmpty(UserUtils.getUserInfo().getData().getHandPass())) {
                            JumpUtils.jumpToClassByLogin(context, GesturePassSetActivity.class);
                        } else {
                            JumpUtils.jumpToClassByLogin(context, SaleSetActivity.class);
                        }
                    }
                } else {
                JumpUtils.jumpToLogin(context);
            }
            }
        });
    }

    @Override
    protected void initData() {

    }
}
