/**
 * Stand-in for the app's backend, which cannot be had here: keeps accounts and everything else in
 * memory and answers every path the app calls, computed from the request.
 * It is reached through the JVM proxy setting, so it routes by the path of the absolute URL in the
 * request line; the quote WebSocket (port 8851 in the app) arrives the same way.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

public class Backend {
    private static final String HOST = "http://203.0.113.10";
    private static final String APK = "/dtsc/static/app/evnofen.apk";
    private static final int PAGE = 10;
    private static final BigDecimal MEASURE = new BigDecimal(100); // volume is sent as count * 100
    private static final BigDecimal START_MONEY = new BigDecimal("10000.00");

    /** Version code that version.txt announces; a test raises it to offer an update. */
    public volatile int versionCode = 1;
    /** Commission charged per lot opened, taken from the balance at close; a test sets one. */
    public volatile BigDecimal fee = BigDecimal.ZERO;
    /** While set, every HTTP request fails with 503, as when the server is out of service; a test sets it. */
    public volatile boolean down;

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final Random random = new Random();
    private final Map<String, Account> byPhone = new HashMap<>();
    private final Map<String, Account> byLogin = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final List<String> feedbacks = new ArrayList<>();
    private final List<Goods> goods = new ArrayList<>();
    private final List<Map<String, Object>> news = new ArrayList<>();
    private final Set<WebSocket> sockets = new CopyOnWriteArraySet<>();
    private ScheduledExecutorService ticker;
    private MockWebServer server;
    private long lastLogin = 80000000L, lastTicket = 100000L, lastOrder;

    private static class Account {
        String login, phone, name, password, handPass = "";
        BigDecimal balance = BigDecimal.ZERO;
        int score;
        final List<Pos> open = new ArrayList<>(), closed = new ArrayList<>();
        final List<Map<String, Object>> money = new ArrayList<>(), scores = new ArrayList<>();
    }

    private static class Goods {
        String id, group, name, code;
        BigDecimal base, price, tolerance;
        final Map<Integer, BigDecimal> kinds = new LinkedHashMap<>();
    }

    private static class Pos {
        String ticket, comment;
        Goods g;
        int cmd, place;
        long openTime, closeTime;
        BigDecimal volume, margin, openPrice, closePrice, profit, sl, tp, commission;
    }

    private static class Refusal extends RuntimeException {
        final int code;

        Refusal(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    public Backend() {
        goods("1", "贵金属", "现货白银", "AG", "5.800", "0.020", 100, "60", 500, "300", 1000, "600");
        goods("2", "贵金属", "现货黄金", "AU", "452.50", "0.50", 1, "50", 10, "500");
        goods("3", "铂族金属", "现货铂金", "PT", "215.30", "0.30", 10, "200", 50, "1000");
        goods("4", "铂族金属", "现货钯金", "PD", "238.60", "0.40", 10, "220");
        goods("5", "稀有金属", "现货铑", "RH", "1082.0", "2.0", 1, "110", 5, "550");
        String[] titles = {"白银现货早盘小幅走高", "黄金延续震荡整理格局", "铂金需求回暖价格上行", "钯金库存下降支撑价格",
                "贵金属周度行情回顾", "美元走弱提振金价", "白银工业需求稳步增长", "铑价高位回落",
                "市场关注下周数据公布", "交易时间调整通知", "平台风险提示", "新用户交易指南"};
        long now = System.currentTimeMillis();
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        for (int i = 0; i < titles.length; i++) {
            news.add(map("title", titles[i], "createDate", f.format(new Date(now - i * 5400000L)),
                    "pic", HOST + "/dtsc/static/pic/" + (4 + i % 3) + ".png",
                    "manuscripContent", "<p>" + titles[i] + "。</p><p>以上内容仅供参考，不构成投资建议。</p>"));
        }
    }

    private void goods(String id, String group, String name, String code, String base, String tolerance, Object... kinds) {
        Goods g = new Goods();
        g.id = id;
        g.group = group;
        g.name = name;
        g.code = code;
        g.base = g.price = new BigDecimal(base);
        g.tolerance = new BigDecimal(tolerance);
        for (int i = 0; i < kinds.length; i += 2) {
            g.kinds.put((Integer) kinds[i], new BigDecimal((String) kinds[i + 1]));
        }
        goods.add(g);
    }

    private static final java.util.logging.Logger QUIET = java.util.logging.Logger.getLogger(MockWebServer.class.getName());

    public Backend start(int port) {
        QUIET.setLevel(java.util.logging.Level.WARNING);
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return Backend.this.dispatch(request);
            }
        });
        try {
            server.start(InetAddress.getByName("127.0.0.1"), port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        ticker = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread t = new Thread(r, "backend-quotes");
            t.setDaemon(true);
            return t;
        });
        ticker.scheduleAtFixedRate(this::tick, 1, 1, TimeUnit.SECONDS);
        return this;
    }

    public void shutdown() {
        if (ticker != null) ticker.shutdownNow();
        for (WebSocket ws : sockets) ws.close(1001, "shutdown");
        sockets.clear();
        try {
            if (server != null) server.shutdown();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static void main(String[] args) throws InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
        new Backend().start(port);
        System.out.println("backend listening on " + port);
        Thread.currentThread().join();
    }

    // ---- accessors for tests ----

    public synchronized String smsCode(String phone) {
        return codes.get(phone);
    }

    public synchronized List<String> feedbacks() {
        return new ArrayList<>(feedbacks);
    }

    public synchronized String loginOf(String phone) {
        Account a = byPhone.get(phone);
        return a == null ? null : a.login;
    }

    public synchronized BigDecimal balance(String login) {
        Account a = byLogin.get(login);
        return a == null ? null : a.balance;
    }

    public synchronized List<Map<String, Object>> money(String login) {
        Account a = byLogin.get(login);
        return a == null ? null : new ArrayList<>(a.money);
    }

    public synchronized BigDecimal price(String tradeCode) {
        return goodsByCode(tradeCode).price;
    }

    /** Opens a position as trade/open does (count of the given size) and returns its ticket. */
    public synchronized String open(String login, String symbol, int cmd, int count) {
        Map<String, String> p = new HashMap<>();
        p.put("cmd", String.valueOf(cmd));
        p.put("volume", String.valueOf(count * MEASURE.intValue()));
        p.put("symbol", symbol);
        open(byLogin.get(login), p);
        return String.valueOf(lastTicket);
    }

    public synchronized void close(String login, String ticket) {
        close(byLogin.get(login), ticket, "转让");
    }

    /** The open positions, or the closed ones (oldest first), as the app receives them. */
    public synchronized List<Map<String, Object>> trades(String login, boolean closed) {
        List<Map<String, Object>> list = new ArrayList<>();
        Account a = byLogin.get(login);
        for (Pos o : closed ? a.closed : a.open) list.add(closed ? history(o) : position(o));
        return list;
    }

    /** Registers an account with its starting deposit and returns its user code. */
    public synchronized String addAccount(String phone, String password, String name) {
        if (byPhone.containsKey(phone)) throw new Refusal(1, "该手机号已注册");
        Account a = new Account();
        a.login = String.valueOf(++lastLogin);
        a.phone = phone;
        a.password = password;
        a.name = name;
        byPhone.put(phone, a);
        byLogin.put(a.login, a);
        a.money.add(map("comment", "Deposit", "open_time", now(), "profit", START_MONEY, "state", "已到账"));
        a.balance = START_MONEY;
        return a.login;
    }

    // ---- HTTP ----

    private MockResponse dispatch(RecordedRequest req) {
        if ("websocket".equalsIgnoreCase(req.getHeader("Upgrade"))) {
            return new MockResponse().withWebSocketUpgrade(new QuoteListener());
        }
        if (down) return new MockResponse().setResponseCode(503);
        // getPath() is "/" for a proxied absolute URL, so the request line is read instead
        String target = req.getRequestLine().split(" ")[1].replaceFirst("^[a-zA-Z]+://[^/]*", "");
        int q = target.indexOf('?');
        String path = q < 0 ? target : target.substring(0, q);
        try {
            Map<String, String> p = params(req, q < 0 ? "" : target.substring(q + 1));
            if (path.matches("/dtsc/static/pic/\\d+\\.png")) {
                return new MockResponse().setHeader("Content-Type", "image/png")
                        .setBody(new Buffer().write(png(Integer.parseInt(path.replaceAll("\\D", "")))));
            }
            if (path.equals(APK)) {
                return new MockResponse().setHeader("Content-Type", "application/vnd.android.package-archive")
                        .setBody(new Buffer().write(apk()));
            }
            if (path.equals("/dtsc/static/web/version.txt")) {
                return json(0, "success", map("verison_code", versionCode, "url", HOST + APK, "forcedUpgrade", false));
            }
            synchronized (this) {
                Account a = null;
                if (p.containsKey("login")) {
                    a = byLogin.get(p.get("login"));
                    if (a == null) return json(502, "用户不存在，请重新登录！", null);
                }
                Object data = api(path, p, a);
                if (data == null) return new MockResponse().setResponseCode(404);
                return data instanceof MockResponse ? (MockResponse) data : json(0, "success", data);
            }
        } catch (Refusal r) {
            return json(r.code, r.getMessage(), null);
        } catch (RuntimeException | IOException e) {
            return json(1, "参数错误", null);
        }
    }

    /** Returns the answer's data, a whole MockResponse, or null for an unknown path. */
    private Object api(String path, Map<String, String> p, Account a) {
        switch (path) {
            case "/dtsc/api/sendCode": {
                String phone = need(p, "phone");
                codes.put(phone, need(p, "code"));
                return json(0, "验证码已发送", null);
            }
            case "/dtsc/api/saveAccount_ios": {
                String login = addAccount(need(p, "phoneNum"), need(p, "password"), need(p, "name"));
                return json(0, "注册成功", login);
            }
            case "/dtsc/api/login_ios": {
                Account u = byPhone.get(p.get("phoneNum"));
                if (u == null || !u.password.equals(p.get("password"))) throw new Refusal(1, "账号或密码错误");
                return u.login;
            }
            case "/dtsc/api/forgetPass":
            case "/dtsc/api/getUserLiveLogin": {
                Account u = byPhone.get(p.containsKey("phone") ? p.get("phone") : p.get("phonenum"));
                if (u == null) throw new Refusal(1, "该手机号未注册");
                return u.login;
            }
            case "/app/api/pass/update":
                user(a).password = need(p, "password");
                return json(0, "密码修改成功", null);
            case "/dtsc/api/pass/updateByLogin":
                if (!user(a).password.equals(p.get("oldpass"))) throw new Refusal(1, "原密码错误");
                a.password = need(p, "newpass");
                return json(0, "密码修改成功", null);
            case "/dtsc/api/handPass/update": {
                String hand = need(p, "handPass");
                if (hand.length() < 4) throw new Refusal(1, "手势密码至少4个点");
                user(a).handPass = hand;
                return json(0, "设置成功", null);
            }
            case "/dtsc/api/userinfo":
                return map("name", user(a).name, "login", a.login, "phone", a.phone, "balance", a.balance,
                        "margin", usedMargin(a), "score", String.valueOf(a.score), "handPass", a.handPass, "leverage", 100);
            case "/dtsc/api/trade/sumDw": {
                BigDecimal in = BigDecimal.ZERO, out = BigDecimal.ZERO;
                for (Map<String, Object> m : user(a).money) {
                    BigDecimal v = (BigDecimal) m.get("profit");
                    if (v.signum() > 0) in = in.add(v);
                    else out = out.add(v);
                }
                return map("withdrawal_dw", out, "deposit_dw", in);
            }
            case "/dtsc/api/goods1/list": {
                Map<String, List<Object>> groups = new LinkedHashMap<>();
                for (Goods g : goods) {
                    if (!groups.containsKey(g.group)) groups.put(g.group, new ArrayList<>());
                    groups.get(g.group).add(map("id", g.id, "name", g.name, "tradeCode", g.code, "tolerance", g.tolerance,
                            "buyPrice", g.price, "sellPrice", g.price.add(g.tolerance)));
                }
                List<Object> list = new ArrayList<>();
                for (Map.Entry<String, List<Object>> e : groups.entrySet()) list.add(map("title", e.getKey(), "data", e.getValue()));
                return list;
            }
            case "/dtsc/api/kinds_new/list": {
                Goods g = null;
                for (Goods x : goods) if (x.id.equals(p.get("id"))) g = x;
                if (g == null) throw new Refusal(1, "商品不存在");
                List<Object> kinds = new ArrayList<>();
                for (Map.Entry<Integer, BigDecimal> e : g.kinds.entrySet()) kinds.add(map("tradeName", e.getKey(), "cost", e.getValue()));
                return map("kindsList", kinds, "measure", MEASURE.intValue());
            }
            case "/dtsc/api/trade/open":
                open(user(a), p);
                return json(0, "购买成功", null);
            case "/dtsc/api/trade/openlist": {
                List<Object> list = new ArrayList<>();
                for (Pos o : user(a).open) list.add(position(o));
                return list;
            }
            case "/dtsc/api/trade/close":
            case "/dtsc/api/trade/deliver":
                close(user(a), need(p, "ticket"), path.endsWith("deliver") ? "交收" : "转让");
                return json(0, path.endsWith("deliver") ? "交收成功" : "转让成功", null);
            case "/dtsc/api/trade/closelist": {
                List<Object> list = new ArrayList<>();
                for (Pos o : page(reversed(user(a).closed), p)) list.add(history(o));
                return list;
            }
            case "/dtsc/api/balance/incomeApply":
                return page(reversed(user(a).money), p);
            case "/dtsc/api/reqApply":
            case "/dtsc/api/zfb/apply": {
                BigDecimal amount = new BigDecimal(need(p, "amount")).setScale(2, RoundingMode.HALF_UP);
                if (amount.signum() <= 0) throw new Refusal(1, "提现金额有误");
                if (amount.compareTo(user(a).balance.subtract(usedMargin(a))) > 0) throw new Refusal(1, "可提现金额不足");
                Map<String, Object> m = map("comment", "Withdrawal", "open_time", now(), "profit", amount.negate(), "state", "审核中");
                if (!path.contains("zfb")) m.put("account", need(p, "account"));
                a.money.add(m);
                a.balance = a.balance.add(amount.negate());
                return json(0, "申请成功，等待审核", null);
            }
            case "/dtsc/api/zfb/getAuthInfo":
                return map("authInfo", "apiname=com.alipay.account.auth&app_id=2021000000000000&app_name=mc&auth_type=AUTHACCOUNT"
                        + "&biz_type=openservice&method=alipay.open.auth.sdk.code.get&pid=2088000000000000"
                        + "&product_id=APP_FAST_LOGIN&scope=kuaijie&sign_type=RSA2&target_id=" + orderNo());
            case "/dtsc/api/zfb/income":
            case "/dtsc/api/wx/income":
                return income(user(a), path.contains("wx"), p);
            case "/dtsc/api/score/list":
                return page(reversed(user(a).scores), p);
            case "/dtsc/api/trade/report":
                return report(user(a), p);
            case "/dtsc/api/feedback": {
                String content = p.get("content");
                if (content == null || content.trim().isEmpty()) throw new Refusal(1, "请输入内容！");
                feedbacks.add(content);
                return json(0, "感谢您的反馈", null);
            }
            case "/dtsc/api/news/list":
                return page(news, p);
            case "/dtsc/api/banner/list": {
                List<Object> list = new ArrayList<>();
                for (int i = 1; i <= 3; i++) list.add(map("pic", HOST + "/dtsc/static/pic/" + i + ".png"));
                return list;
            }
            default:
                return null;
        }
    }

    // ---- trading ----

    private void open(Account a, Map<String, String> p) {
        int cmd = Integer.parseInt(need(p, "cmd"));
        BigDecimal volume = new BigDecimal(need(p, "volume"));
        String symbol = need(p, "symbol");
        Goods g = goodsByCode(symbol.replaceAll("\\d+", ""));
        String digits = symbol.replaceAll("\\D+", "");
        BigDecimal cost = digits.isEmpty() ? null : g.kinds.get(Integer.parseInt(digits));
        if (cost == null) throw new Refusal(1, "商品规格不存在");
        if ((cmd != 0 && cmd != 1) || volume.signum() <= 0) throw new Refusal(1, "购买数量有误");
        BigDecimal margin = cost.multiply(volume).divide(MEASURE).setScale(2, RoundingMode.HALF_UP);
        if (margin.compareTo(a.balance.subtract(usedMargin(a))) > 0) throw new Refusal(1, "可用资金不足");
        BigDecimal now = closePrice(g, cmd), sl = decimal(p.get("sl")), tp = decimal(p.get("tp"));
        boolean wrong = cmd == 0
                ? (tp.signum() > 0 && tp.compareTo(now) <= 0) || (sl.signum() > 0 && sl.compareTo(now) >= 0)
                : (tp.signum() > 0 && tp.compareTo(now) >= 0) || (sl.signum() > 0 && sl.compareTo(now) <= 0);
        if (wrong) throw new Refusal(130, "止盈止损价格有误");
        Pos o = new Pos();
        o.ticket = String.valueOf(++lastTicket);
        o.g = g;
        o.cmd = cmd;
        o.place = Integer.parseInt(digits);
        o.volume = volume;
        o.margin = margin;
        o.openPrice = cmd == 0 ? g.price.add(g.tolerance) : g.price;
        o.openTime = System.currentTimeMillis() / 1000;
        o.sl = sl;
        o.tp = tp;
        a.open.add(o);
        int count = volume.divide(MEASURE, 0, RoundingMode.DOWN).intValue();
        o.commission = fee.multiply(new BigDecimal(count));
        a.score += count;
        a.scores.add(map("type", "交易积分", "comment", (cmd == 0 ? "购买 " : "出售 ") + g.name + " " + symbol + "g x " + count,
                "createDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()), "score", "+" + count));
    }

    private void close(Account a, String ticket, String reason) {
        Pos o = null;
        for (Pos x : a.open) if (x.ticket.equals(ticket)) o = x;
        if (o == null) throw new Refusal(1, "订单不存在或已平仓");
        o.closePrice = closePrice(o.g, o.cmd);
        o.profit = profit(o);
        o.closeTime = System.currentTimeMillis() / 1000;
        o.comment = reason;
        a.open.remove(o);
        a.closed.add(o);
        a.balance = a.balance.add(o.profit).subtract(o.commission);
    }

    /** The price a position of this direction closes at: the quote for a buy, quote + step for a sell. */
    private static BigDecimal closePrice(Goods g, int cmd) {
        return cmd == 0 ? g.price : g.price.add(g.tolerance);
    }

    /** Same formula as HomeFragment.setData and OrderDetailActivity.setData. */
    private static BigDecimal profit(Pos o) {
        BigDecimal diff = o.cmd == 0 ? o.g.price.subtract(o.openPrice) : o.openPrice.subtract(o.g.price).subtract(o.g.tolerance);
        return diff.multiply(o.volume).multiply(new BigDecimal(o.place)).divide(MEASURE).setScale(2, RoundingMode.HALF_UP);
    }

    private static BigDecimal usedMargin(Account a) {
        BigDecimal sum = BigDecimal.ZERO;
        for (Pos o : a.open) sum = sum.add(o.margin);
        return sum;
    }

    private Map<String, Object> position(Pos o) {
        return map("ticket", o.ticket, "symbol", o.g.code + o.place, "gid", o.g.id, "gname", o.g.name, "cmd", o.cmd,
                "volume", o.volume, "place", o.place, "measure", MEASURE.intValue(), "margin", o.margin,
                "open_price", o.openPrice, "open_time", String.valueOf(o.openTime), "sl", o.sl, "tp", o.tp,
                "commission", o.commission, "tolerance", o.g.tolerance, "ask", o.g.price, "step", o.g.tolerance,
                "close_price", closePrice(o.g, o.cmd), "profit", profit(o));
    }

    private Map<String, Object> history(Pos o) {
        return map("ticket", o.ticket, "symbol", o.g.code + o.place, "gname", o.g.name, "cmd", o.cmd, "volume", o.volume,
                "open_price", o.openPrice, "close_price", o.closePrice, "open_time", String.valueOf(o.openTime),
                "close_time", String.valueOf(o.closeTime), "profit", o.profit, "commission", o.commission, "swaps", 0,
                "tp", o.tp, "sl", o.sl, "comment", o.comment);
    }

    private Goods goodsByCode(String code) {
        for (Goods g : goods) if (g.code.equals(code)) return g;
        throw new Refusal(1, "商品不存在");
    }

    // ---- money and records ----

    /** A payment order for a deposit; it stays unpaid, no payment app being reachable here. */
    private Object income(Account a, boolean wx, Map<String, String> p) {
        String no = orderNo();
        BigDecimal amount = wx ? new BigDecimal(need(p, "money")).divide(MEASURE) : new BigDecimal(need(p, "amount"));
        amount = amount.setScale(2, RoundingMode.HALF_UP);
        if (amount.signum() <= 0) throw new Refusal(1, "充值金额有误");
        String time = now();
        if (wx) {
            Map<String, Object> d = map("appid", "wx0000000000000000", "partnerid", "1900000000", "prepayid", "wx" + no,
                    "noncestr", md5(no + random.nextLong()), "timestamp", time);
            d.put("sign", md5("appid=" + d.get("appid") + "&noncestr=" + d.get("noncestr") + "&package=Sign=WXPay&partnerid="
                    + d.get("partnerid") + "&prepayid=" + d.get("prepayid") + "&timestamp=" + time).toUpperCase());
            return d;
        }
        String biz = "{\"out_trade_no\":\"" + no + "\",\"total_amount\":\"" + amount.toPlainString()
                + "\",\"subject\":\"账户充值\",\"body\":\"" + a.login + "\",\"product_code\":\"QUICK_MSECURITY_PAY\"}";
        return map("alipay", "app_id=2021000000000000&biz_content=" + biz + "&charset=utf-8&method=alipay.trade.app.pay"
                + "&sign_type=RSA2&timestamp=" + time + "&version=1.0");
    }

    /** One row per day with trades closed or money moved, within startDate..endDate (yyyy-MM-dd, empty for open). */
    private List<Object> report(Account a, Map<String, String> p) {
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        TreeMap<String, BigDecimal[]> days = new TreeMap<>();
        for (Pos o : a.closed) {
            BigDecimal[] s = sums(days, day.format(new Date(o.closeTime * 1000)));
            s[0] = s[0].add(o.profit);
        }
        for (Map<String, Object> m : a.money) {
            BigDecimal[] s = sums(days, day.format(new Date(Long.parseLong((String) m.get("open_time")) * 1000)));
            s[1] = s[1].add((BigDecimal) m.get("profit"));
        }
        String from = dateOrEmpty(p.get("startDate")), to = dateOrEmpty(p.get("endDate"));
        BigDecimal running = BigDecimal.ZERO;
        List<Object> rows = new ArrayList<>();
        for (Map.Entry<String, BigDecimal[]> e : days.entrySet()) {
            BigDecimal init = running;
            running = init.add(e.getValue()[0]).add(e.getValue()[1]);
            if ((from.isEmpty() || e.getKey().compareTo(from) >= 0) && (to.isEmpty() || e.getKey().compareTo(to) <= 0)) {
                rows.add(map("date", e.getKey(), "profit", money(e.getValue()[0]), "init", money(init), "dw", money(e.getValue()[1]),
                        "comssion", "0.00", "shopping", "0.00", "end", money(running)));
            }
        }
        return page(rows, p);
    }

    private static BigDecimal[] sums(TreeMap<String, BigDecimal[]> days, String key) {
        if (!days.containsKey(key)) days.put(key, new BigDecimal[]{BigDecimal.ZERO, BigDecimal.ZERO});
        return days.get(key);
    }

    private static String dateOrEmpty(String s) {
        return s != null && s.matches("\\d{4}-\\d{2}-\\d{2}") ? s : "";
    }

    private static String money(BigDecimal v) {
        return v.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    // ---- quotes ----

    private void tick() {
        String quotes;
        synchronized (this) {
            for (Goods g : goods) {
                BigDecimal unit = BigDecimal.ONE.movePointLeft(g.price.scale());
                int steps = random.nextInt(7) - 3;
                BigDecimal next = g.price.add(unit.multiply(new BigDecimal(steps)));
                // a random walk that stays within 5% of the base price
                if (next.subtract(g.base).abs().compareTo(g.base.movePointLeft(2).multiply(new BigDecimal(5))) > 0) {
                    next = g.price.add(unit.multiply(new BigDecimal(g.price.compareTo(g.base) > 0 ? -2 : 2)));
                }
                g.price = next;
            }
            quotes = quotes();
        }
        for (WebSocket ws : sockets) ws.send(quotes);
    }

    private synchronized String quotes() {
        List<Object> list = new ArrayList<>();
        for (Goods g : goods) list.add(map("symbol", g.code, "ask", g.price, "step", g.tolerance));
        return gson.toJson(list);
    }

    private class QuoteListener extends WebSocketListener {
        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            sockets.add(webSocket);
            webSocket.send(quotes());
        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            sockets.remove(webSocket);
            webSocket.close(1000, null);
        }

        @Override
        public void onClosed(WebSocket webSocket, int code, String reason) {
            sockets.remove(webSocket);
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            sockets.remove(webSocket);
        }
    }

    // ---- helpers ----

    /** Parameters of a request: the query, then a JSON body (with or without its 32-char MD5 signature) or form fields. */
    private static Map<String, String> params(RecordedRequest req, String query) {
        Map<String, String> p = new HashMap<>();
        form(query, p);
        String body = req.getBody().clone().readUtf8().trim();
        String type = req.getHeader("Content-Type");
        if (body.startsWith("{") && (type == null || !type.contains("form"))) {
            if (!body.endsWith("}") && body.length() > 32 && body.substring(body.length() - 32).matches("[0-9a-fA-F]{32}")) {
                body = body.substring(0, body.length() - 32);
            }
            JsonObject o = JsonParser.parseString(body).getAsJsonObject();
            for (Map.Entry<String, JsonElement> e : o.entrySet()) {
                if (!e.getValue().isJsonNull()) {
                    p.put(e.getKey(), e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString());
                }
            }
        } else {
            form(body, p);
        }
        return p;
    }

    private static void form(String s, Map<String, String> p) {
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                p.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
    }

    private MockResponse json(int code, String msg, Object data) {
        Map<String, Object> m = map("code", code, "msg", msg);
        if (data != null) m.put("data", data);
        return new MockResponse().setHeader("Content-Type", "application/json; charset=utf-8").setBody(gson.toJson(m));
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static <T> List<T> page(List<T> all, Map<String, String> p) {
        int page = p.containsKey("page") ? Integer.parseInt(p.get("page")) : 1;
        int from = Math.max(0, (page - 1) * PAGE);
        return from >= all.size() ? new ArrayList<T>() : new ArrayList<>(all.subList(from, Math.min(all.size(), from + PAGE)));
    }

    private static <T> List<T> reversed(List<T> list) {
        List<T> r = new ArrayList<>(list);
        Collections.reverse(r);
        return r;
    }

    private static Account user(Account a) {
        if (a == null) throw new Refusal(502, "用户不存在，请重新登录！");
        return a;
    }

    private static String need(Map<String, String> p, String key) {
        String v = p.get(key);
        if (v == null || v.trim().isEmpty()) throw new Refusal(1, "参数错误");
        return v.trim();
    }

    private static BigDecimal decimal(String s) {
        return s == null || s.trim().isEmpty() ? BigDecimal.ZERO : new BigDecimal(s.trim());
    }

    private static String now() {
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    private String orderNo() {
        return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + String.format("%04d", ++lastOrder % 10000);
    }

    private static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] png(int n) throws IOException {
        BufferedImage img = new BufferedImage(160, 80, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.getHSBColor((n * 0.17f) % 1f, 0.6f, 0.9f));
        g.fillRect(0, 0, 160, 80);
        g.setColor(Color.WHITE);
        g.fillOval(60 - n % 5 * 10, 20, 40, 40);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /** The download that version.txt names: an unsigned archive, which the app must refuse to install. */
    private byte[] apk() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
            zip.write(("<manifest package=\"com.evnofen\" versionCode=\"" + versionCode + "\"/>").getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return out.toByteArray();
    }
}
