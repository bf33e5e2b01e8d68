/*
 * Shows a set of list pages as tabs, built from the WrapInfo passed in the "data" intent extra;
 * with no extra it shows a toast and finishes. onCreate runs initData, initFragments, initView and
 * showUI in that order, because showUI needs the views that initView finds and the titles that
 * initFragments collects. The fragments list and mViewpagerTitles stay index-aligned and back the
 * pager adapter, the tab reselect handler and the touch dispatch. The app bar's vertical offset is
 * tracked so that pull-to-refresh on the current page is enabled only while the bar is fully
 * expanded. EventBus download-count events update the toolbar's download icon.
 */
package cn.com.zennerio.market;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.zennerio.domian.AppField;
import cn.com.zennerio.domian.EventItem;
import cn.com.zennerio.domian.Tag;
import cn.com.zennerio.domian.WrapInfo;
import cn.com.zennerio.fragment.AppCategory;
import cn.com.zennerio.fragment.AppsRecyclerviewFragment;
import cn.com.zennerio.fragment.BaseFragment;
import cn.com.zennerio.fragment.Community;
import cn.com.zennerio.fragment.Friend;
import cn.com.zennerio.fragment.TagCategory;
import cn.com.zennerio.utils.DownLoadUtils;
import cn.com.zennerio.utils.JUtils;
import cn.com.zennerio.utils.SkinManager;
import cn.com.zennerio.utils.ToolbarHelper;
import cn.com.zennerio.utils.Tools;

import com.afollestad.materialdialogs.color.CircleView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import qiu.niorgai.StatusBarCompat;

public class WrapContentActivity extends BaseAppcompact implements AppBarLayout.OnOffsetChangedListener, View.OnClickListener {

    private ViewPager mViewPager;
    private AppBarLayout mAppBarLayout;
    private Toolbar mToolbar;
    private TabLayout mTablayout;
    private View mContent;
    private String mTitle;
    private ArrayList<String> mViewpagerTitles = new ArrayList<>();
    private ArrayList<Tag> tags;
    /**
     * Index of the page to open first, taken from WrapInfo; initFragments compares it against the
     * count of fragments already added, so it counts only tags of a known type.
     */
    private int selectedIndex;
    /**
     * One fragment per page, in tab order, at the same index as its title in mViewpagerTitles.
     */
    private ArrayList<Fragment> fragments = new ArrayList<>();
    private WrapInfo wrapInfo;
    private DownLoadUtils utils;
    /**
     * Stays null until onCreateOptionsMenu runs, which is why the event handler checks it.
     */
    private MenuItem downloadMenu;
    private MyFragmentPagerAdapter fragmentPagerAdapter;
    @Override
    void setSkin() {
        // The status bar gets a darker shade of the skin color, while the toolbar and tabs use the
        // color itself; this needs the views that initView finds, and initView calls it last.
        StatusBarCompat.setStatusBarColor(this, CircleView.shiftColorDown(SkinManager.getManager().getColor()));
        mToolbar.setBackgroundColor(SkinManager.getManager().getColor());
        mTablayout.setBackgroundColor(SkinManager.getManager().getColor());

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When initData fails, the activity is already finishing, so no views or fragments are
        // built; onStart and onStop check mAppBarLayout for null for this case.
        if(initData()){
            initFragments();
            initView();
            showUI();
        }
    }

