/*
 * Hosts four tab fragments in one container and switches between them from the bottom bar, from
 * bus events and from an optional "tab" extra on the launching intent. Fragments are created the
 * first time their tab is selected. After that they are hidden and shown rather than replaced, so
 * each keeps its state. Every switch calls resetImageViews before setSelect, because setSelect
 * only highlights the chosen tab. Leaving by back takes two presses within two seconds.
 */
package com.brilelio.zhiyi.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brilelio.zhiyi.R;
import com.brilelio.zhiyi.application.MyApplication;
import com.brilelio.zhiyi.fragment.FragmentDiscover;
import com.brilelio.zhiyi.fragment.FragmentMainPage;
import com.brilelio.zhiyi.fragment.FragmentMine;
import com.brilelio.zhiyi.fragment.FragmentOnlineAsk;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends FragmentActivity implements View.OnClickListener {

    private LinearLayout ll_main_page;
    private LinearLayout ll_discover;
    private LinearLayout ll_online_ask;
    private LinearLayout ll_mine;

    private TextView tv_main_page;
    private TextView tv_discover;
    private TextView tv_online_ask;
    private TextView tv_mine;

    private ImageView iv_main_page;
    private ImageView iv_discover;
    private ImageView iv_online_ask;
    private ImageView iv_mine;

    // Fragment对象
    private FragmentMainPage fragmentMainPage;
    /**
     * Each fragment field stays null until its tab is first selected; hideFragment and setSelect
     * treat null as not yet added.
     */
    private FragmentDiscover fragmentDiscover;
    private FragmentOnlineAsk fragmentOnlineAsk;
    private FragmentMine fragmentMine;

    /**
     * Time of the last back press that showed the hint; starting at 0 makes the first press always
     * show the hint.
     */
    long exitTime = 0;// 退出程序时间

    /**
     * Builds a launch intent whose "tab" extra (0 main page, 1 discover, 2 online ask, 3 mine) is
     * read by handleShowType.
     */
    public static Intent createIntent(Context context,int position){
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("tab",position);
        return intent;
    }

    /**
     * Without a "tab" extra nothing changes and tab 0 stays selected; an extra that is not an int
     * makes getIntExtra return 0.
     */
    private void handleShowType(Intent intent){
        if (intent.hasExtra("tab")){
            resetImageViews();
            setSelect(intent.getIntExtra("tab",0));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(null);//不恢复系统保存的Fragment，由setSelect重新添加，避免页面重叠
        setContentView(R.layout.activity_main);
        init();
        // Tab 0 is always added first, so a "tab" extra of 2 also creates the main page fragment
        // and then hides it.
        setSelect(0);
        handleShowType(getIntent());
        MyApplication.getInstance().addActivity(this);
        // Pairs with the unregister call in onDestroy.
        EventBus.getDefault().register(this);
    }

    /**
     * 初始化控件
     */
    private void init() {
        ll_main_page = (LinearLayout) findViewById(R.id.ll_main_page);
        ll_discover = (LinearLayout) findViewById(R.id.ll_discover);
        ll_online_ask = (LinearLayout) findViewById(R.id.ll_online_ask);
        ll_mine = (LinearLayout) findViewById(R.id.ll_mine);

        ll_main_page.setOnClickListener(this);
        ll_discover.setOnClickListener(this);
        ll_online_ask.setOnClickListener(this);
        ll_mine.setOnClickListener(this);

        tv_main_page = (TextView) findViewById(R.id.tv_main_page);
        tv_discover = (TextView) findViewById(R.id.tv_discover);
        tv_online_ask = (TextView) findViewById(R.id.tv_online_ask);
        tv_mine = (TextView) findViewById(R.id.tv_mine);

        iv_main_page = (ImageView) findViewById(R.id.iv_main_page);
        iv_discover = (ImageView) findViewById(R.id.iv_discover);
        iv_online_ask = (ImageView) findViewById(R.id.iv_online_ask);
        iv_mine = (ImageView) findViewById(R.id.iv_mine);
    }

    /**
     * 在主线程接收事件并切换到对应的标签页
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(String[] objects) {
        // The array needs at least one element; there is no key for the main page tab, and
        // unlisted keys are ignored.
        switch (objects[0]) {
            case "discover":// 切换到发现界面
                resetImageViews();
                setSelect(1);
                break;

            case "online_ask":
                resetImageViews();
                setSelect(2);
                break;


            case "mine":
                resetImageViews();
                setSelect(3);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_main_page:
                resetImageViews();
                setSelect(0);
                break;

            case R.id.ll_discover:
                resetImageViews();
                setSelect(1);
                break;

            case R.id.ll_online_ask:
                resetImageViews();
                setSelect(2);
                break;

            case R.id.ll_mine:
                resetImageViews();
                setSelect(3);
                break;
        }
    }

    /**
     * Hides every added fragment, then adds the chosen one on first use or shows it, and colors
     * its label and icon. An index outside 0 to 3 matches no case, so the commit only hides
     * everything and highlights nothing.
     */
    private void setSelect(int index) {
        FragmentManager manager = getSupportFragmentManager();
        // 开启事务
        FragmentTransaction transaction = manager.beginTransaction();
        // 隐藏所有的fragment
        hideFragment(transaction);

        switch (index) {
            case 0:
                if (fragmentMainPage == null) {
                    fragmentMainPage = new FragmentMainPage();
                    transaction.add(R.id.fl, fragmentMainPage);
                } else {
                    transaction.show(fragmentMainPage);
                }

                tv_main_page.setTextColor(Color.parseColor("#872518"));
                iv_main_page.setImageResource(R.drawable.p_main_page_selected);

                break;
            case 1:
                if (fragmentDiscover == null) {
                    fragmentDiscover = new FragmentDiscover();
                    transaction.add(R.id.fl, fragmentDiscover);
                } else {
                    transaction.show(fragmentDiscover);
                }

                tv_discover.setTextColor(Color.parseColor("#872518"));
                iv_discover.setImageResource(R.drawable.p_discover_selected);

                break;
            case 2:
                if (fragmentOnlineAsk == null) {
                    fragmentOnlineAsk = new FragmentOnlineAsk();
                    transaction.add(R.id.fl, fragmentOnlineAsk);
                } else {
                    transaction.show(fragmentOnlineAsk);
                }

                tv_online_ask.setTextColor(Color.parseColor("#872518"));
                iv_online_ask.setImageResource(R.drawable.p_online_ask_selected);

                break;
            case 3:
                if (fragmentMine == null) {
                    fragmentMine = new FragmentMine();
                    transaction.add(R.id.fl, fragmentMine);
                } else {
                    transaction.show(fragmentMine);
                }

                tv_mine.setTextColor(Color.parseColor("#872518"));
                iv_mine.setImageResource(R.drawable.p_mine_selected);

                break;
        }
        // Lets a switch, such as one from a late bus event, go through even after the activity
        // state was saved, instead of throwing.
        transaction.commitAllowingStateLoss();
    }

    /**
     * Only fragments already created are hidden; doing this in the same transaction as the show
     * leaves exactly one tab visible.
     */
    private void hideFragment(FragmentTransaction transaction) {
        if (fragmentMainPage != null) {
            transaction.hide(fragmentMainPage);
        }
        if (fragmentDiscover != null) {
            transaction.hide(fragmentDiscover);
        }
        if (fragmentOnlineAsk != null) {
            transaction.hide(fragmentOnlineAsk);
        }
        if (fragmentMine != null) {
            transaction.hide(fragmentMine);
        }
    }

    /**
     * Greys all four labels and icons; setSelect re-colors just one, so skipping this call would
     * leave the previous tab highlighted as well.
     */
    private void resetImageViews() {
        tv_main_page.setTextColor(Color.parseColor("#a4a2a5"));
        tv_discover.setTextColor(Color.parseColor("#a4a2a5"));
        tv_online_ask.setTextColor(Color.parseColor("#a4a2a5"));
        tv_mine.setTextColor(Color.parseColor("#a4a2a5"));

        iv_main_page.setImageResource(R.drawable.p_main_page_unselected);
        iv_discover.setImageResource(R.drawable.p_discover_unselected);
        iv_online_ask.setImageResource(R.drawable.p_online_ask_unselected);
        iv_mine.setImageResource(R.drawable.p_mine_unselected);
    }

    /**
     * 再按一次返回键退出程序
     */
    @Override
    public void onBackPressed() {
        // Example: a hint at 9,000 ms and a press at 10,000 ms differ by 1000, so the activity
        // closes; a press at 12,500 ms differs by 3500, so the hint shows again and exitTime
        // moves.
        if ((System.currentTimeMillis() - exitTime) > 2000) {
            Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
            exitTime = System.currentTimeMillis();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

}
