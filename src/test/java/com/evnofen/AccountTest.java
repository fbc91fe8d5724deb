/*
 * Drives the account screens end to end under Robolectric, against the local backend started by
 * AppTest. It covers registration, login, password reset and change, gesture setup and unlock, and
 * the Mine tab's account view. Each test types into views and clicks, then waits for the app's
 * network answer: a toast, a finishing activity or a stored user value. It then checks UserUtils
 * or the backend's records. Screens the app starts are picked up with next, which also asserts
 * which activity was launched.
 */
package com.evnofen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;

import com.evnofen.activity.ChangePswActivity;
import com.evnofen.activity.CheckUserActivity;
import com.evnofen.activity.GesturePassSetActivity;
import com.evnofen.activity.LoginActivity;
import com.evnofen.activity.MainActivity;
import com.evnofen.activity.PassLoginActivity;
import com.evnofen.activity.RegActivity;
import com.evnofen.activity.SaleSetActivity;
import com.evnofen.activity.SaleSetHomeActivity;
import com.evnofen.activity.SetPswActivity;
import com.evnofen.utils.SharedPreferencesUtils;
import com.evnofen.utils.UserUtils;
import com.github.ihsg.patternlocker.PatternLockerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

public class AccountTest extends AppTest {
    @Test
    public void registerThenLogIn() {
        // setup() runs create, start and resume. The controller is kept so the login screen can be
        // paused and resumed after registration closes.
        ActivityController<LoginActivity> lc = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity login = lc.get();
        click(login, R.id.tv_reg);
        RegActivity reg = next(login, RegActivity.class);
        fillReg(reg, "李四");
        click(reg, R.id.bt_reg);
        waitForToast("注册成功,请登录！");
        assertTrue(reg.isFinishing());
        // The assertion below expects the registered phone to be filled into the login form once
        // the screen resumes.
        lc.pause().resume();
        assertEquals(PHONE, text(login, R.id.et_mobile));
        type(login, R.id.et_psw, "pass123");
        click(login, R.id.bt_login);
        waitFor(login::isFinishing);
        // The stored user code must equal the login code the backend assigned to the phone.
        assertEquals(backend.loginOf(PHONE), UserUtils.getUserCode());
        assertEquals("李四", UserUtils.getUserInfo().getData().getName());
    }

    @Test
    public void registerRefusals() {
        // The phone already has an account, so once the name and code checks pass, the last
        // attempt is refused as a duplicate.
        backend.addAccount(PHONE, "secret1", "张三");
        RegActivity reg = Robolectric.setupActivity(RegActivity.class);
        fillReg(reg, "");
        click(reg, R.id.bt_reg);
        waitForToast("请填写姓名！");
        type(reg, R.id.et_name, "李四");
        // A wrong SMS code is refused next. The real code from the backend then gets as far as the
        // duplicate-phone refusal.
        type(reg, R.id.et_code, "0000");
        click(reg, R.id.bt_reg);
        waitForToast("请填写正确的验证码！");
        type(reg, R.id.et_code, backend.smsCode(PHONE));
        click(reg, R.id.bt_reg);
        waitForToast("该手机号已注册");
        // None of the refusals closes the registration screen.
        assertFalse(reg.isFinishing());
    }

    @Test
    public void logInFromAScreenThatNeedsIt() {
        // addAccount returns the account's login code, which is compared with UserUtils below.
        String code = backend.addAccount(PHONE, "secret1", "张三");
        MainActivity main = mineTab().get();
        // Tab 4 is Mine. Without a user, its safety row opens the login screen.
        tab(main, 4).findViewById(R.id.ll_safe).performClick();
        LoginActivity login = next(main, LoginActivity.class);
        type(login, R.id.et_mobile, PHONE);
        type(login, R.id.et_psw, "wrong1");
        click(login, R.id.bt_login);
        waitForToast("账号或密码错误");
        type(login, R.id.et_psw, "secret1");
        click(login, R.id.bt_login);
        waitFor(login::isFinishing);
        assertEquals(code, UserUtils.getUserCode());
        assertEquals("张三", UserUtils.getUserInfo().getData().getName());
        // Once logged in, the same row goes straight to the safety settings screen.
        tab(main, 4).findViewById(R.id.ll_safe).performClick();
        next(main, SaleSetHomeActivity.class);
    }

    @Test
    public void forgottenPassword() {
        String code = backend.addAccount(PHONE, "secret1", "张三");
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        click(login, R.id.tv_forgot_psw);
        CheckUserActivity check = next(login, CheckUserActivity.class);
        type(check, R.id.et_mobile, PHONE);
        // A code containing non-digits is checked without waitFor, so this refusal must be shown
        // synchronously, before any network answer.
        type(check, R.id.et_code, "-.ab%cd");
        click(check, R.id.bt_set);
        assertEquals("请填写正确的验证码！", ShadowToast.getTextOfLatestToast());
        checkUser(check);
        waitForToast("验证成功！");
        assertTrue(check.isFinishing());
        SetPswActivity set = next(check, SetPswActivity.class);
        // The password reset screen is prefilled with the account's login code.
        assertEquals(code, text(set, R.id.et_account));
        type(set, R.id.et_psw, "newpass1");
        type(set, R.id.et_psw_again, "newpass1");
        click(set, R.id.bt_set);
        waitForToast("密码修改成功！");
        assertTrue(set.isFinishing());
        // Logging in with the new password shows that the backend stored it.
        logIn(Robolectric.setupActivity(LoginActivity.class), "newpass1");
    }

