/*
 * Shows a paged list of members in a RecyclerView inside an AdvancedRecyclerView, loaded from the
 * URL given in the fragment arguments. initData runs once, either when the view is created
 * (quickrun) or the first time the fragment becomes visible; loadweb then requests the URL through
 * OkHttpUtils and parses it with Tools.getMyFriends into tempList and nextPageUrl. The callback
 * does not touch the list itself: it posts a message, and UpdateHandler adopts or appends tempList
 * into items and notifies the adapter. Scrolling to the bottom requests nextPageUrl, with
 * downloadedURLs keeping a page from being requested twice. When the isdel argument is set, a long
 * press offers deletion through delConcern.
 */
package cn.com.zennerio.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.zennerio.domian.AdvancedRecyclerView;
import cn.com.zennerio.domian.AllHandler;
import cn.com.zennerio.domian.EB;
import cn.com.zennerio.domian.EventItem;
import cn.com.zennerio.domian.Item;
import cn.com.zennerio.domian.MSGInfo;
import cn.com.zennerio.domian.SJLYURLS;
import cn.com.zennerio.domian.SjlyUserInfo;
import cn.com.zennerio.market.FriendChat;
import cn.com.zennerio.market.LoginActivity;
import cn.com.zennerio.market.R;
import cn.com.zennerio.utils.JUtils;
import cn.com.zennerio.utils.StringUtil;
import cn.com.zennerio.utils.Tools;
import cn.com.zennerio.utils.UploadResult;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.afollestad.materialdialogs.simplelist.MaterialSimpleListAdapter;
import com.afollestad.materialdialogs.simplelist.MaterialSimpleListItem;
import com.facebook.drawee.view.SimpleDraweeView;
import com.rohit.recycleritemclicksupport.RecyclerItemClickSupport;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;

import okhttp3.Call;

public class Friend extends BaseFragment {
    private String memberID;
    private RecyclerView recyclerView;
    private MyRecyclerViewAdapter adapter;
    /**
     * Next-page URLs already requested: scrollToBottom skips any URL in here, a FAIL message
     * removes its URL so the page can be tried again, and REFRESH empties it.
     */
    private ArrayList<String> downloadedURLs = new ArrayList<String>();
    /**
     * Backs the adapter; the handler replaces it with tempList on the first load and on refresh,
     * and appends tempList for later pages.
     */
    private ArrayList<Item> items = new ArrayList<Item>();
    /**
     * Latest parsed page, written in onResponse and read by UpdateHandler when the posted message
     * arrives, so it only hands one page across at a time.
     */
    private ArrayList<Item> tempList = new ArrayList<Item>();
    private boolean isShowOver;
    private UpdateHandler handler = new UpdateHandler();
    private int needLogin = 10;
    private ArrayList<String> loadedURLS = new ArrayList<>();
    private String url;
    private boolean isDel;
    /**
     * Defaults to true; when false, nothing loads until setUserVisibleHint reports the fragment
     * visible.
     */
    private boolean mIsQuickRun;
    /**
     * Picks which delete endpoint delConcern calls.
     */
    private boolean isMyconcern;
    private String handlerName;
    private String memberNickName;
    private String id;// 用户id
    private AdvancedRecyclerView advancedRecyclerView;
    /**
     * Set by initData so the visibility path cannot start a second initial load.
     */
    private boolean mIsInitData;
    /**
     * Second element of the parse result; a value that is null or at most two characters long
     * counts as no further page.
     */
    private String nextPageUrl;

