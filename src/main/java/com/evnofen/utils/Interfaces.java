/*
 * Collects the server addresses the app calls. Most entries are built at class load by appending
 * an api or page path to the private IP base, so changing IP moves all of them. KLINE and
 * WS_DATA_FEED are complete addresses of their own, on a separate host and ports.
 */
package com.evnofen.utils;

/**
 * KLINE ends with a question mark, so callers add a query string directly. GET_VERSION and
 * GET_PRICE_DATA are static text files, AUTH, AUTH2 and AUTH3 are HTML pages, and NEWS_LIST and
 * BANNER_LIST receive the signed JSON page bodies built in NewsFragment.
 */
public class Interfaces {
    //服务器IP地址
    private final static String IP ="http://203.0.113.10";
    //获取最新版本号
    public final static String GET_VERSION = IP+"/dtsc/static/web/version.txt";
    //注册
    public final static String REG = IP+"/dtsc/api/saveAccount_ios";
    //登录
    public final static String LOGIN = IP+"/dtsc/api/login_ios";
    //发送短信验证码
    public final static String CODE_CHECK =IP+"/dtsc/api/sendCode";
    //获取主页的k线图数据
    public final static String GET_PRICE_DATA = IP+"/wserver/static/web/kinds.txt";
    //忘记密码,验证用户
    public final static String CHECK_USER =IP+"/dtsc/api/forgetPass";
    //修改密码，登录状态下
    public final static String CHANGE_PSW =IP+"/dtsc/api/pass/updateByLogin";
    //设置支付密码
    public final static String SET_PSW =IP+"/dtsc/api/pass/update";
    //用户信息，更新信息
    public final static String USER_INFO =IP+"/dtsc/api/userinfo";
    //设置手势密码
    public final static String SET_HAND_PASS =IP+"/dtsc/api/handPass/update";
    //账户流水，积分
    public final static String SCORE_LIST =IP+"/dtsc/api/score/list";
    //账户流水，收益
    public final static String MONEY_LIST =IP+"/dtsc/api/balance/incomeApply";
    //申请提现
    public final static String APPLY_MONEY =IP+"/dtsc/api/zfb/apply";
    //申请提现
    public final static String APPLY_MONEY_BANK =IP+"/dtsc/api/reqApply";
    //微信支付
    public final static String WX_PAY =IP+"/dtsc/api/wx/income";
    //支付宝支付
    public final static String ALI_PAY =IP+"/dtsc/api/zfb/income";
    //获取支付宝认证信息
    public final static String GET_ALI_DATA =IP+"/dtsc/api/zfb/getAuthInfo";
    //实名认证
    public final static String AUTH =IP+"/auth_ssyg.html";
    //商家申请
    public final static String AUTH2 =IP+"/fx_ssyg.html";
    //隐私协议
    public final static String AUTH3 =IP+"/ys.html";
    //k线图接口
    public final static String KLINE = "http://203.0.113.20:8850/?";

    //获取市场列表
    public final static String MARKET_LIST =IP+"/dtsc/api/kinds/list";
    //获取自己的挂单列表
    public final static String MARKET_MY_LIST =IP+"/dtsc/api/trade/openlist";
    //获取交易记录
    public final static String MARKET_HISTORY_LIST =IP+"/dtsc/api/trade/closelist";
    //交易预报表
    public final static String RECORD_DAY_LIST =IP+"/dtsc/api/trade/report";
    //交易类别列表
    public final static String GOOD_TYPE =IP+"/dtsc/api/kinds_new/list";
    //均价成本据接口
    public final static String GET_SUNM_DW =IP+"/dtsc/api/trade/sumDw";
    //新闻列表
    public final static String NEWS_LIST =IP+"/dtsc/api/news/list";
    //轮播图
    public final static String BANNER_LIST =IP+"/dtsc/api/banner/list";
    //创建订单
    public final static String BUY =IP+"/dtsc/api/trade/open";
    //平仓
    public final static String CLOSE =IP+"/dtsc/api/trade/close";
    //结算
    public final static String SETTLEMENT =IP+"/dtsc/api/trade/deliver";
    //获取交易所列表
    public final static String GOOD_LIST =IP+"/dtsc/api/goods1/list";
    //直播登录
    public final static String GET_REAL_CODE =IP+"/dtsc/api/getUserLiveLogin";
    //意见反馈
    public final static String FEED_BACK =IP+"/dtsc/api/feedback";

    //ws接口
    public final static String WS_DATA_FEED = "ws://203.0.113.20:8851/";
}
