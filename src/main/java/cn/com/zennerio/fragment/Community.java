/*
 * Shows a paged feed of community entries (posts, replies, a member profile header, tag rows and
 * like notices) loaded from the URL passed in the fragment arguments. Loading runs from start() to
 * loadPage(), whose network callback only parses the page into fields and posts an EventItem
 * addressed to this instance's hash code. onEventMainThread then adopts, appends or replaces the
 * parsed page in the shared items list and drives RecycleAdapter. Scrolling to the bottom follows
 * nextPageUrl, pull-to-refresh reloads firstUrl, and downloadedURLs keeps the same next page from
 * being requested twice. Long-press menus, like buttons and profile-header buttons send their own
 * GET requests or open other activities, and onDestroy resets unread badges and releases the
 * lists.
 */
package cn.com.zennerio.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.zennerio.cache.AppManager;
import cn.com.zennerio.domian.AdvancedRecyclerView;
import cn.com.zennerio.domian.AllHandler;
import cn.com.zennerio.domian.ClickArea;
import cn.com.zennerio.domian.EB;
import cn.com.zennerio.domian.EventItem;
import cn.com.zennerio.domian.Item;
import cn.com.zennerio.domian.MemberInfo;
import cn.com.zennerio.domian.RecyclerViewDecoration;
import cn.com.zennerio.domian.SJLYURLS;
import cn.com.zennerio.domian.SettingItem;
import cn.com.zennerio.domian.Share;
import cn.com.zennerio.domian.SjlyUserInfo;
import cn.com.zennerio.domian.Tag;
import cn.com.zennerio.domian.WrapInfo;
import cn.com.zennerio.market.DownloadInfo;
import cn.com.zennerio.market.FriendChat;
import cn.com.zennerio.market.LoginActivity;
import cn.com.zennerio.market.MaxImageViewpager;
import cn.com.zennerio.market.R;
import cn.com.zennerio.market.WrapContentActivity;
import cn.com.zennerio.market.ZanPeople;
import cn.com.zennerio.utils.JUtils;
import cn.com.zennerio.utils.ShareManager;
import cn.com.zennerio.utils.SkinManager;
import cn.com.zennerio.utils.SpannableUtils;
import cn.com.zennerio.utils.StringUtil;
import cn.com.zennerio.utils.Tools;
import cn.com.zennerio.utils.UploadResult;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.afollestad.materialdialogs.simplelist.MaterialSimpleListAdapter;
import com.afollestad.materialdialogs.simplelist.MaterialSimpleListItem;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.rohit.recycleritemclicksupport.RecyclerItemClickSupport;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import okhttp3.Call;

/**
 * State is shared through fields rather than passed around: the load callback, the event handler,
 * both list adapters and the header click listener all read and write items, tempList, nextPageUrl
 * and downloadedURLs directly, so a change to one of these fields is seen by every path at once.
 */
public class Community extends BaseFragment {
    /**
     * View type ids returned by getItemViewType and switched on in onCreateViewHolder and
     * onBindViewHolder. The five values must stay distinct, because RecyclerView pools and reuses
     * holders by view type and a shared id would hand a holder of one layout to a row of another.
     */
    private final int member = 1000;
    private final int theme = 1001;
    private final int reply = 1002;
    private final int tag = 1003;
    private final int good = 1004;
    /**
     * Next-page URLs already requested by the scroll-to-bottom handler. A URL is added before its
     * request starts, removed again when that request reports FAIL so it can be retried, and the
     * whole list is emptied when a refresh result arrives.
     */
    private ArrayList<String> downloadedURLs = new ArrayList<String>();
    /**
     * Link to the following page, overwritten from element 0 of every parsed response; the bottom
     * handler treats null or a value of two characters or fewer as no further page.
     */
    private String nextPageUrl;
    /**
     * First-page URL from the "url" argument. Retry and pull-to-refresh reload it, broadcast
     * refresh requests are matched against it, and it is attached to items before
     * Tools.sendContent; it stays an empty string when no argument is given.
     */
    private String firstUrl = "";
    /**
     * Page parsed by the latest successful response. onResponse writes it and onEventMainThread
     * consumes it, either adopting it as items or appending its rows, so it must not be changed
     * between the post and the handler.
     */
    private ArrayList<Item> tempList = new ArrayList<Item>();
    /**
     * Rows the adapters display, read by index in every bind. Index 0 doubles as the profile
     * header for MyOnclickListener and as the detail entry for the send view.
     */
    private ArrayList<Item> items = new ArrayList<Item>();
    /**
     * Set the first time the bottom is reached with no next page.
     */
    private boolean isShowOver;
    /**
     * True when firstUrl contains the collection listing URL; it switches the long-press menu to
     * offer only removal from the collection.
     */
    private boolean isCollection;
    private AdvancedRecyclerView mRootView;
    private RecyclerView recyclerView;
    private RecycleAdapter adapter;
    private MyOnclickListener listener;
    private int mlastItem;
    private String title;
    private boolean isComefromDetail;
    private ArrayList<String> loadedURLS = new ArrayList<String>();
    /**
     * Guards start() so the first load and the retry and idle callbacks are set up once per
     * fragment instance.
     */
    private boolean mIsInitData;
    /**
     * Set after the first page is shown; clearBadgePrompt resets unread counters only when this is
     * true.
     */
    private boolean isFirstLoadSuccess;
    private boolean isDanymicSkin;
    /**
     * From the "quickrun" argument: when true, loading begins in onCreateView; otherwise it waits
     * until setUserVisibleHint reports the page visible.
     */
    private boolean mIsQuickRun;
    /**
     * Nickname of the member row last passed through getItemViewType; user-name clicks hand it to
     * Tools.watchMember.
     */
    private String currentMemberNickName;
    /**
     * Whether the list is at rest. Thumbnail binds start image requests only while this is true,
     * and every return to idle rebinds the whole list so thumbnails skipped during a fling are
     * requested.
     */
    private boolean isIdel = true;
    /**
     * The view with id send inside the container; it is shown only when the first loaded entry is
     * a detail entry.
     */
    private TextView dummySend;

    /**
     * Resets unread badges first, while title, firstUrl and isFirstLoadSuccess are still intact,
     * then unregisters from EventBus so later EventItems no longer reach this fragment, and
     * finally empties and drops the lists and the adapter.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        clearBadgePrompt();
        EventBus.getDefault().unregister(this);
        // Takes the host off the stack once it is closing; a live host stays on it.
        if (getActivity().isFinishing())
            AppManager.getAppManager().finishActivity(getActivity());

        // After this point items, tempList and downloadedURLs are null, which is why the FAIL and
        // refresh event branches check them for null before use.
        if (downloadedURLs != null) {
            downloadedURLs.clear();
        }
        downloadedURLs = null;
        if (tempList != null) {
            tempList.clear();
        }
        tempList = null;
        if (items != null) {
            items.clear();
        }
        items = null;
        if (adapter != null) {
            adapter = null;
        }
        adapter = null;
        if (AllHandler.getInstance().getNewAppHandler() != null) {
            AllHandler.getInstance().setNewAppHandler(null);
        }
    }

    /**
     * Each resume makes the root view focusable and focused so it receives key events; the
     * listener returns false for every key, Back included, so all keys continue to their default
     * handling.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Focusable-in-touch-mode is required for the view to keep focus, and therefore key
        // events, while the user is touching the screen.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_UP && (keyCode == KeyEvent.KEYCODE_BACK)) {
                }
                return false;
            }
        });

    }

    /**
     * Reads the launch arguments: first URL, title, quick-run flag and dynamic-skin flag.
     * isCollection is derived from the URL, and the host activity is recorded with AppManager so
     * onDestroy can remove it when it finishes.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration happens before any load can start, so the first result posted by loadPage
        // already has a subscriber.
        EventBus.getDefault().register(this);
        AppManager.getAppManager().addActivity(getActivity());
        if (getArguments() != null) {
            firstUrl = getArguments().getString("url");
            title = getArguments().getString("title");
            Tools.print("isComefromDetail =" + isComefromDetail);
            mIsQuickRun = getArguments().getBoolean("quickrun");
            isDanymicSkin = getArguments().getBoolean("dynamicskin");
            // The collection check runs only for a non-empty URL and looks for the collection base
            // URL as a substring, so any query parameters after it still match.
            if (!TextUtils.isEmpty(firstUrl)) {
                if (firstUrl.contains(SJLYURLS.getInstance().getMyCollectionReviewOrCommunity())) {
                    isCollection = true;
                }
            }
        }
    }

    /**
     * The inflated root is the AdvancedRecyclerView itself; findView must run before start(),
     * since paging and refresh callbacks and the inner RecyclerView are set up there.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = (AdvancedRecyclerView) inflater.inflate(R.layout.advanced_recyclerview, container, false);
        findView();
        if (mIsQuickRun) {
            start();
        }
        return mRootView;
    }


    /**
     * Lazy start for pages held in a pager. setUserVisibleHint can be called before onCreateView,
     * so the recyclerView null check keeps loading from starting before the view exists; quick-run
     * fragments have already started and are skipped.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && (!mIsQuickRun) && (!mIsInitData) && (recyclerView != null)) {
            start();
        }
    }

    /**
     * Idempotent entry to loading: the first call sets mIsInitData, installs the retry and
     * idle-state callbacks and requests firstUrl as a normal load; every later call returns
     * without doing anything.
     */
    public void start() {
        if (!mIsInitData) {
            mIsInitData = true;
            if (mRootView != null) {
                // Retry repeats the first page as a normal load, so its outcome is shown the same
                // way as the very first attempt.
                mRootView.setOnRetry(new AdvancedRecyclerView.OnRetry() {
                    @Override
                    public void retry() {
                        loadPage(firstUrl, false);
                    }
                });

                // Every scroll-state change updates isIdel; a return to SCROLL_STATE_IDLE rebinds
                // all rows so the image strips bound during scrolling get their thumbnails.
                mRootView.setOnIdleState(new AdvancedRecyclerView.OnIdleState() {
                    @Override
                    public void onStateChange(int state) {
                        //空闲加载
                        if (state == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                            isIdel = true;
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        } else {
                            isIdel = false;
                        }

                    }
                });
            }
            // Passed as a normal load, so on an empty list the swipe spinner is not shown for the
            // first page.
            loadPage(firstUrl, false);
        }
    }


    /**
     * Scrolls only when the list is visible, so a fragment still showing its prompt ignores the
     * request.
     */
    @Override
    public void scrollToTop() {
        if (recyclerView != null && recyclerView.getVisibility() == View.VISIBLE) {
            recyclerView.scrollToPosition(0);
        }
    }

    /**
     * Forwards to the container; before onCreateView there is no container and the call is
     * dropped.
     */
    @Override
    public void setSwipeToRefreshEnabled(Boolean value) {
        if (mRootView != null) {
            mRootView.setSwipeToRefreshEnabled(value);
        }
    }

