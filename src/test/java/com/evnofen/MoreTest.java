/*
 * Exercises the money, score, daily report, feedback, about, news, market and web screens against
 * the local backend from AppTest. Records are seeded by posting forms straight to the backend with
 * api. Screens are opened from the Mine tab through fromMine. Lists are read with count and text,
 * which scroll and run the main looper so rows get bound. Paging is driven by scrollToEnd. Dialogs
 * are reached through ShadowDialog's latest dialog, so each test opens dialogs in the order it
 * reads them.
 */
package com.evnofen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.evnofen.activity.AboutUsActivity;
import com.evnofen.activity.FeedBackActivity;
import com.evnofen.activity.LoginActivity;
import com.evnofen.activity.MainActivity;
import com.evnofen.activity.MoneyListActivity;
import com.evnofen.activity.NewsDetailActivity;
import com.evnofen.activity.QuotationListActivity;
import com.evnofen.activity.RecordDayActivity;
import com.evnofen.activity.ScoreActivity;
import com.evnofen.activity.WebViewActivity;
import com.evnofen.adapter.ScoreAdapter;
import com.evnofen.bean.ScoreBean;
import com.evnofen.utils.UserUtils;
import com.evnofen.view.CatWebView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.youth.banner.Banner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

public class MoreTest extends AppTest {

    @Test
    public void moneyRecordsPageRefreshAndBankWithdrawal() throws Exception {
        // The new account already has one deposit, so eleven withdrawal requests make twelve
        // records.
        String login = logInNew(Robolectric.setupActivity(LoginActivity.class));
        for (int i = 0; i < 11; i++) {
            api("/dtsc/api/reqApply", "login", login, "amount", "1", "name", "李四", "bankaddress", "样例银行", "account", "6222");
        }
        MoneyListActivity money = fromMine(R.id.ll_money, MoneyListActivity.class);
        RecyclerView list = money.findViewById(R.id.rv_list);
        // The first page holds ten rows, and scrolling to the end loads the other two. A further
        // scroll must load nothing more.
        waitFor(() -> count(list) == 10);
        scrollToEnd(list);
        waitFor(() -> count(list) == 12);
        scrollToEnd(list);
        assertEquals(12, count(list));
        // The last row is the oldest record, the account's initial deposit.
        assertEquals("入金", text(list, 11, R.id.tv_type));

        ((RadioGroup) money.findViewById(R.id.rg_top)).getChildAt(1).performClick();
        // The apply button opens a method chooser, and its bank entry opens the withdrawal form.
        money.findViewById(R.id.bt_apply).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_bank).performClick();
        Dialog apply = ShadowDialog.getLatestDialog();
        fill(apply, R.id.et_money, "100", R.id.et_name, "张三", R.id.et_bank, "样例银行", R.id.et_bank_card, "62220001");
        apply.findViewById(R.id.bt_set).performClick();
        waitForToast("申请成功，等待审核！");
        // Index 12 is the thirteenth record, the one just requested, stored with a negative
        // profit.
        Map<String, Object> pending = backend.money(login).get(12);
        assertEquals("审核中", pending.get("state"));
        assertEquals("62220001", pending.get("account"));
        assertEquals(-100, ((Number) pending.get("profit")).intValue());