    private void showUI() {
        // The adapter holds the same titles list, so page titles follow the order in which
        // initFragments added them.
        fragmentPagerAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager(),mViewpagerTitles);
        mTablayout.setTabsFromPagerAdapter(fragmentPagerAdapter);
        mViewPager.setAdapter(fragmentPagerAdapter);
        // A limit equal to the page count keeps every created page attached instead of destroying
        // pages that are out of view.
        mViewPager.setOffscreenPageLimit(mViewpagerTitles.size());
        mTablayout.setupWithViewPager(mViewPager);
        mTablayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                mViewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                //刷新列表滚动到顶部
                if(fragments != null && fragments.size() > 0){
                    // The tab position indexes fragments directly, because adapter positions are
                    // list indexes.
                    Fragment fragment = fragments.get(tab.getPosition());

                    Class clazzChild = fragment.getClass();
                    Class clazzParent = BaseFragment.class;
                    // Only BaseFragment subclasses can scroll to top; any other fragment ignores a
                    // reselect.
                    if (clazzParent.isAssignableFrom(clazzChild)) {
                        ((BaseFragment)fragment).scrollToTop();
                    }
                }

            }
        });
        // With one page or none, selectedIndex is not applied, and clearing the scroll flags pins
        // the toolbar so it no longer scrolls away with the content.
        if(mViewpagerTitles.size() > 1){
            mTablayout.setVisibility(View.VISIBLE);
            mViewPager.setCurrentItem(selectedIndex);
        }else{
            AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) mToolbar.getLayoutParams();
            params.setScrollFlags(0);
        }

    }

    /**
     * 初始化数据
     */
    private boolean initData() {
        wrapInfo = (WrapInfo) getIntent().getSerializableExtra("data");
        if(null == wrapInfo){
            JUtils.Toast("无内容");
            finish();
            return false;
        }
        tags = wrapInfo.getTags();
        mTitle = wrapInfo.getName();
        selectedIndex = wrapInfo.getIndex();
        //检测下载列表的数据
        utils = DownLoadUtils.getInstance(this);
        return true;
    }

    /**
     * 初始化fragment实例
     */
    private void initFragments() {
        for (int i = 0;i < tags.size();i++) {
            Tag tag = tags.get(i);
            Fragment fragment = null;

            String type = tag.getType();
                // A type that matches no branch leaves fragment null; its bundle is still built,
                // and the tag is then skipped below.
                if (type.equals("community")||type.equals("faxian")||type.equals("user")) {
                    fragment = new Community();
                }else if (type.equals("zan")||type.equals("list")||type.equals("app")) {
                    fragment = new AppsRecyclerviewFragment();
                }else if (type.equals("friend")) {
                    fragment = new Friend();
                }else if (type.equals("dir")) {
                    fragment = new AppCategory();
                }else if(type.equals("fxtag")){
                    fragment = new TagCategory();
                }

                Bundle bundle;
                // A bundle already on the tag is used as is, so quickrun, url, title and isdel are
                // set only for tags without one.
                if(tag.getBundle() != null){
                    bundle = tag.getBundle();
                }else{
                    bundle = new Bundle();
                    // The quickrun flag is true only for the page that opens first, so that page
                    // can start loading at once while the other pages wait. Pages are counted as
                    // added, since tags of an unknown type get none.
                    if(fragments.size() == selectedIndex){
                        bundle.putBoolean("quickrun", true);
                    }else{
                        bundle.putBoolean("quickrun", false);
                    }
                    bundle.putString("url", tag.getUrl());
                    bundle.putString("title", tag.getName());
                    bundle.putBoolean("isdel", tag.isDel());
                    Tools.print("tag.getUrl() =" + tag.getUrl());
                }
                // Skipping here adds no title either, which keeps titles and fragments aligned.
                if(fragment == null){
                    Tools.print("fragment ="+tag.getType());
                    continue;
                }
                fragment.setArguments(bundle);

                if(mViewpagerTitles == null){
                    mViewpagerTitles = new ArrayList<>();
                }
            mViewpagerTitles.add(tag.getName());

                fragments.add(fragment);

        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in initView.
        EventBus.getDefault().unregister(this);
    }

    /**
     * 初始化View
     */
    private void initView() {
        // Registering makes onEventMainThread receive EventBus posts.
        EventBus.getDefault().register(this);
        setContentView(R.layout.wrap_content_activity);
        Tools.setStatusbarColor(this,SkinManager.getManager().getColor());
        mAppBarLayout = (AppBarLayout) findViewById(R.id.appbar);
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mContent = findViewById(R.id.content);
        mTablayout = (TabLayout) findViewById(R.id.tabs);
        mViewPager = (ViewPager) findViewById(R.id.viewpager);
        // Search pages inflate a stub header with a back button and the query text, both handled
        // in onClick, in place of the action-bar toolbar setup.
        if(null != wrapInfo && wrapInfo.isSearch()){
            ViewStub viewStub = (ViewStub) findViewById(R.id.viewstub);
            viewStub.inflate();

            ImageView back = (ImageView) findViewById(R.id.back);
            TextView textView = (TextView) findViewById(R.id.textview);
            textView.setText(wrapInfo.getName());
            back.setOnClickListener(this);
            textView.setOnClickListener(this);
            autoManagerSearchActivittyMaxCount();
        }else{
            mToolbar.setTitle(mTitle);
            setSupportActionBar(mToolbar);
            mToolbar.setNavigationIcon(R.mipmap.navigation_back);
            mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
        }
        // This runs after both branches; in the search branch setSupportActionBar is never called,
        // so the toolbar itself is hidden rather than the support action bar.
        if(null != wrapInfo && wrapInfo.isHideToolbar()){
            mToolbar.setVisibility(View.GONE);
        }
        setSkin();
    }

    /**
     * 控制搜索页面的数量，最多保留5个，超出时关闭最早打开的
     */
    private void autoManagerSearchActivittyMaxCount() {
        // Keeps at most five search pages in the shared list. When five are already held, the
        // oldest at index 0 is removed and finished before this one is added; for example, opening
        // a sixth page closes the first and leaves five.
        if(AppField.searchActivities.size() >= 5){
            Activity activity =  AppField.searchActivities.get(0);
            AppField.searchActivities.remove(activity);
            activity.finish();
            Tools.print("~~~~~~~~~~~~~~执行~~~~~~~~~~~~~~~");
        }
        AppField.searchActivities.add(this);

    }


    /**
     * 0 when the app bar is fully expanded, negative as it collapses; it is updated only between
     * onStart and onStop.
     */
    private int appBarOffset;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id){
            case R.id.download:
                startActivity(new Intent(getBaseContext(),DownloadStateActivity.class));
                break;
            case R.id.search:
                startActivity(new Intent(getBaseContext(), Search.class));
                break;
        }


        return super.onOptionsItemSelected(item);
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.wrap,menu);
        downloadMenu = menu.findItem(R.id.download);
        // An empty string is passed when the download list has entries and null otherwise;
        // onEventMainThread makes the same choice.
        if(utils.getDownFileBeans().size() > 0){
            //通知下载中
            ToolbarHelper.update(this, downloadMenu, getResources().getDrawable(R.mipmap.white_download), "");
        }else{
            ToolbarHelper.update(this, downloadMenu, getResources().getDrawable(R.mipmap.white_download), null);
        }

        return true;
    }
    /**
     * 监听toolbar search 点击事件
     * @param v
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back:
                finish();
                break;
            case R.id.textview:
                //跳转到新的搜索页面
                Intent intent = new Intent(getBaseContext(),Search.class);
                // The current query text is passed to a new Search page as "key".
                intent.putExtra("key", ((TextView) v).getText().toString());
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        appBarOffset = verticalOffset;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Offset updates are received only while the activity is started.
        if (mAppBarLayout != null) mAppBarLayout.addOnOffsetChangedListener(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mAppBarLayout != null) mAppBarLayout.removeOnOffsetChangedListener(this);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only down, up and cancel re-evaluate refresh, so during a move the setting from the down
        // event stays.
        int action = MotionEventCompat.getActionMasked(ev);
        switch (action){
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if(fragments != null){
                    BaseFragment fragment = (BaseFragment) fragments.get(mViewPager.getCurrentItem());
                    // Pull-to-refresh on the visible page is enabled only at offset 0, meaning the
                    // app bar is fully expanded.
                    if(appBarOffset == 0){
                        fragment.setSwipeToRefreshEnabled(true);
                    }else{
                        fragment.setSwipeToRefreshEnabled(false);
                    }
                }
                break;
        }
        // The event is always passed on; this method only adjusts refresh state.
        return super.dispatchTouchEvent(ev);
    }

    public void onEventMainThread(EventItem eventItem){
        int receiveObject = eventItem.getReceiveObject();
        // Events for other receivers and other message types are ignored.
        if(EventItem.WRAP_OBJECT == receiveObject){
            switch (eventItem.getMessageType()){
                case EventItem.DOWNLOAD_COUNT:
                    if (downloadMenu != null && utils.getDownFileBeans().size() > 0) {
                        //通知下载中
                        ToolbarHelper.update(this, downloadMenu, getResources().getDrawable(R.mipmap.white_download), "");
                    }else{
                        ToolbarHelper.update(this, downloadMenu, getResources().getDrawable(R.mipmap.white_download), null);
                    }
                    break;

            }
        }
    }


    /**
     * Pages and their count come from the activity's fragments list, and titles come from the list
     * passed in, which is mViewpagerTitles.
     */
    private class MyFragmentPagerAdapter extends FragmentPagerAdapter {
        ArrayList<String> titles;

        public MyFragmentPagerAdapter(FragmentManager fm ,ArrayList<String> titles){
            super(fm);
            this.titles = titles;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }

}
