/*
 * Builds the settings screen as a ListView of rows made from an in-memory Item list, and applies
 * each row's action to the shared SettingItem singleton and to stored preferences. init turns a
 * fixed list of titles into typed Items. MyAdapter draws each Item by its type and reads current
 * values from SettingItem and LocalDir. The click listener dispatches first on view type and then
 * on the exact title text, and titles are matched as strings in init, the click handler and
 * getView, so a renamed title must change in all three. Slow work runs on the shared executor and
 * posts back to a view for UI updates, and EventBus events redraw the list or apply brightness.
 */
package cn.com.zennerio.market;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.zennerio.cache.AppConfig;
import cn.com.zennerio.cache.AppManager;
import cn.com.zennerio.cache.LocalFileCache;
import cn.com.zennerio.domian.AllHandler;
import cn.com.zennerio.domian.EventItem;
import cn.com.zennerio.domian.LocalDir;
import cn.com.zennerio.domian.MSGInfo;
import cn.com.zennerio.domian.SettingItem;
import cn.com.zennerio.root.ExecCmd;
import cn.com.zennerio.utils.FileUtil;
import cn.com.zennerio.utils.HttpUtil;
import cn.com.zennerio.utils.JUtils;
import cn.com.zennerio.utils.RandomUtil;
import cn.com.zennerio.utils.SettingUtil;
import cn.com.zennerio.utils.SharedPreferencesUtils;
import cn.com.zennerio.utils.SkinManager;
import cn.com.zennerio.utils.Tools;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.color.CircleView;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipeline;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;

import qiu.niorgai.StatusBarCompat;

/*
 * 设置
 */

public class SettingAc extends BaseAppcompact {

    /**
     * Row kinds, used both as ListView view types and as the click dispatch key: on/off rows
     * toggle a checkbox, click rows open a dialog or screen, and navigation rows are section
     * headers with no action. Each value must stay below the 5 returned by getViewTypeCount.
     */
    private final int Type_on_off = 1;
    private final int Type_click = 2;
    private final int Type_navigation = 3;

    private LayoutInflater inflater;
    /**
     * Row titles in display order; init rebuilds this list together with items, so index i in one
     * matches index i in the other.
     */
    private ArrayList<String> titles = new ArrayList<String>();
    /**
     * Typed rows backing the adapter, one per title; positions here are the same ListView
     * positions used by the click listener and getView.
     */
    private ArrayList<Item> items = new ArrayList<Item>();
    private ListView listview;
    private SettingUtil util;
    private SettingItem setting;
    private MyAdapter adapter;
    private Toolbar mToolBar;
    /**
     * Path of the primary external storage, set by getSDPath and read by getTextInfo to mark the
     * recommended volume, so getSDPath must run before getFullName builds the dialog labels.
     */
    private String defaultPath;

    /**
     * Registers for EventBus events, then inflates the layout so findView can find the toolbar
     * before setSkin colours it. init must fill items before setListener creates the adapter that
     * reads them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);

        setContentView(R.layout.setting);

        inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        setting = SettingItem.getInstance();
        util = SettingUtil.getInstance(getBaseContext());

        findView();

        mToolBar.setTitle("设置");
        setSupportActionBar(mToolBar);
        mToolBar.setNavigationIcon(R.mipmap.navigation_back);
        mToolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mToolBar.setTitleTextColor(getResources().getColor(R.color.white));

        init();
        setListener();

    }

    /**
     * Looks up the toolbar and the list, then applies the skin colour, which needs mToolBar to be
     * assigned already.
     */
    private void findView() {
        mToolBar = (Toolbar) findViewById(R.id.toolbar);
        listview = (ListView) findViewById(R.id.listview);
        setSkin();
    }

