/*
 * Gesture-unlock screen that compares a drawn pattern with the stored hand password. On
 * completion, the node list is flattened to a digit string and checked against the logged-in
 * user's data. A match finishes the screen and a mismatch shows a toast. The forgot link opens
 * CheckUserActivity with type 2, and a result code of 1 from it also finishes. Back presses are
 * swallowed.
 */
package com.evnofen.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.velrerio.base.BaseActivity;
import com.github.ihsg.patternlocker.OnPatternChangeListener;
import com.github.ihsg.patternlocker.PatternLockerView;
import com.evnofen.R;
import com.evnofen.utils.UserUtils;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class PassLoginActivity extends BaseActivity {

    private PatternLockerView pattern_lock_view;
    private TextView tv_forgot_psw;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pass_login);
        initUI();
    }

    @Override
    protected void initUI() {
        actionBar.hide();
        tv_forgot_psw = findViewById(R.id.tv_forgot_psw);
        pattern_lock_view = findViewById(R.id.pattern_lock_view);
        pattern_lock_view.setOnPatternChangedListener(new OnPatternChangeListener() {
            @Override
            public void onStart(@NotNull PatternLockerView patternLockerView) {

            }

            @Override
            public void onComplete(@NotNull PatternLockerView patternLockerView, @NotNull List<Integer> list) {
                check(list);
            }

            @Override
            public void onChange(@NotNull PatternLockerView patternLockerView, @NotNull List<Integer> list) {

            }

            @Override
            public void onClear(@NotNull PatternLockerView pattern_lock_view) {

            }

        });
        tv_forgot_psw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivityForResult(new Intent(context, CheckUserActivity.class).putExtra("type", 2), 0);
            }
        });
    }

    private void check(List<Integer> list) {
        // Strips brackets, commas and spaces from the list's text, so [0, 1, 2, 5] becomes "0125".
        String gesturePassword = list.toString().replace("[", "").replace("]", "").replace(",", "").replace(" ", "");
        // With no stored user or user data, the pattern is silently ignored and no toast is shown.
        if (UserUtils.getUserInfo() == null || UserUtils.getUserInfo().getData() == null) {
            return;
        }
        if (gesturePassword.equals(UserUtils.getUserInfo().getData().getHandPass())) {
            finish();
        } else {
            showToast("密码错误！");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the result code is checked; a code of 1 from the forgot-password flow closes this
        // screen.
        if (resultCode == 1) {
            finish();
        }
    }

    /**
     * Left empty so back cannot dismiss the lock without a correct pattern or the recovery flow.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    protected void initData() {

    }
}
