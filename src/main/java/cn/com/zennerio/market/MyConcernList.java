/*
 * Activity that fetches a list of followed members from the URL passed in the "url" extra, shows
 * them as rows, and hands the tapped member's nickname back to the caller as its result. onCreate
 * calls startLoad, which builds the views and calls loadWeb; the HTTP callback parses the response
 * into tempList and reports the outcome only by sending a code to UpdateHandler. The handler does
 * all the view work: it builds the adapter on the first success, shows the empty or error
 * placeholder, or swaps in refreshed data. tempList, filled by the callback, and items, read by
 * the adapter, are shared between these steps, so startLoad must run before any message arrives.
 */
package cn.com.zennerio.market;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.zennerio.cache.AppConfig;
import cn.com.zennerio.cache.AppManager;
import cn.com.zennerio.domian.Item;
import cn.com.zennerio.domian.MSGInfo;
import cn.com.zennerio.utils.SkinManager;
import cn.com.zennerio.utils.Tools;

import com.afollestad.materialdialogs.color.CircleView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

import okhttp3.Call;

import qiu.niorgai.StatusBarCompat;

public class MyConcernList extends BaseAppcompact {

    private Toolbar toolbar;
    private ListView listView;
    private BaseAdapter adapter;
    private LayoutInflater inflater;
    private ViewGroup undefinedLayout;
    private MaterialProgressBar progressBar;
    private TextView prompt;

    private View footLayout;
    private TextView footerPrompt;
    private ProgressBar footerDialog;

    /**
     * moffset grows by AppConfig's offset on each SUCCESS message and is reset to a single offset
     * on REFRESH; with an offset of 20, two successes give 40 and a refresh sets it back to 20.
     */
    private List<Integer> loadedIndex = new ArrayList<>();
    private int itemCount, moffset = 0;
    /**
     * items backs the adapter and tempList holds the last parsed result; after the first success
     * both fields refer to the same list object.
     */
    private ArrayList<Item> items = new ArrayList<>(), tempList = new ArrayList<>();
    private String firstURL;
    /**
     * Created during construction on the main thread, so its messages run on the main looper and
     * may touch views.
     */
    private UpdateHandler handler = new UpdateHandler();
    private String type, titleName;
    private boolean isNavigation = true;
    private ArrayList<String> loadedURLS = new ArrayList<>();

    /**
     * The status bar gets a darker shade of the skin color and the toolbar gets the color itself;
     * toolbar must already be found, so startLoad calls this only after findViewById.
     */
    @Override
    void setSkin() {
        StatusBarCompat.setStatusBarColor(this, CircleView.shiftColorDown(SkinManager.getManager().getColor()));
        toolbar.setBackgroundColor(SkinManager.getManager().getColor());
    }