    @Test
    public void unknownPhoneIsRefusedAndUnknownUserLoggedOut() {
        CheckUserActivity check = Robolectric.setupActivity(CheckUserActivity.class);
        // No account exists for PHONE in this test, so verification is refused and the screen
        // stays open.
        checkUser(check);
        waitForToast("该手机号未注册");
        assertFalse(check.isFinishing());
        // The backend does not know this user code. Opening the Mine tab is expected to log the
        // user out once the server answers.
        UserUtils.setUserCode("1");
        mineTab();
        waitFor(() -> !UserUtils.isLogin());
    }

    @Test
    public void changePassword() {
        logInNew(Robolectric.setupActivity(LoginActivity.class));
        SaleSetHomeActivity home = Robolectric.setupActivity(SaleSetHomeActivity.class);
        click(home, R.id.ll_sale1);
        ChangePswActivity change = next(home, ChangePswActivity.class);
        // The backend refuses the wrong old password and the screen stays open.
        type(change, R.id.et_old_psw, "wrong12");
        type(change, R.id.et_psw, "newpass1");
        type(change, R.id.et_psw_again, "newpass1");
        click(change, R.id.bt_set);
        waitForToast("原密码错误");
        assertFalse(change.isFinishing());
        // Only the old password is corrected; the new password fields keep the values typed above.
        type(change, R.id.et_old_psw, "secret1");
        click(change, R.id.bt_set);
        waitForToast("密码修改成功！");
        assertTrue(change.isFinishing());
        logIn(Robolectric.setupActivity(LoginActivity.class), "newpass1");
    }

    @Test
    public void gesturePassword() {
        logInNew(Robolectric.setupActivity(LoginActivity.class));
        ActivityController<MainActivity> mc = mineTab();
        MainActivity main = mc.get();
        // Waiting for the name on the Mine tab ensures user info has loaded before the safety row
        // is used.
        waitFor(() -> text(tab(main, 4), R.id.tv_name).startsWith("张三"));
        tab(main, 4).findViewById(R.id.ll_safe).performClick();
        SaleSetHomeActivity home = next(main, SaleSetHomeActivity.class);
        click(home, R.id.ll_sale2);
        GesturePassSetActivity set = next(home, GesturePassSetActivity.class);
        PatternLockerView setView = set.findViewById(R.id.pattern_lock_view);
        // Three cells are below the four-cell minimum and are refused at once, so the latest toast
        // is read without waiting.
        draw(setView, 0, 1, 2);
        assertEquals("至少设置4个点！", ShadowToast.getTextOfLatestToast());
        // The first four-cell pattern is recorded and the second differs. showedToast searches
        // every toast shown, not only the latest.
        draw(setView, 0, 1, 2, 5);
        draw(setView, 0, 1, 2, 4);
        assertTrue(ShadowToast.showedToast("两次密码不一致！"));
        // Drawing the first pattern again confirms it.
        draw(setView, 0, 1, 2, 5);
        waitForToast("确定成功！");
        click(set, R.id.bt_set);
        waitForToast("设置成功！");
        assertTrue(set.isFinishing());
        // Pausing and resuming Main reloads user info. The gesture on cells 0, 1, 2, 5 is expected
        // back as the string "0125".
        mc.pause().resume();
        waitFor(() -> "0125".equals(UserUtils.getUserInfo().getData().getHandPass()));
        // With a gesture stored, the same row now opens the screen with the lock switch.
        click(home, R.id.ll_sale2);
        SaleSetActivity safe = next(home, SaleSetActivity.class);
        // After the first switch click a fresh MainActivity starts nothing. After the second,
        // MainActivity opens the gesture unlock screen.
        click(safe, R.id.safe_switch);
        assertNull(shadowOf(Robolectric.setupActivity(MainActivity.class)).getNextStartedActivity());
        click(safe, R.id.safe_switch);
        PassLoginActivity pass = next(Robolectric.setupActivity(MainActivity.class), PassLoginActivity.class);
        PatternLockerView lock = pass.findViewById(R.id.pattern_lock_view);
        // A wrong pattern keeps the unlock screen open. The right one closes it immediately, with
        // no wait.
        draw(lock, 0, 1, 2, 4);
        waitForToast("密码错误！");
        assertFalse(pass.isFinishing());
        draw(lock, 0, 1, 2, 5);
        assertTrue(pass.isFinishing());
    }

