/*
 * Shows the signed-in user's private-message conversations as a paged list fetched over HTTP, and
 * opens a chat screen when a row is tapped. loadWeb fetches a page, parses it into tempItems and
 * nextPageUrl, and posts an EventItem addressed by classHashCode. onEventMainThread, which the
 * registered EventBus calls on the main thread, then adopts, appends or replaces items and updates
 * MyAdapter. Pull-to-refresh and retry reload the first-page url, while scrolling to the bottom
 * requests nextPageUrl, at most once per URL as tracked in downloadedURLs.
 */
package cn.com.zennerio.market;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.zennerio.domian.AdvancedRecyclerView;
import cn.com.zennerio.domian.EB;
import cn.com.zennerio.domian.EventItem;
import cn.com.zennerio.domian.Item;
import cn.com.zennerio.domian.RecyclerViewDecoration;
import cn.com.zennerio.domian.SJLYURLS;
import cn.com.zennerio.domian.SjlyUserInfo;
import cn.com.zennerio.utils.JUtils;
import cn.com.zennerio.utils.SkinManager;
import cn.com.zennerio.utils.Tools;

import com.afollestad.materialdialogs.color.CircleView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.rohit.recycleritemclicksupport.RecyclerItemClickSupport;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import de.greenrobot.event.EventBus;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;

import okhttp3.Call;

import qiu.niorgai.StatusBarCompat;

public class MyPrivateMessage extends BaseAppcompact {

    /**
     * First-page address: the message endpoint with the session ID appended; refresh and retry
     * always reload this, never a later page.
     */
    private String url;
    private Toolbar mToolbar;
    /**
     * Rows shown by MyAdapter; null until the first successful page, then extended by later pages
     * or replaced on refresh.
     */
    private ArrayList<Item> items;
    /**
     * Receive key for this screen's own events, so onEventMainThread ignores events addressed to
     * other receivers.
     */
    private int classHashCode;
    private RecyclerView recyclerView;
    private MyAdapter myAdapter;
    private LayoutInflater inflate;
    /**
     * Most recently parsed page, handed from the network callback to onEventMainThread.
     */
    private ArrayList<Item> tempItems;
    private AdvancedRecyclerView advancedRecyclerView;
    /**
     * Page URLs already requested by scrolling; a URL is removed again when its load fails so it
     * can be retried, and the whole list is cleared on refresh.
     */
    private ArrayList<String> downloadedURLs = new ArrayList<>();
    /**
     * Next-page link from the last parse; null or a string of at most two characters means there
     * is no further page.
     */
    private String nextPageUrl;
    private boolean isShowOver;

    @Override
    void setSkin() {
        StatusBarCompat.setStatusBarColor(this, CircleView.shiftColorDown(SkinManager.getManager().getColor()));
        mToolbar.setBackgroundColor(SkinManager.getManager().getColor());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the register call in onCreate, so onEventMainThread is no longer called for this
        // destroyed activity.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before the first loadWeb so this activity is subscribed by the time that
        // load's result event is posted.
        EventBus.getDefault().register(this);
        url = SJLYURLS.getInstance().getMyMessage() + SjlyUserInfo.getInstance().getJsessionID();
        inflate = LayoutInflater.from(getBaseContext());
        classHashCode = getLocalClassName().hashCode();
        setContentView(R.layout.current_chat_list);
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        advancedRecyclerView = (AdvancedRecyclerView) findViewById(R.id.advancedrecyclerview);
        recyclerView = advancedRecyclerView.getRecyclerView();
        // Row divider 1 dp thick, converted to pixels.
        recyclerView.addItemDecoration(new RecyclerViewDecoration(JUtils.dip2px(1), 48));
        setSupportActionBar(mToolbar);
        mToolbar.setNavigationIcon(R.mipmap.navigation_back);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setTitle("私信");
        setSkin();
        // Initial load is not a refresh, so a non-empty result arrives as SUCCESS and builds the
        // adapter.
        loadWeb(url, false);
        advancedRecyclerView.setOnRefresh(new AdvancedRecyclerView.OnRefresh() {
            @Override
            public void refresh() {
                // Passing true makes a non-empty result post message type 18, which replaces items
                // instead of appending to them.
                loadWeb(url, true);
            }
        });
        advancedRecyclerView.setOnRetry(new AdvancedRecyclerView.OnRetry() {
            @Override
            public void retry() {
                loadWeb(url, false);
            }
        });
        advancedRecyclerView.setOnScrollToBottom(new AdvancedRecyclerView.OnScrollToBottom() {
            @Override
            public void scrollToBottom() {
                // A null or very short link counts as the end of the list: no request is made and
                // isShowOver is set.
                if (!(nextPageUrl != null && nextPageUrl.length() > 2)) {
                    if (!isShowOver) {
                        isShowOver = true;
                    }
                } else {
                    //去重复加载
                    synchronized (this) {
                        // Skips a page already requested, so repeated bottom-scroll callbacks
                        // while that page is loading do not fetch it twice.
                        if (downloadedURLs.contains(nextPageUrl)) {
                            return;
                        }
                    }
                    // Recorded before the request is sent; if the load fails, the FAIL handler
                    // removes it so a later scroll can try again.
                    downloadedURLs.add(nextPageUrl);
                    //请求联网网络的.
                    loadWeb(nextPageUrl, false);
                }
            }
        });
    }