    /**
     * Nulls the lists and handler so the detached fragment holds no data; messages still queued
     * for the handler are dropped first, and a request still in flight finds the handler null.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        handler.removeCallbacksAndMessages(null);
        adapter = null;
        if (items != null) {
            items.clear();
        }
        items = null;
        if (tempList != null) {
            tempList.clear();
        }
        tempList = null;
        handler = null;
        inflater = null;
        undefinedLayout = null;
        prompt = null;
        footLayout = null;
        footerPrompt = null;
        memberID = null;
        url = null;
        handlerName = null;
        if (loadedURLS != null) {
            loadedURLS.clear();
        }
        loadedURLS = null;
        id = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Argument keys read here: id, nickname, url, isdel, quickrun, handler and memberid.
            memberID = getArguments().getString("id");
            memberNickName = getArguments().getString("nickname");
            url = getArguments().getString("url");
            isDel = getArguments().getBoolean("isdel", false);
            mIsQuickRun = getArguments().getBoolean("quickrun", true);
            handlerName = getArguments().getString("handler");
            id = getArguments().getString("memberid");
            handlerName = getArguments().getString("handler");
            // True when the list URL contains the my-concern address from SJLYURLS.
            isMyconcern = url.contains(SJLYURLS.getInstance().getMyConcern());
            Tools.print("friend url =" + url);
        }

        // The handler is published under the memberid argument only when the handler argument is
        // exactly "need", so other code can post messages into this list.
        if (handlerName != null && handlerName.equals("need") && id != null)//保存handler供其他地方使用
        {
            AllHandler.getInstance().getConcernHandlers().put(id, handler);
        }
    }

    private View footLayout;
    private TextView footerPrompt;
    private LayoutInflater inflater;
    private ViewGroup undefinedLayout;
    private TextView prompt;
    private ProgressBar mProgressbar;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        this.inflater = inflater;
        // The inflated AdvancedRecyclerView is the whole fragment view; the inner RecyclerView is
        // fetched from it in findView.
        advancedRecyclerView = (AdvancedRecyclerView) inflater.inflate(R.layout.advanced_recyclerview, container, false);
        // With quickrun the first page loads as soon as the view exists; otherwise
        // setUserVisibleHint starts it.
        if (mIsQuickRun) {
            initData();
        }
        return advancedRecyclerView;
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Loads only when visible, not quickrun, not yet loaded, and after onCreateView has run,
        // because initData needs advancedRecyclerView.
        if (getUserVisibleHint() && !mIsQuickRun && !mIsInitData && advancedRecyclerView != null) {
            initData();
        }
    }

    private void initData() {
        mIsInitData = true;
        findView();
        setListener();
        // isRefresh is false so a good result arrives as SUCCESS, which builds the adapter on
        // first use.
        loadweb(url, false);
    }

    private void setListener() {
        // Pull-to-refresh reloads the first page with isRefresh true, so the handler replaces
        // items instead of appending to them.
        advancedRecyclerView.setOnRefresh(new AdvancedRecyclerView.OnRefresh() {
            @Override
            public void refresh() {
                loadweb(url, true);
            }
        });
        // Retry reloads the first page as a normal load, taking the SUCCESS path again.
        advancedRecyclerView.setOnRetry(new AdvancedRecyclerView.OnRetry() {
            @Override
            public void retry() {
                loadweb(url, false);
            }
        });
        advancedRecyclerView.setOnScrollToBottom(new AdvancedRecyclerView.OnScrollToBottom() {
            @Override
            public void scrollToBottom() {
                // For example, an empty string or "ab" fails the length check, so the else branch
                // treats the list as finished.
                if (nextPageUrl != null && nextPageUrl.length() > 2) {
                    synchronized (this) {
                        if (downloadedURLs.contains(nextPageUrl)) {
                            return;
                        }
                    }
                    // Recorded before the request, so further bottom-scroll callbacks while it is
                    // in flight return early; a failure removes it again in the handler.
                    downloadedURLs.add(nextPageUrl);
                    loadweb(nextPageUrl, false);
                } else {
                    if (!isShowOver) {
                        isShowOver = true;
                    }
                }
            }
        });
    }

    private void findView() {
        recyclerView = advancedRecyclerView.getRecyclerView();
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());//线性布局
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(mLayoutManager); // 设置布局管理器
        // Item changes do not resize the RecyclerView itself, so layout can skip measuring it
        // again.
        recyclerView.setHasFixedSize(true);   //设置固定大小
        recyclerView.setPadding(0, 0, 0, 0);
    }

    /**
     * Both load paths, first page and next pages, come through here; results reach the UI only as
     * handler messages: FAIL, 22 for an empty page, SUCCESS for a normal load, and REFRESH for a
     * pull-to-refresh.
     */
    private synchronized void loadweb(final String url, final boolean isRefresh) {
        // The refresh spinner is shown only when rows are already on screen; a first load leaves
        // the spinner off.
        if (advancedRecyclerView != null && items != null && items.size() > 0) {//已有数据时显示刷新转条
            advancedRecyclerView.getSwipeRefreshLayout().setRefreshing(true);
        }
        Tools.print("friend url =" + url);
        OkHttpUtils.get().url(url).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                advancedRecyclerView.getSwipeRefreshLayout().setRefreshing(false);
                // The URL travels with the FAIL message so the handler can drop it from
                // downloadedURLs.
                Tools.sendMessage(handler, MSGInfo.FAIL, url);
                if (isRefresh) {
                    Tools.print("refresh onError =" + e.getMessage());
                }
            }