    /**
     * Looks up the send view and inner RecyclerView, sets a vertical linear layout, and installs
     * the bottom-paging and pull-to-refresh callbacks that both end in loadPage.
     */
    private void findView() {
        dummySend = (TextView) mRootView.findViewById(R.id.send);
        recyclerView = mRootView.getRecyclerView();
        recyclerView.setPadding(0, 0, 0, 0);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(mLayoutManager);
        // The RecyclerView's own size does not depend on its content, so adapter changes need not
        // re-measure its parent.
        recyclerView.setHasFixedSize(true);
        mRootView.setOnScrollToBottom(new AdvancedRecyclerView.OnScrollToBottom() {
            @Override
            public void scrollToBottom() {
                // Pages only when nextPageUrl is longer than two characters. The URL is recorded
                // before loading, so repeated bottom events while its request is in flight return
                // early; a FAIL result removes it again so the next bottom event retries.
                if (nextPageUrl != null && nextPageUrl.length() > 2) {
                    synchronized (this) {
                        if (downloadedURLs.contains(nextPageUrl)) {
                            return;
                        }
                    }
                    downloadedURLs.add(nextPageUrl);
                    loadPage(nextPageUrl, false);
                } else {
                    if (!isShowOver) {
                        isShowOver = true;
                    }
                }
            }
        });

        mRootView.setOnRefresh(new AdvancedRecyclerView.OnRefresh() {
            @Override
            public void refresh() {
                // Pull-to-refresh always reloads the first page with isFromRefresh true, so its
                // result arrives as type 18 and replaces the list instead of appending.
                loadPage(firstUrl, true);
            }
        });
    }

