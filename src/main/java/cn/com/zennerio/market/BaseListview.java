/*
 * Provides the shared screen for paged item lists. A subclass sets flags, title, URL and edit
 * buttons in initCustomSetting, supplies the adapter, and fetches pages in loadWeb. This class
 * builds the layout, wires the title bar, edit area and list listeners, and reacts to result
 * messages. Every result reaches the views through UpdateHandler: START triggers the first
 * loadWeb, FIRSTGETITEMSUCCESS installs the adapter, and GETITEMSUCCESS appends tempList to items.
 * Scrolling near the end of items requests the next page from initUrl plus the offset for moffset,
 * and paging flags shared with subclasses record how far that request has got.
 */
package cn.com.zennerio.market;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.zennerio.cache.AppConfig;
import cn.com.zennerio.cache.AppManager;
import cn.com.zennerio.domian.Item;
import cn.com.zennerio.domian.SJLYURLS;
import cn.com.zennerio.fragment.DetailInfo;
import cn.com.zennerio.utils.Tools;

import java.util.ArrayList;
import java.util.List;

/**
 * 基类 所有绑定数据的页面集成的基类（抽象类）
 */
@SuppressLint("ResourceAsColor")
abstract public class BaseListview extends BaseActivity {

    /**
     * Message codes handled by UpdateHandler; GETITEMERROR with arg1 equal to 1 marks a failed
     * next page rather than a failed first load.
     */
    protected static final int NOSOFT = 0;
    protected static final int FIRSTGETITEMSUCCESS = 1;// 获取数据成功并更新Listview视图
    protected static final int GETITEMERROR = -1;// 获取数据失败
    protected static final int NOTIFY = 4;// 通知UI数据变化
    /**
     * Rebuilds the whole screen by calling start() again.
     */
    protected static final int FIRST = 11;
    protected static final int GETITEMSUCCESS = 8;// 获取下一页数据成功并追加到列表
    /**
     * Sent once from a background thread in start(), so the first loadWeb(null) runs from the
     * handler.
     */
    protected static final int START = 5;
    protected String subName;
    protected boolean isHideNavigation;// 删除顶部title
    protected boolean isStartDownList = false;// 是 已经启动 加载下一页
    protected boolean BaseAdapter;
    protected boolean isDownloaded = false;// 是 已成功下载数据
    /**
     * Set when the near-bottom branch of onScroll posts GETITEMSUCCESS itself; cleared once the
     * page is appended.
     */
    protected boolean isSlow = false;
    protected boolean isReach = false;// 是 数据滑动到底部
    /**
     * Whether scroll paging is on; onScroll does nothing while it is false, and a true value adds
     * the footer on the first load.
     */
    protected boolean isScroll = false;
    /**
     * Paging state that applies after the pending page; it is copied into isScroll when
     * GETITEMSUCCESS appends that page, so a false value ends paging and removes the footer.
     */
    protected boolean tempIsScroll = false;
    protected LayoutInflater inflater;
    protected AppConfig instance = AppConfig.getInstance();// 应用的全局状态
    // UI定义如下
    protected ListView listView;
    protected ProgressBar dialog;
    protected TextView prompt;
    protected TextView titleTextview;
    protected ImageView back;
    protected ImageView download;
    protected ImageView edit;
    protected ProgressBar footerDialog;
    protected ViewGroup undefinedLayout;
    protected ViewGroup navigation;
    protected BaseAdapter adapter;

    /**
     * List sizes at which the near-bottom branch of onScroll has already fired, so it fires at
     * most once per size until initField clears them.
     */
    protected List<Integer> loadedIndex = new ArrayList<Integer>();
    /**
     * The fetched page waiting to be appended; GETITEMSUCCESS reads its size and adds it to items,
     * so it has to be filled before that message is sent.
     */
    protected ArrayList<Item> tempList = null;
    protected PackageManager packageManager;
    protected ArrayList<Item> items = new ArrayList<Item>();
    private ArrayList<Integer> positions = new ArrayList<Integer>();
    /**
     * Created with the activity on the main thread, so messages posted from other threads are
     * handled on that thread.
     */
    protected UpdateHandler handler = new UpdateHandler();

    /**
     * Offset passed to SJLYURLS.getOffset for the next page; each successful load adds AppConfig's
     * offset to it, and a retry after a failure reuses the current value.
     */
    private int moffset = 0;// 下一页

