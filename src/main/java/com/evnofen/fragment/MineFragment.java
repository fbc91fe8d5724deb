/*
 * Shows the account page. When logged in, it posts a signed request for user info, fills in the
 * name with the login, the balance and the score, saves the response through UserUtils, and then
 * fetches deposit and withdrawal totals the same way. onActivityCreated, onResume and the
 * visibility hint all trigger loading, and each first shows or hides the exit button from the
 * login state. A click opens another screen, some behind a login-gated jump, places a phone call,
 * or logs out, which resets the shown values. All view fields are found in onViewCreated and must
 * exist before any load or click runs.
 */
package com.evnofen.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.velrerio.base.BaseFragment;
import com.velrerio.utils.BaseUtils;
import com.velrerio.utils.MD5Utils;
import com.google.gson.Gson;
import com.evnofen.R;
import com.evnofen.activity.AboutUsActivity;
import com.evnofen.activity.FeedBackActivity;
import com.evnofen.activity.MoneyListActivity;
import com.evnofen.activity.RecordDayActivity;
import com.evnofen.activity.SaleSetHomeActivity;
import com.evnofen.activity.ScoreActivity;
import com.evnofen.bean.SumDwBean;
import com.evnofen.bean.UserInfoBean;
import com.evnofen.utils.GsonRequest;
import com.evnofen.utils.JumpUtils;
import com.evnofen.utils.SharedPreferencesUtils;
import com.evnofen.utils.UserUtils;

import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Map;

public class MineFragment extends BaseFragment implements View.OnClickListener {
    // 请求签名所用的盐值
    private static final String SIGN_SALT = "YOUR_SIGN_SALT";

    /**
     * All assigned in onViewCreated and null before it, which is why setUserVisibleHint checks
     * iv_head before loading.
     */
    private LinearLayout ll_user_top, ll_money, ll_safe, ll_score, ll_money_record,
            ll_feed_back, ll_server_mobile, ll_about;
    private TextView tv_all_count, tv_name, tv_all_money, tv_out_and_in_money;
    private Button bt_exit;
    private ImageView iv_head;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_mine, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ll_user_top = view.findViewById(R.id.ll_user_top);
        tv_all_count = view.findViewById(R.id.tv_all_count);
        bt_exit = view.findViewById(R.id.bt_exit);
        iv_head = view.findViewById(R.id.iv_head);
        tv_name = view.findViewById(R.id.tv_name);
        tv_all_money = view.findViewById(R.id.tv_all_money);
        tv_out_and_in_money = view.findViewById(R.id.tv_out_and_in_money);

        ll_money = view.findViewById(R.id.ll_money);
        ll_safe = view.findViewById(R.id.ll_safe);
        ll_score = view.findViewById(R.id.ll_score);
        ll_money_record = view.findViewById(R.id.ll_money_record);
        ll_feed_back = view.findViewById(R.id.ll_feed_back);
        ll_server_mobile = view.findViewById(R.id.ll_server_mobile);
        ll_about = view.findViewById(R.id.ll_about);