    /**
     * Creates the adapter and wires row clicks; each click asks the adapter for the row type and
     * then compares the row title with known strings to pick the action.
     */
    private void setListener() {
        adapter = new MyAdapter();
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                switch (adapter.getItemViewType(position)) {
                // Each toggle flips the value in SettingItem and then writes the new value through
                // SettingUtil, so the in-memory and stored settings stay equal.
                case Type_on_off:
                    // Titles are compared with equals, so they must match the strings in init
                    // exactly; a title that matches no branch changes nothing but still triggers
                    // the redraw below.
                    if (items.get(position).getTitle().equals("自动省流量模式")) {
                        setting.setSimple(!setting.isSimple());
                        util.setCheckShowAuto(setting.isSimple());
                    } else if (items.get(position).getTitle().equals("仅允许在wifi状态下下载")) {
                        setting.setOnlyWifiDownload(!setting.isOnlyWifiDownload());
                        util.setCheckDownloadInNet(setting.isOnlyWifiDownload());
                    } else if (items.get(position).getTitle().equals("安装后自动删除安装包")) {
                        setting.setInstallAfterDel(!setting.isInstallAfterDel());
                        util.setAutoDel(setting.isInstallAfterDel());
                    } else if (items.get(position).getTitle().equals("下载完成后弹出安装提示")) {
                        setting.setDownloadAfterPromptInstall(!setting.isDownloadAfterPromptInstall());
                        util.setCheckAutoInstall(setting.isDownloadAfterPromptInstall());
                    } else if (items.get(position).getTitle().equals("下载完成声音提示")) {
                        setting.setDownloadAfterPromptAudio(!setting.isDownloadAfterPromptAudio());
                        util.setCheckPlaySound(setting.isDownloadAfterPromptAudio());
                    } else if (items.get(position).getTitle().equals("通知栏显示下载进度")) {
                        setting.setShowDownloadProgress(!setting.isShowDownloadProgress());
                        util.setShowDownNotice(setting.isShowDownloadProgress());
                    } else if (items.get(position).getTitle().equals("自动安装(需root)")) {
                        // Turning root install off always succeeds. Turning it on only sticks when
                        // ExecCmd's root command returns true; otherwise the setting is forced off
                        // and a toast says root could not be obtained.
                        if (setting.isQuickInstall()) {
                            setting.setQuickInstall(false);
                            util.setSilentInstall(false);
                        } else {
                            if (ExecCmd.getInstance().RootCommand()) {
                                setting.setQuickInstall(true);
                                util.setSilentInstall(true);
                            } else {
                                setting.setQuickInstall(false);
                                util.setSilentInstall(false);
                                Toast.makeText(getApplicationContext(),
                                        "无法获取root权限", Toast.LENGTH_SHORT).show();

                            }
                        }

                    } else if (items.get(position).getTitle().equals("使用手机浏览器下载文件")) {
                        setting.setUsePhoneWebDownload(!setting.isUsePhoneWebDownload());
                        util.setDownByExplor(setting.isUsePhoneWebDownload());
                        // Rebuilds the row list because the browser-download flag decides whether
                        // the storage and download rows exist; the notifyDataSetChanged below then
                        // redraws with the new row count.
                        init();
                    } else if (items.get(position).getTitle().equals("通知栏显示可更新应用数")) {
                        setting.setShowCanUpdateCount(!setting.isShowCanUpdateCount());
                        util.setShowNotify(setting.isShowCanUpdateCount());
                    } else if (items.get(position).getTitle().equals("通知栏显示可更新应用数")) {
                        setting.setShowCanUpdateCount(!setting.isShowCanUpdateCount());
                        util.setShowNotify(setting.isShowCanUpdateCount());
                    }
                    // Redraws so getView shows each checkbox from the updated SettingItem values.
                    if (adapter != null)
                        adapter.notifyDataSetChanged();

                    break;
                case Type_click:
                    if (items.get(position).getTitle().equals("清理缓存")) {
                        // A non-cancelable progress dialog holds the screen while Fresco's disk
                        // caches are cleared on the shared executor. The clicked view's post runs
                        // the toast and the dismissal back on the UI thread, since dialogs and
                        // toasts are touched from there.
                        final MaterialDialog dialog = new MaterialDialog.Builder(SettingAc.this)
                                .title(R.string.cleaning)
                                .content(R.string.please_wait)
                                .progress(true, 0)
                                .progressIndeterminateStyle(false)
                                .cancelable(false)
                                .show();
                                AppConfig.getInstance().getExecutorService().execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        ImagePipeline pipeline = Fresco.getImagePipeline();
                                        pipeline.clearDiskCaches();
                                        view.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                JUtils.Toast("清理成功");
                                                dialog.dismiss();
                                            }
                                        });

                                    }
                                });

                    } else if (items.get(position).getTitle()
                            .equals("存储磁盘")) {
                        chooseStorage();
                    }else if (items.get(position).getTitle()
                            .equals("意见反馈")) {
                        feedback();
                    }  else if (items.get(position).getTitle()
                            .contains("市场升级")) {
                        // Matched with contains because init appends the current version to this
                        // title. The update check makes a network request, so it runs on the
                        // executor; when an update exists it starts MarketUpdate with type "ren",
                        // otherwise it posts a toast through listview to reach the UI thread.
                        AppConfig.getInstance().getExecutorService().execute(new Runnable() {
                            @Override
                            public void run() {
                                if (Check()) {
                                    Intent intent = new Intent(getBaseContext(), MarketUpdate.class);
                                    intent.putExtra("type", "ren");
                                    startActivity(intent);
                                } else {
                                    listview.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            JUtils.Toast("已是最新版本");
                                        }
                                    });
                                }

                            }
                        });
                    } else if (items.get(position).getTitle()
                            .contains("最大任务数")) {
                        // Matched with contains, like the thread-count and brightness rows below;
                        // each of these titles is fixed text in init.
                        chooseDownloadTaskCount();
                    } else if (items.get(position).getTitle()
                            .contains("最大下载线程数")) {
                        chooseDownloadThreadCount();
                    } else if (items.get(position).getTitle()
                            .contains("亮度")) {
                        startActivity(new Intent(getBaseContext(), Brightness.class));
                    }

                    break;
                // Section headers do nothing when tapped.
                case Type_navigation:
                    break;
                default:
                    break;
                }

            }
        });

    }

    /**
     * Opens the detail page for one fixed app entry, built from a hard-coded ID, name, type "soft"
     * and index 1, and passed to Tools.jumpDetail.
     */
    private void feedback() {
        cn.com.zennerio.domian.Item item = new cn.com.zennerio.domian.Item();
        item.setID("21220");
        item.setName("手机乐园");
        item.setAppType("soft");
        item.setIndex(1);
        Tools.jumpDetail(this,item);
    }

    // 选择最大任务数
    private void chooseDownloadTaskCount() {
        // The stored count becomes a zero-based preselection through getSettingIndex, and a pick
        // at index which is stored as which + 1, so picking the third entry (which = 2) stores 3.
        // The value goes to preferences under "DownCount" and into SettingItem, then the list
        // redraws to show it.
        new MaterialDialog.Builder(this)
                .title(R.string.download_task_count)
                .items(R.array.download_task_count)
                .itemsCallbackSingleChoice(
                        getSettingIndex(SettingItem.getInstance()
                                .getMaxDonwloadTaskCount()),
                        new MaterialDialog.ListCallbackSingleChoice() {
                            @Override
                            public boolean onSelection(MaterialDialog dialog,
                                    View itemView, int which, CharSequence text) {
                                SharedPreferencesUtils.getInstance(getBaseContext()).putExtra("DownCount", which + 1);
                                SettingItem.getInstance().setMaxDonwloadTaskCount(which + 1);
                                if (adapter != null)
                                    adapter.notifyDataSetChanged();
                                return true;
                            }
                        }).positiveText(R.string.choose).show();
    }

    // 选择磁盘
    private void chooseStorage() {

        // Offers a choice only when getSDPath finds at least two writable volumes; otherwise a
        // toast says the path cannot be changed. getSDPath also sets defaultPath, which
        // getFullName relies on for the labels.
        final ArrayList<String> storages = getSDPath();
        if (storages != null && storages.size() >= 2) {
            new MaterialDialog.Builder(this)
                    .title(R.string.chose_disk)
                    .items(getFullName(storages))
                    .itemsCallbackSingleChoice(
                            getSelectedStorage(LocalDir.getInstance().getRootPath(), storages),
                            new MaterialDialog.ListCallbackSingleChoice() {
                                @Override
                                public boolean onSelection(MaterialDialog dialog,
                                        View itemView, int which,
                                        CharSequence text) {
                                    // Choosing the path that is already the root changes nothing;
                                    // the callback still returns true to accept the selection.
                                    String filename = storages.get(which);
                                    if (!filename.equalsIgnoreCase(LocalDir
                                            .getInstance().getRootPath())) {
                                        File file = new File(filename);
                                        // Write access is proved by creating a directory with a
                                        // random name from RandomUtil.randomNumber(20) under
                                        // /sjly/tmp on the target. mkdirs is checked last, so
                                        // nothing is created on a missing or read-only target, and
                                        // the root is switched only if mkdirs succeeds.
                                        String randomFile = "/sjly/tmp/"
                                                + RandomUtil.randomNumber(20);
                                        File dir = new File(file, randomFile);
                                        if (file.exists() && file.canWrite() && dir.mkdirs()) {
                                            SettingUtil settingUtil = SettingUtil
                                                    .getInstance(getBaseContext());
                                            // On success the new root is saved in SettingUtil and
                                            // LocalDir, the main handler receives message 130, the
                                            // local file cache is cleared, and the file screen's
                                            // handler is sent REFRESH. After that the probe
                                            // directory is removed and the screen closes.
                                            settingUtil.setRootPath(filename);
                                            LocalDir.getInstance()
                                                    .setRootPath(filename);
                                            Tools.sendMessage(AllHandler
                                                    .getInstance()
                                                    .getMainHandler(), 130);
                                            LocalFileCache.getInstance()
                                                    .clearCache();
                                            Tools.sendMessage(AllHandler
                                                    .getInstance().getMyFile(),
                                                    MSGInfo.REFRESH);
                                            // File.delete removes only the random leaf directory;
                                            // the sjly/tmp parents created by mkdirs remain on the
                                            // volume.
                                            dir.delete();
                                            finish();
                                        } else {

                                            JUtils.Toast("提交失败，当前目录("
                                                    + filename + ")没有写入权限");

                                        }
                                    }
                                    return true;
                                }
                            }).positiveText(R.string.choose).show();
        } else {
            JUtils.Toast("手机仅检测到一张可读写的存储卡，不能更改安装包存储路径");
        }
    }

    // 选择最大下载线程数
    private void chooseDownloadThreadCount() {
        new MaterialDialog.Builder(this).title(R.string.download_thread_count)
                .items(R.array.download_thread_count)
                .itemsCallbackSingleChoice(
                        getSettingIndex(SettingItem.getInstance()
                                .getMaxDownloadThreadCount()),
                        new MaterialDialog.ListCallbackSingleChoice() {
                            @Override
                            public boolean onSelection(MaterialDialog dialog,
                                    View itemView, int which, CharSequence text) {
                                SharedPreferencesUtils.getInstance(getBaseContext()).putExtra("TaskNum", which + 1);
                                SettingItem.getInstance().setMaxDownloadThreadCount(which + 1);
                                if (adapter != null)
                                    adapter.notifyDataSetChanged();
                                return true;
                            }
                        }).positiveText(R.string.choose).show();
    }

    // 获取手机目录
    public ArrayList<String> getSDPath() {

        // Collects writable directories next to the current download root, each one a candidate
        // storage volume for the dialog.
        ArrayList<String> paths = new ArrayList<String>();
        String path;
        File memoryFile = Environment
                .getExternalStorageDirectory();
        String storePath = LocalDir.getInstance().getRootPath();
        defaultPath = memoryFile.getPath();
        // Trims the root path to its first path segment, keeping the trailing separator, so the
        // parent mount directory is listed. For example "/storage/emulated/0" becomes "/storage/",
        // and a one-level root such as "/sdcard" becomes "/".
        // The search for the separator starts at index 1 to skip the leading slash.
        storePath = storePath.substring(0, Math.max(storePath.indexOf(File.separator, 1), 0) + 1);
        // Lists the parent directory produced by the trim above.
        File fileList = new File(storePath);
        File[] subFile = fileList.listFiles();
        // A parent that cannot be listed offers no volumes.
        if (subFile == null) {
            return paths;
        }
        // A child counts only if it is a writable directory in which a random /sjly/tmp probe
        // directory can be created; the probe is deleted right after the check.
        for (File file : subFile) {

            String randomFile = "/sjly/tmp/" + RandomUtil.randomNumber(20);
            File dir = new File(file, randomFile);
            if (file.isDirectory() && file.canWrite() && dir.mkdirs()) {
                dir.delete();
                path = file.getPath();
                // 与默认外部存储为同一目录时使用默认路径
                if ((file.lastModified() == memoryFile.lastModified())
                        && (file.getFreeSpace() == memoryFile
                                .getFreeSpace())
                        && (file.listFiles().length == memoryFile
                                .listFiles().length)) {
                    path = defaultPath;
                }

                paths.add(path);
            }
        }
        return paths;
    }

    // 获得Setting Index (注:仅适用于chooseDownloadThreadCount(),
    // chooseDownloadTaskCount())
    private int getSettingIndex(int count) {
        // Turns a stored one-based count into a dialog index: 4 gives 3, and 0 or any negative
        // value gives 0, so the preselection never goes below the first entry.
        count -= 1;
        if (count<0) {
            count = 0;
        }
        return count;
    }

    // 获得已选中磁盘
    private int getSelectedStorage(String name, ArrayList<String> storages) {
        // Returns the index of the entry equal to name (the last one if several match), or 0 when
        // none match, so the first volume is preselected by default. This match is case-sensitive,
        // while chooseStorage compares against the root with equalsIgnoreCase.
        int value = 0;
        for (int i = 0; i < storages.size(); i++) {
            if (name.equals(storages.get(i))) {
                value = i;
            }
        }
        return value;
    }

    /**
     * Builds the dialog labels in the same order as storages, so a selected index maps straight
     * back to its path.
     */
    private ArrayList<String> getFullName(ArrayList<String> storages) {
        ArrayList<String> fullNames = new ArrayList<String>();
        for (String path : storages) {
            fullNames.add(path + getTextInfo(path));
        }
        return fullNames;
    }

    /**
     * Adds a second line with the free space in human-readable form, and marks the path equal to
     * defaultPath, ignoring case, as recommended.
     */
    private String getTextInfo(String path) {
        String returnValue = "\n" + "剩余:"
                + FileUtil.getHumanSize(FileUtil.getFolderFreeSize(path));
        if (path.equalsIgnoreCase(defaultPath)) {
            returnValue += " (推荐)";
        }
        return returnValue;
    }

    /**
     * Asks the update service, passing the app version, version code, device build version and
     * Android release. Any exception while fetching or inspecting the reply yields false, which
     * the caller reports as already up to date.
     */
    private boolean Check() {
        boolean returnValue = false;
        String url = "http://update.market.example/app/update.jsp?version="
                + AppConfig.getInstance().getSoftVersion() + "&versioncode="
                + AppConfig.getInstance().getVersionCode() + "&sdk="
                + AppConfig.getInstance().getDeviceBuildVersion() + "&romversion="
                + Build.VERSION.RELEASE + "&type=ren";
        String resultValue = null;
        try {
            resultValue = HttpUtil.getHttp(url);
            // An update exists only when the reply is longer than 30 characters and holds '|'
            // after its first character. For example, a 40-character reply with '|' at index 5
            // counts; a reply that starts with '|' does not, since indexOf must be above 0.
            if (resultValue.length() > 30 && resultValue.indexOf("|") > 0) {
                returnValue = true;
            }
        } catch (Exception e) {
        }
        return returnValue;
    }

    /**
     * Redraws the rows from the current SettingItem and LocalDir values each time the screen
     * returns to the foreground.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    /**
     * Rebuilds both lists from scratch, so it can safely run again after a toggle. When browser
     * download is on, the seven rows from storage to root install are left out: with the flag off
     * there are 19 rows, with it on 12.
     */
    private void init() {
        titles.clear();
        items.clear();
        titles.add("流量");
        titles.add("自动省流量模式");
        titles.add("仅允许在wifi状态下下载");
        titles.add("安装后自动删除安装包");
        titles.add("清理缓存");
        titles.add("下载");
        titles.add("使用手机浏览器下载文件");
        if (!SettingItem.getInstance().isUsePhoneWebDownload()) {
            titles.add("存储磁盘");
            titles.add("最大任务数");
            titles.add("最大下载线程数");
            titles.add("下载完成后弹出安装提示");
            titles.add("下载完成声音提示");
            titles.add("通知栏显示下载进度");
            titles.add("自动安装(需root)");
        }
        titles.add("其他");
        titles.add("亮度");
        titles.add("通知栏显示可更新应用数");
        titles.add("意见反馈");
        titles.add("市场升级(v" + AppConfig.getInstance().getSoftVersion() + ")");

        Item item = null;

        // Each title maps to a row type. The data-saving row gets a description of its effect, and
        // the three "占位" explain texts only make the explain view visible, because getView
        // replaces them with live values.
        for (String content : titles) {
            if (content.equals("流量")) {
                item = new Item(Type_navigation, content);
            } else if (content.equals("自动省流量模式")) {
                item = new Item(Type_on_off, content,
                        "开启后2G/3G/4G网络下不加载图片");

            } else if (content.equals("仅允许在wifi状态下下载")) {
                item = new Item(Type_on_off, content);

            } else if (content.equals("安装后自动删除安装包")) {
                item = new Item(Type_on_off, content);
            } else if (content.equals("清理缓存")) {
                item = new Item(Type_click, content);
            } else if (content.equals("下载")) {
                item = new Item(Type_navigation, content);
            } else if (content.equals("存储磁盘")) {
                item = new Item(Type_click, content, "占位");
            } else if (content.equals("最大任务数")) {
                item = new Item(Type_click, content, "占位");
            } else if (content.equals("最大下载线程数")) {
                item = new Item(Type_click, content, "占位");
            } else if (content.equals("下载完成后弹出安装提示")) {
                item = new Item(Type_on_off, content);
            } else if (content.equals("下载完成声音提示")) {
                item = new Item(Type_on_off, content);
            } else if (content.equals("通知栏显示下载进度")) {
                item = new Item(Type_on_off, content);
            } else if (content.equals("自动安装(需root)")) {
                item = new Item(Type_on_off, content);
            } else if (content.equals("使用手机浏览器下载文件")) {
                item = new Item(Type_on_off, content);

            } else if (content.equals("其他")) {
                item = new Item(Type_navigation, content);
            } else if (content.equals("亮度")) {
                item = new Item(Type_click, content);
            } else if (content.equals("通知栏显示可更新应用数")) {
                item = new Item(Type_on_off, content);
            } else if (content.equals("意见反馈")) {
                item = new Item(Type_click, content);
            } else if (content.contains("市场升级")) {
                item = new Item(Type_click, content);
            }

            // Resetting to null keeps one title's item from carrying over to the next title.
            items.add(item);
            item = null;
        }
    }
    

    /**
     * Colours the status bar with a darker shade of the skin colour, and the toolbar with the skin
     * colour itself.
     */
    @Override
    void setSkin() {
        StatusBarCompat.setStatusBarColor(this, CircleView.shiftColorDown(SkinManager.getManager().getColor()));
        mToolBar.setBackgroundColor(SkinManager.getManager().getColor());
    }

    /**
     * Undoes the EventBus registration made in onCreate, removes this activity from AppManager's
     * tracking, and clears the settings handler slot in AllHandler.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        EventBus.getDefault().unregister(this);
        AppManager.getAppManager().finishActivity(this);
        AllHandler.getInstance().setSettingHandler(null);
    }

    /**
     * One list row: its view type, its title, and optional explain text shown under the title.
     */
    class Item {
        private int type;
        private String title;
        private String explain;
        private String tag;

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getExplain() {
            return explain;
        }

        public Item(int type, String title, String explain) {
            this.type = type;
            this.title = title;
            this.explain = explain;
        }

        public Item() {
            super();
        }

        public Item(int type) {
            this.type = type;
        }

        public Item(int type, String title) {
            this.type = type;
            this.title = title;
        }

    }

    /**
     * Both branches set the checkbox to the given value, so the box always mirrors checked.
     */
    private void switchState(boolean checked, CheckBox checkBox) {
        if (checked) {
            checkBox.setChecked(checked);
        } else {
            checkBox.setChecked(checked);
        }
    }

    /**
     * Serves rows from items. View types come from Item.getType, and the count of 5 covers the
     * values 1 to 3, because ListView requires each type to be below the count.
     */
    class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public int getItemViewType(int position) {
            // The type is one of the Type_ constants assigned in init.
            return items.get(position).getType();
        }

        @Override
        public int getViewTypeCount() {
            return 5;
        }

        /**
         * Inflates a layout for the row type when no recycled view is given, and stores its child
         * views in a ViewHolder tag. ListView only reuses views of the same type, so a reused
         * holder has the fields that type needs.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;

            if (convertView == null) {
                switch (getItemViewType(position)) {
                case Type_click:
                    convertView = inflater.inflate(
                            R.layout.setting_item_2, null);
                    holder = new ViewHolder();
                    holder.line = (TextView) convertView
                            .findViewById(R.id.line);
                    holder.title = (TextView) convertView
                            .findViewById(R.id.title);
                    holder.explain = (TextView) convertView
                            .findViewById(R.id.explain);
                    break;
                case Type_navigation:
                    convertView = inflater.inflate(
                            R.layout.setting_item_4, null);
                    holder = new ViewHolder();
                    holder.title = (TextView) convertView
                            .findViewById(R.id.title);
                    break;

                case Type_on_off:
                    convertView = inflater.inflate(
                            R.layout.setting_item_1, null);
                    holder = new ViewHolder();
                    holder.line = (TextView) convertView
                            .findViewById(R.id.line);
                    holder.title = (TextView) convertView
                            .findViewById(R.id.title);
                    holder.explain = (TextView) convertView
                            .findViewById(R.id.explain);
                    holder.checkbox = (AppCompatCheckBox) convertView
                            .findViewById(R.id.checkbox);

                    break;
                }
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.title.setText(items.get(position).getTitle());

            switch (getItemViewType(position)) {
            case Type_on_off:

                // Explain text is shown only when it is non-empty; otherwise its view is
                // collapsed.
                if (items.get(position).getExplain() != null
                        && items.get(position).getExplain().length() > 0) {
                    holder.explain.setVisibility(View.VISIBLE);
                    holder.explain.setText(items.get(position).getExplain());
                } else {
                    holder.explain.setVisibility(View.GONE);
                }

                // The divider is hidden under a section header. Reading position - 1 works here
                // because the first row is always the "流量" header, so on/off and click rows never
                // sit at position 0.
                if (getItemViewType(position - 1) == Type_navigation) {
                    holder.line.setVisibility(View.INVISIBLE);
                } else {
                    holder.line.setVisibility(View.VISIBLE);
                }

                // Tints the checkbox with the skin's pressed-state colours, then sets its state
                // from the matching SettingItem flag.
                holder.checkbox.setSupportButtonTintList(SkinManager.getManager().getPressStateList());
                if (items.get(position).getTitle().equals("自动省流量模式")) {
                    switchState(setting.isSimple(), holder.checkbox);
                } else if (items.get(position).getTitle()
                        .equals("仅允许在wifi状态下下载")) {
                    switchState(setting.isOnlyWifiDownload(), holder.checkbox);
                } else if (items.get(position).getTitle()
                        .equals("安装后自动删除安装包")) {
                    switchState(setting.isInstallAfterDel(), holder.checkbox);
                } else if (items.get(position).getTitle()
                        .equals("下载完成后弹出安装提示")) {
                    switchState(setting.isDownloadAfterPromptInstall(),
                            holder.checkbox);
                } else if (items.get(position).getTitle()
                        .equals("下载完成声音提示")) {
                    switchState(setting.isDownloadAfterPromptAudio(),
                            holder.checkbox);
                } else if (items.get(position).getTitle()
                        .equals("通知栏显示下载进度")) {
                    switchState(setting.isShowDownloadProgress(),
                            holder.checkbox);
                } else if (items.get(position).getTitle()
                        .equals("自动安装(需root)")) {
                    switchState(setting.isQuickInstall(), holder.checkbox);
                } else if (items.get(position).getTitle()
                        .equals("使用手机浏览器下载文件")) {
                    switchState(setting.isUsePhoneWebDownload(),
                            holder.checkbox);
                } else if (items.get(position).getTitle()
                        .equals("通知栏显示可更新应用数")) {
                    switchState(setting.isShowCanUpdateCount(), holder.checkbox);
                }
                break;
            case Type_click:
                if (items.get(position).getExplain() != null
                        && items.get(position).getExplain().length() > 0) {
                    holder.explain.setVisibility(View.VISIBLE);
                    holder.explain.setText(items.get(position).getExplain());
                } else {
                    holder.explain.setVisibility(View.GONE);
                }
                if (getItemViewType(position - 1) == Type_navigation) {
                    holder.line.setVisibility(View.INVISIBLE);
                } else {
                    holder.line.setVisibility(View.VISIBLE);
                }
                // Replaces the "占位" explain with live values: the storage row shows the root path
                // plus "/sjly/", and the count rows show the current numbers, so a task count of 3
                // shows "3".
                if (items.get(position).getTitle().equals("存储磁盘")) {
                    holder.explain.setText(LocalDir.getInstance()
                            .getRootPath() + "/sjly/");
                } else if (items.get(position).getTitle().equals("最大任务数")) {
                    holder.explain.setText(SettingItem.getInstance()
                            .getMaxDonwloadTaskCount() + "");
                } else if (items.get(position).getTitle()
                        .equals("最大下载线程数")) {
                    holder.explain.setText(SettingItem.getInstance()
                            .getMaxDownloadThreadCount() + "");

                }
                break;
            case Type_navigation:
                // Headers take the skin colour, so a skin event followed by a redraw recolours
                // them.
                holder.title.setTextColor(SkinManager.getManager().getColor());
                break;
            }
            return convertView;
        }
    }

    /**
     * Holds the child views of one row; line and explain stay null for header rows, and checkbox
     * is set only for on/off rows.
     */
    static class ViewHolder {
        TextView title;
        TextView explain;
        TextView line;
        AppCompatCheckBox checkbox;
    }

    private int getClassHashcode() {
        return hashCode();
    }

    /**
     * Named for EventBus's main-thread delivery, so the list redraws and brightness changes here
     * run on the UI thread. Only events addressed to the settings object are handled, and a
     * brightness event with a non-null Float payload passes that value to Tools.setBrightness.
     */
    public void onEventMainThread(EventItem event) {
        // Events aimed at the settings screen (1007). Type 27 redraws the list.
        if (EventItem.SETTING_OBJECT == event.getReceiveObject() && EventItem.SKIN == event.getMessageType()) {
            switch (event.getMessageType()) {
                case EventItem.SKIN:
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                    break;
            }
        } else if (EventItem.SETTING_OBJECT == event.getReceiveObject()) {
            switch (event.getMessageType()) {
                case EventItem.BRIGHTNESS:
                    if (event.getOb() != null) {
                        float value = (Float) event.getOb();
                        Tools.setBrightness(SettingAc.this, value);
                    }
                    break;
            }
        }
    }

}
