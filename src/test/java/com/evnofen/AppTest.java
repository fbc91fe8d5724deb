package com.evnofen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.evnofen.activity.LoginActivity;
import com.evnofen.activity.MainActivity;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import backend.Backend;

/** Starts the backend stand-in for each test and waits for the app's network answers. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static final String PHONE = "13800000001";
    protected Backend backend;

    @Before
    public void startBackend() {
        backend = new Backend().start(Integer.getInteger("backend.port"));
    }

    @After
    public void stopBackend() {
        backend.shutdown();
    }

    /** Lets the main looper and the network threads run for the given time. */
    protected static void run(long millis) {
        for (long t = 0; t < millis; t += 50) {
            sleep();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /** Runs the main looper until the condition holds, for 10 s at most. */
    protected static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            run(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Waits until the given toast is shown. */
    protected static void waitForToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Starts the activity that the given one started last, which must be of the given class. */
    protected static <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Pauses and resumes the activity, as when the user comes back to it. */
    protected static void pauseAndResume(Activity activity) {
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(activity);
    }

    /** Logs PHONE in through the given login screen. */
    protected static void logIn(LoginActivity login, String psw) {
        type(login, R.id.et_mobile, PHONE);
        type(login, R.id.et_psw, psw);
        click(login, R.id.bt_login);
        waitFor(login::isFinishing);
    }

    /** Adds an account for PHONE to the stand-in and logs it in through the given login screen. */
    protected String logInNew(LoginActivity login) {
        String code = backend.addAccount(PHONE, "secret1", "张三");
        logIn(login, "secret1");
        return code;
    }

    /** MainActivity set up and switched to its Mine tab. */
    protected static ActivityController<MainActivity> mineTab() {
        ActivityController<MainActivity> mc = Robolectric.buildActivity(MainActivity.class).setup();
        ((RadioGroup) mc.get().findViewById(R.id.rg_tab)).getChildAt(4).performClick();
        return mc;
    }

    /** The view of the i-th tab's fragment. */
    protected static View tab(MainActivity main, int i) {
        ViewPager pager = main.findViewById(R.id.view_pager);
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(i).getView();
    }

    protected static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    protected static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    protected static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void sleep() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}