        ll_safe.setOnClickListener(this);
        bt_exit.setOnClickListener(this);
        ll_score.setOnClickListener(this);
        tv_name.setOnClickListener(this);
        ll_money_record.setOnClickListener(this);
        ll_money.setOnClickListener(this);
        ll_feed_back.setOnClickListener(this);
        ll_server_mobile.setOnClickListener(this);
        ll_about.setOnClickListener(this);
        ll_user_top.setOnClickListener(this);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        //当UI加载完毕并且当前页面对用户可见时，调用数据加载方法
        if (isVisibleToUser && iv_head != null) {
            // getUserInfo touches bt_exit first, so calling it before onViewCreated would throw. A
            // non-null iv_head is the sign that the views have been found.
            getUserInfo();
        }
    }

    /**
     * onResume also calls getUserInfo, so the first time the page appears the user info can be
     * requested more than once.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getUserInfo();
    }

    /**
     * When logged out, it only hides the exit button and sends nothing. When logged in, a
     * successful response fills the header, stores the data through UserUtils and chains into
     * getSum.
     */
    private void getUserInfo() {
        if (!UserUtils.isLogin()) {
            bt_exit.setVisibility(View.GONE);
            return;
        } else {
            bt_exit.setVisibility(View.VISIBLE);
        }
        // The body is the JSON of a one-entry map holding the user code, followed with no
        // separator by MD5Utils.encode of that JSON plus SIGN_SALT. Changing the map or the salt
        // changes every signature.
        Map<String, Object> map = new HashMap<>();
        map.put("login", UserUtils.getUserCode());
        Gson gson = new Gson();
        String jsonStr = gson.toJson(map);
        String sign = MD5Utils.encode(jsonStr + SIGN_SALT);
        final GsonRequest<UserInfoBean> gsonRequest = new GsonRequest<>(Request.Method.POST,
                "http://203.0.113.10/dtsc/api/userinfo",
                UserInfoBean.class,
                jsonStr + sign,
                new Response.Listener<UserInfoBean>() {
                    @Override
                    public void onResponse(UserInfoBean response) {
                        // Login is checked again because the user can log out while the request is
                        // in flight. Without this check, a late response would refill the fields
                        // that setExit just reset.
                        if (null != response && response.getCode() == 0 && null != response.getData() && UserUtils.isLogin()) {
                            tv_name.setText(response.getData().getName() + "(" + response.getData().getLogin() + ")");
                            // Grouping is off, so a balance of 12345.6 shows as 12345.6, not
                            // 12,345.6. The default instance keeps at most three fraction digits
                            // and uses the locale's decimal mark.
                            NumberFormat numberFormat = NumberFormat.getInstance();
                            numberFormat.setGroupingUsed(false);//不使用分组
                            tv_all_money.setText(numberFormat.format(response.getData().getBalance().doubleValue()));
                            tv_all_count.setText(response.getData().getScore() + "");//积分
                            UserUtils.setUserInfo(response);
                            // The totals are requested only after user info succeeds, so the
                            // deposit and withdrawal line updates only along this path.
                            getSum();
                        }
                    }
                }, new Response.ErrorListener() {
            // Failures are ignored, and every view keeps whatever it showed before.
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }, context, false);
        queue.add(gsonRequest);
    }

    private void getSum() {
        Map<String, Object> map = new HashMap<>();
        map.put("login", UserUtils.getUserCode());
        Gson gson = new Gson();
        String jsonStr = gson.toJson(map);
        String sign = MD5Utils.encode(jsonStr + SIGN_SALT);
        final GsonRequest<SumDwBean> gsonRequest = new GsonRequest<>(Request.Method.POST,
                "http://203.0.113.10/dtsc/api/trade/sumDw",
                SumDwBean.class,
                jsonStr + sign,
                new Response.Listener<SumDwBean>() {
                    @Override
                    public void onResponse(SumDwBean response) {
                        if (null != response && response.getCode() == 0 && null != response.getData() && UserUtils.isLogin()) {
                            NumberFormat numberFormat = NumberFormat.getInstance();
                            numberFormat.setGroupingUsed(false);//不使用分组
                            // Both sums are shown as absolute values, so a withdrawal total of
                            // -200 appears as 出金 200.
                            tv_out_and_in_money.setText("出金 " + numberFormat.format(Math.abs(response.getData().getWithdrawal_dw()))
                                    + " | 入金 " + numberFormat.format(Math.abs(response.getData().getDeposit_dw())));
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }, context, false);
        queue.add(gsonRequest);
    }

    @Override
    public void onResume() {
        super.onResume();
        getUserInfo();
    }

    @Override
    public void onClick(View v) {
        // Account screens open through jumpToClassByLogin, feedback and about open through
        // jumpToClass, and service calls go to BaseUtils.callPhone.
        switch (v.getId()) {
            case R.id.ll_safe:
                //安全中心
                JumpUtils.jumpToClassByLogin(context, SaleSetHomeActivity.class);
                break;
            case R.id.bt_exit:
                setExit();
                break;
            case R.id.ll_score:
                //积分
                JumpUtils.jumpToClassByLogin(context, ScoreActivity.class);
                break;
            case R.id.ll_money_record:
                //资金记录
                JumpUtils.jumpToClassByLogin(context, RecordDayActivity.class);
                break;
            case R.id.ll_money:
                //资金明细
                JumpUtils.jumpToClassByLogin(context, MoneyListActivity.class);
                break;
            case R.id.ll_feed_back:
                //意见反馈
                JumpUtils.jumpToClass(context, FeedBackActivity.class);

                break;
            case R.id.tv_name:
            case R.id.ll_user_top:
                // tv_name and ll_user_top share this branch. It opens login only when logged out
                // and does nothing for a logged-in user.
                if(!UserUtils.isLogin()){
                    JumpUtils.jumpToLogin(context);
                }
                break;
            case R.id.ll_server_mobile:
                BaseUtils.callPhone(context, "400-0000-000");
                break;
            case R.id.ll_about:
                //关于我们
                JumpUtils.jumpToClass(context, AboutUsActivity.class);
                break;
            default:
                break;
        }
    }

    /**
     * Logs out through UserUtils, then resets the four text fields to their logged-out texts. It
     * also hides the exit button, shows a toast and stores true under changeWeb.
     */
    private void setExit() {
        UserUtils.exit();
        tv_name.setText("点击登录");
        tv_all_money.setText("0.00");
        tv_all_count.setText("0");
        tv_out_and_in_money.setText("出金 0.00 | 入金 0.00");
        bt_exit.setVisibility(View.GONE);
        showToast("退出登录成功！");
        SharedPreferencesUtils.set("changeWeb", true);
    }
}