            @Override
            public void onResponse(String response) {
                if (isRefresh) {
                    Tools.print("refresh response =" + response);
                }
                advancedRecyclerView.getSwipeRefreshLayout().setRefreshing(false);
                try {
                    // Index 0 is expected to hold the item list and index 1 the next-page URL; a
                    // wrong shape throws in the casts and ends in the catch below as FAIL.
                    ArrayList<Object> list = Tools.getMyFriends(response);
                    if (list != null) {
                        tempList = (ArrayList<Item>) list.get(0);
                        nextPageUrl = (String) list.get(1);
                        // A null or empty page is sent as message 22, which shows the empty prompt
                        // instead of the list.
                        if (tempList == null || tempList.size() == 0) {
                            Tools.sendMessage(handler, 22);
                        } else {
                            if (!isRefresh) {
                                Tools.sendMessage(handler, MSGInfo.SUCCESS);
                            } else {
                                Tools.sendMessage(handler, MSGInfo.REFRESH);
                            }
                        }
                    } else {
                        Tools.sendMessage(handler, MSGInfo.FAIL, url);
                    }
                } catch (Exception e) {
                    Tools.sendMessage(handler, MSGInfo.FAIL, url);
                    if (isRefresh) {
                        Tools.print("refresh Exception =" + url);
                    }
                }
            }
        });
    }

    @Override
    public void scrollToTop() {
        // Scrolls only when the list is actually shown, not while a prompt covers it.
        if (recyclerView != null && recyclerView.getVisibility() == View.VISIBLE) {
            recyclerView.scrollToPosition(0);
        }
    }

    @Override
    public void setSwipeToRefreshEnabled(Boolean value) {
        if (advancedRecyclerView != null) {
            advancedRecyclerView.setSwipeToRefreshEnabled(value);
        }
    }

    /**
     * Reads the fragment's items field on every call, so the handler can swap in a new list and
     * only needs to call notifyDataSetChanged.
     */
    class MyRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.friend_item, parent, false);
            return new OneViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            final OneViewHolder oneViewHolder = (OneViewHolder) holder;
            // Online members get the normal icon view and a black name; offline members get the
            // offline icon view and a gray name, both loaded from the same icon URI.
            if (items.get(position).isOnline()) {
                oneViewHolder.icon.setVisibility(View.VISIBLE);
                oneViewHolder.iconOffline.setVisibility(View.GONE);
                oneViewHolder.name.setTextColor(getResources().getColor(R.color.black));
                oneViewHolder.icon.setImageURI(Uri.parse(items.get(position).getIcon()));
            } else {
                oneViewHolder.icon.setVisibility(View.GONE);
                oneViewHolder.iconOffline.setVisibility(View.VISIBLE);
                oneViewHolder.name.setTextColor(getResources().getColor(R.color.gray_second));
                oneViewHolder.iconOffline.setImageURI(Uri.parse(items.get(position).getIcon()));
            }

            oneViewHolder.name.setText(items.get(position).getNickName());

            // TextUtils.isEmpty treats null and "" alike, and both hide the two badge views in the
            // else branch.
            if (!TextUtils.isEmpty(items.get(position).getIconState())) {

                if (items.get(position).getIconState().length() == 1) { //如果是一个字符则按圆形显示
                    oneViewHolder.iconStateOval.setVisibility(View.VISIBLE);
                    oneViewHolder.iconStateWrap.setVisibility(View.GONE);
                    oneViewHolder.iconStateOval.setText(items.get(position).getIconState());
                } else {//按圆角方形显示
                    oneViewHolder.iconStateOval.setVisibility(View.GONE);
                    oneViewHolder.iconStateWrap.setVisibility(View.VISIBLE);
                    oneViewHolder.iconStateWrap.setText(items.get(position).getIconState());
                }
            } else {
                oneViewHolder.iconStateOval.setVisibility(View.GONE);
                oneViewHolder.iconStateWrap.setVisibility(View.GONE);
            }

            // The private-message button appears only on the my-concern and concern-me lists; it
            // opens FriendChat with the member's id, name and nickname.
            if (url.contains(SJLYURLS.getInstance().getMyConcern()) || url.contains(SJLYURLS.getInstance().getConcernMe())) {
                oneViewHolder.privateMessage.setVisibility(View.VISIBLE);
                // A new listener is set on every bind, so a recycled row never keeps the position
                // it had before.
                oneViewHolder.privateMessage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {//私信
                        Intent intent = new Intent(getActivity(), FriendChat.class);
                        intent.putExtra("id", items.get(position).getMemberID());
                        intent.putExtra("name", items.get(position).getName());
                        intent.putExtra("nickname", items.get(position).getNickName());
                        startActivity(intent);
                    }
                });
            } else {
                oneViewHolder.privateMessage.setVisibility(View.GONE);
            }

            // Marks members flagged as new; the badge is cleared explicitly because the row view
            // may be recycled from a flagged member.
            if (items.get(position).isNewMessage()) {
                oneViewHolder.newFriend.setVisibility(View.VISIBLE);
            } else {
                oneViewHolder.newFriend.setVisibility(View.GONE);
            }

        }


        /**
         * Caches the child views of friend_item, so binding avoids repeated findViewById calls.
         */
        class OneViewHolder extends RecyclerView.ViewHolder {
            SimpleDraweeView icon;
            TextView name;
            TextView state;
            TextView newFriend;
            ViewGroup rootView;
            SimpleDraweeView iconOffline;
            TextView iconStateOval;
            TextView iconStateWrap;
            ImageView privateMessage;

            public OneViewHolder(final View itemView) {
                super(itemView);
                rootView = (ViewGroup) itemView.findViewById(R.id.root);
                icon = (SimpleDraweeView) itemView.findViewById(R.id.icon);
                name = (TextView) itemView.findViewById(R.id.name);
                state = (TextView) itemView.findViewById(R.id.state);
                newFriend = (TextView) itemView.findViewById(R.id.new_friend);
                iconOffline = (SimpleDraweeView) itemView.findViewById(R.id.icon_offline);
                iconStateOval = (TextView) itemView.findViewById(R.id.icon_state_oval);
                iconStateWrap = (TextView) itemView.findViewById(R.id.icon_state_wrap);
                privateMessage = (ImageView) itemView.findViewById(R.id.message);
            }

        }

    }

    /**
     * Applies load results to the list; because it is a Handler created with the fragment, its
     * messages run on that thread's Looper rather than on the network callback.
     */
    public class UpdateHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                // Removing the URL lets a later bottom scroll request that page again; with no
                // rows yet a full-screen error prompt is shown, otherwise only a toast.
                case MSGInfo.FAIL: // 加载出错
                    if (downloadedURLs != null) {
                        String url = (String) msg.obj;

                        downloadedURLs.remove(url);

                    }
                    if (items == null || items.size() == 0) //第一次没有数据可显示
                    {
                        advancedRecyclerView.showPrompt(getResources().getString(R.string.load_error));
                        Tools.print("显示初次加载出错");
                    } else {
                        JUtils.Toast("加载出错,下拉重试");
                    }
                    break;
                // Clears the old rows and the requested-page record before adopting the fresh
                // first page, so every later page can be fetched again.
                case MSGInfo.REFRESH:
                    Tools.print("REFRESH");
                    if (items != null) {
                        items.clear();
                    }
                    if (downloadedURLs != null) {
                        downloadedURLs.clear();
                    }
                    // items now shares tempList's list object, but the next response assigns a new
                    // list to tempList, so the two do not stay linked.
                    items = tempList;
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    break;
                // Three cases: no adapter yet (first load: adopt the page, attach the adapter and
                // click handlers, then break without notify since setAdapter draws it), an empty
                // list (adopt the page and reveal the list), or appending a further page.
                case MSGInfo.SUCCESS: // 增加数据
                    if (adapter == null) {
                        items = tempList;
                        adapter = new MyRecyclerViewAdapter();
                        recyclerView.setAdapter(adapter);
                        // A tap opens the member's page by nickname through Tools.watchMember.
                        RecyclerItemClickSupport.addTo(recyclerView).setOnItemClickListener(new RecyclerItemClickSupport.OnItemClickListener() {
                            @Override
                            public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                                Tools.watchMember(getActivity(), items.get(position).getNickName());
                            }
                        });
                        // Long-press deletion is only wired when the fragment was created with
                        // isdel set.
                        if (isDel) {
                            RecyclerItemClickSupport.addTo(recyclerView).setOnItemLongClickListener(new RecyclerItemClickSupport.OnItemLongClickListener() {
                                @Override
                                public boolean onItemLongClicked(RecyclerView recyclerView, final int position, View v) {
                                    MaterialSimpleListAdapter adapter = new MaterialSimpleListAdapter(getActivity());
                                    adapter.add(new MaterialSimpleListItem.Builder(getActivity())
                                            .content("删除")
                                            .icon(R.mipmap.delete)
                                            .backgroundColor(Color.WHITE)
                                            .build());

                                    new MaterialDialog.Builder(getActivity())
                                            .adapter(adapter, new MaterialDialog.ListCallback() {
                                                @Override
                                                public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                                                    // The dialog holds a single entry, so index 0 is the
                                                    // delete action.
                                                    switch (which) {
                                                        case 0:
                                                            delConcern(items.get(position).getMemberID());
                                                            break;

                                                    }
                                                    dialog.dismiss();
                                                }
                                            }).theme(Theme.LIGHT).show();
                                    // Returning true consumes the long press, so no item click
                                    // follows it.
                                    return true;
                                }
                            });
                        }
                        firstSuccess();
                        // Opening the concern-me list resets the new-follower count to zero and
                        // sends an event so the message count shown elsewhere is updated.
                        if (url.contains(SJLYURLS.getInstance().getConcernMe())) {
                            SjlyUserInfo.getInstance().setNewFriendCount(0);
                            EB.getInstance().send(EventItem.MAIN_OBJECT, EventItem.UPDATE_USER_MESSAGE_COUNT);
                        }
                        break;

                    } else if (items.size() == 0) {
                        items = tempList;
                        firstSuccess();
                    } else {
                        items.addAll(tempList);
                    }

                    adapter.notifyDataSetChanged();
                    break;

                // Posted for an empty page; shows the zero-results prompt over the list.
                case 22:
                    if (advancedRecyclerView != null) {
                        advancedRecyclerView.showPrompt(getResources().getString(R.string.zero_app));
                    }
                    break;

            }
        }
    }


    /**
     * When logged in and the id differs from this list's member, starts an intent carrying a
     * member-info URL built from the id plus the session id (empty if none); when logged out,
     * opens LoginActivity marked as coming from "square".
     */
    private void jumpToActivity(String id, String name) {
        if (SjlyUserInfo.getInstance().isLogined()) {
            if (memberID == null || (memberID != null && !memberID.equals(id))) {
                Intent intent = new Intent(getActivity(), Friend.class);
                intent.putExtra("id", id);
                intent.putExtra("nickname", name);
                intent.putExtra("url", SJLYURLS.getInstance().getMemberInfos() + id + "&jsessionid=" + StringUtil.getEmptyStringIfNull(SjlyUserInfo.getInstance().getJsessionID()));
                startActivity(intent);
            }
        } else {
            Intent intent = new Intent(getActivity(), LoginActivity.class);
            intent.putExtra("comefrom", "square");
            startActivity(intent);
        }
    }

    /**
     * Switches the AdvancedRecyclerView from its prompt state to the list once data is available.
     */
    private void firstSuccess() //初次加载成功时
    {
        if (advancedRecyclerView != null) {
            advancedRecyclerView.showRecyclerView();
        }
    }

    /**
     * Does nothing for a null or empty id; the delete endpoint depends on whether this is the
     * my-concern list, and the row disappears only after the server reports success.
     */
    private void delConcern(final String memberID) {
        if (!TextUtils.isEmpty(memberID)) {
            String url;
            if (isMyconcern) {
                url = SJLYURLS.getInstance().getDelFriend() + memberID + "&jsessionid=" + SjlyUserInfo.getInstance().getJsessionID();
            } else {
                url = SJLYURLS.getInstance().getDelFan() + memberID + "&jsessionid=" + SjlyUserInfo.getInstance().getJsessionID();
            }
            OkHttpUtils.get().url(url).build().execute(new StringCallback() {
                @Override
                public void onError(Call call, Exception e) {
                    JUtils.Toast("删除失败");
                }

                @Override
                public void onResponse(String response) {
                    Tools.print("删除会员 =" + response);
                    // items is null once the fragment is detached; there is no list left to update.
                    if (!TextUtils.isEmpty(response) && items != null) {
                        UploadResult uploadResult = new UploadResult();
                        uploadResult.parseResult(response);
                        if (uploadResult.isResult()) {

                            // The break right after remove matters: the for-each iterator is never
                            // advanced after the list changes, which would otherwise throw
                            // ConcurrentModificationException. Only the first matching member is
                            // removed.
                            for (Item item : items) {
                                if (item.getMemberID().equals(memberID)) {
                                    items.remove(item);//从列表与界面中删除
                                    if (adapter != null) {
                                        adapter.notifyDataSetChanged();
                                    }
                                    break;
                                }
                            }
                        } else {
                            // On failure, the server's own message text is shown as a toast.
                            JUtils.Toast(uploadResult.getText());
                        }
                    }
                }
            });
        }
    }
}
