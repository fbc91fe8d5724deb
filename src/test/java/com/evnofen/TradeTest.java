/*
 * Drives the trading screens under Robolectric (market list, buy form and its confirm dialog, open
 * positions, history, order detail and k-line) and checks what they show against what the
 * `backend` object records. Accounts are made through LoginActivity with logInNew, and positions
 * are often seeded straight into `backend` with open and close before MainActivity is opened.
 * Quote ticks and server answers arrive asynchronously, so checks on live values go through
 * waitFor or run instead of asserting right after a click. Expected money strings come from the
 * same PriceUtils formatter the screens use.
 */
package com.evnofen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.RadioButton;

import com.evnofen.activity.BuyActivity;
import com.evnofen.activity.KLineActivity;
import com.evnofen.activity.LoginActivity;
import com.evnofen.activity.MainActivity;
import com.evnofen.activity.OrderDetailActivity;
import com.evnofen.bean.SelfBean;
import com.evnofen.utils.PriceUtils;
import com.evnofen.utils.UserUtils;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.List;
import java.util.Map;

/**
 * Fixes the screen height, so each RecyclerView lays out a bounded number of rows; the
 * getChildCount checks and the scrollBy paging in the history test depend on that.
 */
@Config(qualifiers = "h600dp")
public class TradeTest extends AppTest {

    @Test
    public void marketShowsGoodsWithQuotedPrices() {
        MainActivity main = main();
        RecyclerView groups = main.findViewById(R.id.rv_list1);
        // Three groups, because the backend's five goods fall under three group titles, kept in
        // insertion order.
        assertEquals(3, groups.getAdapter().getItemCount());
        assertEquals("贵金属", text(groups.getChildAt(0), R.id.tv_name));
        // Index 1 of the first group is AU, since AG is added before it in the same group.
        View au = goods(main, 1);
        assertEquals("现货黄金", text(au, R.id.tv_name));
        assertEquals("AU", text(au, R.id.tv_code));
        String first = text(au, R.id.tv_buy_price);
        // The price must first move away from the value shown at start, so the check proves a
        // pushed quote replaced the listed price rather than matching it by chance.
        waitFor(() -> !text(au, R.id.tv_buy_price).equals(first)
                && text(au, R.id.tv_buy_price).equals(money(backend.price("AU"))));
        // The sell price is the buy price plus AU's step of 0.50.
        assertEquals(money(new BigDecimal(text(au, R.id.tv_buy_price)).add(new BigDecimal("0.50"))),
                text(au, R.id.tv_sell_price));
        main.findViewById(R.id.ll_my).performClick();
        next(main, LoginActivity.class);
    }

