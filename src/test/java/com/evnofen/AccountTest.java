package com.evnofen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.evnofen.activity.LoginActivity;
import com.evnofen.utils.UserUtils;

import org.junit.Test;
import org.robolectric.Robolectric;

public class AccountTest extends AppTest {
    @Test
    public void loginKeepsTheUser() {
        String code = backend.addAccount("13800000001", "secret1", "张三");
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        ((EditText) login.findViewById(R.id.et_mobile)).setText("13800000001");
        ((EditText) login.findViewById(R.id.et_psw)).setText("wrong");
        login.findViewById(R.id.bt_login).performClick();
        waitForToast("账号或密码错误");
        ((EditText) login.findViewById(R.id.et_psw)).setText("secret1");
        login.findViewById(R.id.bt_login).performClick();
        waitFor(login::isFinishing);
        assertEquals(code, UserUtils.getUserCode());
        assertEquals("张三", UserUtils.getUserInfo().getData().getName());
    }
}