    @Test
    public void forgottenGestureLetsTheUserIn() {
        logInNew(Robolectric.setupActivity(LoginActivity.class));
        // Turns the gesture lock flag on directly in preferences.
        SharedPreferencesUtils.set("handPass", true);
        PassLoginActivity pass = next(Robolectric.setupActivity(MainActivity.class), PassLoginActivity.class);
        click(pass, R.id.tv_forgot_psw);
        // Peeked rather than consumed, so next can still read the same intent. The request is kept
        // to deliver the result by hand below.
        ShadowActivity.IntentForResult request = shadowOf(pass).peekNextStartedActivityForResult();
        CheckUserActivity check = next(pass, CheckUserActivity.class);
        checkUser(check);
        waitForToast("验证成功！");
        assertTrue(check.isFinishing());
        // Hands the check screen's result code to the unlock screen, which is expected to close on
        // a successful check.
        shadowOf(pass).receiveResult(request.intent, shadowOf(check).getResultCode(), null);
        assertTrue(pass.isFinishing());
    }

    @Test
    public void mineTabShowsTheUserUntilLogOut() {
        String code = logInNew(Robolectric.setupActivity(LoginActivity.class));
        MainActivity main = mineTab().get();
        View mine = tab(main, 4);
        // Waits until the account summary has loaded; the new account shows 10000 deposited and
        // nothing withdrawn.
        waitFor(() -> text(mine, R.id.tv_out_and_in_money).equals("出金 0 | 入金 10000"));
        assertEquals("张三(" + code + ")", text(mine, R.id.tv_name));
        assertEquals("10000", text(mine, R.id.tv_all_money));
        assertEquals("0", text(mine, R.id.tv_all_count));
        // Logging out resets the tab in place: placeholder name, zero balance and the exit button
        // hidden.
        mine.findViewById(R.id.bt_exit).performClick();
        assertEquals("退出登录成功！", ShadowToast.getTextOfLatestToast());
        assertFalse(UserUtils.isLogin());
        assertEquals("点击登录", text(mine, R.id.tv_name));
        assertEquals("0.00", text(mine, R.id.tv_all_money));
        assertEquals(View.GONE, mine.findViewById(R.id.bt_exit).getVisibility());
        // Once logged out, the money row leads to the login screen.
        mine.findViewById(R.id.ll_money).performClick();
        next(main, LoginActivity.class);
    }

    /**
     * Fills every registration field for PHONE: an SMS code fetched from the backend, a fixed
     * et_re_code value, matching passwords and both agreement checkboxes. It does not submit; the
     * name is a parameter so the empty-name case can reuse it.
     */
    private void fillReg(RegActivity reg, String name) {
        type(reg, R.id.et_mobile, PHONE);
        // The code must be requested before it can be read back from the backend.
        click(reg, R.id.bt_get_code);
        waitForToast("验证码已发送");
        type(reg, R.id.et_code, backend.smsCode(PHONE));
        type(reg, R.id.et_name, name);
        type(reg, R.id.et_re_code, "R001");
        type(reg, R.id.et_psw, "pass123");
        type(reg, R.id.et_psw_again, "pass123");
        ((CheckBox) reg.findViewById(R.id.cb_auth)).setChecked(true);
        ((CheckBox) reg.findViewById(R.id.cb_auth2)).setChecked(true);
    }

    /**
     * Requests an SMS code for PHONE, enters the code the backend issued and submits; callers wait
     * for the outcome.
     */
    private void checkUser(CheckUserActivity check) {
        type(check, R.id.et_mobile, PHONE);
        click(check, R.id.bt_get_code);
        waitForToast("验证码已发送");
        type(check, R.id.et_code, backend.smsCode(PHONE));
        click(check, R.id.bt_set);
    }

    /** Draws a pattern through the given cells (0-8, row by row) with one touch. */
    private static void draw(PatternLockerView v, int... cells) {
        // A view that has not been laid out has zero size, so it is laid out as 300x300 to give
        // the cells real coordinates.
        if (v.getWidth() == 0) {
            v.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
            v.layout(0, 0, 300, 300);
        }
        // Cell width. Cell n is centred at column n%3 and row n/3, plus half a cell; for example,
        // cell 5 in a 300px view lies at (250, 150).
        float c = v.getWidth() / 3f;
        long t = SystemClock.uptimeMillis();
        int action = MotionEvent.ACTION_DOWN;
        // Runs one more pass than there are cells. The first event is DOWN, the middle ones MOVE,
        // and the extra pass sends UP at the last cell.
        for (int i = 0; i <= cells.length; i++) {
            // Math.min keeps the index in range on the final pass; cells must not be empty, or the
            // index becomes -1.
            int cell = cells[Math.min(i, cells.length - 1)];
            v.dispatchTouchEvent(MotionEvent.obtain(t, t, i == cells.length ? MotionEvent.ACTION_UP : action,
                    c * (cell % 3 + 0.5f), c * (cell / 3 + 0.5f), 0));
            action = MotionEvent.ACTION_MOVE;
        }
    }
}
