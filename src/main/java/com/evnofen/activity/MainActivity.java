/*
 * Hosts five main tabs: a pager shows one fragment per tab, and a radio group mirrors it, each
 * kept in step with the other by index. Swiping checks the radio button at the page index, and
 * tapping a button moves the pager to that button's index without animation. On creation, a
 * logged-in user with the handPass setting on is sent to the gesture check screen first.
 */
package com.evnofen.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.velrerio.base.BaseActivity;
import com.evnofen.R;
import com.evnofen.fragment.HomeFragment;
import com.evnofen.fragment.MarketFragment;
import com.evnofen.fragment.MineFragment;
import com.evnofen.fragment.NewsFragment;
import com.evnofen.fragment.ShopFragment;
import com.evnofen.utils.SharedPreferencesUtils;
import com.evnofen.utils.UserUtils;

public class MainActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {
    /**
     * Created once with the activity; this order must match the order of buttons in rg_tab,
     * because both listeners map by position.
     */
    private final Fragment[] fragments = {new HomeFragment(), new MarketFragment(), new NewsFragment(),
            new ShopFragment(), new MineFragment()};
    private ViewPager view_pager;
    private RadioGroup rg_tab;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initUI();
        initData();
    }

    @Override
    protected void initUI() {
        view_pager = findViewById(R.id.view_pager);
        rg_tab = findViewById(R.id.rg_tab);
        view_pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments[position];
            }

            @Override
            public int getCount() {
                return fragments.length;
            }
        });
        // Assumes child i of rg_tab is a RadioButton; a child of another type at that index would
        // throw ClassCastException.
        view_pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                ((RadioButton) rg_tab.getChildAt(position)).setChecked(true);
            }
        });
        rg_tab.setOnCheckedChangeListener(this);
    }

    @Override
    protected void initData() {
        //开启手势密码时先验证
        if (UserUtils.isLogin() && (Boolean) SharedPreferencesUtils.get("handPass", false)) {
            startActivity(new Intent(context, PassLoginActivity.class));
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // indexOfChild turns the checked id into a position; the third button gives 2, which shows
        // NewsFragment.
        view_pager.setCurrentItem(group.indexOfChild(group.findViewById(checkedId)), false);
    }
}