    @Test
    public void buyHighThroughTheDialog() {
        String user = logInNew(Robolectric.setupActivity(LoginActivity.class));
        BuyActivity buy = buy(main(), 0);
        assertEquals("100g", text(buy, R.id.rb_type1));
        assertEquals("1000g", text(buy, R.id.rb_type3));
        // 60.00 is the cost of AG's 100g size; 166 is 10000 / 60 = 166.67 rounded down, from the
        // 10000 starting deposit.
        assertEquals("60.00", text(buy, R.id.tv_deposit));
        assertEquals("最多购买数量：166", text(buy, R.id.tv_buy_max_count));
        assertEquals("100", text(buy, R.id.et_count));
        buy.findViewById(R.id.rb_type2).performClick();
        assertEquals("300.00", text(buy, R.id.tv_deposit));
        // After a pause and resume the size choice returns to the first one, so the deposit goes
        // back to 60.00.
        pauseAndResume(buy);
        waitFor(() -> ((RadioButton) buy.findViewById(R.id.rb_type1)).isChecked());
        assertEquals("60.00", text(buy, R.id.tv_deposit));
        buy.findViewById(R.id.rb_type2).performClick();
        // 500g costs 300, so 10000 / 300 = 33.33 gives 33, and the count field is lowered to that
        // maximum.
        assertEquals("最多购买数量：33", text(buy, R.id.tv_buy_max_count));
        assertEquals("33", text(buy, R.id.et_count));
        // The sequence has one more add than reduce, yet the count is expected to end at 32, one
        // below the maximum of 33.
        for (int id : new int[]{R.id.tv_add1, R.id.tv_reduce1, R.id.tv_add2, R.id.tv_reduce2, R.id.tv_add3, R.id.tv_add3, R.id.tv_reduce3}) {
            buy.findViewById(id).performClick();
        }
        assertEquals("32", text(buy, R.id.et_count));
        // A stop loss of 0.01 passes the backend's check for a buy, which refuses a stop loss only
        // at or above the current price; a take-profit of zero is not checked at all.
        assertEquals("0.0", text(buy, R.id.et_get));
        assertEquals("0.01", text(buy, R.id.et_loss));
        buy.findViewById(R.id.tv_buy_high).performClick();
        // The dialog's root view is reached through its bt_set button, so its other fields can be
        // read.
        View dialog = ShadowDialog.getLatestDialog().findViewById(R.id.bt_set).getRootView();
        assertEquals("代购", text(dialog, R.id.tv_directions));
        assertEquals("32", text(dialog, R.id.tv_volume));
        dialog.findViewById(R.id.bt_set).performClick();
        waitForToast("购买成功！");
        assertTrue(buy.isFinishing());
        Map<String, Object> pos = backend.trades(user, false).get(0);
        assertEquals("AG500", pos.get("symbol"));
        assertEquals(0, pos.get("cmd"));
        // The backend stores volume as count × 100, so 32 lots of 500g give 3200, and the margin
        // is 300 × 3200 / 100 = 9600.00.
        assertEquals(new BigDecimal("3200"), pos.get("volume"));
        assertEquals(new BigDecimal("9600.00"), pos.get("margin"));
        assertEquals(new BigDecimal("0.01"), pos.get("sl"));
    }