    private String initUrl;
    /**
     * maxIndex is the highest last-visible position seen; perpage is the size of the last appended
     * page and stays 0 until one is appended, which keeps onScroll on its default thresholds.
     */
    protected int maxIndex = 0, perpage = 0;
    private boolean isUseCache, isHasDriver, isShowIcon, isFliter, isShowDownload;
    private int mlastItem;
    protected String activityTitle;
    private Button one, two, three;
    private CheckBox allSelector;
    private View editLayout;
    private View.OnClickListener oneClickListener, twoClickListener, threeClickListener;
    private String oneButtonText, twoButtonText, threeButtonText;
    private int oneDrawableId, twoDrawableId, threeDrawableId, buttonCount;
    private ImageView search;
    private View checkArea;
    private boolean isShowSearch;
    private boolean isHideEdit;
    private View footLayout;
    private TextView footerPrompt;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Views and lists are dropped after super.onDestroy; UpdateHandler checks listView for
        // null, so messages that arrive later are ignored.
        listView = null;
        inflater = null;
        if (items != null)
            items.clear();
        items = null;
        if (positions != null)
            positions.clear();
        positions = null;
        handler = null;
        subName = null;
        if (loadedIndex != null)
            loadedIndex.clear();
        loadedIndex = null;
        if (tempList != null)
            tempList.clear();
        tempList = null;
        undefinedLayout = null;
        packageManager = null;
        dialog = null;
        prompt = null;
        activityTitle = null;
        back = null;
        download = null;
        edit = null;
        footerDialog = null;
        footerPrompt = null;
        footLayout = null;
        search = null;
        checkArea = null;
        editLayout = null;
        oneButtonText = null;
        twoButtonText = null;
        threeButtonText = null;
        oneClickListener = null;
        twoClickListener = null;
        threeClickListener = null;
        one = null;
        two = null;
        three = null;
        allSelector = null;
        navigation = null;
        titleTextview = null;
        // Counterpart of addActivity in onCreate.
        AppManager.getAppManager().finishActivity(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features have to be requested before any content view is set, which happens later
        // in start().
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // Without app-wide initialisation the screen closes at once, before it registers with
        // AppManager or builds any view.
        if (!AppConfig.getInstance().getIsInit()) {
            finish();
            return;
        }
        AppManager.getAppManager().addActivity(this);
        start();
    }