    /**
     * Issues a GET and turns the outcome into exactly one EventItem for this instance: FAIL
     * carrying the url on network error, null parse or exception; ZERO for an empty page; SUCCESS
     * for a normal page; 18 for a refresh. It only sets nextPageUrl and tempList, leaving list
     * changes to onEventMainThread.
     */
    private synchronized void loadPage(final String url, final boolean isFromRefresh) {
        // The spinner shows for refreshes and for later pages, but not for the first load while
        // items is still empty.
        if (mRootView != null) {//主要不阻碍第一次页面加载
            if (isFromRefresh) {
                mRootView.getSwipeRefreshLayout().setRefreshing(true);
            } else {
                if (items != null && items.size() > 0) {
                    mRootView.getSwipeRefreshLayout().setRefreshing(true);
                }
            }
        }
        // The request is asynchronous: loadPage returns at once, and the synchronized modifier
        // covers only issuing the request, not handling its response.
        OkHttpUtils
                .get()//
                .url(url)//
                .build()//
                .execute(new StringCallback() {

                    @Override
                    public void onError(Call call, Exception e) {
                        // Both callbacks stop the spinner before reporting, so a failed refresh
                        // does not leave it running.
                        mRootView.getSwipeRefreshLayout().setRefreshing(false);
                        EB.getInstance().send(getClassHashCode(), EventItem.FAIL, url);
                    }

                    @Override
                    public void onResponse(String response) {
                        mRootView.getSwipeRefreshLayout().setRefreshing(false);
                        try {
                            // The parsed list is read as next-page URL at index 0, Item list at
                            // index 1 and result message at index 2; a null return is treated as a
                            // parse failure.
                            ArrayList<Object> list = Tools.getCommunity(response);
                            if (list == null) { //错误
                                EB.getInstance().send(getClassHashCode(), EventItem.FAIL, url);
                            } else {
                                // Overwritten on every parsed response, including an empty one, so
                                // bottom paging always follows the latest page.
                                nextPageUrl = (String) list.get(0);
                                tempList = (ArrayList<Item>) list.get(1);
                                Tools.print("nextPageUrl =" + nextPageUrl);
                                // An empty page reports ZERO, except when the result message
                                // contains "用户不存在": a toast is shown and the host activity is
                                // finished without posting any event.
                                if (tempList == null || tempList.size() == 0) {
                                    //有错误提示
                                    String resultInfo = (String) list.get(2);
                                    if (resultInfo != null) {
                                        if (resultInfo.contains("用户不存在")) {
                                            JUtils.Toast("用户不存在");
                                            // The return skips the ZERO event because the screen
                                            // is closing.
                                            getActivity().finish();
                                            return;
                                        }
                                    }
                                    Tools.print("url =" + url);
                                    EB.getInstance().send(getClassHashCode(), EventItem.ZERO);
                                } else {
                                    // Normal and paged loads post SUCCESS; a refresh posts 18, the
                                    // type the handler below treats as replace-all.
                                    if (!isFromRefresh) {
                                        EB.getInstance().send(getClassHashCode(), EventItem.SUCCESS);
                                        Tools.print("success =" + url);
                                    } else {
                                        // 18
                                        EB.getInstance().send(getClassHashCode(), 18);
                                        Tools.print("refresh =" + url);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            // Any exception while parsing or casting, for example an element of an
                            // unexpected type at index 1, is reported as FAIL with the url, which
                            // also frees that URL for another attempt.
                            Tools.print("E =" + e.getMessage());
                            EB.getInstance().send(getClassHashCode(), EventItem.FAIL, url);
                            Tools.print("出错的url =" + url);
                        }
                    }

                });
    }

    /**
     * Identity used as the event address: onEventMainThread compares it with each event's
     * receiver, so results of this instance's loads are matched to it even when several Community
     * fragments are registered.
     */
    private int getClassHashCode() {
        return this.hashCode();
    }

    /**
     * EventBus calls this on the main thread. Events addressed to this instance carry load
     * results; events addressed to COMMUNITY_OBJECT are broadcasts every Community fragment
     * receives, used for refresh requests and skin changes.
     */
    public void onEventMainThread(EventItem item) {
        // Events for any other receiver fall through to the broadcast check.
        if (item.getReceiveObject() == getClassHashCode()) {
            switch (item.getMessageType()) {
                // Removes the failed URL from downloadedURLs so the next bottom event may retry
                // it. With no rows yet, the full-screen error prompt is shown; otherwise a short
                // Snackbar appears and the loaded rows stay visible.
                case EventItem.FAIL:
                    //加载失败
                    Tools.print("FAIL");
                    if (downloadedURLs != null) {
                        String url = (String) item.getOb();
                        downloadedURLs.remove(url);
                    }
                    if ((items == null) || (items != null && items.size() == 0)) {
                        mRootView.showPrompt(getResources().getString(R.string.load_error));
                        Tools.print("显示初次加载出错");
                    } else {
                        //下拉刷新
                        Snackbar.make(mRootView, "加载出错,下拉重试", Snackbar.LENGTH_SHORT).show();
                    }
                    break;
                // First success adopts tempList as items, attaches a new adapter and reveals the
                // list. Later, an items list emptied by deletions is replaced by the page;
                // otherwise the page is appended. Example: 20 rows shown plus a page of 20 gives
                // 40 rows and one notifyDataSetChanged.
                case EventItem.SUCCESS:
                    //加载成功
                    if (adapter == null) {
                        // items becomes the parsed list itself, not a copy; later pages are added
                        // into this same object.
                        items = tempList;
                        adapter = new RecycleAdapter();
                        // The adapter is attached only here and in the refresh branch, so until a
                        // page arrives the RecyclerView has no adapter.
                        recyclerView.setAdapter(adapter);
                        firstSuccess();
                        isFirstLoadSuccess = true;
                        // When the first entry is a detail entry, the send view appears and opens
                        // that entry through sendContentOrJumpDetail, which hands detail items to
                        // Tools.sendContent.
                        if (items.get(0).isDetail()) {
                            dummySend.setVisibility(View.VISIBLE);
                            dummySend.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    sendContentOrJumpDetail(items.get(0));
                                }
                            });
                        }
                    } else {
                        if (items.size() == 0) {
                            items = tempList;
                            firstSuccess();
                        } else {
                            // Appends in response order, so page N+1 rows follow page N rows.
                            items.addAll(tempList);
                        }
                        adapter.notifyDataSetChanged();
                    }
                    break;
                // Shows the empty prompt; also reached from postMessage when removals leave no
                // rows.
                case EventItem.ZERO:
                    //没有评论
                    Tools.print("ZERO");
                    if (mRootView != null) {
                        mRootView.showPrompt(getResources().getString(R.string.zero_app));
                    }
                    break;
                // Refresh result: the paging record is cleared so pages after the first can be
                // fetched again, the old rows are emptied, and items points at the new page.
                case 18:
                    //刷新
                    Tools.print("REFRESH");
                    if (downloadedURLs != null) {
                        downloadedURLs.clear();
                    }
                    if (items != null) {
                        items.clear();
                    }

                    // After this, items and tempList are the same list until the next response
                    // replaces tempList.
                    items = tempList;
                    // An adapter exists after any earlier success; the else branch covers a
                    // refresh arriving before any first success.
                    if (adapter != null) {
                        Tools.print("not null");
                        adapter.notifyDataSetChanged();
                    } else {
                        Tools.print("null");
                        adapter = new RecycleAdapter();
                        recyclerView.setAdapter(adapter);
                    }
                    // Called on every refresh so a container still showing a prompt switches to
                    // the list.
                    firstSuccess();
                    break;
            }

        } else if (EventItem.COMMUNITY_OBJECT == item.getReceiveObject()) {
            // Broadcast refresh: reloads the first page only when the sent URL contains this
            // fragment's firstUrl. Example: a sent URL made of firstUrl plus extra parameters
            // matches and reloads; another listing's URL leaves this one unchanged.
            switch (item.getMessageType()) {
                case 18:
                    //刷新
                    String receiveUrl = (String) item.getOb();
                    if (!TextUtils.isEmpty(receiveUrl)) {
                        if (receiveUrl.contains(firstUrl)) {
                            Tools.print("待刷新 =" + firstUrl);
                            loadPage(firstUrl, true);
                        }
                    }
                    break;
                // Skin change: rebinds every row so SkinManager colours are read again.
                case EventItem.SKIN:
                    //换肤
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }

                    if (mRootView != null) {
                        if (mRootView.getBar() != null) {
                            // Retints the progress bar with the current skin's pressed-state
                            // colours.
                            mRootView.getBar().setProgressTintList(SkinManager.getManager().getPressStateList());
                        }
                    }

                    break;
            }
        }
    }

    /**
     * Switches the container from its prompt to the list; used after first pages and after
     * refreshes.
     */
    private void firstSuccess() {
        if (mRootView != null) {
            mRootView.showRecyclerView();
        }
    }

    /**
     * Prepares a tag group before it opens. It walks tags from the start while their URLs contain
     * "action=login": when logged in, that text becomes the session id parameter; when not, it
     * returns false so the caller opens login. The walk stops at the first tag without the marker.
     * Example: tags A(marker), B(plain), C(marker) rewrites A only and returns true.
     */
    private boolean autoInflate(WrapInfo wrapInfo) {
        boolean isGoOn = true;
        ArrayList<Tag> tags = wrapInfo.getTags();
        for (Tag tag : tags) {
            if (tag.getUrl().contains("action=login")) {
                if (SjlyUserInfo.getInstance().isLogined()) {//进行处理
                    String temp = tag.getUrl();
                    // The tag is changed in place, so the next open of the same group finds no
                    // marker on its first tag and passes straight through.
                    temp = temp.replace("action=login", "jsessionid=" + SjlyUserInfo.getInstance().getJsessionID());
                    tag.setUrl(temp);
                } else {
                    isGoOn = false;
                    break;
                }
            } else {
                break;
            }
        }
        return isGoOn;
    }

    /**
     * A non-detail item opens WrapContentActivity with one community tab whose URL is built from
     * the subject-review URL, session id, content type and parent id; a detail item is tagged with
     * firstUrl and passed to Tools.sendContent.
     */
    private void sendContentOrJumpDetail(Item item) {
        if (!item.isDetail()) {
            Intent intent = new Intent(getActivity(), WrapContentActivity.class);
            Bundle bundle = new Bundle();
            WrapInfo wrapInfo = new WrapInfo();

            ArrayList<Tag> tags2 = new ArrayList<Tag>();
            Tag tag2 = new Tag();
            tag2.setType("community");
            tag2.setName("详细");
            // The parent id selects which thread the new screen loads; the content type is sent as
            // t.
            tag2.setUrl(SJLYURLS.getInstance().getSubjectReview() + SjlyUserInfo.getInstance().getJsessionID() + "&t=" + item.getContentType() + "&parent=" + item.getParent());

            tags2.add(tag2);
            wrapInfo.setName("详细");
            wrapInfo.setTags(tags2);

            bundle.putSerializable("data", wrapInfo);
            intent.putExtras(bundle);

            startActivity(intent);
        } else {
            item.setCompareUrl(firstUrl);
            Tools.sendContent(getActivity(), item);
        }
    }

    /**
     * Returns an empty string for null, empty or "0" counts so a header label shows only its word;
     * any other count is returned unchanged. Example: "0" gives "", "12" gives "12".
     */
    private String getSpaceIfZero(String count) {
        if (TextUtils.isEmpty(count)) {
            return "";
        } else if (count.equals("0")) {
            return "";
        }
        return count;
    }

    /**
     * Builds the long-press menu for the row at position. Entries are added by condition: outside
     * collections, copy and report always; delete, recommend, private and hide need login plus
     * item flags; pictures only for replies with images; share only for non-replies; favourite for
     * unfavourited theme items. In a collection listing the only possible entry is removal from
     * the collection.
     */
    private void showDialog(final int position) {
        // The item is captured here, so the chosen action applies to this entry even if rows
        // change before a selection is made.
        final Item item = items.get(position);
        // 长按显示的对话框
        MaterialSimpleListAdapter adapter = new MaterialSimpleListAdapter(getActivity());
        // Every entry before the collection-removal entry is wrapped in the same not-in-collection
        // check.
        if (!isCollection) {
            adapter.add(new MaterialSimpleListItem.Builder(getActivity())
                    .content("复制")
                    .icon(R.mipmap.copy)
                    .backgroundColor(Color.WHITE)
                    .build());
        }
        if (!isCollection) {
            if (SjlyUserInfo.getInstance().isLogined()) {
                // Delete needs login and either a deletable flag on the item or a logged-in id
                // equal to the item's member id.
                if (item.isDel() || item.isCanDel() || ((SjlyUserInfo.getInstance().getId() != null && SjlyUserInfo.getInstance().getId().equals(item.getMemberID())))) {
                    adapter.add(new MaterialSimpleListItem.Builder(getActivity())
                            .content("删除")
                            .icon(R.mipmap.delete)
                            .backgroundColor(Color.WHITE)
                            .build());
                }
            }
        }
        if (!isCollection) {
            if (SjlyUserInfo.getInstance().isLogined()) {
                // Recommend is offered when the item allows it or the user may delete it.
                if (item.isCanRecommend() || item.isDel()) {
                    adapter.add(new MaterialSimpleListItem.Builder(getActivity())
                            .content("推荐")
                            .icon(R.mipmap.grey_recommend)
                            .backgroundColor(Color.WHITE)
                            .build());
                }
            }
        }
        if (!isCollection) {
            if (item.isReply()) {
                // The pictures entry is for replies with at least one picture; theme rows show
                // their pictures inline instead.
                if (item.getPics() != null && item.getPics().size() > 0) {
                    adapter.add(new MaterialSimpleListItem.Builder(getActivity())
                            .content("图片")
                            .icon(R.mipmap.screen_iamge_list)
                            .backgroundColor(Color.WHITE)
                            .build());
                }
            }
        }
        if (!isCollection) {
            // Share is offered for every non-reply item.
            if (!item.isReply()) {
                adapter.add(new MaterialSimpleListItem.Builder(getActivity())
                        .content("分享")
                        .icon(R.mipmap.grey_share)
                        .backgroundColor(Color.WHITE)
                        .build());
            }
        }
        if (!isCollection) {
            adapter.add(new MaterialSimpleListItem.Builder(getActivity())
                    .content("举报")
                    .icon(R.mipmap.grey_report)
                    .backgroundColor(Color.WHITE)
                    .build());
        }
        if (!isCollection) {
            // Favourite appears only for "theme" items not yet in the user's collection.
            if (item.getType().equals("theme")) {
                if (!item.isCollectioned()) {
                    adapter.add(new MaterialSimpleListItem.Builder(getActivity())
                            .content("收藏")
                            .icon(R.mipmap.favorite)
                            .backgroundColor(Color.WHITE)
                            .build());
                }
            }
        }
        if (!isCollection) {
            if (SjlyUserInfo.getInstance().isLogined()) {
                // Private and hide both need login; private follows the item's return flag, hide
                // its delete flag.
                if (item.isReturn()) {
                    //私有
                    adapter.add(new MaterialSimpleListItem.Builder(getActivity())
                            .content("私有")
                            .icon(R.mipmap.manager_return)
                            .backgroundColor(Color.WHITE)
                            .build());
                }
            }
        }
        // 隐藏
        if (!isCollection) {
            if (SjlyUserInfo.getInstance().isLogined()) {
                if (item.isDel()) {
                    //隐藏
                    adapter.add(new MaterialSimpleListItem.Builder(getActivity())
                            .content("隐藏")
                            .icon(R.mipmap.solid_close)
                            .backgroundColor(Color.WHITE)
                            .build());
                }
            }
        }
        //删除收藏
        if (isCollection) {
            // In a collection listing, removal needs login and the item's collected flag.
            if (SjlyUserInfo.getInstance().isLogined()) {
                if (item.isCollectioned()) {
                    adapter.add(new MaterialSimpleListItem.Builder(getActivity())
                            .content("删除收藏")
                            .icon(R.mipmap.delete)
                            .backgroundColor(Color.WHITE)
                            .build());
                }
            }
        }

        // Selections are dispatched by the entry's label, not by its index, because the entries
        // vary per item. The collection, report and delete labels are compared with equals, so
        // "收藏" and "删除" never match "删除收藏".
        new MaterialDialog.Builder(getActivity())
                .adapter(adapter, new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                        // The clicked entry is read back from the dialog's adapter at index which
                        // to get its label text.
                        MaterialSimpleListItem tempItem = (MaterialSimpleListItem) dialog.getListView().getAdapter().getItem(which);
                        CharSequence content = tempItem.getContent();
                        Tools.print("text =" + content);
                        Tools.print("which =" + which);
                        String itemContent = content.toString();
                        // Copy places the item's real content on the clipboard, not the styled
                        // display text.
                        if (itemContent.contains("复制")) {
                            JUtils.copyToClipboard(item.getRealContent());
                        } else if (itemContent.contains("分享")) {
                            // The share link points at one page by default and at another when the
                            // item type is "review", each carrying the item id.
                            String subUrl = "http://wap.market.example/app/faxianshow.jsp?id=" + item.getID() + "&from=client";
                            if (item.getType().equalsIgnoreCase("review")) {
                                subUrl = "http://wap.market.example/app/commentshow.jsp?id=" + item.getID() + "&from=client";
                            }
                            String shareContent = "";
                            // The app-name prefix is added only for names of two or more
                            // characters, formatted by StringUtil.getAppName and followed by the
                            // content.
                            if (item.getAppName() != null && item.getAppName().length() > 1) {
                                shareContent = "《" + StringUtil.getAppName(item.getAppName()) + "》，" + item.getContent();
                            } else {
                                shareContent = item.getContent();
                            }

                            Share share = new Share();
                            share.setTitle("分享");
                            share.setContent(shareContent);
                            // The share icon is set only when the item has a non-empty app icon
                            // URL.
                            if (item.getAppIcon() != null && item.getAppIcon().length() > 0) {
                                share.setIcon(item.getAppIcon());
                            }
                            share.setUrl(subUrl);
                            ShareManager.getInstance(getActivity()).show(share);
                        } else if (itemContent.equals("收藏")) {
                            // Favourite and report use the single-argument postMessage: the
                            // server's text is toasted and the list stays unchanged.
                            String url = SJLYURLS.getInstance().getAddCommentFav() + SjlyUserInfo.getInstance().getJsessionID() + "&id=" + item.getID() + "&t=" + item.getContentType();
                            postMessage(url);
                        } else if (itemContent.equals("举报")) {
                            String url = SJLYURLS.getInstance().getReport() + SjlyUserInfo.getInstance().getJsessionID() + "&id=" + item.getID() + "&t=" + item.getContentType();
                            postMessage(url);
                        } else if (itemContent.equals("删除收藏")) {
                            // Collection removal, delete and hide use the two-argument
                            // postMessage, which removes the item and its replies from the list on
                            // success.
                            String url = SJLYURLS.getInstance().getDelCommentFav() + SjlyUserInfo.getInstance().getJsessionID() + "&id=" + item.getID() + "&t=" + item.getContentType();
                            postMessage(url, item);
                        } else if (itemContent.equals("删除")) {
                            String url = SJLYURLS.getInstance().getDelMyReview() + SjlyUserInfo.getInstance().getJsessionID() + "&id=" + item.getID() + "&t=" + item.getContentType();
                            postMessage(url, item);
                        } else if (itemContent.equals("隐藏")) {
                            String url = "http://wap.market.example/app/faxian_disable_index.jsp?jsessionid=" + SjlyUserInfo.getInstance().getJsessionID() + "&id=" + item.getID() + "&t=" + item.getContentType();
                            postMessage(url, item);
                        } else if (itemContent.contains("私有")) {
                            String url = "http://wap.market.example/app/user_review_pass_xml.jsp?jsessionid=" + SjlyUserInfo.getInstance().getJsessionID() + "&id=" + item.getID() + "&t=" + item.getContentType();
                            postMessage(url);
                        } else if (itemContent.contains("推荐")) {
                            String url = "http://wap.market.example/app/user_review_recommended_xml.jsp?jsessionid=" + SjlyUserInfo.getInstance().getJsessionID() + "&id=" + item.getID() + "&t=" + item.getContentType();
                            postMessage(url);
                        } else if (itemContent.contains("图片")) {
                            // Opens the image viewer at the first picture with both full and small
                            // URL lists.
                            Intent intent = new Intent(getActivity(), MaxImageViewpager.class);
                            intent.putExtra("index", 0);
                            intent.putExtra("pic", item.getPics());
                            intent.putExtra("smallpic", item.getSmallPics());
                            startActivity(intent);
                        }
                        // Dismisses after any selection, including those that only start a
                        // request.
                        dialog.dismiss();
                    }
                }).theme(Theme.LIGHT).show();
    }

    /**
     * Sends a one-off action request when logged in and toasts the server's text whether or not it
     * reports success; logged-out users are sent to LoginActivity and no request is made. The
     * getActivity checks skip UI work once the fragment is detached.
     */
    private void postMessage(String url) {
        if (SjlyUserInfo.getInstance().isLogined()) {
            OkHttpUtils
                    .get()//
                    .url(url)//
                    .build()//
                    .execute(new StringCallback() {

                        @Override
                        public void onError(Call call, Exception e) {
                            // getResources needs an attached fragment, hence the check before the
                            // toast.
                            if (getActivity() != null)
                                JUtils.Toast(getResources().getString(R.string.network_error));
                        }

                        @Override
                        public void onResponse(String response) {
                            if (getActivity() != null) {
                                UploadResult result = new UploadResult();
                                result.parseResult(response);
                                if (result.isResult()) {
                                    JUtils.Toast(result.getText());
                                } else {
                                    JUtils.Toast(result.getText());
                                }
                            }
                        }

                    });
        } else {
            startActivity(new Intent(getActivity(), LoginActivity.class));
        }
    }

    /**
     * Same request as the one-argument form, but a successful result removes the item and every
     * row whose parent is its id, rebinds the list, and posts ZERO when no rows remain; a failed
     * result toasts the server's text.
     */
    private void postMessage(String url, final Item item) {
        if (SjlyUserInfo.getInstance().isLogined()) {
            OkHttpUtils
                    .get()//
                    .url(url)//
                    .build()//
                    .execute(new StringCallback() {

                        @Override
                        public void onError(Call call, Exception e) {
                            if (getActivity() != null)
                                JUtils.Toast(getResources().getString(R.string.network_error));
                        }

                        @Override
                        public void onResponse(String response) {
                            Tools.print("response =" + response);
                            UploadResult result = new UploadResult();
                            result.parseResult(response);
                            // Parsing happens before the attachment check; only the list update
                            // and toasts are skipped when the fragment is detached.
                            if (getActivity() != null) {
                                if (result.isResult()) {
                                    // Matches are collected into a separate list first, so the
                                    // removal loop does not modify items while iterating over it.
                                    ArrayList<Item> temps = getRelativeIDArraylist(item);
                                    for (Item temp : temps) {
                                        if (items != null) {
                                            Tools.print("remove temp");
                                        }
                                        // ArrayList.remove(Object) uses Item.equals, so the rows
                                        // removed are those matching the collected entries.
                                        items.remove(temp);
                                    }
                                    if (adapter != null) {
                                        adapter.notifyDataSetChanged();
                                    }

                                    // An empty list after removal posts ZERO to this instance so
                                    // the empty prompt replaces the blank list.
                                    if (items.size() == 0) {
                                        EB.getInstance().send(getClassHashCode(), EventItem.ZERO);
                                    }
                                } else {
                                    Tools.print("result.getText() =" + result.getText());
                                    JUtils.Toast(result.getText());
                                }
                            }
                        }

                    });
        } else {
            startActivity(new Intent(getActivity(), LoginActivity.class));
        }
    }

    /**
     * Collects rows linked to item: those whose parent equals its id and those whose own id equals
     * it. Example: deleting post 7 that has two replies with parent 7 returns three rows. Returns
     * an empty list when items or item is null.
     */
    private ArrayList<Item> getRelativeIDArraylist(Item item) {
        ArrayList<Item> temps = new ArrayList<Item>();
        if (items != null && item != null) {
            for (Item temp : items) {
                // The parent test runs first; a row with a non-matching parent can still match on
                // its own id.
                if (temp.getParent() != null && temp.getParent().equals(item.getID())) {
                    temps.add(temp);
                } else {
                    if (temp.getID() != null && temp.getID().equals(item.getID())) {
                        temps.add(temp);
                    }
                }
            }
        }
        return temps;
    }

    /**
     * On teardown, resets the unread counter for this fragment's title, posts
     * UPDATE_USER_MESSAGE_COUNT to MAIN_OBJECT and clears the server-side count. Nothing happens
     * if no page was ever shown or title is null.
     */
    private void clearBadgePrompt() {
        if (isFirstLoadSuccess && title != null) {
            switch (title) {
                case "评论":
                    // The review and discovery titles also require firstUrl to contain the user's
                    // own listing URL, so other listings with the same title leave those badges
                    // alone.
                    if (!TextUtils.isEmpty(firstUrl) && firstUrl.contains(SJLYURLS.getInstance().getMyReview())) {
                        int count = SjlyUserInfo.getInstance().getNewReviewCount();
                        if (count > 0) {
                            SjlyUserInfo.getInstance().setNewReviewCount(0);
                            EB.getInstance().send(EventItem.MAIN_OBJECT, EventItem.UPDATE_USER_MESSAGE_COUNT);
                            clearWebMessageCount(title);
                        }
                    }
                    break;
                case "发现":
                    if (!TextUtils.isEmpty(firstUrl) && firstUrl.contains(SJLYURLS.getInstance().getMyFaxian())) {
                        int count = SjlyUserInfo.getInstance().getNewDiscoveryCount();
                        if (count > 0) {
                            SjlyUserInfo.getInstance().setNewDiscoveryCount(0);
                            EB.getInstance().send(EventItem.MAIN_OBJECT, EventItem.UPDATE_USER_MESSAGE_COUNT);
                            clearWebMessageCount(title);
                        }
                    }
                    break;
                // The like and mention titles need no URL check and act only when their counter is
                // above zero.
                case "收到的赞":
                    int count = SjlyUserInfo.getInstance().getNewGoodCount();
                    if (count > 0) {
                        SjlyUserInfo.getInstance().setNewGoodCount(0);
                        EB.getInstance().send(EventItem.MAIN_OBJECT, EventItem.UPDATE_USER_MESSAGE_COUNT);
                        clearWebMessageCount(title);
                    }
                    break;
                case "提到我的":
                    count = SjlyUserInfo.getInstance().getNewAiteCount();
                    if (count > 0) {
                        SjlyUserInfo.getInstance().setNewAiteCount(0);
                        EB.getInstance().send(EventItem.MAIN_OBJECT, EventItem.UPDATE_USER_MESSAGE_COUNT);
                        clearWebMessageCount(title);
                    }
                    break;
                case "好友动态":
                    count = SjlyUserInfo.getInstance().getNewFriendTrendCount();
                    if (count >= 0) {
                        SjlyUserInfo.getInstance().setNewFriendTrendCount(0);
                        EB.getInstance().send(EventItem.MAIN_OBJECT, EventItem.UPDATE_USER_MESSAGE_COUNT);
                        clearWebMessageCount(title);
                    }
                    break;

            }
        }
    }

    /**
     * Sends the clear request with the session id and the action from getValue; the response and
     * any error are only logged.
     */
    private void clearWebMessageCount(String title) {
        Tools.print("clear url =" + SJLYURLS.getInstance().getClearMessage()
                + "&action=" + getValue(title));
        OkHttpUtils
                .get()//
                .url(SJLYURLS.getInstance().getClearMessage() + SjlyUserInfo.getInstance().getJsessionID()
                        + "&action=" + getValue(title))//
                .build()//
                .execute(new StringCallback() {

                    @Override
                    public void onError(Call call, Exception e) {
                        Tools.print("clear prompt onError=" + e.getMessage());
                    }

                    @Override
                    public void onResponse(String response) {
                        Tools.print("clear prompt =" + response);
                    }

                });
    }

    /**
     * Maps the five badge titles to their action parameter; any other title yields an empty
     * string.
     */
    private String getValue(String title) {
        String value = "";
        switch (title) {
            case "评论":
                value = "review";
                break;
            case "发现":
                value = "discuss";
                break;
            case "收到的赞":
                value = "good";
                break;
            case "提到我的":
                value = "aite";
                break;
            case "好友动态":
                value = "friendtrend";
                break;
        }
        return value;
    }

    /**
     * Renders items with five row layouts chosen from each item's type string. Bind code attaches
     * listeners that capture the bound item and position, and several of them rebind the whole
     * list after a server reply.
     */
    class RecycleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * Each view type id maps to one layout and holder class; getItemViewType only produces
         * these five ids.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder viewHolder = null;
            View view = null;
            switch (viewType) {
                case theme:
                    view = getActivity().getLayoutInflater().inflate(R.layout.theme_item, parent, false);
                    viewHolder = new OneViewHolder(view);
                    break;
                case reply:
                    view = getActivity().getLayoutInflater().inflate(R.layout.reply_item, parent, false);
                    viewHolder = new TwoViewHolder(view);
                    break;
                case member:
                    view = getActivity().getLayoutInflater().inflate(R.layout.member_head_item, parent, false);
                    viewHolder = new ThreeViewHolder(view);
                    break;
                case tag:
                    view = getActivity().getLayoutInflater().inflate(R.layout.tag_recyclerview_vertical_padding, parent, false);
                    viewHolder = new FiveViewHolder(view);
                    break;
                case good:
                    view = getActivity().getLayoutInflater().inflate(R.layout.good_item, parent, false);
                    viewHolder = new GoodViewHolder(view);
                    break;
            }

            return viewHolder;
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            // The item is read once per bind and captured final by the listeners created below.
            final Item item = items.get(position);
            // getItemViewType runs again here to pick the branch, which also refreshes
            // currentMemberNickName for member rows.
            switch (getItemViewType(position)) {
                case member:
                    ThreeViewHolder threeViewHolder = (ThreeViewHolder) holder;
                    // Counts pass through getSpaceIfZero, so a zero or missing count shows only
                    // the label. Example: fav count "0" shows "收藏", "5" shows "收藏5".
                    threeViewHolder.friend.setText("粉丝" + getSpaceIfZero(item.getConcernCount()));
                    threeViewHolder.collection.setText("收藏" + getSpaceIfZero(item.getFavCount()));
                    threeViewHolder.trend.setText("动态" + getSpaceIfZero(item.getReviewCount()));
                    threeViewHolder.downloadRecord.setText("下载" + getSpaceIfZero(item.getDownloadCount()));

                    threeViewHolder.memberName.setText(item.getNickName());
                    threeViewHolder.signature.setText(item.getSignature());

                    // A one-character state goes in the oval badge, a longer one in the wide
                    // badge, and an empty state hides both; theme and good rows use the same rule.
                    if (!TextUtils.isEmpty(item.getIconState())) {
                        if (item.getIconState().length() == 1) {
                            threeViewHolder.iconStateOval.setVisibility(View.VISIBLE);
                            threeViewHolder.iconStateWrap.setVisibility(View.GONE);
                            threeViewHolder.iconStateOval.setText(item.getIconState());
                        } else {
                            threeViewHolder.iconStateOval.setVisibility(View.GONE);
                            threeViewHolder.iconStateWrap.setVisibility(View.VISIBLE);
                            threeViewHolder.iconStateWrap.setText(item.getIconState());
                        }
                    } else {
                        threeViewHolder.iconStateOval.setVisibility(View.GONE);
                        threeViewHolder.iconStateWrap.setVisibility(View.GONE);
                    }

                    // The add button is hidden on the user's own profile; otherwise logged-in
                    // friends see "私信" and everyone else sees "+好友".
                    if (SjlyUserInfo.getInstance().getId() != null && SjlyUserInfo.getInstance().getId().equals(item.getMemberID())) {
                        threeViewHolder.addTextView.setVisibility(View.GONE);
                    } else {
                        threeViewHolder.addTextView.setVisibility(View.VISIBLE);
                        if (SjlyUserInfo.getInstance().isLogined()) {
                            if (item.isFriend()) {
                                threeViewHolder.addTextView.setText("私信");
                            } else {
                                threeViewHolder.addTextView.setText("+好友");
                            }
                        } else {
                            threeViewHolder.addTextView.setText("+好友");
                        }
                    }

                    // Uri.parse rejects null, so the header item must carry both a head icon and a
                    // background string.
                    threeViewHolder.icon.setImageURI(Uri.parse(item.getHeadIcon()));
                    threeViewHolder.background.setImageURI(Uri.parse(item.getBackground()));
                    // One MyOnclickListener is shared by all header buttons; it switches on the
                    // clicked view's id and reads the member from items index 0.
                    if (listener == null) {
                        listener = new MyOnclickListener();
                    }
                        threeViewHolder.back.setOnClickListener(listener);
                        threeViewHolder.addTextView.setOnClickListener(listener);
                        threeViewHolder.collection.setOnClickListener(listener);
                        threeViewHolder.trend.setOnClickListener(listener);
                        threeViewHolder.friend.setOnClickListener(listener);
                        threeViewHolder.downloadRecord.setOnClickListener(listener);
                    break;
                case theme:
                    final OneViewHolder themeHolder = (OneViewHolder) holder;
                    // INVISIBLE rather than GONE keeps the marker's space in the layout.
                    if (item.isNewMessage()) {
                        themeHolder.newMessage.setVisibility(View.VISIBLE);
                    } else {
                        themeHolder.newMessage.setVisibility(View.INVISIBLE);
                    }

                    // The avatar shows only when the item has an icon and the icon setting is on;
                    // the name is then padded 40dp to clear it. Padding is reset in the else
                    // branch because holders are reused across rows.
                    if (!TextUtils.isEmpty(item.getIcon()) && SettingItem.getInstance().isShowIcon()) {
                        themeHolder.headIcon.setImageURI(Uri.parse(item.getIcon()));
                        themeHolder.headIcon.setVisibility(View.VISIBLE);
                        themeHolder.user.setPadding(JUtils.dip2px(40), 0, 0, 0);
                        if (!TextUtils.isEmpty(item.getIconState())) {
                            if (item.getIconState().length() == 1) {
                                themeHolder.iconStateOval.setVisibility(View.VISIBLE);
                                themeHolder.iconStateWrap.setVisibility(View.GONE);
                                themeHolder.iconStateOval.setText(item.getIconState());
                            } else {
                                themeHolder.iconStateOval.setVisibility(View.GONE);
                                themeHolder.iconStateWrap.setVisibility(View.VISIBLE);
                                themeHolder.iconStateWrap.setText(item.getIconState());
                            }
                        } else {
                            themeHolder.iconStateOval.setVisibility(View.GONE);
                            themeHolder.iconStateWrap.setVisibility(View.GONE);
                        }
                    } else {
                        themeHolder.user.setPadding(0, 0, 0, 0);
                        themeHolder.headIcon.setVisibility(View.GONE);
                        themeHolder.iconStateOval.setVisibility(View.GONE);
                        themeHolder.iconStateWrap.setVisibility(View.GONE);
                    }
                    // Members without an icon get a toast instead of opening their profile.
                    themeHolder.user.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (TextUtils.isEmpty(item.getIcon())) {
                                JUtils.Toast("该用户为临时会员没有个人资料");
                            } else {
                                Tools.watchMember(getActivity(), item.getNickName(), item.getMemberID(), currentMemberNickName);
                            }
                        }
                    });
                    themeHolder.user.setText(item.getNickName());

                    themeHolder.phone.setText(item.getPhone());
                    Tools.print("item.getPhone() =" + item.getPhone());
                    // The download link appears only when the apk URL is longer than three
                    // characters; it opens DownloadInfo by app id and takes the skin colour.
                    if (item.getApkURL() != null && item.getApkURL().length() > 3) {
                        themeHolder.appDownload.setTextColor(SkinManager.getManager().getColor());
                        themeHolder.appDownload.setVisibility(View.VISIBLE);
                        themeHolder.appDownload.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(getActivity(), DownloadInfo.class);
                                intent.putExtra("id", item.getAppId());
                                startActivity(intent);
                            }
                        });
                    } else {
                        themeHolder.appDownload.setVisibility(View.GONE);
                    }
                    // The reply count is shown in brackets only when above zero. Example: 3 gives
                    // "评论(3)", 0 gives "评论".
                    if (item.getReplyCount() > 0) {
                        themeHolder.review.setText("评论(" + item.getReplyCount() + ")");
                    } else {
                        themeHolder.review.setText("评论");
                    }

                    themeHolder.review.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            sendContentOrJumpDetail(item);
                        }
                    });
                    // The content is set through SpannableUtils with the item's click areas.
                    ArrayList<ClickArea> clickAreas = items.get(position).getClickAreas();
                    String content = items.get(position).getContent();
                    SpannableUtils.getSpannableUtils().setText(getActivity(), themeHolder.myContent, content, clickAreas);

                    // A tap on the row opens it like the review button; a long press opens the
                    // menu for this position.
                    themeHolder.parent.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            sendContentOrJumpDetail(item);
                        }
                    });
                    themeHolder.parent.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            showDialog(position);
                            return true;
                        }

                    });
                    // When the item has supporters, the header shows the total and links to
                    // ZanPeople; the like button reads "取消" if the logged-in id is among them and
                    // "赞" otherwise.
                    final ArrayList<MemberInfo> members = item.getSupportedUsers();
                    if (members != null && members.size() > 0) {
                        themeHolder.goodPoeples.setVisibility(View.VISIBLE);
                        themeHolder.users.setVisibility(View.VISIBLE);
                        themeHolder.goodPoeples.setText("点赞人(" + item.getSupportCount() + "):");
                        themeHolder.goodPoeples.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(getActivity(), ZanPeople.class);
                                // The supporters screen is given a URL built from the session id,
                                // content type and item id.
                                String url = SJLYURLS.getInstance().getZanPeople() + SjlyUserInfo.getInstance().getJsessionID() + "&type=" + item.getContentType() + "&id=" + item.getID();
                                intent.putExtra("url", url);
                                startActivity(intent);
                            }
                        });
                        // Matching needs both ids non-null; a logged-out user never counts as a
                        // supporter.
                        boolean value = false;
                        for (MemberInfo info : members) {
                            if ((info.getId() != null && SjlyUserInfo.getInstance().getId() != null) && (info.getId().equals(SjlyUserInfo.getInstance().getId()))) {
                                value = true;
                                break;
                            }
                        }

                        if (value) {
                            themeHolder.good.setText("取消");
                        } else {
                            themeHolder.good.setText("赞");
                        }
                        // Builds the comma-separated names and one USER click area per name. Each
                        // area spans only the nickname, while currentIndex advances by nickname
                        // plus separator. Example: "Ann" and "Bo" give "Ann , Bo" with areas 0 to
                        // 3 and 6 to 8.
                        int currentIndex = 0;
                        StringBuilder userContent = new StringBuilder();
                        ArrayList<ClickArea> clicks = null;
                        for (int i = 0; i < members.size(); i++) {
                            MemberInfo info = members.get(i);
                            String nickName = "";
                            // The separator is appended after every name except the last.
                            if (i + 1 != members.size()) {
                                nickName = info.getNickname() + " , ";
                            } else {
                                nickName = info.getNickname();
                            }
                            if (clicks == null) {
                                clicks = new ArrayList<ClickArea>();
                            }
                            int endIndex = currentIndex + info.getNickname().length();
                            ClickArea clickArea = new ClickArea();
                            clickArea.setStart(currentIndex);
                            clickArea.setEnd(endIndex);
                            clickArea.setSubContent(info.getNickname());
                            clickArea.setType(EventItem.USER);
                            clicks.add(clickArea);

                            currentIndex += nickName.length();

                            userContent.append(nickName);
                        }
                        SpannableUtils.getSpannableUtils().setText(getActivity(), themeHolder.users, userContent.toString(), clicks);

                    } else {
                        // Without supporters the names line is hidden and the button reads "赞".
                        themeHolder.goodPoeples.setVisibility(View.GONE);
                        themeHolder.users.setVisibility(View.GONE);
                        themeHolder.good.setText("赞");
                    }
                    // Logged-out users go to LoginActivity. Otherwise the button is disabled for
                    // the request so a second tap cannot send another toggle, and re-enabled on
                    // error, on a reply without a count, and after a successful update.
                    themeHolder.good.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(final View view) {
                            if (SjlyUserInfo.getInstance().isLogined()) {
                                view.setEnabled(false);
                                // The same request both adds and withdraws a like; the reply says
                                // which happened.
                                String url = SJLYURLS.getInstance().getGood() + SjlyUserInfo.getInstance().getJsessionID() + "&id=" + item.getID() + "&t=" + item.getContentType();
                                OkHttpUtils
                                        .get()//
                                        .url(url)//
                                        .build()//
                                        .execute(new StringCallback() {

                                            @Override
                                            public void onError(Call call, Exception e) {
                                                view.setEnabled(true);
                                                JUtils.Toast("操作失败,请重试- -");
                                            }

                                            @Override
                                            public void onResponse(String response) {
                                                Tools.print("response =" + response);
                                                // The reply is cut into the new total, an info
                                                // message, and the acting member's nickname and id.
                                                String num = StringUtil.CutStringDoSomething(response, "<flower>", "</flower>");
                                                String info = StringUtil.CutStringDoSomething(response, "<info>", "</info>");
                                                String memberName = StringUtil.CutStringDoSomething(response, "<nickname>", "</nickname>");
                                                String memberID = StringUtil.CutStringDoSomething(response, "<userid>", "</userid>");
                                                // An empty count means no change was made; the info
                                                // text is toasted and the button re-enabled.
                                                if (TextUtils.isEmpty(num)) {
                                                    view.setEnabled(true);
                                                    JUtils.Toast(info);
                                                    return;
                                                }
                                                // The new total is stored on the item; a positive
                                                // total appears in brackets on the header, zero
                                                // shows the bare label.
                                                item.setSupportCount(Integer.valueOf(num));
                                                if (Integer.valueOf(num) > 0) {
                                                    themeHolder.goodPoeples.setText("点赞人(" + num + "):");
                                                } else {
                                                    themeHolder.goodPoeples.setText("点赞人");
                                                }
                                                // Info containing "取消成功" means the like was
                                                // withdrawn, so the first supporter with the acting
                                                // member's id is removed; any other reply adds that
                                                // member at the front of the list. The loop breaks
                                                // right after removing, so iteration does not
                                                // continue over the changed list.
                                                if (info.contains("取消成功")) {//取消点赞
                                                    ArrayList<MemberInfo> members = item.getSupportedUsers();
                                                    if (members != null) {
                                                        for (MemberInfo supportedMember : members) {
                                                            if (supportedMember.getId() != null && supportedMember.getId().equals(memberID)) {
                                                                members.remove(supportedMember);
                                                                break;
                                                            }
                                                        }
                                                    }
                                                } else {
                                                    MemberInfo supporter = new MemberInfo();
                                                    supporter.setNickname(memberName);
                                                    supporter.setId(memberID);
                                                    // members is the list captured at bind time; when it
                                                    // was null the item gets a new list holding only
                                                    // this member.
                                                    if (members == null) {
                                                        ArrayList<MemberInfo> supporters = new ArrayList<MemberInfo>();
                                                        supporters.add(supporter);
                                                        item.setSupportedUsers(supporters);
                                                    } else {
                                                        members.add(0, supporter);
                                                    }
                                                }

                                                // A full rebind redraws the names line and button
                                                // label from the updated supporters.
                                                if (adapter != null) {
                                                    adapter.notifyDataSetChanged();
                                                }
                                                view.setEnabled(true);
                                            }

                                        });
                            } else {
                                startActivity(new Intent(getActivity(), LoginActivity.class));
                            }
                        }
                    });

                    themeHolder.time.setText(item.getTime());
                    // For "discuss" items with an app name, the app block shows name and optional
                    // size and opens either the item's URL or, without one, the app detail by name
                    // and package. Other content types hide the block.
                    if (item.getContentType() != null && item.getContentType().equals("discuss")) {
                        if (!TextUtils.isEmpty(item.getAppName())) {
                            themeHolder.appArea.setVisibility(View.VISIBLE);

                            // The app icon follows the same show-icon setting as avatars.
                            if (SettingItem.getInstance().isShowIcon()) {
                                themeHolder.appIcon.setVisibility(View.VISIBLE);
                                themeHolder.appIcon.setImageURI(Uri.parse(item.getAppIcon()));
                            } else {
                                themeHolder.appIcon.setVisibility(View.GONE);
                            }

                            if (!TextUtils.isEmpty(item.getSize())) {
                                themeHolder.appInfo.setText(item.getAppName() + "\n" + item.getSize());
                            } else {
                                themeHolder.appInfo.setText(item.getAppName());
                            }
                            themeHolder.appArea.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Tools.print("item.getUrl() =" + item.getUrl());
                                    if (!TextUtils.isEmpty(item.getUrl())) {
                                        Tools.openUrl(getActivity(), item.getUrl());
                                    } else {
                                        Item tempItem = new Item();
                                        tempItem.setName(item.getAppName());
                                        tempItem.setPackageName(item.getAppPackagename());
                                        Tools.jumpDetail(getActivity(), tempItem);
                                    }
                                }
                            });
                        } else {
                            themeHolder.appArea.setVisibility(View.GONE);
                        }
                    } else {
                        // Non-discuss items with an app name extend the time line with an APP
                        // click area over the name. Example: a five-character time plus "评论了 "
                        // gives a nine-character prefix, so app "Maps" spans 9 to 13.
                        themeHolder.appArea.setVisibility(View.GONE);
                        if (!TextUtils.isEmpty(item.getAppName())) {
                            String time = item.getTime() + "评论了 ";
                            String str = time + item.getAppName();
                            ArrayList<ClickArea> clickAreas1 = new ArrayList<ClickArea>();
                            ClickArea clickArea = new ClickArea();
                            clickArea.setType(EventItem.APP);
                            clickArea.setStart(time.length());
                            clickArea.setSubContent(item.getAppName());
                            Tools.print("item.getPackageName() =" + item.getAppPackagename());
                            clickArea.setPackageName(item.getAppPackagename());
                            clickArea.setEnd(str.length());
                            clickAreas1.add(clickArea);

                            // 设置消息内容
                            SpannableUtils.getSpannableUtils().setText(getActivity(),
                                    themeHolder.time, str, clickAreas1);
                        }
                    }
                    // Pictures show only when present and the icon setting is on. A holder that
                    // already has an adapter just swaps in the new URL lists, so the layout
                    // manager and item decoration are added once per holder rather than on every
                    // bind.
                    if (item.getPics() != null && item.getPics().size() > 0 && SettingItem.getInstance().isShowIcon()) {
                        themeHolder.recyclerView.setVisibility(View.VISIBLE);
                        if (themeHolder.recyclerView.getAdapter() != null) {
                            RecycleViewAdapter tempAdapter = (RecycleViewAdapter) themeHolder.recyclerView.getAdapter();
                            tempAdapter.setUrlsAndSmallUrls(item.getPics(), item.getSmallPics());
                            tempAdapter.notifyDataSetChanged();
                        } else {
                            RecycleViewAdapter adapter = new RecycleViewAdapter(getContext(), item.getPics(), item.getSmallPics());
                            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
                            linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                            themeHolder.recyclerView.setLayoutManager(linearLayoutManager);
                            // Nested scrolling is turned off so swipes inside the strip do not
                            // drive the outer list's nested-scroll handling.
                            themeHolder.recyclerView.setNestedScrollingEnabled(false);
                            themeHolder.recyclerView.addItemDecoration(new RecyclerViewDecoration(JUtils.dip2px(4), Gravity.LEFT));
                            themeHolder.recyclerView.setAdapter(adapter);
                        }
                        // A tap on a thumbnail opens the viewer at that thumbnail's index.
                        RecyclerItemClickSupport.addTo(themeHolder.recyclerView)
                                .setOnItemClickListener(new RecyclerItemClickSupport.OnItemClickListener() {
                                    @Override
                                    public void onItemClicked(RecyclerView recyclerView, int innerPosition, View v) {
                                        Intent intent = new Intent(getActivity(), MaxImageViewpager.class);
                                        intent.putExtra("index", innerPosition);
                                        intent.putExtra("pic", items.get(position).getPics());
                                        intent.putExtra("smallpic", items.get(position).getSmallPics());
                                        startActivity(intent);
                                    }
                                });
                    } else {
                        themeHolder.recyclerView.setVisibility(View.GONE);
                    }
                    break;
                // Reply rows set the new-message marker and content here and leave listeners,
                // picture button and divider to install.
                case reply:
                    Tools.print("position =" + position + "  " + item.isHasNewReview());
                    final TwoViewHolder viewHolder = (TwoViewHolder) holder;
                    if (item.isNewMessage()) {
                        viewHolder.newMessage.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.newMessage.setVisibility(View.INVISIBLE);
                    }
                    SpannableUtils.getSpannableUtils().setText(getActivity(), viewHolder.myContent, item.getContent(), item.getClickAreas());
                    install(viewHolder, item, position);
                    break;
                // A tag row holds a horizontal list of WrapInfo groups. The TagAdapter and its
                // layout are created once per holder from this item's groups; a reused holder only
                // calls notifyDataSetChanged.
                case tag:
                    FiveViewHolder tagHolder = (FiveViewHolder) holder;
                    TagAdapter tagAdapter = (TagAdapter) tagHolder.recyclerView.getAdapter();
                    if (tagAdapter == null) {
                        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
                        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                        tagHolder.recyclerView.setLayoutManager(linearLayoutManager);
                        tagHolder.recyclerView.addItemDecoration(new RecyclerViewDecoration(JUtils.dip2px(8), Gravity.LEFT));
                        tagAdapter = new TagAdapter(items.get(position).getWrapInfos());
                        tagHolder.recyclerView.setAdapter(tagAdapter);
                        tagHolder.recyclerView.setNestedScrollingEnabled(false);
                    } else {
                        tagAdapter.notifyDataSetChanged();
                    }
                    RecyclerItemClickSupport.addTo(tagHolder.recyclerView)
                            .setOnItemClickListener(new RecyclerItemClickSupport.OnItemClickListener() {
                                @Override
                                public void onItemClicked(RecyclerView recyclerView, int innerPosition, View v) {
                                    Bundle bundle = new Bundle();
                                    Intent intent = null;
                                    // A tap runs autoInflate on the tapped group: when it returns
                                    // true WrapContentActivity opens with that group, otherwise
                                    // LoginActivity opens.
                                    if (autoInflate(items.get(position).getWrapInfos().get(innerPosition))) {
                                        intent = new Intent(getActivity(), WrapContentActivity.class);
                                        bundle.putSerializable("data", items.get(position).getWrapInfos().get(innerPosition));
                                        intent.putExtras(bundle);
                                    } else {
                                        intent = new Intent(getActivity(), LoginActivity.class);
                                    }
                                    startActivity(intent);
                                }
                            });
                    break;
                // Like-notice rows follow the theme-row avatar and badge rules, but pad the name
                // 48dp with an avatar and 8dp without one.
                case good:
                    GoodViewHolder goodViewHolder = (GoodViewHolder) holder;
                    if (item.isNewMessage()) {
                        goodViewHolder.newMessage.setVisibility(View.VISIBLE);
                    } else {
                        goodViewHolder.newMessage.setVisibility(View.GONE);
                    }
                    if (!TextUtils.isEmpty(item.getIcon()) && SettingItem.getInstance().isShowIcon()) {
                        goodViewHolder.headIcon.setImageURI(Uri.parse(item.getIcon()));
                        goodViewHolder.headIcon.setVisibility(View.VISIBLE);
                        goodViewHolder.user.setPadding(JUtils.dip2px(48), 0, 0, 0);
                        if (!TextUtils.isEmpty(item.getIconState())) {
                            if (item.getIconState().length() == 1) {
                                goodViewHolder.iconStateOval.setVisibility(View.VISIBLE);
                                goodViewHolder.iconStateWrap.setVisibility(View.GONE);
                                goodViewHolder.iconStateOval.setText(item.getIconState());
                            } else {
                                goodViewHolder.iconStateOval.setVisibility(View.GONE);
                                goodViewHolder.iconStateWrap.setVisibility(View.VISIBLE);
                                goodViewHolder.iconStateWrap.setText(item.getIconState());
                            }
                        } else {
                            goodViewHolder.iconStateOval.setVisibility(View.GONE);
                            goodViewHolder.iconStateWrap.setVisibility(View.GONE);
                        }
                    } else {
                        goodViewHolder.user.setPadding(JUtils.dip2px(8), 0, 0, 0);
                        goodViewHolder.headIcon.setVisibility(View.GONE);
                        goodViewHolder.iconStateOval.setVisibility(View.GONE);
                        goodViewHolder.iconStateWrap.setVisibility(View.GONE);
                    }
                    goodViewHolder.user.setText(item.getNickName());
                    // The description is the item's time followed by "赞了我".
                    goodViewHolder.description.setText(item.getTime() + "赞了我");
                    goodViewHolder.user.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (TextUtils.isEmpty(item.getIcon())) {
                                JUtils.Toast("该用户为临时会员没有个人资料");
                            } else {
                                Tools.watchMember(getActivity(), item.getNickName(), item.getMemberID(), currentMemberNickName);
                            }
                        }
                    });
                    SpannableUtils.getSpannableUtils().setText(getActivity(), goodViewHolder.myContent, item.getContent(), item.getClickAreas());
                    goodViewHolder.parent.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A listing whose firstUrl already contains "parent=" ignores the tap;
                            // otherwise the thread opens in WrapContentActivity built the same way
                            // as in sendContentOrJumpDetail.
                            if (!firstUrl.contains("parent=")) {
                                Intent intent = new Intent(getActivity(), WrapContentActivity.class);
                                Bundle bundle = new Bundle();
                                WrapInfo wrapInfo = new WrapInfo();

                                ArrayList<Tag> tags2 = new ArrayList<Tag>();
                                Tag tag2 = new Tag();
                                tag2.setType("community");
                                tag2.setName("详细");
                                tag2.setUrl(SJLYURLS.getInstance().getSubjectReview() + SjlyUserInfo.getInstance().getJsessionID() + "&t=" + item.getContentType() + "&parent=" + item.getParent());

                                tags2.add(tag2);
                                wrapInfo.setName("详细");
                                wrapInfo.setTags(tags2);

                                bundle.putSerializable("data", wrapInfo);
                                intent.putExtras(bundle);

                                startActivity(intent);
                            }
                        }
                    });
                    break;
                default:
            }
        }

        /**
         * Reads the shared items list directly, so every change to it must be followed by a notify
         * call before the next layout.
         */
        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * Maps the item's type string to a view type; a null or unknown type shows as a theme row.
         * As a side effect, a member row stores its nickname in currentMemberNickName.
         */
        @Override
        public int getItemViewType(int position) {
            int value = 0;
            if ("member".equals(items.get(position).getType())) {
                value = member;
                currentMemberNickName = items.get(position).getNickName();
            } else if ("reply".equals(items.get(position).getType())) {
                value = reply;
            } else if ("tag".equals(items.get(position).getType())) {
                value = tag;
            } else if ("good".equals(items.get(position).getType())) {
                value = good;
            } else {
                value = theme;
            }
            return value;
        }

        /**
         * Wires a reply row: a tap attaches firstUrl and passes the item to Tools.sendContent, a
         * long press opens the menu, the picture button opens the viewer, and the divider follows
         * the item's show-line flag.
         */
        private void install(TwoViewHolder viewHolder, final Item item, final int position) {
            viewHolder.parent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    item.setCompareUrl(firstUrl);
                    Tools.sendContent(getActivity(), item);
                }
            });
            viewHolder.parent.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    showDialog(position);
                    return true;
                }
            });

            // The picture button uses INVISIBLE when there are no pictures, keeping its space in
            // the row.
            if (item.getPics() != null && item.getPics().size() > 0) {
                viewHolder.pic.setVisibility(View.VISIBLE);
                viewHolder.pic.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), MaxImageViewpager.class);
                        intent.putExtra("index", 0);
                        intent.putExtra("pic", items.get(position).getPics());
                        intent.putExtra("smallpic", items.get(position).getSmallPics());
                        startActivity(intent);
                    }
                });
            } else {
                viewHolder.pic.setVisibility(View.INVISIBLE);
            }

            if (item.isShowLine()) {
                viewHolder.line.setVisibility(View.VISIBLE);
            } else {
                viewHolder.line.setVisibility(View.GONE);
            }
        }

        /**
         * Holder for good_item views, looked up once so binds avoid repeated view searches.
         */
        class GoodViewHolder extends RecyclerView.ViewHolder {
            SimpleDraweeView headIcon;
            TextView user;
            TextView newMessage;
            TextView iconStateOval;
            TextView iconStateWrap;
            TextView description;
            View parent;
            TextView myContent;

            public GoodViewHolder(View itemView) {
                super(itemView);
                parent = itemView.findViewById(R.id.root);
                headIcon = (SimpleDraweeView) itemView.findViewById(R.id.head_icon);
                user = (TextView) itemView.findViewById(R.id.user);
                newMessage = (TextView) itemView.findViewById(R.id.new_message);
                description = (TextView) itemView.findViewById(R.id.description);
                myContent = (TextView) itemView.findViewById(R.id.content);
                iconStateOval = (TextView) itemView.findViewById(R.id.icon_state_oval);
                iconStateWrap = (TextView) itemView.findViewById(R.id.icon_state_wrap);
            }
        }

        /**
         * Holder for theme_item views; appDownload is the view with id button and parent is the
         * relative container that takes row taps.
         */
        class OneViewHolder extends RecyclerView.ViewHolder {
            TextView good;
            RecyclerView recyclerView;
            SimpleDraweeView appIcon;
            TextView user;
            TextView iconStateOval;
            TextView iconStateWrap;
            View parent;
            TextView newMessage;
            SimpleDraweeView headIcon;
            TextView review;
            TextView goodPoeples;
            TextView users;
            TextView appInfo;
            TextView appDownload;
            TextView myContent;
            TextView time;
            TextView phone;
            View appArea;

            public OneViewHolder(View itemView) {
                super(itemView);
                user = (TextView) itemView.findViewById(R.id.user);
                parent = itemView.findViewById(R.id.relative);
                headIcon = (SimpleDraweeView) itemView.findViewById(R.id.head_icon);
                myContent = (TextView) itemView.findViewById(R.id.content);
                appArea = itemView.findViewById(R.id.app_area);
                appIcon = (SimpleDraweeView) itemView.findViewById(R.id.app_icon);
                appInfo = (TextView) itemView.findViewById(R.id.app_info);
                appDownload = (TextView) itemView.findViewById(R.id.button);
                recyclerView = (RecyclerView) itemView.findViewById(R.id.recyclerview);
                good = (TextView) itemView.findViewById(R.id.good);
                newMessage = (TextView) itemView.findViewById(R.id.new_message);
                review = (TextView) itemView.findViewById(R.id.review);
                goodPoeples = (TextView) itemView.findViewById(R.id.good_poeple);
                users = (TextView) itemView.findViewById(R.id.users);
                time = (TextView) itemView.findViewById(R.id.time);
                phone = (TextView) itemView.findViewById(R.id.phone);
                iconStateOval = (TextView) itemView.findViewById(R.id.icon_state_oval);
                iconStateWrap = (TextView) itemView.findViewById(R.id.icon_state_wrap);
            }
        }

        /**
         * Holder for reply_item views; parent is the relative container that takes taps and long
         * presses.
         */
        class TwoViewHolder extends RecyclerView.ViewHolder {
            TextView newMessage;
            View parent;
            ImageView pic;
            TextView line;
            TextView myContent;

            public TwoViewHolder(View itemView) {
                super(itemView);
                newMessage = (TextView) itemView.findViewById(R.id.new_message);
                parent = itemView.findViewById(R.id.relative);
                myContent = (TextView) itemView.findViewById(R.id.content);
                pic = (ImageView) itemView.findViewById(R.id.pic);
                line = (TextView) itemView.findViewById(R.id.line);
            }
        }

        /**
         * Holder for the member header; each counter view is also a button handled by
         * MyOnclickListener.
         */
        class ThreeViewHolder extends RecyclerView.ViewHolder {
            ImageView back;
            TextView memberName;
            TextView signature;
            SimpleDraweeView icon;
            TextView iconStateOval;
            TextView iconStateWrap;
            SimpleDraweeView background;
            TextView addTextView;
            TextView friend;
            TextView collection;
            TextView downloadRecord;
            TextView trend;

            public ThreeViewHolder(View itemView) {
                super(itemView);
                back = (ImageView) itemView.findViewById(R.id.back);
                memberName = (TextView) itemView.findViewById(R.id.member_name);
                signature = (TextView) itemView.findViewById(R.id.member_signature);
                icon = (SimpleDraweeView) itemView.findViewById(R.id.head);
                iconStateOval = (TextView) itemView.findViewById(R.id.icon_state_oval);
                iconStateWrap = (TextView) itemView.findViewById(R.id.icon_state_wrap);
                background = (SimpleDraweeView) itemView.findViewById(R.id.backgroud);
                addTextView = (TextView) itemView.findViewById(R.id.add);
                friend = (TextView) itemView.findViewById(R.id.friend);
                collection = (TextView) itemView.findViewById(R.id.collection);
                downloadRecord = (TextView) itemView.findViewById(R.id.download_record);
                trend = (TextView) itemView.findViewById(R.id.trend);
            }
        }

        /**
         * Holder for a tag row, which is only a horizontal inner RecyclerView.
         */
        public class FiveViewHolder extends RecyclerView.ViewHolder {
            RecyclerView recyclerView;

            public FiveViewHolder(View view) {
                super(view);
                recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
            }
        }
    }

    /**
     * Shows each WrapInfo's name as a tinted chip. The list is kept by reference, so changes to it
     * appear after notifyDataSetChanged.
     */
    public class TagAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private ArrayList<WrapInfo> wrapInfos;

        public TagAdapter(ArrayList<WrapInfo> wrapInfos) {
            this.wrapInfos = wrapInfos;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.tag, parent, false);
            return new InnerOneViewHolder(v);
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            InnerOneViewHolder innerOneViewHolder = (InnerOneViewHolder) holder;
            innerOneViewHolder.tag.setText(wrapInfos.get(position).getName());
            // The tint is read from SkinManager on each bind, so the rebind after a skin change
            // recolours the chips.
            innerOneViewHolder.tag.setSupportBackgroundTintList(SkinManager.getManager().getPressStateList());
        }

        @Override
        public int getItemCount() {
            return wrapInfos.size();
        }

        public class InnerOneViewHolder extends RecyclerView.ViewHolder {
            AppCompatTextView tag;

            public InnerOneViewHolder(View view) {
                super(view);
                tag = (AppCompatTextView) view.findViewById(R.id.tag);
            }
        }

    }

    /**
     * Handles the member header buttons by view id, always reading the profile from items index 0.
     * Own-profile checks compare that member id with the logged-in id and choose between the
     * user's own listings and the member's.
     */
    class MyOnclickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // Friends open FriendChat; non-friends trigger an add-friend request whose
                // successful reply marks the header item as a friend and rebinds, so the button
                // then reads "私信". Logged-out users go to login with comefrom set.
                case R.id.add:
                    if (SjlyUserInfo.getInstance().isLogined()) {
                        if (items.get(0).isFriend()) {
                            Intent intent = new Intent(getActivity(), FriendChat.class);
                            intent.putExtra("id", items.get(0).getMemberID());
                            intent.putExtra("name", items.get(0).getMemberName());
                            intent.putExtra("nickname", items.get(0).getNickName());
                            startActivity(intent);
                        } else {
                            // getEmptyStringIfNull keeps a missing session id from being
                            // concatenated as the text "null".
                            final String addFriendURL = SJLYURLS.getInstance().getAddFriend() + items.get(0).getMemberID() + "&jsessionid=" + StringUtil.getEmptyStringIfNull(SjlyUserInfo.getInstance().getJsessionID());
                            OkHttpUtils
                                    .get()//
                                    .url(addFriendURL)//
                                    .build()//
                                    .execute(new StringCallback() {

                                        @Override
                                        public void onError(Call call, Exception e) {
                                            Tools.print("Exception info =" + e.getMessage());
                                            JUtils.Toast("网络错误");
                                        }

                                        @Override
                                        public void onResponse(String response) {
                                            // Success is detected by the text "success" anywhere
                                            // in the reply; otherwise the info element is toasted.
                                            if (response.contains("success")) {
                                                items.get(0).setFriend(true);
                                                if (adapter != null) {
                                                    adapter.notifyDataSetChanged();
                                                }
                                            } else {
                                                String temp = StringUtil.CutStringDoSomething(response, "<info>", "</info>");
                                                Tools.print("response info =" + temp);
                                                JUtils.Toast(temp);
                                            }

                                        }

                                    });
                        }

                    } else {
                        Intent intent = new Intent(getActivity(), LoginActivity.class);
                        intent.putExtra("comefrom", "memberinfo");
                        startActivity(intent);
                    }
                    break;
                // The back button closes the host activity.
                case R.id.back:
                    getActivity().finish();
                    break;
                // The user's own profile opens one app tab with their download record; another
                // member's opens theirs by member id with the member's nickname in the title.
                case R.id.download_record:
                    Intent intent = null;
                    WrapInfo wrapInfo = null;
                    if (items.get(0).getMemberID().equals(SjlyUserInfo.getInstance().getId())) {
                        intent = new Intent(getActivity(), WrapContentActivity.class);
                        wrapInfo = new WrapInfo();
                        ArrayList<Tag> tagArrayList = new ArrayList<>();
                        Tag tag = new Tag();
                        tag.setName("");
                        tag.setType("app");
                        tag.setUrl(SJLYURLS.getInstance().getDownloadRecord() + SjlyUserInfo.getInstance().getJsessionID());
                        tagArrayList.add(tag);
                        wrapInfo.setTags(tagArrayList);
                        wrapInfo.setName("我的下载");
                    } else {
                        intent = new Intent(getActivity(), WrapContentActivity.class);
                        wrapInfo = new WrapInfo();
                        ArrayList<Tag> tagArrayList = new ArrayList<>();
                        Tag tag = new Tag();
                        tag.setName("");
                        tag.setType("app");
                        tag.setUrl(SJLYURLS.getInstance().getWatchHisDownloadRecord() + items.get(0).getMemberID());
                        tagArrayList.add(tag);
                        wrapInfo.setTags(tagArrayList);
                        wrapInfo.setName(items.get(0).getNickName() + "的下载");
                    }
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("data", wrapInfo);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    break;
                // Builds two friend tabs, following then followers, with the index set to 1, the
                // position of the followers tab in this list.
                case R.id.friend:
                    if (items.get(0).getMemberID().equals(SjlyUserInfo.getInstance().getId())) {
                        intent = new Intent(getActivity(), WrapContentActivity.class);
                        wrapInfo = new WrapInfo();
                        ArrayList<Tag> tagArrayList = new ArrayList<>();
                        Tag tag = new Tag();
                        tag.setName("我关注的");
                        tag.setType("friend");
                        tag.setUrl(SJLYURLS.getInstance().getMyConcern() + SjlyUserInfo.getInstance().getJsessionID());
                        tagArrayList.add(tag);
                        Tag tag1 = new Tag();
                        tag1.setName("我的粉丝");
                        tag1.setType("friend");
                        tag1.setUrl(SJLYURLS.getInstance().getConcernMe() + SjlyUserInfo.getInstance().getJsessionID());
                        tagArrayList.add(tag1);
                        wrapInfo.setTags(tagArrayList);
                        wrapInfo.setName("我的粉丝");
                        wrapInfo.setIndex(1);
                    } else {
                        intent = new Intent(getActivity(), WrapContentActivity.class);
                        wrapInfo = new WrapInfo();
                        ArrayList<Tag> tagArrayList = new ArrayList<>();
                        Tag tag = new Tag();
                        tag.setName("他关注的");
                        tag.setType("friend");
                        tag.setUrl(SJLYURLS.getInstance().getHisConcern() + SjlyUserInfo.getInstance().getJsessionID() + "&mmid=" + items.get(0).getMemberID());
                        tagArrayList.add(tag);
                        Tag tag1 = new Tag();
                        tag1.setName("他的粉丝");
                        tag1.setType("friend");
                        tag1.setUrl(SJLYURLS.getInstance().getHisFans() + SjlyUserInfo.getInstance().getJsessionID() + "&mmid=" + items.get(0).getMemberID());
                        tagArrayList.add(tag1);
                        wrapInfo.setTags(tagArrayList);
                        wrapInfo.setName(items.get(0).getNickName() + "的粉丝");
                        wrapInfo.setIndex(1);
                    }
                    bundle = new Bundle();
                    bundle.putSerializable("data", wrapInfo);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    break;
                // Builds four tabs: apps, reviews, discoveries and specials. The review and
                // discovery tabs share one base URL and differ only in the t parameter.
                case R.id.collection:
                    intent = null;
                    wrapInfo = null;
                    if (items.get(0).getMemberID().equals(SjlyUserInfo.getInstance().getId())) {
                        intent = new Intent(getActivity(), WrapContentActivity.class);
                        wrapInfo = new WrapInfo();
                        ArrayList<Tag> tagArrayList = new ArrayList<>();
                        Tag tag = new Tag();
                        tag.setName("应用");
                        tag.setType("app");
                        tag.setUrl(SJLYURLS.getInstance().getMyCollectionApp() + SjlyUserInfo.getInstance().getJsessionID());
                        tagArrayList.add(tag);

                        Tag tag1 = new Tag();
                        tag1.setName("评论");
                        tag1.setType("community");
                        tag1.setUrl(SJLYURLS.getInstance().getMyCollectionReviewOrCommunity() + SjlyUserInfo.getInstance().getJsessionID() + "&t=review");
                        tagArrayList.add(tag1);

                        Tag tag2 = new Tag();
                        tag2.setName("发现");
                        tag2.setType("community");
                        tag2.setUrl(SJLYURLS.getInstance().getMyCollectionReviewOrCommunity() + SjlyUserInfo.getInstance().getJsessionID() + "&t=discuss");
                        tagArrayList.add(tag2);

                        Tag tag3 = new Tag();
                        tag3.setName("专题");
                        tag3.setType("app");
                        tag3.setUrl(SJLYURLS.getInstance().getMyCollectionSpecial() + SjlyUserInfo.getInstance().getJsessionID());
                        tagArrayList.add(tag3);

                        wrapInfo.setTags(tagArrayList);
                        wrapInfo.setName("我的收藏");
                    } else {
                        intent = new Intent(getActivity(), WrapContentActivity.class);
                        wrapInfo = new WrapInfo();
                        ArrayList<Tag> tagArrayList = new ArrayList<>();
                        Tag tag = new Tag();
                        tag.setName("应用");
                        tag.setType("app");
                        tag.setUrl(SJLYURLS.getInstance().getRelativeCollection() + SjlyUserInfo.getInstance().getJsessionID() + "&id=" + items.get(0).getMemberID());
                        tagArrayList.add(tag);

                        Tag tag1 = new Tag();
                        tag1.setName("评论");
                        tag1.setType("community");
                        tag1.setUrl(SJLYURLS.getInstance().getHisFav() + SjlyUserInfo.getInstance().getJsessionID() + "&id=" + items.get(0).getMemberID() + "&t=review");
                        tagArrayList.add(tag1);

                        Tag tag2 = new Tag();
                        tag2.setName("发现");
                        tag2.setType("community");
                        tag2.setUrl(SJLYURLS.getInstance().getHisFav() + SjlyUserInfo.getInstance().getJsessionID() + "&id=" + items.get(0).getMemberID() + "&t=discuss");
                        tagArrayList.add(tag2);

                        Tag tag3 = new Tag();
                        tag3.setName("专题");
                        tag3.setType("app");
                        // The specials tab for another member is keyed by member id alone, without
                        // the session id.
                        tag3.setUrl(SJLYURLS.getInstance().getHisCollectionSpecial() + items.get(0).getMemberID());
                        tagArrayList.add(tag3);

                        wrapInfo.setTags(tagArrayList);
                        wrapInfo.setName(items.get(0).getNickName() + "的收藏");
                    }
                    bundle = new Bundle();
                    bundle.putSerializable("data", wrapInfo);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    break;
                // Builds all, review and discovery tabs from the member-review URL, using t to
                // filter; the owner also gets a private tab and a different title.
                case R.id.trend:
                    String id = items.get(0).getMemberID();

                    intent = new Intent(getActivity(), WrapContentActivity.class);
                    wrapInfo = new WrapInfo();
                    ArrayList<Tag> tagArrayList = new ArrayList<>();
                    Tag tag = new Tag();
                    tag.setName("全部");
                    tag.setType("community");
                    tag.setUrl(SJLYURLS.getInstance().getMemberReview() + SjlyUserInfo.getInstance().getJsessionID() + "&id=" + id);
                    tagArrayList.add(tag);

                    Tag tag1 = new Tag();
                    tag1.setName("评论");
                    tag1.setType("community");
                    tag1.setUrl(SJLYURLS.getInstance().getMemberReview() + SjlyUserInfo.getInstance().getJsessionID() + "&id=" + id + "&t=review");
                    tagArrayList.add(tag1);

                    Tag tag2 = new Tag();
                    tag2.setName("发现");
                    tag2.setType("community");
                    tag2.setUrl(SJLYURLS.getInstance().getMemberReview() + SjlyUserInfo.getInstance().getJsessionID() + "&id=" + id + "&t=discuss");
                    tagArrayList.add(tag2);

                    if (items.get(0).getMemberID().equals(SjlyUserInfo.getInstance().getId())) {
                        Tag tag3 = new Tag();
                        tag3.setName("私有");
                        tag3.setType("community");
                        tag3.setUrl(SJLYURLS.getInstance().getMyFaxian() + SjlyUserInfo.getInstance().getJsessionID() + "&thread=private");
                        tagArrayList.add(tag3);
                    }
                    wrapInfo.setTags(tagArrayList);
                    if (items.get(0).getMemberID().equals(SjlyUserInfo.getInstance().getId())) {
                        wrapInfo.setName("我的动态");
                    } else {
                        wrapInfo.setName(items.get(0).getNickName() + "的动态");
                    }

                    bundle = new Bundle();
                    bundle.putSerializable("data", wrapInfo);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    break;
            }
        }

    }

    /**
     * Horizontal thumbnail strip: one square image per URL in mUrls, loaded from the small URL at
     * the same index, so mSmallUrls must be at least as long as mUrls.
     */
    public class RecycleViewAdapter extends RecyclerView.Adapter<RecycleViewAdapter.ViewHolder> {

        private ArrayList<String> mUrls;
        private ArrayList<String> mSmallUrls;


        /**
         * Lets a reused holder switch to another item's pictures without creating a new adapter;
         * the caller follows it with notifyDataSetChanged.
         */
        public void setUrlsAndSmallUrls(ArrayList<String> urls, ArrayList<String> smallUrls) {
            mUrls = urls;
            mSmallUrls = smallUrls;
        }

        private LayoutInflater mInflater;

        /**
         * The inflater is taken once from the given context and reused for every thumbnail.
         */
        public RecycleViewAdapter(Context context, ArrayList<String> urls, ArrayList<String> smallUrls) {
            mInflater = LayoutInflater.from(context);
            mUrls = urls;
            mSmallUrls = smallUrls;
        }

        @Override
        public int getItemCount() {
            return mUrls.size();
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int itemType) {
            View view = mInflater.inflate(R.layout.square_relativelayout_imageview, viewGroup, false);
            return new ViewHolder(view);
        }

        /**
         * Image requests start only while the outer list is idle; during a fling the view is left
         * untouched, and the rebind on idle loads the right image. Passing the old controller lets
         * Fresco reuse it, and auto-rotate applies the image's orientation data.
         */
        @Override
        public void onBindViewHolder(ViewHolder viewHolder, int i) {
            Uri uri = Uri.parse(mSmallUrls.get(i));
            if (isIdel) {
                ImageRequest request = ImageRequestBuilder
                        .newBuilderWithSource(uri)
                        .setAutoRotateEnabled(true)
                        .build();
                PipelineDraweeController controller = (PipelineDraweeController) Fresco.newDraweeControllerBuilder()
                        .setOldController(viewHolder.icon.getController())
                        .setImageRequest(request)
                        .build();
                viewHolder.icon.setController(controller);
            }
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            SimpleDraweeView icon;

            public ViewHolder(View view) {
                super(view);
                icon = (SimpleDraweeView) view.findViewById(R.id.icon);
            }
        }
    }
}