    /**
     * Clears and drops the lists, views and handler so the destroyed activity keeps no data, then
     * removes itself from AppManager, balancing addActivity in onCreate.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        firstURL = null;
        if (loadedIndex != null)
            loadedIndex.clear();
        loadedIndex = null;
        adapter = null;
        if (items != null)
            items.clear();
        items = null;
        if (tempList != null)
            tempList.clear();
        tempList = null;
        listView = null;
        handler = null;
        inflater = null;
        undefinedLayout = null;
        progressBar = null;
        prompt = null;
        footLayout = null;
        footerPrompt = null;
        footerDialog = null;

        type = null;
        titleName = null;
        isNavigation = true;

        if (loadedURLS != null)
            loadedURLS.clear();
        loadedURLS = null;

        AppManager.getAppManager().finishActivity(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the app config is not initialised, the activity closes before it registers or loads
        // anything.
        if (!AppConfig.getInstance().getIsInit()) {
            finish();
            return;
        }
        AppManager.getAppManager().addActivity(this);
        // The inflater is kept for the adapter, which inflates one row layout per new view.
        inflater = (LayoutInflater) getSystemService(this.LAYOUT_INFLATER_SERVICE);
        firstURL = getIntent().getStringExtra("url");
        startLoad();
    }

    /**
     * Inflates the layout and wires every view that the handler later touches; the handler's code
     * 49 runs it again, which rebuilds the screen and reloads the first URL.
     */
    private void startLoad() {
        setContentView(R.layout.toolbar_listview);
        listView = (ListView) findViewById(R.id.listview);
        listView.setDividerHeight(0);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        undefinedLayout = (ViewGroup) findViewById(R.id.undefinded);
        prompt = (TextView) findViewById(R.id.prompt);
        progressBar = (MaterialProgressBar) findViewById(R.id.progressbar);
        progressBar.setProgressTintList(SkinManager.getManager().getPressStateList());
        setSupportActionBar(toolbar);
        setTitle("我关注的");
        toolbar.setNavigationIcon(R.mipmap.navigation_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // A tap on the placeholder retries only when the prompt contains 重试 ("retry"); other
        // prompts, such as the empty-list text, ignore taps.
        undefinedLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (prompt.getText().toString().contains("重试"))
                    retry();
            }
        });
        setSkin();
        loadWeb(firstURL);
        Tools.print("myConcernList url =" + firstURL);
    }

    /**
     * Runs an asynchronous GET and reports only through handler codes: FAIL for a network error, a
     * null parse result or any exception; SUCCESS for a non-empty list; 22 for an empty or null
     * list.
     */
    private synchronized void loadWeb(String url) {
        OkHttpUtils.get().url(url).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                Tools.sendMessage(handler, MSGInfo.FAIL);
            }

            @Override
            public void onResponse(String response) {
                try {
                    ArrayList<Object> list = Tools.getMyFriends(response);
                    if (list != null) {
                        // The first element of the parsed result must be an ArrayList of items; an
                        // empty result or another type throws here, and the catch below turns that
                        // into FAIL.
                        tempList = (ArrayList<Item>) list.get(0);
                        if (tempList != null && tempList.size() != 0) {
                            Tools.sendMessage(handler, MSGInfo.SUCCESS);
                        } else
                            Tools.sendMessage(handler, 22);
                    } else
                        Tools.sendMessage(handler, MSGInfo.FAIL);
                } catch (Exception e) {
                    Tools.sendMessage(handler, MSGInfo.FAIL);
                }
            }
        });
    }

    /**
     * When AppConfig reports no connection, a "network unavailable" line is put before the
     * load_error text, so an offline failure shows two lines.
     */
    private void errorPrompt() {
        undefinedLayout.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        String netText = "";
        if (!AppConfig.getInstance().getIsNetConnetion())
            netText = "当前网络不可用!\n";
        prompt.setText(netText + getResources().getString(R.string.load_error));
        prompt.setVisibility(View.VISIBLE);
    }

    private void firstSuccess() {
        undefinedLayout.setVisibility(View.GONE);
    }

    /**
     * Shows the spinner again and hides the prompt before reloading, so the placeholder area shows
     * progress instead of the old message.
     */
    private void retry() {
        progressBar.setVisibility(View.VISIBLE);
        prompt.setVisibility(View.GONE);
        loadWeb(firstURL);
    }

    /**
     * Shown when the response parsed to an empty list; reuses the error placeholder with the
     * zero_app text.
     */
    private void zeroApp() {
        undefinedLayout.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        prompt.setText(getResources().getString(R.string.zero_app));
        prompt.setVisibility(View.VISIBLE);
    }

    /**
     * Cached row views, stored as the row's tag so recycled rows skip the findViewById lookups.
     */
    static class ViewHolder {
        SimpleDraweeView icon, iconOffline;
        TextView name, newFriend, iconStateOval, iconStateWrap;
    }

    /**
     * Reads the items field at each call, so after items is reassigned the new list shows on the
     * next notifyDataSetChanged.
     */
    class LoaderAdapter extends BaseAdapter {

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
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            // Inflates and tags a new row only when no recycled view is offered; otherwise the
            // holder comes back from the tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.friend_item, parent, false);
                holder = new ViewHolder();
                holder.icon = (SimpleDraweeView) convertView.findViewById(R.id.icon);
                holder.iconOffline = (SimpleDraweeView) convertView.findViewById(R.id.icon_offline);
                holder.name = (TextView) convertView.findViewById(R.id.name);
                holder.newFriend = (TextView) convertView.findViewById(R.id.new_friend);
                holder.iconStateOval = (TextView) convertView.findViewById(R.id.icon_state_oval);
                holder.iconStateWrap = (TextView) convertView.findViewById(R.id.icon_state_wrap);
                convertView.setTag(holder);
            } else
                holder = (ViewHolder) convertView.getTag();

            // Online and offline members use two separate image views, with only one visible;
            // online names are black, offline ones gray.
            if (items.get(position).isOnline()) {
                holder.icon.setVisibility(View.VISIBLE);
                holder.iconOffline.setVisibility(View.GONE);
                holder.name.setTextColor(getResources().getColor(R.color.black));
                holder.icon.setImageURI(Uri.parse(items.get(position).getIcon()));
                // The listener is set again on every bind, so a recycled row opens the member at
                // its current position; a tap on the avatar opens that member, whereas a tap on
                // the row returns the nickname.
                holder.icon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Tools.watchMember(MyConcernList.this, items.get(position).getNickName());
                    }
                });
            } else {
                holder.icon.setVisibility(View.GONE);
                holder.iconOffline.setVisibility(View.VISIBLE);
                holder.name.setTextColor(getResources().getColor(R.color.gray_second));
                holder.iconOffline.setImageURI(Uri.parse(items.get(position).getIcon()));
                holder.iconOffline.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Tools.watchMember(MyConcernList.this, items.get(position).getNickName());
                    }
                });
            }

            // A one-character state goes in the oval badge and a longer one in the wrapping badge,
            // e.g. "5" versus "12"; an empty or null state hides both.
            if (!TextUtils.isEmpty(items.get(position).getIconState())) {
                if (items.get(position).getIconState().length() == 1) {
                    holder.iconStateOval.setVisibility(View.VISIBLE);
                    holder.iconStateWrap.setVisibility(View.GONE);
                    holder.iconStateOval.setText(items.get(position).getIconState());
                } else {
                    holder.iconStateOval.setVisibility(View.GONE);
                    holder.iconStateWrap.setVisibility(View.VISIBLE);
                    holder.iconStateWrap.setText(items.get(position).getIconState());
                }
            } else {
                holder.iconStateOval.setVisibility(View.GONE);
                holder.iconStateWrap.setVisibility(View.GONE);
            }

            holder.name.setText(items.get(position).getNickName());

            // Visibility is set in both branches so a recycled row does not keep a badge from its
            // earlier item.
            if (items.get(position).isNewMessage())
                holder.newFriend.setVisibility(View.VISIBLE);
            else
                holder.newFriend.setVisibility(View.GONE);
            return convertView;
        }

    }

    /**
     * Every view change from a load result happens here, on the main thread.
     */
    public class UpdateHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Replaces the shown list with tempList, resets moffset to one offset and shows a
                // "refresh succeeded" toast.
                case MSGInfo.REFRESH:

                    if (loadedIndex != null)
                        loadedIndex.clear();
                    if (items != null)
                        items.clear();
                    moffset = AppConfig.getInstance().getOffset();
                    items = tempList;
                    undefinedLayout.setVisibility(View.GONE);
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                    Toast.makeText(getBaseContext(), "刷新成功", Toast.LENGTH_SHORT).show();
                    break;
                // Each success advances moffset, but only the first one, while adapter is still
                // null, hides the placeholder, binds tempList and installs the row listener.
                case MSGInfo.SUCCESS:
                    moffset = moffset + AppConfig.getInstance().getOffset();
                    if (adapter == null) {
                        firstSuccess();
                        items = tempList;
                        adapter = new LoaderAdapter();
                        listView.setAdapter(adapter);
                        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                Intent intent = new Intent();
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("nickname", items.get(position).getNickName());
                                intent.putExtras(bundle);
                                setResult(RESULT_OK, intent);
                                finish();
                            }
                        });
                    }
                    break;
                // Code 22 is sent when the parsed list is empty or null.
                case 22:
                    zeroApp();
                    break;
                // Code 49 rebuilds the whole screen and starts the load from the first URL again.
                case 49:
                    startLoad();
                    break;
                // The error placeholder appears only while nothing is listed; a failure after rows
                // are shown leaves them in place.
                case MSGInfo.FAIL:
                    if (items == null || items.size() == 0)
                        errorPrompt();
                    break;
                // A positive arg1 stores msg.obj as the first item's background, otherwise as its
                // head icon; items must hold at least one entry.
                case 69:
                    if (msg.arg1 > 0)
                        items.get(0).setBackground((String) msg.obj);
                    else
                        items.get(0).setHeadIcon((String) msg.obj);
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                    break;

                default:
            }
        }
    }
}