    /**
     * Runs initCustomSetting first so that the flags, title and button settings it stores are in
     * place when switchModel applies them to the views found by findView. The first load is not
     * started directly: a START message is posted and the loading spinner is shown.
     */
    private void start() {
        setContentView(R.layout.base_listview);
        if (!isHideNavigation) {
        }
        initCustomSetting();
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        packageManager = getPackageManager();
        findView();
        switchModel();
        titleTextview.setText(activityTitle);
        // listener
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }

        });
        // Ticking the select-all box marks or unmarks every item, then redraws the rows.
        allSelector.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                for (Item item : items) {
                    item.setSelecte(isChecked);
                }
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            }
        });
        // Toggles the edit area; closing it also clears every selection.
        edit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (editLayout.getVisibility() == View.GONE) {// 显示编辑区
                    editLayout.setVisibility(View.VISIBLE);
                } else {// 隐藏编辑区
                    editLayout.setVisibility(View.GONE);
                    for (Item item : items) {
                        item.setSelecte(false);
                    }
                }
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            }
        });
        // The wider check area flips the select-all box, which then runs the listener above.
        checkArea.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (allSelector.isChecked()) {
                    allSelector.setChecked(false);
                } else {
                    allSelector.setChecked(true);
                }
            }
        });
        download.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(new Intent(BaseListview.this, DownloadStateActivity.class));
            }
        });
        // The empty-state area retries the first load only while it shows a prompt containing the
        // failure wording; while the spinner shows, the prompt is hidden and a tap does nothing.
        undefinedLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (prompt.getVisibility() == View.VISIBLE) {
                    if (prompt.getText().toString().contains("加载失败")) {
                        promptDialog();
                        loadWeb(null);
                    }
                }
            }
        });

        listView.setOnItemClickListener(new MItemListener());
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // Trigger distances from the end of items are 7 and 4 until a page size is known,
                // then a third and a sixth of it. With perpage 20 they are 6 and 3. Integer
                // division keeps perpage/3 at least perpage/6, so loadInt is never below downInt.
                int loadInt = 7, downInt = 4;
                if (perpage > 0) {
                    loadInt = perpage / 3;
                    downInt = perpage / 6;
                }
                // Index of the last visible row; it is -1 when nothing is visible, for example
                // first 0 and count 0.
                mlastItem = firstVisibleItem + visibleItemCount - 1;
                if (mlastItem > maxIndex) {// 获取最大的位置
                    maxIndex = mlastItem;
                }
                if (isScroll && mlastItem != -1) {
                    synchronized (BaseListview.this) {
                        // Example with 20 items and loadInt 6: once the last visible index reaches
                        // 14, 14 + 6 = 20 reaches the size and the next page is requested, and
                        // isStartDownList blocks a second request until GETITEMSUCCESS clears it.
                        if ((mlastItem + loadInt) >= items.size()
                                && !isStartDownList) {
                            if (isScroll) {
                                isStartDownList = true;
                                // 启动分页
                                loadWeb(initUrl + SJLYURLS.getInstance().getOffset(moffset));
                            }
                        } else if ((mlastItem + downInt) >= items.size()
                                && !loadedIndex.contains(items.size())) {
                            // Because loadInt is at least downInt, this branch is reached only
                            // while a page request is already running. It runs once per list size
                            // and posts GETITEMSUCCESS itself only if isDownloaded shows the page
                            // has already arrived.
                            isReach = true;
                            loadedIndex.add(items.size());
                            if (isDownloaded) {
                                isSlow = true;
                                Tools.sendMessage(handler,
                                        GETITEMSUCCESS);
                            }
                        }
                    }
                }
            }
        });
        // Posting START from a separate thread returns at once, so start() finishes and the
        // spinner below is shown before the handler runs loadWeb(null) on the main thread.
        new Thread(new Runnable() {

            @Override
            public void run() {
                Tools.sendMessage(handler, START);
            }
        }).start();
        promptDialog();
    }

    /**
     * 显示或隐藏标题、列表的缺省项且切换布局
     */
    private void switchModel() {
        if (!isHasDriver) {
            listView.setDivider(null);
        }
        if (isHideNavigation) {
            navigation.setVisibility(View.GONE);
        }
        if (isShowSearch) {
            search.setVisibility(View.VISIBLE);
            search.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(BaseListview.this, Search.class);
                    startActivity(intent);
                }
            });
        } else {
            search.setVisibility(View.GONE);
        }
        if (!isShowDownload) {
            download.setVisibility(View.GONE);
        }
        if (isHideEdit) {
            edit.setVisibility(View.GONE);
        } else {
            // buttonCount 1 or 2 hides the unused buttons; any other value, including 0, shows and
            // wires all three.
            if (buttonCount == 1) {
                two.setVisibility(View.GONE);
                three.setVisibility(View.GONE);
                one.setOnClickListener(oneClickListener);
                one.setText(oneButtonText);
            } else if (buttonCount == 2) {
                three.setVisibility(View.GONE);
                one.setOnClickListener(oneClickListener);
                two.setOnClickListener(twoClickListener);
                one.setText(oneButtonText);
                two.setText(twoButtonText);
            } else {
                one.setOnClickListener(oneClickListener);
                two.setOnClickListener(twoClickListener);
                three.setOnClickListener(threeClickListener);
                one.setText(oneButtonText);
                two.setText(twoButtonText);
                three.setText(threeButtonText);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        // Back first closes an open edit area and clears the selections, as the edit button does;
        // only when none is open does it finish the activity, and the key is always reported as
        // handled.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!isHideEdit() && editLayout.getVisibility() == View.VISIBLE) {
                editLayout.setVisibility(View.GONE);
                for (Item item : items) {
                    item.setSelecte(false);
                }
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            } else {
                finish();
            }
            result = true;
        } else if (keyCode == KeyEvent.KEYCODE_MENU) {
            // Menu acts as the edit button, but only while that button is shown.
            if (edit.getVisibility() == View.VISIBLE)
                edit.performClick();
            result = true;
        }
        return result;
    }

    /**
     * Called at the start of start(), before any view is looked up, so it can store settings but
     * not touch views on the first start.
     */
    abstract protected void initCustomSetting();

    /**
     * Called on every first successful load; the adapter it returns is set on listView and
     * notified as pages are appended.
     */
    protected abstract BaseAdapter getAdapter();

    /**
     * url is null for the first load and for retries from the empty screen, and initUrl plus the
     * paging offset for a next page; results reach the screen only as messages to handler, and
     * GETITEMSUCCESS reads tempList.
     */
    abstract protected void loadWeb(String url);

    /**
     * 处理界面更新消息
     */
    public class UpdateHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // After onDestroy the list and views are gone, so a queued message or a page that
            // arrives late is dropped.
            if (listView == null)
                return;
            switch (msg.what) {
                case FIRSTGETITEMSUCCESS:// 第一次获取数据成功
                    if (!isHideEdit)
                        edit.setVisibility(View.VISIBLE);
                    // The first page also advances moffset, so the first scroll request asks for
                    // the page after it.
                    moffset += AppConfig.getInstance().getOffset();
                    diaplayListview();
                    adapter = getAdapter();
                    // The footer is added before setAdapter, which older ListView versions
                    // require.
                    if (isScroll)
                        alterListviewFoot(true);
                    listView.setAdapter(adapter);
                    break;
                case GETITEMERROR: // 获取数据异常
                    // arg1 1 marks a failed next page, shown in the footer so the loaded rows
                    // stay; any other value replaces the list with the error prompt.
                    if (msg.arg1 != 1) {
                        promptError();
                    } else {
                        alterListviewFoot(false);
                    }
                    break;
                case NOSOFT:// 适合应用为0
                    // No items to show: the zero prompt replaces the list, and the footer and edit
                    // controls are removed.
                    promptZeroApp();
                    listView.removeFooterView(footLayout);
                    edit.setVisibility(View.GONE);
                    editLayout.setVisibility(View.GONE);
                    break;
                case FIRST:
                    start();
                    break;
                case NOTIFY:
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                    break;
                case START:
                    loadWeb(null);
                    break;
                // Treated the same as NOTIFY.
                case 6:
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                    break;
                case 18:
                    listView.requestLayout();
                    break;
                case GETITEMSUCCESS:
                    // The loader's tempIsScroll decides whether paging continues after this page.
                    isScroll = tempIsScroll;
                    moffset += AppConfig.getInstance().getOffset();
                    // perpage becomes this page's size, so the later thresholds in onScroll follow
                    // it.
                    perpage = tempList.size();
                    if (!isScroll)
                        listView.removeFooterView(footLayout);
                    items.addAll(tempList);
                    tempList = null;
                    adapter.notifyDataSetChanged();
                    // Resetting these flags reopens both branches of onScroll for the next page.
                    isDownloaded = false;
                    isSlow = false;
                    isReach = false;
                    isStartDownList = false;
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Resets paging state to its starting values; items, adapter and footer are left as they are.
     */
    private void initField() {
        loadedIndex.clear();
        positions.clear();
        mlastItem = 0;
        tempList = null;
        moffset = 0;
        isStartDownList = false;
        isDownloaded = false;
        isSlow = false;
        isReach = false;
        isScroll = false;
        tempIsScroll = false;
    }

    /**
     * 重新加载当前页面的资源
     */
    protected void refresh() {
        // Starts over from the first page: paging state reset, spinner shown, then loadWeb(null).
        initField();
        promptDialog();
        loadWeb(null);
    }

    @Override
    protected void onResume() {
        // Redraws the rows on return so they show any item state that changed while the activity
        // was hidden.
        if (adapter != null)
            adapter.notifyDataSetChanged();
        super.onResume();
    }

    private class MItemListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> listview, View view,
                                int position, long id) {
            // position is used directly as an index into items, since no header view is added; the
            // extras travel under the data key as one Bundle.
            Bundle bundle = new Bundle();
            bundle.putString("id", items.get(position).getID());// 这是软件ID
            bundle.putString("apptype", items.get(position).getAppType());// 这是软件类型
            bundle.putString("packagename", items.get(position)
                    .getPackageName());
            bundle.putString("icon", items.get(position).getIcon());
            bundle.putString("name", items.get(position).getTitle());
            Intent intent = new Intent(BaseListview.this, DetailInfo.class);
            intent.putExtra("data", bundle);
            startActivity(intent);
        }

    }

    /**
     * Has to run after setContentView(R.layout.base_listview), because every id is looked up in
     * that layout.
     */
    private void findView() {
        titleTextview = (TextView) findViewById(R.id.type_1);
        back = (ImageView) findViewById(R.id.back);
        navigation = (ViewGroup) findViewById(R.id.navigation);
        download = (ImageView) findViewById(R.id.download);
        search = (ImageView) findViewById(R.id.search);
        edit = (ImageView) findViewById(R.id.right);
        listView = (ListView) findViewById(R.id.listview);
        undefinedLayout = (ViewGroup) findViewById(R.id.undefinded);
        prompt = (TextView) findViewById(R.id.prompt);
        editLayout = findViewById(R.id.edit_layout);
        dialog = (ProgressBar) findViewById(R.id.progressbar);
        checkArea = findViewById(R.id.check_area);
        allSelector = (CheckBox) findViewById(R.id.all_selecte);
        one = (Button) findViewById(R.id.one);
        two = (Button) findViewById(R.id.two);
        three = (Button) findViewById(R.id.three);
    }

    /**
     * 处理加载尾视图对象
     *
     * @param isLoadNext true 显示加载下一页，false 显示加载失败
     */
    private void alterListviewFoot(boolean isLoadNext) {
        // The footer is inflated once and reused. Its click retries only while it shows the
        // failure text, and then reloads the page for the current moffset, which is advanced only
        // on success.
        if (footLayout == null) {
            footLayout = inflater.inflate(R.layout.listview_footview, null);
            footerPrompt = (TextView) footLayout.findViewById(R.id.tv);
            footerDialog = (ProgressBar) footLayout.findViewById(R.id.progressbar);
            footLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (footerPrompt.getText().toString().contains("加载失败")) {
                        footerPrompt.setVisibility(View.INVISIBLE);
                        footerDialog.setVisibility(View.VISIBLE);
                        loadWeb(initUrl
                                + SJLYURLS.getInstance().getOffset(moffset));
                    }
                }
            });
        }
        if (isLoadNext) {
            footerPrompt.setTextColor(Color.parseColor("#8e8e8e"));
            footerPrompt.setText("加载下一页...");
        } else {
            footerPrompt.setTextColor(Color.parseColor("#ff0000"));
            footerPrompt.setText("加载失败,点击重试");
        }
        // Both states show the text, not the spinner; the spinner appears only after a retry tap.
        footerDialog.setVisibility(View.INVISIBLE);
        footerPrompt.setVisibility(View.VISIBLE);
        // Guards against adding the same footer twice when its state changes.
        if (listView.getFooterViewsCount() < 1) {
            listView.addFooterView(footLayout);
        }
    }

    /**
     * 显示适合应用数量为0的提示
     */
    protected void promptZeroApp() {
        undefinedLayout.setVisibility(View.VISIBLE);
        prompt.setText(getResources().getString(R.string.zero_app));
        prompt.setVisibility(View.VISIBLE);
        // Hides the spinner that promptDialog showed.
        dialog.setVisibility(View.GONE);
    }

    /**
     * 显示加载错误的提示
     */
    private void promptError() {
        undefinedLayout.setVisibility(View.VISIBLE);

        String netText = "";
        // A line about the network is added in front only when AppConfig reports no connection.
        if (!AppConfig.getInstance().getIsNetConnetion()) {
            netText = "当前网络不可用!\n";
        }
        prompt.setText(netText + getResources().getString(R.string.load_error));
        prompt.setVisibility(View.VISIBLE);
        dialog.setVisibility(View.GONE);
    }

    /**
     * 显示列表
     */
    private void diaplayListview() {
        undefinedLayout.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
    }

    /**
     * 显示加载对话框
     */
    private void promptDialog() {
        // While loading, the empty-state area shows only the spinner, and with the prompt hidden
        // its retry tap does nothing.
        undefinedLayout.setVisibility(View.VISIBLE);
        prompt.setVisibility(View.GONE);
        dialog.setVisibility(View.VISIBLE);
    }

    public String getActivityTitle() {
        return activityTitle;
    }

    /**
     * Whether list dividers stay; false removes them in switchModel.
     */
    public boolean isHasDriver() {
        return isHasDriver;
    }

    public void setHasDriver(boolean isHasDriver) {
        this.isHasDriver = isHasDriver;
    }

    /**
     * Read by onKeyDown and switchModel; true hides the edit button, so Menu then does nothing.
     */
    public boolean isHideEdit() {
        return isHideEdit;
    }

    public void setHideEdit(boolean isHideEdit) {
        this.isHideEdit = isHideEdit;
    }

    public boolean isShowSearch() {
        return isShowSearch;
    }

    /**
     * Read only in switchModel, so it takes effect when set in initCustomSetting.
     */
    public void setShowSearch(boolean isShowSearch) {
        this.isShowSearch = isShowSearch;
    }

    /**
     * Shown in the title bar when start() runs; a later change does not reach the view.
     */
    public void setActivityTitle(String activityTitle) {
        this.activityTitle = activityTitle;
    }

    public String getInitUrl() {
        return initUrl;
    }

    /**
     * Base for next-page URLs; the paging offset from SJLYURLS is appended to it.
     */
    public void setInitUrl(String initUrl) {
        this.initUrl = initUrl;
    }

    public boolean isHideNavigation() {
        return isHideNavigation;
    }

    /**
     * Read in switchModel; true hides the whole navigation bar.
     */
    public void setHideNavigation(boolean isHideNavigation) {
        this.isHideNavigation = isHideNavigation;
    }

    public boolean isShowIcon() {
        return isShowIcon;
    }

    public void setShowIcon(boolean isShowIcon) {
        this.isShowIcon = isShowIcon;
    }

    public boolean isFliter() {
        return isFliter;
    }

    public void setFliter(boolean isFliter) {
        this.isFliter = isFliter;
    }

    public boolean isUseCache() {
        return isUseCache;
    }

    public void setUseCache(boolean isUseCache) {
        this.isUseCache = isUseCache;
    }

    public View.OnClickListener getOneClickListener() {
        return oneClickListener;
    }

    public void setOneClickListener(View.OnClickListener oneClickListener) {
        this.oneClickListener = oneClickListener;
    }

    public View.OnClickListener getTwoClickListener() {
        return twoClickListener;
    }

    public boolean isShowDownload() {
        return isShowDownload;
    }

    public void setShowDownload(boolean isShowDownload) {
        this.isShowDownload = isShowDownload;
    }

    public void setTwoClickListener(View.OnClickListener twoClickListener) {
        this.twoClickListener = twoClickListener;
    }

    public View.OnClickListener getThreeClickListener() {
        return threeClickListener;
    }

    public void setThreeClickListener(View.OnClickListener threeClickListener) {
        this.threeClickListener = threeClickListener;
    }

    public int getButtonCount() {
        return buttonCount;
    }

    /**
     * 1 or 2 hides the remaining buttons; any other value uses all three.
     */
    public void setButtonCount(int buttonCount) {
        this.buttonCount = buttonCount;
    }

    public int getOneDrawableId() {
        return oneDrawableId;
    }

    public void setOneDrawableId(int oneDrawableId) {
        this.oneDrawableId = oneDrawableId;
    }

    public int getTwoDrawableId() {
        return twoDrawableId;
    }

    public void setTwoDrawableId(int twoDrawableId) {
        this.twoDrawableId = twoDrawableId;
    }

    public int getThreeDrawableId() {
        return threeDrawableId;
    }

    public void setThreeDrawableId(int threeDrawableId) {
        this.threeDrawableId = threeDrawableId;
    }

    public String getOneButtonText() {
        return oneButtonText;
    }

    public void setOneButtonText(String oneButtonText) {
        this.oneButtonText = oneButtonText;
    }

    public String getTwoButtonText() {
        return twoButtonText;
    }

    public void setTwoButtonText(String twoButtonText) {
        this.twoButtonText = twoButtonText;
    }

    public String getThreeButtonText() {
        return threeButtonText;
    }

    public void setThreeButtonText(String threeButtonText) {
        this.threeButtonText = threeButtonText;
    }

    public View getEditLayout() {
        return editLayout;
    }

    /**
     * findView replaces this view on every start().
     */
    public void setEditLayout(View editLayout) {
        this.editLayout = editLayout;
    }

}