    @Test
    public void buyRefusals() {
        BuyActivity buy = buy(main(), 0);
        // Before login no maximum is shown, and a buy click sends the user to LoginActivity.
        assertEquals("登录后查看最多购买量", text(buy, R.id.tv_buy_max_count));
        buy.findViewById(R.id.tv_buy_low).performClick();
        String user = logInNew(next(buy, LoginActivity.class));
        buy = buy(main(), 0);
        ((EditText) buy.findViewById(R.id.et_get)).setText(money(backend.price("AG").add(BigDecimal.ONE)));
        // The take-profit set just above, one above the current price, is out of range for the
        // buy-low direction.
        buy.findViewById(R.id.tv_buy_low).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_set).performClick();
        waitForToast("请填写正确范围的止盈或止损价格！");
        ((EditText) buy.findViewById(R.id.et_get)).setText("0");
        ((EditText) buy.findViewById(R.id.et_count)).setText("200");
        // With the first size (cost 60), 200 lots need 60 × 20000 / 100 = 12000 of margin, more
        // than the 10000 balance, hence the funds refusal.
        buy.findViewById(R.id.tv_buy_high).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_set).performClick();
        waitForToast("可用资金不足");
        ((EditText) buy.findViewById(R.id.et_count)).setText("");
        buy.findViewById(R.id.tv_buy_high).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_set).performClick();
        // No waitFor here: the empty-count message appears at once, so this check runs in the app
        // before any request.
        assertEquals("请填写购买数量！", ShadowToast.getTextOfLatestToast());
        ((EditText) buy.findViewById(R.id.et_count)).setText("1");
        ((EditText) buy.findViewById(R.id.et_loss)).setText(money(backend.price("AG").add(BigDecimal.ONE)));
        // The stop loss set just above, one above the price, is out of range for a buy-high order.
        buy.findViewById(R.id.tv_buy_high).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_set).performClick();
        waitForToast("请填写正确范围的止盈或止损价格！");
        // None of the refused attempts left an open position.
        assertTrue(backend.trades(user, false).isEmpty());
    }

    @Test
    public void positionsFollowQuotesAndCloseFromTheList() {
        String user = logInNew(Robolectric.setupActivity(LoginActivity.class));
        // A fee of 5 per lot: 2 lots of AG100 and 1 of AU10 give the 15.00 commission checked
        // below.
        backend.fee = new BigDecimal(5);
        backend.open(user, "AG100", 0, 2);
        backend.open(user, "AU10", 1, 1);
        MainActivity main = main();
        View home = home(main);
        main.findViewById(R.id.ll_my).performClick();
        RecyclerView list = main.findViewById(R.id.rv_list2);
        waitFor(() -> list.getChildCount() == 2);
        assertEquals("现货白银", text(list.getChildAt(0), R.id.tv_name));
        assertEquals("AG100g", text(list.getChildAt(0), R.id.tv_code));
        // The second row is the AU10 sell, whose tv_float shows the direction text rather than a
        // number.
        assertEquals("出售", text(list.getChildAt(1), R.id.tv_float));
        // Used margin 620 is AG100 at 60 × 200 / 100 = 120 plus AU10 at 500 × 100 / 100 = 500.
        assertEquals("620.00", text(home, R.id.tv_had_use));
        // Available funds are the floating profit plus 9365, which is 10000 less the 620 margin
        // and the 15 commission.
        waitFor(() -> text(home, R.id.tv_float).equals(money(profit(backend.trades(user, false))))
                && text(home, R.id.tv_can_use).equals(money(new BigDecimal(text(home, R.id.tv_float)).add(new BigDecimal(9365)))));
        assertEquals("15.00", text(home, R.id.tv_commission));
        // Equity is the floating profit plus 9985, that is 10000 less the 15 commission; the
        // margin level is equity over the 620 used, as a percentage.
        BigDecimal equity = new BigDecimal(text(home, R.id.tv_float)).add(new BigDecimal(9985));
        assertEquals(PriceUtils.formatPriceToString(equity.doubleValue() / 620 * 100) + "%", text(home, R.id.tv_margin_level));
        list.getChildAt(0).findViewById(R.id.tv_close).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_set).performClick();
        waitForToast("转让成功！");
        waitFor(() -> list.getChildCount() == 1);
        assertEquals("现货黄金", text(list.getChildAt(0), R.id.tv_name));
        Map<String, Object> closed = backend.trades(user, true).get(0);
        assertEquals("AG100", closed.get("symbol"));
        // Closing AG100 charges its commission of 2 × 5 = 10 against the balance, giving 10000 −
        // 10 + profit.
        assertEquals(new BigDecimal(9990).add((BigDecimal) closed.get("profit")), backend.balance(user));
        RecyclerView history = main.findViewById(R.id.rv_list3);
        // The history adapter fills while its tab is hidden; its rows are only laid out once
        // ll_history is clicked.
        waitFor(() -> history.getAdapter().getItemCount() == 1);
        main.findViewById(R.id.ll_history).performClick();
        waitFor(() -> history.getChildCount() == 1);
        assertEquals(money((BigDecimal) closed.get("profit")), text(history.getChildAt(0), R.id.tv_profit));
    }

    @Test
    public void historyPagesAndOpensDetails() {
        String user = logInNew(Robolectric.setupActivity(LoginActivity.class));
        String last = null;
        // Twelve closed trades alternating buy and sell, two more than the page size of 10 that
        // the backend serves.
        for (int i = 0; i < 12; i++) {
            backend.close(user, last = backend.open(user, "PT10", i % 2, 1));
        }
        MainActivity main = main();
        main.findViewById(R.id.ll_history).performClick();
        RecyclerView history = main.findViewById(R.id.rv_list3);
        waitFor(() -> history.getAdapter().getItemCount() == 10 && history.getChildCount() > 0);
        View row = history.getChildAt(0);
        // The backend returns closed trades newest first, so the top row is the last ticket.
        assertEquals("PT10g", text(row, R.id.tv_code));
        row.performClick();
        row.performClick();
        run(100);
        assertEquals(View.VISIBLE, history.getChildAt(0).findViewById(R.id.ll_detail).getVisibility());
        assertEquals("订单号：" + last, text(history.getChildAt(0), R.id.tv_order_no));
        assertEquals("原因：转让", text(history.getChildAt(0), R.id.tv_reason));
        history.getChildAt(0).performClick();
        run(100);
        assertEquals(View.GONE, history.getChildAt(0).findViewById(R.id.ll_detail).getVisibility());
        // Scrolling past the end loads page 2, which holds the remaining two trades.
        history.scrollBy(0, 100000);
        waitFor(() -> history.getAdapter().getItemCount() == 12);
        // A pause and resume reloads from the first page only.
        pauseAndResume(main);
        waitFor(() -> history.getAdapter().getItemCount() == 10);
        history.scrollBy(0, 100000);
        waitFor(() -> history.getAdapter().getItemCount() == 12);
        // Further scrolls request page 3, which is empty, so the count stays at 12.
        for (int i = 0; i < 3; i++) {
            history.scrollBy(0, 100000);
            run(300);
        }
        assertEquals(12, history.getAdapter().getItemCount());

        pauseAndResume(main);
        waitFor(() -> history.getAdapter().getItemCount() == 10);
        // While down is set, every HTTP request gets a 503.
        backend.down = true;
        for (int i = 1; i <= 2; i++) {
            // The reset makes each round wait for a fresh error toast instead of finding the
            // previous one.
            ShadowToast.reset();
            // Scrolling up and back down triggers the page 2 load again after a failure.
            history.scrollBy(0, -100000);
            history.scrollBy(0, 100000);
            waitForToast("服务器异常，稍后再试！");
        }
        backend.down = false;
        history.scrollBy(0, -100000);
        history.scrollBy(0, 100000);
        // Once the backend answers again, the same page loads, so a failed page is retried rather
        // than skipped.
        waitFor(() -> history.getAdapter().getItemCount() == 12);
    }

    @Test
    public void pricesRoundHalfUpToTheCent() {
        // The double literal 1.005 lies slightly below 1.005 in binary, so these results hold only
        // if rounding works from the value's decimal form and not from its exact binary value.
        assertEquals("1.01", PriceUtils.formatPriceToString(1.005));
        assertEquals(1.01, PriceUtils.formatPrice(1.005), 0);
        assertEquals(1.01, PriceUtils.formatPrice(1.005, 2), 0);
    }

    @Test
    public void orderDetailClosesSettlesAndAdds() {
        String user = logInNew(Robolectric.setupActivity(LoginActivity.class));
        String ticket = backend.open(user, "AU10", 1, 1);
        backend.open(user, "AG100", 0, 1);
        MainActivity main = main();
        main.findViewById(R.id.ll_my).performClick();
        RecyclerView list = main.findViewById(R.id.rv_list2);
        waitFor(() -> list.getChildCount() == 2);
        // Row 0 is the AU10 sell, opened first; both detail screens are started from main before
        // either is used.
        list.getChildAt(0).performClick();
        OrderDetailActivity detail = next(main, OrderDetailActivity.class);
        list.getChildAt(1).performClick();
        OrderDetailActivity settle = next(main, OrderDetailActivity.class);
        assertEquals("现货黄金", text(detail, R.id.tv_name));
        assertEquals(" （AU10g）", text(detail, R.id.tv_code));
        assertEquals("订单号：" + ticket, text(detail, R.id.tv_order_num));
        assertEquals("购销方向：出售", text(detail, R.id.tv_open_direction));
        // AU's 10g size costs 500, times 100 / 100 for one lot.
        assertEquals("占用定金：500.00", text(detail, R.id.tv_margin));
        WebView kline = detail.findViewById(R.id.kline_view);
        // parm carries the chart period: -1 at start, and d after rb_kline_rate6.
        assertEquals("http://203.0.113.1:8850/?symbol=AU&parm=-1", shadowOf(kline).getLastLoadedUrl());
        detail.findViewById(R.id.rb_kline_rate6).performClick();
        assertEquals("http://203.0.113.1:8850/?symbol=AU&parm=d", shadowOf(kline).getLastLoadedUrl());
        String before = text(detail, R.id.tv_low_price);
        // Robolectric's WebView loads no page, so the page-finished callback is fired by hand
        // before waiting for live values.
        shadowOf(kline).getWebViewClient().onPageFinished(kline, shadowOf(kline).getLastLoadedUrl());
        // The float must equal the profit of the AU10 position alone, the first open trade.
        waitFor(() -> !text(detail, R.id.tv_low_price).equals(before) && text(detail, R.id.tv_low_price).equals(money(backend.price("AU")))
                && text(detail, R.id.tv_float).equals(money(profit(backend.trades(user, false).subList(0, 1)))));
        detail.findViewById(R.id.tv_add).performClick();
        BuyActivity buy = next(detail, BuyActivity.class);
        assertEquals("AU", text(buy, R.id.tv_code));
        // 1g is AU's first size, so this confirms the buy screen loaded AU's sizes.
        waitFor(() -> text(buy, R.id.rb_type1).equals("1g"));
        detail.findViewById(R.id.tv_close).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_set).performClick();
        // The close result comes as a second dialog, with bt_ok, after the server answers.
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.bt_ok) != null);
        assertEquals("转让成功！", text(ShadowDialog.getLatestDialog().findViewById(R.id.bt_ok).getRootView(), R.id.tv_title));
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_ok).performClick();
        assertTrue(detail.isFinishing());
        settle.findViewById(R.id.tv_settlement).performClick();
        View confirm = ShadowDialog.getLatestDialog().findViewById(R.id.bt_set).getRootView();
        assertEquals("确定交收该订单？", text(confirm, R.id.tv_title));
        confirm.findViewById(R.id.bt_set).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.bt_ok) != null
                && text(ShadowDialog.getLatestDialog().findViewById(R.id.bt_ok).getRootView(), R.id.tv_title).equals("交收成功！"));
        // Closed trades come oldest first here: the AU10 close precedes the AG100 settlement.
        List<Map<String, Object>> closed = backend.trades(user, true);
        assertEquals(ticket, closed.get(0).get("ticket"));
        assertEquals("转让", closed.get(0).get("comment"));
        assertEquals("交收", closed.get(1).get("comment"));
        assertTrue(backend.trades(user, false).isEmpty());
    }

    @Test
    public void orderDetailProfitForAnyMeasure() {
        String user = logInNew(Robolectric.setupActivity(LoginActivity.class));
        backend.open(user, "AU10", 0, 1);
        Map<String, Object> pos = backend.trades(user, false).get(0);
        // A measure of 7 instead of the backend's 100, carried through a Gson round trip into
        // SelfBean.Data so the activity receives it as its intent extra.
        pos.put("measure", 7);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderDetailActivity.class)
                .putExtra("data", new Gson().fromJson(new Gson().toJson(pos), SelfBean.Data.class));
        OrderDetailActivity detail = Robolectric.buildActivity(OrderDetailActivity.class, intent).setup().get();
        WebView kline = detail.findViewById(R.id.kline_view);
        shadowOf(kline).getWebViewClient().onPageFinished(kline, shadowOf(kline).getLastLoadedUrl());
        // Lets a few one-second quote ticks reach the screen.
        run(3000);
        BigDecimal open = (BigDecimal) pos.get("open_price");
        // Expected float for a buy: (price − open) × volume 100 × size 10 / measure 7, the
        // backend's profit formula with 7 in place of 100.
        waitFor(() -> text(detail, R.id.tv_float).equals(money(backend.price("AU").subtract(open)
                .multiply(new BigDecimal(1000)).divide(new BigDecimal(7), MathContext.DECIMAL64))));
    }

    @Test
    public void klineFollowsSymbolAndPeriod() {
        BuyActivity buy = buy(main(), 0);
        WebView view = buy.findViewById(R.id.kline_view);
        // The default period is -1; rb_kline_rate4 gives 30.
        assertEquals("http://203.0.113.11:8850/?symbol=AG&parm=-1", shadowOf(view).getLastLoadedUrl());
        buy.findViewById(R.id.rb_kline_rate4).performClick();
        assertEquals("http://203.0.113.11:8850/?symbol=AG&parm=30", shadowOf(view).getLastLoadedUrl());
        buy.findViewById(R.id.tv_all).performClick();
        // The full chart opens at the default period, not at the 30 picked on the buy screen.
        KLineActivity kline = next(buy, KLineActivity.class);
        WebView full = kline.findViewById(R.id.kline_view);
        assertEquals("http://203.0.113.11:8850/?symbol=AG&parm=-1", shadowOf(full).getLastLoadedUrl());
        int[] buttons = {R.id.rb_kline_rate1, R.id.rb_kline_rate2, R.id.rb_kline_rate3, R.id.rb_kline_rate4,
                R.id.rb_kline_rate5, R.id.rb_kline_rate6, R.id.rb_kline_rate0};
        // Buttons and periods pair up by index.
        String[] periods = {"1", "5", "15", "30", "60", "d", "-1"};
        for (int i = 0; i < buttons.length; i++) {
            kline.findViewById(buttons[i]).performClick();
            assertEquals("http://203.0.113.11:8850/?symbol=AG&parm=" + periods[i], shadowOf(full).getLastLoadedUrl());
        }
        kline.findViewById(R.id.tv_close).performClick();
        assertTrue(kline.isFinishing());
    }

    /** MainActivity once its goods list has come. */
    private static MainActivity main() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        RecyclerView groups = main.findViewById(R.id.rv_list1);
        // When logged in, waits until account figures replace the 0.00 placeholder, so tests read
        // filled home values.
        if (UserUtils.isLogin()) waitFor(() -> !text(home(main), R.id.tv_can_use).equals("0.00"));
        // Waits for the first group's inner goods list to lay out rows, which goods() reads.
        waitFor(() -> groups.getChildCount() > 0 && ((RecyclerView) groups.getChildAt(0).findViewById(R.id.list)).getChildCount() > 0);
        return main;
    }

    private static View home(MainActivity main) {
        // The home fields, such as tv_can_use and tv_float, are found through the parent of the
        // goods list.
        return (View) main.findViewById(R.id.rv_list1).getParent();
    }

    /**
     * Sums the profit fields of backend trade maps, for comparison with the floating profit the
     * screens show.
     */
    private static BigDecimal profit(List<Map<String, Object>> trades) {
        BigDecimal sum = BigDecimal.ZERO;
        for (Map<String, Object> t : trades) sum = sum.add((BigDecimal) t.get("profit"));
        return sum;
    }

    /** BuyActivity opened from the i-th goods item, once its sizes have come. */
    private static BuyActivity buy(MainActivity main, int i) {
        goods(main, i).performClick();
        BuyActivity buy = next(main, BuyActivity.class);
        // 500g is the second size of AG only, so this wait succeeds only for i = 0, the AG item.
        waitFor(() -> text(buy, R.id.rb_type2).equals("500g"));
        return buy;
    }

    /** The i-th goods item of the first group on the market tab. */
    private static View goods(MainActivity main, int i) {
        RecyclerView groups = main.findViewById(R.id.rv_list1);
        // Returns a laid-out child, so i must fall within the rows currently on screen.
        return ((RecyclerView) groups.getChildAt(0).findViewById(R.id.list)).getChildAt(i);
    }

    private static String money(BigDecimal v) {
        // Goes through double, so the expected text is formatted by the same PriceUtils call the
        // screens are checked against.
        return PriceUtils.formatPriceToString(v.doubleValue());
    }
}