    private void loadWeb(String url, final boolean isRefresh) {
        Tools.print("url =" + url);
        // The spinner is shown for every load, next-page loads included, and both callbacks below
        // hide it.
        advancedRecyclerView.getSwipeRefreshLayout().setRefreshing(true);
        OkHttpUtils
                .get()
                .url(url)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        advancedRecyclerView.getSwipeRefreshLayout().setRefreshing(false);
                        // Code 9 is sent for network failure, null page and parse errors alike,
                        // with the failed URL so that page can be fetched again.
                        EB.getInstance().send(classHashCode, EventItem.FAIL, url);
                    }

                    @Override
                    public void onResponse(String response) {
                        advancedRecyclerView.getSwipeRefreshLayout().setRefreshing(false);
                        // getBytes uses the platform default charset for the bytes
                        // Tools.getMyMessage reads.
                        ByteArrayInputStream in = new ByteArrayInputStream(response.getBytes());
                        try {
                            // Element 0 is taken as the page's items and element 1 as the
                            // next-page link; a short list or a wrong type throws here and is
                            // reported as FAIL by the catch below.
                            ArrayList<Object> list = Tools.getMyMessage(in);
                            tempItems = (ArrayList<Item>) list.get(0);
                            //取到下一一页的链接
                            nextPageUrl = (String) list.get(1);
                            // Outcome by page: non-empty goes to SUCCESS, or to 18 when
                            // refreshing; empty goes to ZERO; null goes to FAIL with the URL.
                            if (tempItems != null) {
                                if (tempItems.size() > 0) {
                                    Tools.print("11111");
                                    if (isRefresh) {
                                        EB.getInstance().send(classHashCode, 18);
                                    } else {
                                        EB.getInstance().send(classHashCode, EventItem.SUCCESS);
                                    }
                                } else {
                                    Tools.print("2222");
                                    EB.getInstance().send(classHashCode, EventItem.ZERO);
                                }
                            } else {
                                Tools.print("3333");
                                EB.getInstance().send(classHashCode, EventItem.FAIL, url);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Parse errors carry the requested URL just like network errors, so
                            // the FAIL handler can drop it from downloadedURLs.
                            EB.getInstance().send(classHashCode, EventItem.FAIL, url);
                        }
                    }
                });
    }

    public void onEventMainThread(EventItem item) {
        // Only events whose receive object equals classHashCode are handled; all others fall
        // through untouched.
        if (item.getReceiveObject() == classHashCode) {
            switch (item.getMessageType()) {
                case EventItem.SUCCESS:
                    // The first page, or any page while the list is still empty, becomes items
                    // directly and sets up the layout manager, adapter and row clicks; pages after
                    // that take the else branch and are appended.
                    if (items == null || items.size() == 0) {
                        items = tempItems;
                        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getBaseContext());
                        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                        recyclerView.setLayoutManager(linearLayoutManager);
                        myAdapter = new MyAdapter();
                        recyclerView.setAdapter(myAdapter);
                        // The listener reads items when the click happens, so it follows later
                        // appends and the list adopted on refresh.
                        RecyclerItemClickSupport.addTo(recyclerView).setOnItemClickListener(new RecyclerItemClickSupport.OnItemClickListener() {
                            @Override
                            public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                                Intent intent = new Intent(getBaseContext(), FriendChat.class);
                                intent.putExtra("id", items.get(position).getUserID());
                                intent.putExtra("name", items.get(position).getUser());
                                intent.putExtra("nickname", items.get(position).getNickName());
                                startActivity(intent);
                                // Marked read after the chat is launched; the new-message badge in
                                // onBindViewHolder hides once this row is bound again.
                                items.get(position).setRead(true);
                            }
                        });
                        // The first successful load resets the stored unread private-message count
                        // to zero and, only when it was above zero, posts
                        // UPDATE_USER_MESSAGE_COUNT addressed to EventItem.MAIN_OBJECT.
                        if (SjlyUserInfo.getInstance().getNewPrivateMessageCount() > 0) {
                            SjlyUserInfo.getInstance().setNewPrivateMessageCount(0);
                            EB.getInstance().send(EventItem.MAIN_OBJECT, EventItem.UPDATE_USER_MESSAGE_COUNT);
                        }
                        firstSuccess();
                    } else {
                        items.addAll(tempItems);
                        if (myAdapter != null) {
                            myAdapter.notifyDataSetChanged();
                        }
                    }
                    break;
                case EventItem.FAIL:
                    // getOb carries the failed page URL; removing it lets the next bottom scroll
                    // request the same page again.
                    downloadedURLs.remove(item.getOb());
                    // With nothing shown yet a full prompt replaces the list; with rows already
                    // loaded they stay and only a toast appears.
                    if (items == null || items.size() == 0) {
                        advancedRecyclerView.showPrompt(getResources().getString(R.string.load_error));
                    } else {
                        JUtils.Toast("加载出错,下拉重试");
                    }
                    break;
                case EventItem.ZERO:
                    // The empty prompt is shown whether or not items already holds rows.
                    advancedRecyclerView.showPrompt(getResources().getString(R.string.zero_app));
                    break;
                case 18:
                    // Refresh empties the old rows and the requested-URL record, then adopts the
                    // new first page; nextPageUrl was already set by the parse, so scrolling
                    // continues from the refreshed page's link.
                    if (items != null) {
                        items.clear();
                    }
                    if (downloadedURLs != null) {
                        downloadedURLs.clear();
                    }
                    items = tempItems;
                    if (myAdapter != null) {
                        myAdapter.notifyDataSetChanged();
                    }
                    break;
            }
        }
    }


    private void firstSuccess() {
        if (advancedRecyclerView != null) {
            advancedRecyclerView.showRecyclerView();
        }
    }

    class MyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Rows are inflated with the inflater built from getBaseContext in onCreate.
            View view = inflate.inflate(R.layout.my_message_item, parent, false);
            return new OneViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            OneViewHolder oneViewHolder = (OneViewHolder) holder;
            oneViewHolder.name.setText(items.get(position).getNickName());
            oneViewHolder.content.setText(items.get(position).getAutoContent());
            oneViewHolder.time.setText(items.get(position).getTime());
            // Online and offline users use separate avatar views, one made visible and the other
            // gone; the name is black when online and gray when offline, and either avatar opens
            // the member page for the row's user ID.
            if (items.get(position).isOnline()) {
                oneViewHolder.icon.setVisibility(View.VISIBLE);
                oneViewHolder.iconOffline.setVisibility(View.GONE);
                oneViewHolder.name.setTextColor(getResources().getColor(R.color.black));
                oneViewHolder.icon.setImageURI(Uri.parse(items.get(position).getIcon()));
                oneViewHolder.icon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Tools.watchMember(MyPrivateMessage.this, null, items.get(position).getUserID(), null);
                    }
                });
            } else {
                oneViewHolder.icon.setVisibility(View.GONE);
                oneViewHolder.iconOffline.setVisibility(View.VISIBLE);
                oneViewHolder.name.setTextColor(getResources().getColor(R.color.gray_second));
                oneViewHolder.iconOffline.setImageURI(Uri.parse(items.get(position).getIcon()));
                oneViewHolder.iconOffline.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Tools.watchMember(MyPrivateMessage.this, null, items.get(position).getUserID(), null);
                    }
                });
            }
            // A one-character state goes in the oval badge, for example "3"; a longer one such as
            // "12" goes in the wrap badge; null or empty hides both, since TextUtils.isEmpty
            // accepts null.
            if (!TextUtils.isEmpty(items.get(position).getIconState())) {
                if (items.get(position).getIconState().length() == 1) {
                    oneViewHolder.iconStateOval.setVisibility(View.VISIBLE);
                    oneViewHolder.iconStateWrap.setVisibility(View.GONE);
                    oneViewHolder.iconStateOval.setText(items.get(position).getIconState());
                } else {
                    oneViewHolder.iconStateOval.setVisibility(View.GONE);
                    oneViewHolder.iconStateWrap.setVisibility(View.VISIBLE);
                    oneViewHolder.iconStateWrap.setText(items.get(position).getIconState());
                }
            } else {
                oneViewHolder.iconStateOval.setVisibility(View.GONE);
                oneViewHolder.iconStateWrap.setVisibility(View.GONE);
            }
            // The new-message marker is visible only while the row's item is unread.
            if (items.get(position).isRead()) {
                oneViewHolder.newMessage.setVisibility(View.GONE);
            } else {
                oneViewHolder.newMessage.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public int getItemCount() {
            // Reads items directly; MyAdapter is created only after items is assigned in the
            // SUCCESS case.
            return items.size();
        }

        /**
         * Caches one row's child views so binding does no view lookups.
         */
        class OneViewHolder extends RecyclerView.ViewHolder {
            private TextView iconStateOval, iconStateWrap;
            private TextView name, content, newMessage, time;
            private SimpleDraweeView icon, iconOffline;

            public OneViewHolder(View itemView) {
                super(itemView);
                icon = (SimpleDraweeView) itemView.findViewById(R.id.icon);
                content = (TextView) itemView.findViewById(R.id.content);
                newMessage = (TextView) itemView.findViewById(R.id.new_message);
                name = (TextView) itemView.findViewById(R.id.name);
                time = (TextView) itemView.findViewById(R.id.time);
                iconOffline = (SimpleDraweeView) itemView.findViewById(R.id.icon_offline);
                iconStateOval = (TextView) itemView.findViewById(R.id.icon_state_oval);
                iconStateWrap = (TextView) itemView.findViewById(R.id.icon_state_wrap);
            }
        }
    }
}