        // A refresh reloads the first page, now headed by the new withdrawal.
        pull(list);
        waitFor(() -> count(list) == 10 && "100元".equals(text(list, 0, R.id.tv_score)));
        assertEquals("出金", text(list, 0, R.id.tv_type));
        assertEquals("状态：审核中", text(list, 0, R.id.tv_des));
    }

    @Test
    public void withdrawalFormChecksAndAlipayWithoutAlipay() {
        String login = logInNew(Robolectric.setupActivity(LoginActivity.class));
        MoneyListActivity money = Robolectric.setupActivity(MoneyListActivity.class);
        money.findViewById(R.id.bt_apply).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_bank).performClick();
        Dialog apply = ShadowDialog.getLatestDialog();
        int[] fields = {R.id.et_money, R.id.et_name, R.id.et_bank, R.id.et_bank_card};
        String[] toasts = {"输入提现金额！", "输入收款人姓名！", "输入收款银行！", "输入收款银行卡号！"};
        // Each submit is refused on the first empty field, which is then filled. The four toasts
        // therefore appear in form order.
        for (int i = 0; i < fields.length; i++) {
            apply.findViewById(R.id.bt_set).performClick();
            assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
            ((EditText) apply.findViewById(fields[i])).setText("1");
        }
        // Refusals do not close the form.
        assertTrue(apply.isShowing());
        // No app handles the Alipay launch intent here, so both buttons refuse the Alipay choice.
        // Toasts are reset so each assertion reads the toast from its own click.
        for (int button : new int[]{R.id.bt_apply, R.id.bt_pay}) {
            ShadowToast.reset();
            money.findViewById(button).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.tv_zfb).performClick();
            assertEquals("请先安装支付宝！", ShadowToast.getTextOfLatestToast());
        }
        // Gives any stray request time to land; only the initial record must exist.
        run(500);
        assertEquals(1, backend.money(login).size());
    }

    @Test
    public void alipayRechargeChecksTheAmountAndShowsARefusal() {
        // Registers an activity for the Alipay launch intent so the app sees Alipay as installed.
        ResolveInfo alipay = new ResolveInfo();
        alipay.activityInfo = new ActivityInfo();
        alipay.activityInfo.packageName = "alipay";
        alipay.activityInfo.name = "alipay.Start";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("alipays://platformapi/startApp")), alipay);
        // The backend does not know this user code, so once the amount check passes the request is
        // refused with a user-not-found toast.
        UserUtils.setUserCode("1");
        MoneyListActivity money = Robolectric.setupActivity(MoneyListActivity.class);
        money.findViewById(R.id.bt_pay).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_zfb).performClick();
        Dialog pay = ShadowDialog.getLatestDialog();
        // A lone dot is not a usable amount and is refused at once.
        fill(pay, R.id.et_money, ".");
        pay.findViewById(R.id.bt_set).performClick();
        assertEquals("输入金额！", ShadowToast.getTextOfLatestToast());
        fill(pay, R.id.et_money, "100");
        pay.findViewById(R.id.bt_set).performClick();
        waitForToast("用户不存在，请重新登录！");
    }

    @Test
    public void bankDetailsCopyAndInOutTabs() {
        MoneyListActivity money = Robolectric.setupActivity(MoneyListActivity.class);
        // The top tabs toggle the ll_in and ll_out sections, checked below.
        View in = money.findViewById(R.id.ll_in), out = money.findViewById(R.id.ll_out);
        money.findViewById(R.id.tv_copy_account_num).performClick();
        assertEquals("0000000000000000", clip());
        money.findViewById(R.id.tv_copy_account).performClick();
        assertEquals("样例贸易商行", clip());
        money.findViewById(R.id.bt_pay).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_bank).performClick();
        // The bank dialog reached from the pay button has its own copy button.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_copy_bank).performClick();
        assertEquals("样例储蓄所", clip());
        assertEquals("复制成功！", ShadowToast.getTextOfLatestToast());

        RadioGroup tabs = money.findViewById(R.id.rg_top);
        tabs.getChildAt(1).performClick();
        assertEquals(View.GONE, in.getVisibility());
        assertEquals(View.VISIBLE, out.getVisibility());
        tabs.getChildAt(0).performClick();
        assertEquals(View.VISIBLE, in.getVisibility());
        assertEquals(View.GONE, out.getVisibility());
    }

    @Test
    public void scoreListPaged() throws Exception {
        String login = logInNew(Robolectric.setupActivity(LoginActivity.class));
        // Eleven trades give eleven score records, one more than a page.
        for (int i = 0; i < 11; i++) {
            api("/dtsc/api/trade/open", "login", login, "cmd", "0", "volume", "100", "symbol", "AG100");
        }
        ScoreActivity score = fromMine(R.id.ll_score, ScoreActivity.class);
        RecyclerView list = score.findViewById(R.id.rv_list);
        waitFor(() -> count(list) == 10);
        assertEquals("交易积分", text(list, 0, R.id.tv_type));
        assertEquals("+1积分", text(list, 0, R.id.tv_score));
        assertEquals("购买 现货白银 AG100g x 1", text(list, 0, R.id.tv_des));
        // While down is set, the backend fails requests, so the next page load shows the server
        // error toast.
        backend.down = true;
        scrollToEnd(list);
        waitForToast("服务器异常，稍后再试！");
        backend.down = false;
        // Scrolls back up first, so the next scroll to the end is a fresh downward move that
        // reaches the last item again.
        list.scrollBy(0, -100000);
        scrollToEnd(list);
        waitFor(() -> count(list) == 11);
        scrollToEnd(list);
        assertEquals(11, count(list));
    }

    @Test
    public void scoreRowBoundAgainShowsNoOldComment() {
        // Binds a row with a comment, then the same holder with an empty comment. The check shows
        // the second bind clears the text left by the first.
        ScoreAdapter adapter = new ScoreAdapter(RuntimeEnvironment.getApplication());
        adapter.setData(new Gson().fromJson("[{\"comment\":\"购买\"},{\"comment\":\"\"}]",
                new TypeToken<ArrayList<ScoreBean.Data>>() {}.getType()));
        // The FrameLayout only serves as the parent for inflation; view type 0.
        RecyclerView.ViewHolder row = adapter.onCreateViewHolder(new FrameLayout(RuntimeEnvironment.getApplication()), 0);
        adapter.onBindViewHolder(row, 0);
        adapter.onBindViewHolder(row, 1);
        assertEquals("", text(row.itemView, R.id.tv_des));
    }

    @Test
    public void dailyReportForChosenDates() {
        logInNew(Robolectric.setupActivity(LoginActivity.class));
        RecordDayActivity record = fromMine(R.id.ll_money_record, RecordDayActivity.class);
        RecyclerView list = record.findViewById(R.id.rv_list);
        waitFor(() -> count(list) == 1);
        // The single record is dated today, in the same yyyy-MM-dd form the row shows.
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        assertEquals("时间:" + today, text(list, 0, R.id.tv_time));
        assertEquals("出入金:10000.00", text(list, 0, R.id.tv_dw));
        assertEquals("期末资金:10000.00", text(list, 0, R.id.tv_end));
        // Calls onLoadNext directly to ask for a second page, which does not exist.
        record.onLoadNext();
        waitForToast("数据加载完了！");
        assertEquals(1, count(list));

        // A range of yesterday alone has no records. Moving the end to today finds today's row
        // again.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -1);
        chooseDate(record, R.id.tv_start_time, day);
        chooseDate(record, R.id.tv_end_time, day);
        record.findViewById(R.id.bt_search).performClick();
        waitForToast("暂无数据！");
        assertEquals(0, count(list));
        day.add(Calendar.DAY_OF_MONTH, 1);
        chooseDate(record, R.id.tv_end_time, day);
        // Confirms the picker wrote the chosen date into the field.
        assertEquals(today, ((TextView) record.findViewById(R.id.tv_end_time)).getText().toString());
        record.findViewById(R.id.bt_search).performClick();
        waitFor(() -> count(list) == 1);
    }

    @Test
    public void feedbackIsStored() {
        // Feedback is sent without logging in.
        FeedBackActivity feedback = fromMine(R.id.ll_feed_back, FeedBackActivity.class);
        feedback.findViewById(R.id.bt_post).performClick();
        assertEquals("请输入内容！", ShadowToast.getTextOfLatestToast());
        ((EditText) feedback.findViewById(R.id.et_des)).setText("希望增加夜盘品种");
        ((EditText) feedback.findViewById(R.id.et_link)).setText("QQ 12345");
        feedback.findViewById(R.id.bt_post).performClick();
        waitForToast("感谢您的反馈！");
        // The backend's feedbacks list holds only the description text.
        assertEquals("[希望增加夜盘品种]", backend.feedbacks().toString());
        assertTrue(feedback.isFinishing());
    }

    @Test
    public void aboutVersionUpdateAgreementAndPhone() {
        logInNew(Robolectric.setupActivity(LoginActivity.class));
        AboutUsActivity about = fromMine(R.id.ll_about, AboutUsActivity.class);
        assertEquals("V 1.0", ((TextView) about.findViewById(R.id.tv_version)).getText().toString());
        about.findViewById(R.id.ll_version).performClick();
        waitForToast("已是最新版本！");

        // A higher version code on the backend makes the app offer an update.
        backend.versionCode = 2;
        about.findViewById(R.id.ll_version).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("新版本是否下载更新？", shadowOf(offer).getMessage().toString());
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The downloaded package fails the signature check, and no file is left in the external
        // files directory.
        waitForToast("安装包签名不一致，已取消安装！");
        assertFalse(new File(about.getExternalFilesDir(null), "evnofen.apk").exists());

        about.findViewById(R.id.ll_link).performClick();
        Intent dial = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4000000000", dial.getDataString());
        about.findViewById(R.id.ll_auth).performClick();
        WebViewActivity web = next(about, WebViewActivity.class);
        assertEquals("用户协议", web.getSupportActionBar().getTitle());
        assertEquals("http://203.0.113.10/auth_ssyg.html", shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());
    }

    @Test
    public void newsTabBannerPagesAndDetail() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        ((RadioGroup) main.findViewById(R.id.rg_tab)).getChildAt(2).performClick();
        RecyclerView list = tab(main, 2).findViewById(R.id.rv_list);
        // Waits until the list holds the banner row plus the first page of news rows.
        waitFor(() -> count(list) == 11);
        Banner banner = (Banner) list.findViewHolderForAdapterPosition(0).itemView;
        waitFor(() -> banner.getAdapter() != null && banner.getAdapter().getCount() == 3);
        // Waits for the first banner page's image to be set.
        waitFor(() -> ((ImageView) banner.getChildAt(0)).getDrawable() != null);
        scrollToEnd(list);
        waitFor(() -> count(list) == 13);
        scrollToEnd(list);
        assertEquals(13, count(list));

        // Reads the last row's texts so the detail screen can be compared against them.
        String title = text(list, 12, R.id.tv_title), time = text(list, 12, R.id.tv_time), des = text(list, 12, R.id.tv_des);
        list.findViewHolderForAdapterPosition(12).itemView.performClick();
        NewsDetailActivity detail = next(main, NewsDetailActivity.class);
        assertEquals(title, ((TextView) detail.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(time, ((TextView) detail.findViewById(R.id.tv_time)).getText().toString());
        assertEquals(des, ((TextView) detail.findViewById(R.id.tv_content)).getText().toString());
    }

    @Test
    public void marketShopQuotationAndWebLinks() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        RadioGroup tabs = main.findViewById(R.id.rg_tab);
        tabs.getChildAt(1).performClick();
        RecyclerView grid = tab(main, 1).findViewById(R.id.rv_list);
        // Runs the looper for a fixed time rather than waiting on a condition, then expects ten
        // grid items with the banner first.
        run(200);
        assertEquals(10, count(grid));
        assertEquals(3, ((Banner) grid.findViewHolderForAdapterPosition(0).itemView).getAdapter().getCount());
        // Id 0 reads the first leaf view of the row at position 1.
        assertEquals("行情", text(grid, 1, 0));
        tabs.getChildAt(3).performClick();
        assertEquals("http://www.shop.example/mobile", shadowOf((WebView) tab(main, 3).findViewById(R.id.web_view)).getLastLoadedUrl());

        // Read right after setup without running the looper, so the twenty rows must be filled
        // synchronously.
        RecyclerView rows = Robolectric.setupActivity(QuotationListActivity.class).findViewById(R.id.rv_list);
        assertEquals(20, count(rows));
        assertEquals("行情", ((TextView) rows.findViewHolderForAdapterPosition(0).itemView).getText().toString());

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra("url", "http://203.0.113.10/ys.html").putExtra("title", "隐私协议");
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        CatWebView view = web.findViewById(R.id.web_view);
        assertEquals("隐私协议", web.getSupportActionBar().getTitle());
        // A tel link is handled by the client: it returns true and starts a dial intent.
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "tel:4001112222"));
        Intent dial = shadowOf(web).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4001112222", dial.getDataString());
        // For this kind of link, the client copies the uin query value to the clipboard and shows
        // a toast.
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "http://wpa.qq.com/msgrd?v=3&uin=10001&site=qq");
        assertEquals("10001", clip());
        assertEquals("已复制QQ号，请打开QQ添加", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Opens MainActivity on the Mine tab, clicks the given row and returns the screen it started,
     * asserting its class.
     */
    private static <T extends Activity> T fromMine(int item, Class<T> cls) {
        MainActivity main = mineTab().get();
        main.findViewById(item).performClick();
        return next(main, cls);
    }

    /** Posts form fields straight to the stand-in, to give the account records. */
    private void api(String path, String... kv) throws Exception {
        // kv alternates names and values. Values are URL-encoded, names are not, and a trailing &
        // is left.
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < kv.length; i += 2) {
            body.append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8")).append('&');
        }
        // The port comes from the backend.port system property, as in AppTest. Proxy.NO_PROXY
        // keeps JVM proxy settings away from the local call.
        URL url = new URL("http://127.0.0.1:" + Integer.getInteger("backend.port") + path);
        HttpURLConnection c = (HttpURLConnection) url.openConnection(Proxy.NO_PROXY);
        // Writing a body with setDoOutput makes the request a POST.
        c.setDoOutput(true);
        c.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
        // Reading the response sends the request; the JSON must contain "code":0, or the test
        // fails.
        assertTrue(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("\"code\":0"));
    }

    /**
     * idText alternates view ids and strings; any other types throw ClassCastException.
     */
    private static void fill(Dialog dialog, Object... idText) {
        for (int i = 0; i < idText.length; i += 2) {
            ((EditText) dialog.findViewById((Integer) idText[i])).setText((String) idText[i + 1]);
        }
    }

    /**
     * Opens the field's date dialog, sets the picker and confirms with tv_ok. Calendar months are
     * 0-based, as DatePicker expects.
     */
    private static void chooseDate(Activity activity, int field, Calendar day) {
        activity.findViewById(field).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((DatePicker) dialog.findViewById(R.id.date_picker)).updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH),
                day.get(Calendar.DAY_OF_MONTH));
        dialog.findViewById(R.id.tv_ok).performClick();
    }

    private static int count(RecyclerView list) {
        return list.getAdapter().getItemCount();
    }

    /**
     * Lets pending loads and layout finish, scrolls far enough to reach the end in one step, then
     * gives the next-page request time to answer.
     */
    private static void scrollToEnd(RecyclerView list) {
        run(200);
        list.scrollBy(0, 100000);
        run(300);
    }

    /** The text of a row's view (the row itself for id 0), laid out first. */
    private static String text(RecyclerView list, int position, int id) {
        // The row may be off screen. Scrolling to it and running the looper lays it out so its
        // view holder exists.
        list.scrollToPosition(position);
        run(100);
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        // With id 0, descends through first children to the first view that is not a ViewGroup.
        if (id == 0) {
            while (row instanceof ViewGroup) row = ((ViewGroup) row).getChildAt(0);
        } else {
            row = row.findViewById(id);
        }
        return ((TextView) row).getText().toString();
    }

    /** What a finished pull does: calls the layout's OnRefreshListener. */
    private static void pull(RecyclerView list) throws Exception {
        // Reads SwipeRefreshLayout's private mListener field by reflection, so the list's direct
        // parent must be that layout.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(list.getParent())).onRefresh();
    }

    private static String clip() {
        ClipboardManager cm = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        // Returns the text of the primary clip's first item; this fails if nothing was copied.
        return cm.getPrimaryClip().getItemAt(0).getText().toString();
    }
}
