/*
 * Loads one app's detail from the URL passed in the fragment arguments and shows it as a vertical
 * list: a head row with screenshots and rating, favorite, share and tag buttons, followed by text,
 * permission and related-app rows. parseXml fetches and parses the detail, then signals SUCCESS or
 * FAIL through EB with this instance's hash code as the receiver id. onEventMainThread picks up
 * that event and either builds the list and updates the host activity, or shows a retry prompt, or
 * closes the host when the server reports an error. The appDetail field is shared state that the
 * adapter, the click handlers and the rating/favorite requests all read and change, after which
 * they refresh the adapter. Logging in from this screen comes back as a LOGIN_SUCCESS event
 * addressed to EventItem.DETAILINFO_OBJECT, which triggers a reload of the rating and favorite
 * state.
 */
package cn.com.zennerio.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.zennerio.cache.AppConfig;
import cn.com.zennerio.domian.App;
import cn.com.zennerio.domian.AppDetail;
import cn.com.zennerio.domian.AppField;
import cn.com.zennerio.domian.EB;
import cn.com.zennerio.domian.EventItem;
import cn.com.zennerio.domian.Introduce;
import cn.com.zennerio.domian.Item;
import cn.com.zennerio.domian.RecycleViewAdapter;
import cn.com.zennerio.domian.RecyclerViewDecoration;
import cn.com.zennerio.domian.SJLYURLS;
import cn.com.zennerio.domian.SettingItem;
import cn.com.zennerio.domian.Share;
import cn.com.zennerio.domian.SjlyUserInfo;
import cn.com.zennerio.domian.WrapInfo;
import cn.com.zennerio.market.Detail;
import cn.com.zennerio.market.LoginActivity;
import cn.com.zennerio.market.MaxImageViewpager;
import cn.com.zennerio.market.R;
import cn.com.zennerio.market.RatingActivity;
import cn.com.zennerio.market.Search;
import cn.com.zennerio.market.WrapContentActivity;
import cn.com.zennerio.utils.JUtils;
import cn.com.zennerio.utils.ShareManager;
import cn.com.zennerio.utils.SkinManager;
import cn.com.zennerio.utils.SpannableUtils;
import cn.com.zennerio.utils.StringUtil;
import cn.com.zennerio.utils.Tools;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.facebook.drawee.view.SimpleDraweeView;
import com.rohit.recycleritemclicksupport.RecyclerItemClickSupport;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

import okhttp3.Call;

/**
 * Fragment shown inside the Detail activity. It registers itself with EventBus for its whole
 * lifetime and is its own click listener for the head row's buttons and the retry area.
 */
public class DetailInfo extends BaseFragment implements View.OnClickListener{
    private MaterialProgressBar bar;
    private TextView mPrompt;
    private View undefindLayout;
    private View rootView;
    /**
     * Detail URL, read from the "url" argument in onCreate. It is an empty string when the
     * argument is absent.
     */
    private String mURL;
    /**
     * Stays null until a detail response parses without an exception. onClick and the adapter both
     * read it without a null check, because the head row and its buttons only exist once a load
     * has succeeded.
     */
    private AppDetail appDetail;
    /**
     * The same list object that appDetail.getIntroduces() returns once runAfterGetInfoSuccess has
     * run. It starts with the inserted head entry, so its indexes equal adapter positions.
     */
    private ArrayList<Introduce> mIntroduces;
    private RecyclerView mRecyclerView;
    private RecyclerViewAdapter recyclerViewAdapter;
    /**
     * Belongs to the host activity's layout, not to this fragment's view; findView looks it up
     * through getActivity().
     */
    private TextView downloadButton;
    /**
     * Kept from onCreateView so the adapter can inflate its rows with the same inflater.
     */
    private LayoutInflater mInflater;
    /**
     * The four constants that follow are the adapter's view types. getItemViewType maps each
     * introduce type string to one of them.
     */
    private final int text = 1000;
    private final int permission = 1001;
    private final int app = 1002;
    private final int head = 1003;
    /**
     * Package name from the "package" argument. When the server reports an error,
     * onEventMainThread uses it to decide between opening a web search and simply closing.
     */
    private String mPackage;
    /**
     * Request code for RatingActivity. onActivityResult matches on it.
     */
    private final int request_rating = 2000;
    private final int request_login=2001;

    public DetailInfo() {
    }

    /**
     * Needs an arguments Bundle, because getArguments() is dereferenced directly. Registering here
     * pairs with the unregister in onDestroy, so events can reach this instance for its whole
     * lifetime, including before its view exists.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        EventBus.getDefault().register(this);
        mURL = getArguments().getString("url", "");
        mPackage = StringUtil.getEmptyStringIfNull(getArguments().getString("package"));
        Tools.print("mURL =" + mURL);

    }


    /**
     * Cancels only the requests built with tag(this), which are the detail load and the
     * rating/collection query. Their callbacks can therefore no longer arrive after destruction.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        OkHttpUtils.getInstance().cancelTag(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.detail_info, container, false);
        mInflater = inflater;
        return rootView;
    }

    /**
     * findView has to run first, because it assigns undefindLayout and the other views that the
     * listener setup and the later event handling use.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        findView();
        parseXml();
        undefindLayout.setOnClickListener(this);


    }


    /**
     * Issues a GET for mURL. Whether parsing succeeds or fails, the outcome goes out as an event
     * rather than touching views directly, so all view changes happen in onEventMainThread.
     * appDetail is assigned before SUCCESS is sent, so the handler sees the new detail.
     */
    private void parseXml() {
        Tools.print("murl =" + mURL);
        OkHttpUtils.get()
                .url(mURL)
                .tag(this)
        .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call request, Exception e) {
                        EB.getInstance().send(getClassObjectHashCode(), EventItem.FAIL);
                        Tools.print("fail 1");
                    }

                    @Override
                    public void onResponse(String response) {
                        try {
                            appDetail = Tools.getAppDetailInfo(response);
                            EB.getInstance().send(getClassObjectHashCode(), EventItem.SUCCESS);
                            Tools.print("success 1");
                        } catch (Exception e) {
                            EB.getInstance().send(getClassObjectHashCode(), EventItem.FAIL);
                            Tools.print("e =" + e.getMessage());
                            Tools.print("fail 2");
                        }
                    }
                });

    }

    /**
     * The same id is used when sending events in parseXml and when matching them in
     * onEventMainThread, so events meant for other instances are ignored.
     */
    private int getClassObjectHashCode() {
        return this.hashCode();
    }


    /**
     * Only changes the button label when the package is installed; otherwise the label from the
     * layout stays. downloadButton is the host Detail's download button.
     */
    private void ShowBaseInfo() {
        // The label is only changed once the app is known to be installed; the update check is
        // made only in that case.
        String packageName = appDetail.getPackageName();
        if (packageName != null && Tools.checkInstalled(getActivity(), packageName)) {
            if (Tools.checkCanUpdate(getActivity(), packageName)) {
                downloadButton.setText("可升级");
            } else {
                downloadButton.setText("已安装");
            }
        }
    }


    /**
     * Builds the list. The "head" entry is inserted at index 0 of the introduce list held by
     * appDetail, so adapter positions line up with that list, and the adapter reads it both
     * through mIntroduces and through appDetail.getIntroduces(). A detail without introduces gets
     * an empty list. Each call inserts another head entry.
     */
    private void runAfterGetInfoSuccess() {
        // When the user is not logged in, the head row shows the rating and favorite values that
        // came with the detail. Logging in later reloads them through the LOGIN_SUCCESS event.
        if (SjlyUserInfo.getInstance().isLogined()) {
            initRatingValueAndCollectionValue();
        }

        mIntroduces = appDetail.getIntroduces();
        Introduce introduce = new Introduce();
        introduce.setIntroducetype("head");
        if (mIntroduces == null) {
            Tools.print("mIntroduces is null");
            mIntroduces = new ArrayList<Introduce>();
            appDetail.setIntroduces(mIntroduces);
        }
        // Inserting at index 0 shifts every server entry down by one. An introduce list of three
        // entries becomes four adapter rows, with the head at position 0.
        mIntroduces.add(0, introduce);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        // The adapter is created only after mIntroduces is non-null, because getItemCount reads
        // its size right away.
        recyclerViewAdapter = new RecyclerViewAdapter();
        mRecyclerView.setAdapter(recyclerViewAdapter);


    }

    /**
     * Fetches the per-user review count, rated flag and collection flag. The query is identified
     * by the app id, the t code from getT, the device serial, the session id and the member id;
     * the last two become empty strings when they are missing.
     */
    private void initRatingValueAndCollectionValue() {
        Tools.print("init url =" + SJLYURLS.getInstance().getRatingAndCollection() + "?id=" +
                appDetail.getID() + "&t=" + getT());
        OkHttpUtils.get()
                .url(SJLYURLS.getInstance().getRatingAndCollection())
                .addParams("id", appDetail.getID())
                .addParams("t", getT())
                .addParams("sn", AppConfig.getInstance().getphoneSn())
                .addParams("jsessionid", StringUtil.getEmptyStringIfNull(SjlyUserInfo.getInstance().getJsessionID()))
                .addParams("memberid", StringUtil.getEmptyStringIfNull(SjlyUserInfo.getInstance().getId()))
                .tag(this)
        .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        Tools.print("e1 =" + e.getMessage());

                    }

                    @Override
                    public void onResponse(String response) {

                        try {
                            // The response is parsed into a separate AppDetail, and only three
                            // fields are copied over. Everything else on appDetail, including the
                            // rating value, stays as loaded.
                            AppDetail ratingAndCollection = Tools.getRatingAndCollection(response);
                            appDetail.setReviewcount(ratingAndCollection.getReviewcount());
                            appDetail.setRated(ratingAndCollection.isRated());
                            appDetail.setCollectioned(ratingAndCollection.isCollectioned());
                            Tools.print("temp.getReviewcount()" + ratingAndCollection.getReviewcount());
                            Tools.print("temp.isRated()" + ratingAndCollection.isRated());
                            Tools.print("temp.isCollectioned()" + ratingAndCollection.isCollectioned());
                            // The adapter can still be null here because runAfterGetInfoSuccess
                            // calls this method before it creates the adapter. In that case the
                            // copied values show when the list is first bound.
                            if (recyclerViewAdapter != null) {
                                recyclerViewAdapter.notifyDataSetChanged();
                            }
                        } catch (Exception e) {
                            Tools.print("e2 =" + e.getMessage());
                        }
                    }
                });

    }


    /**
     * Opens the store page for packageID in the Play Store app by naming its activity explicitly,
     * instead of letting the system choose a browser.
     */
    private void goGooglePlay(String packageID) {
        try {
            Intent browserIntent = new Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse(
                            "https://play.google.com/store/apps/details?id="
                                    + packageID));

            browserIntent
                    .setClassName("com.android.vending",
                            "com.android.vending.AssetBrowserActivity");
            // Needed when the intent may start outside the current task. Any exception from
            // startActivity, such as the activity not being found, is caught and shown as a toast.
            browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(browserIntent);
        } catch (Exception e) {
            Toast.makeText(getActivity(), "没有安装GooglePlay", Toast.LENGTH_SHORT).show();
        }


    }

    /**
     * Removes the app from the user's favorites. The session id is appended directly to the base
     * URL from getDelFavAsUser, followed by id and apptype pairs. apptype here is the raw type
     * string, not the numeric t code that addFav sends.
     */
    private void delFav() {

        Tools.print("删除 appDetail.getID() =" + appDetail.getID());
        Tools.print("删除 t =" + getT());
        OkHttpUtils.get()
                .url(SJLYURLS.getInstance().getDelFavAsUser() + SjlyUserInfo.getInstance().getJsessionID() + "&id=" +
                        appDetail.getID() + "&apptype=" + appDetail.getApptype())
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call request, Exception e) {
                        Snackbar.make(mRecyclerView, "删除收藏失败,请重试", Snackbar.LENGTH_SHORT).show();
                        Tools.print("e =" + e.getMessage());

                    }

                    @Override
                    public void onResponse(String response) {
                        Tools.print("response =" + response);
                        // Only a response containing "success" clears the collected flag and sets
                        // AppField.isCollectionAppChange. That flag is left for other code to
                        // read.
                        if (response.contains("success")) {
                            appDetail.setCollectioned(false);
                            if (recyclerViewAdapter != null) {
                                recyclerViewAdapter.notifyDataSetChanged();
                            }
                            AppField.isCollectionAppChange = true;

                        } else {
                            // A response that matches none of these markers and does not contain
                            // "success" leaves the state unchanged and shows nothing.
                            if (response.contains("error") || response.equals("") || response.contains("failed")) {
                                Snackbar.make(mRecyclerView, "删除收藏失败,请重试", Snackbar.LENGTH_SHORT).show();
                            }
                        }
                    }
                });
    }

    /**
     * Maps the app type to the numeric t code that the server queries expect. The checks run in
     * order and use contains: "game" gives 2, "soft" gives 1, "app" gives 6, and anything else
     * gives 1. A type containing both "game" and "app" yields 2, because the game check comes
     * first.
     */
    private String getT() {
        int t = 1;
        String appType = appDetail.getApptype();
        Tools.print("appType =" + appType);
        if (appType.contains("game")) {
            t = 2;
        } else if (appType.contains("soft")) {
            t = 1;
        } else if (appType.contains("app")) {
            t = 6;
        }
        return String.valueOf(t);
    }


    /**
     * Adds the app to the user's favorites, sending the id, the t code and the session id as query
     * parameters.
     */
    private void addFav() {
        Tools.print("添加 appDetail.getID() =" + appDetail.getID());
        Tools.print("添加 t =" + getT());
        OkHttpUtils.get()
                .url(SJLYURLS.getInstance().getAddFav())
                .addParams("id", appDetail.getID())
                .addParams("t", getT())
                .addParams("jsessionid", SjlyUserInfo.getInstance().getJsessionID())
        .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call request, Exception e) {
                        Tools.print("添加 e =" + e.getMessage());
                        Snackbar.make(mRecyclerView, "收藏失败,请重试", Snackbar.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response) {
                        Tools.print("添加 response =" + response);
                        // "exist" means the app was already a favorite, so the button is still
                        // shown as collected. The collection-list change flag is only set for a
                        // real addition.
                        if (response.contains("success") || response.contains("exist")) {//添加成功
                            appDetail.setCollectioned(true);
                            if (recyclerViewAdapter != null) {
                                recyclerViewAdapter.notifyDataSetChanged();
                            }

                            if (response.contains("success")) {//真正添加成功才刷新收藏列表
                                AppField.isCollectionAppChange = true;
                            }
                        } else if (response.equals("result_failed")) {
                            Snackbar.make(mRecyclerView, "收藏失败,请重试", Snackbar.LENGTH_SHORT).show();

                        }
                    }
                });
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.search:
                startActivity(new Intent(getActivity(), Search.class));
                break;
            // appDetail is null until the detail load succeeds, so the web and play items do
            // nothing before that.
            case R.id.web:
                if (appDetail == null)
                    break;
                // The web page address is getWebInfo() with the package name appended directly.
                Uri pageUri = Uri.parse(SJLYURLS.getInstance().getWebInfo() + appDetail.getPackageName());
                Intent intent = new Intent(Intent.ACTION_VIEW, pageUri);
                startActivity(intent);

                break;
            case R.id.play:
                if (appDetail == null)
                    break;
                goGooglePlay(appDetail.getPackageName());
                break;
        }

        // The super call is made even for the items handled above, so its return value is the
        // result passed back to the menu system.
        return super.onOptionsItemSelected(item);
    }

    private void findView() {
        undefindLayout = rootView.findViewById(R.id.undefinded);
        bar = (MaterialProgressBar) rootView.findViewById(R.id.progressbar);
        mPrompt = (TextView) rootView.findViewById(R.id.prompt);
        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview);
        // This view is looked up in the activity rather than in rootView, so the host layout must
        // contain R.id.download. ShowBaseInfo writes to it.
        downloadButton = (TextView) getActivity().findViewById(R.id.download);
        // Tints the loading bar with the current skin's color state list.
        bar.setProgressTintList(SkinManager.getManager().getPressStateList());


    }

    /**
     * Handles the head row's share, favorite, rating and tag buttons plus the retry area. These
     * buttons are wired in onBindViewHolder, so appDetail is loaded whenever one of them fires.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.share:
                Share share = new Share();
                share.setTitle("分享");
                // This is an exact, case-insensitive comparison, unlike getT's contains check. A
                // type such as "game2" therefore gets the app wording.
                if(appDetail.getApptype().equalsIgnoreCase("game")){
                    share.setContent("我发现一个好玩的游戏－《" + StringUtil.getAppName(appDetail.getName()) + "》，快来一起玩吧！");
                }else{
                    share.setContent("我发现一个好玩的应用－《" + StringUtil.getAppName(appDetail.getName()) + "》，快来一起玩吧！");
                }
                share.setIcon(appDetail.getIcon());
                // The share link is getShareInfo() with the package name appended. The app name
                // passes through StringUtil.getAppName before it goes into the text.
                share.setUrl(SJLYURLS.getInstance().getShareInfo() + appDetail.getPackageName());
                ShareManager.getInstance(getActivity()).show(share);
                break;
            case R.id.favorite:
                if (SjlyUserInfo.getInstance().isLogined()) {
                    // Acts as a toggle driven by the current collected flag. The flag only changes
                    // when the server's reply arrives, so a second tap before then repeats the
                    // same request.
                    if (appDetail.isCollectioned()) {
                        delFav();
                    } else {
                        addFav();
                    }
                } else {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    // The comefrom value is what makes the login result come back to this
                    // fragment: a LOGIN_SUCCESS event addressed to DETAILINFO_OBJECT reloads the
                    // rating and collection state.
                    intent.putExtra("comefrom", EventItem.DETAILINFO_OBJECT);
                    startActivity(intent);
                }

                break;
            case R.id.rating:
                if (SjlyUserInfo.getInstance().isLogined()) {
                    // Once the app is rated, tapping the button does nothing. appDetail goes to
                    // RatingActivity as an extra, and its answer arrives in onActivityResult under
                    // request_rating.
                    if (!appDetail.isRated()) {
                        Intent intent = new Intent(getActivity(), RatingActivity.class);
                        intent.putExtra("data", appDetail);
                        startActivityForResult(intent,request_rating);
                    }

                } else {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    intent.putExtra("comefrom", EventItem.DETAILINFO_OBJECT);
                    startActivity(intent);
                }

                break;
            case R.id.tag:
                Intent intent = new Intent(getActivity(), WrapContentActivity.class);
                Bundle bundle = new Bundle();
                // Sends the detail's WrapInfo as a Serializable extra. The tag button is hidden in
                // onBindViewHolder when there is no WrapInfo.
                bundle.putSerializable("data", appDetail.getWrapInfo());
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            case R.id.undefinded:
                if (mPrompt != null) {
                    String promptText = mPrompt.getText().toString();
                    // Only the failure prompt set in onEventMainThread leads here, so
                    // R.string.load_error must contain this retry text. Otherwise clicks are
                    // ignored.
                    if (promptText.contains("重试")) {//重试
                        parseXml();
                        // Switches back to the loading state, with the list hidden and the bar
                        // shown, until the new SUCCESS or FAIL event arrives.
                        mRecyclerView.setVisibility(View.GONE);
                        undefindLayout.setVisibility(View.VISIBLE);
                        bar.setVisibility(View.VISIBLE);
                        mPrompt.setVisibility(View.GONE);

                    }
                }
                break;

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode){
            case request_rating:
                if(data!=null){
                    String value=data.getStringExtra("value");
                    Tools.print("value ="+value);
                    appDetail.setRatingValue(value);
                    appDetail.setRated(true);
                    if(recyclerViewAdapter!=null){
                        recyclerViewAdapter.notifyDataSetChanged();
                    }
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 是否已安装
     */
    private boolean isInstalled() {
        boolean value = false;
        if (Tools.checkInstalled(getActivity(), appDetail.getPackageName())) {
            value = true;
        }
        return value;
    }


    @Override
    public void scrollToTop() {

    }

    @Override
    public void setSwipeToRefreshEnabled(Boolean value) {

    }

    /**
     * Passes the loaded detail to the host, which must be a Detail activity or the cast throws.
     */
    private void sendMessageToParent() {
        Item item = new Item();
        item.setTitle(appDetail.getName());
        item.setContent(appDetail.getLineinfo());
        item.setIcon(appDetail.getIcon());
        item.setReviewCount(appDetail.getReviewcount());
        ((Detail) getActivity()).reSetBaseInfo(appDetail);
    }

    /**
     * EventBus delivers EventItem events to this method on the main thread. Events addressed to
     * this instance's hash code carry the load result; events addressed to DETAILINFO_OBJECT come
     * from the login flow.
     */
    public void onEventMainThread(EventItem item) {
        if (getClassObjectHashCode() == item.getReceiveObject()) {
            switch (item.getMessageType()) {
                case EventItem.SUCCESS://成功
                    // A response can parse successfully and still carry server error info. Only an
                    // empty error info counts as a real detail. Building the list comes first, so
                    // the adapter is in place before the list is made visible.
                    if (TextUtils.isEmpty(appDetail.getErrorInfo())) {//未返回错误信息
                        runAfterGetInfoSuccess();
                        sendMessageToParent();
                        ShowBaseInfo();
                        undefindLayout.setVisibility(View.GONE);
                        mRecyclerView.setVisibility(View.VISIBLE);
                        Tools.print("success 2");
                    } else {//返回错误信息
                        // When the fragment was opened with a package name, the host is closed and
                        // a web search for that package is opened. Without one, only a toast is
                        // shown before the host is closed.
                        if (mPackage.length() > 0) {
                            getActivity().finish();
                            JUtils.Toast("此应用未收录，转入互联网搜索");
                            Tools.openUrl(getActivity(), "http://wap.market.example/app/api.jsp?package=" + mPackage);

                        } else {
                            JUtils.Toast("此应用不存在");
                            getActivity().finish();
                        }

                    }
                    break;
                case EventItem.FAIL://error

                    // Hides the progress bar and the list and shows the load_error text. onClick
                    // reads that text to decide whether a tap on this area retries.
                    mRecyclerView.setVisibility(View.GONE);
                    bar.setVisibility(View.GONE);
                    mPrompt.setText(getResources().getString(R.string.load_error));
                    mPrompt.setVisibility(View.VISIBLE);
                    undefindLayout.setVisibility(View.VISIBLE);

                    break;


            }

        } else if (EventItem.DETAILINFO_OBJECT==item.getReceiveObject()) {
            switch (item.getMessageType()) {
                case EventItem.LOGIN_SUCCESS://成功
                    // After a login, the per-user rating and collection state is loaded again for
                    // the current detail.
                    initRatingValueAndCollectionValue();

                    break;
            }
        }

    }

    /**
     * Adapter for the detail list. Each position corresponds to one entry of the introduce list,
     * and that entry's type string picks the row layout.
     */
    class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public int getItemViewType(int position) {
            // The type strings "app", "head", "text" and "permission" map to the matching
            // constants. Any other string falls back to the text row; for example, a "video" entry
            // is bound as plain text.
            String xmlType = appDetail.getIntroduces().get(position).getIntroducetype();
            int type = text;
            if (xmlType.equals("app")) {
                type = app;
            } else if (xmlType.equals("head")) {
                type = head;
            } else if (xmlType.equals("text")) {
                type = text;
            } else if (xmlType.equals("permission")) {
                type = permission;
            }
            return type;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view;
            RecyclerView.ViewHolder holdView = null;
            switch (viewType) {
                case app:
                    view = mInflater.inflate(R.layout.three_app, parent, false);
                    holdView = new TwoViewHolder(view);
                    break;
                case head:
                    // On small screens the compact head layout is used, but only when the detail
                    // has WrapInfo; otherwise every screen gets the standard head layout.
                    if (JUtils.isSmallScreen()) {
                        if (appDetail.getWrapInfo() != null) {
                            view = mInflater.inflate(R.layout.small_detailinfo_head, parent, false);
                        } else {
                            view = mInflater.inflate(R.layout.detailinfo_head, parent, false);
                        }

                    } else {
                        view = mInflater.inflate(R.layout.detailinfo_head, parent, false);
                    }
                    holdView = new HeadViewHolder(view);
                    break;
                case text:
                case permission:
                    view = mInflater.inflate(R.layout.introduce_item, parent, false);
                    // Text and permission rows share one layout. onBindViewHolder tells them apart
                    // again through getItemViewType.
                    holdView = new OneViewHolder(view);
                    break;

            }
            // Stays null only for a view type outside the four constants, which getItemViewType
            // never returns.
            return holdView;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

            switch (getItemViewType(position)) {
                case head:
                    HeadViewHolder headViewHolder = (HeadViewHolder) holder;

                    // Screenshots are shown only when the icon setting is on and the detail has
                    // pictures. In every other case the strip and its divider line are hidden.
                    if (SettingItem.getInstance().isShowIcon() && appDetail.getPics() != null) {
                        // A layout manager is attached the first time this holder is bound, so the
                        // adapter, the decoration and the click support are set up only once per
                        // holder. Without this check, each rebind after notifyDataSetChanged would
                        // stack another decoration.
                        if (headViewHolder.recyclerView.getLayoutManager() == null) {
                            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
                            linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                            headViewHolder.recyclerView.setLayoutManager(linearLayoutManager);
                            headViewHolder.recyclerView.setNestedScrollingEnabled(false);//不嵌套滑动
                            headViewHolder.recyclerView.addItemDecoration(new RecyclerViewDecoration(JUtils.dip2px(4), Gravity.LEFT));//分割线
                            RecycleViewAdapter picAdapter = new RecycleViewAdapter(getActivity(), appDetail.getPics(), appDetail.getHorizontals());
                            RecyclerItemClickSupport.addTo(headViewHolder.recyclerView).setOnItemClickListener(new RecyclerItemClickSupport.OnItemClickListener() {
                                @Override
                                public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                                    Intent intent = new Intent(getActivity(), MaxImageViewpager.class);
                                    // The tapped index and the picture list go to the full-screen
                                    // viewer. The same list is sent for both the "pic" and
                                    // "smallpic" extras.
                                    intent.putExtra("index", position);
                                    intent.putExtra("pic",appDetail.getPics());
                                    intent.putExtra("smallpic", appDetail.getPics());
                                    startActivity(intent);
                                }
                            });
                            headViewHolder.recyclerView.setAdapter(picAdapter);
                        }

                        headViewHolder.recyclerView.setVisibility(View.VISIBLE);
                        headViewHolder.line.setVisibility(View.VISIBLE);
                    } else {
                        headViewHolder.recyclerView.setVisibility(View.GONE);
                        headViewHolder.line.setVisibility(View.GONE);

                    }
                    if (!TextUtils.isEmpty(appDetail.getRatingValue())) {
                        headViewHolder.ratingValue.setText(appDetail.getRatingValue());
                    } else {
                        headViewHolder.ratingValue.setText("抢先打分");
                    }
                    if (appDetail.isRated()) {
                        headViewHolder.rating.setImageResource(R.mipmap.action_star);
                    } else {
                        headViewHolder.rating.setImageResource(R.mipmap.action_star_outline);
                    }
                    if (appDetail.isCollectioned()) {
                        headViewHolder.collection.setImageResource(R.mipmap.action_favorited);
                        headViewHolder.favoriteText.setText("已收藏");
                    } else {
                        headViewHolder.collection.setImageResource(R.mipmap.action_favorite);
                        headViewHolder.favoriteText.setText("收藏");
                    }
                    // All four buttons share the fragment as listener, and onClick tells them
                    // apart by view id. Their images and labels are re-set on every bind, so a
                    // notifyDataSetChanged after a rating or favorite change updates them.
                    headViewHolder.rating.setOnClickListener(DetailInfo.this);
                    headViewHolder.collection.setOnClickListener(DetailInfo.this);
                    headViewHolder.share.setOnClickListener(DetailInfo.this);
                    headViewHolder.tag.setOnClickListener(DetailInfo.this);
                    headViewHolder.rating.setBackgroundTintList(SkinManager.getManager().getPressStateList());
                    headViewHolder.collection.setBackgroundTintList(SkinManager.getManager().getPressStateList());
                    headViewHolder.share.setBackgroundTintList(SkinManager.getManager().getPressStateList());

                    if (appDetail.getWrapInfo() == null) {
                        headViewHolder.tag.setVisibility(View.GONE);
                    } else {
                        headViewHolder.tag.setVisibility(View.VISIBLE);
                        headViewHolder.tag.setBackgroundTintList(SkinManager.getManager().getPressStateList());
                    }

                    break;
                case text:
                case permission:
                    OneViewHolder oneViewHolder = (OneViewHolder) holder;
                    // The content text is set plainly and then set again through SpannableUtils,
                    // together with the clickable areas that Tools.getClickAreas computes from the
                    // same text.
                    oneViewHolder.title.setText(mIntroduces.get(position).getIntroducetitle());
                    oneViewHolder.content.setText(mIntroduces.get(position).getIntroduceContent());
                    SpannableUtils.getSpannableUtils().setText(getActivity(), oneViewHolder.content, mIntroduces.get(position).getIntroduceContent(), Tools.getClickAreas(mIntroduces.get(position).getIntroduceContent(), 0));
                    if (getItemViewType(position) == permission) {//检查权限
                        // A permission entry with empty content shows fixed "no sensitive
                        // permissions" wording and hides its content view.
                        if (TextUtils.isEmpty(mIntroduces.get(position).getIntroduceContent())) {
                            oneViewHolder.title.setText("无敏感权限");
                            oneViewHolder.more.setText("普通权限");
                            oneViewHolder.content.setVisibility(View.GONE);
                        }
                        // The "more" link appears only when the entry has at least one permission
                        // string. Tapping it lists them in a light dialog whose item selection
                        // does nothing and which does not close on selection.
                        if (appDetail.getIntroduces().get(position).getPermissions() != null &&
                                appDetail.getIntroduces().get(position).getPermissions().size() > 0) {
                            oneViewHolder.more.setVisibility(View.VISIBLE);
                            oneViewHolder.more.setTextColor(SkinManager.getManager().getColor());
                            oneViewHolder.more.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The permission list is read again at click time through the
                                    // captured position, so it reflects the list as it is when the
                                    // user taps.
                                    String[] permissions = appDetail.getIntroduces().get(position).getPermissions().toArray(new String[appDetail.getIntroduces().get(position).getPermissions().size()]);
                                    Tools.print("characters size =" + permissions.length);
                                    new MaterialDialog.Builder(getActivity())
                                            .items(permissions)
                                            .itemsCallback(new MaterialDialog.ListCallback() {
                                                @Override
                                                public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                                                }
                                            })
                                            .autoDismiss(false)
                                            .theme(Theme.LIGHT)
                                            .show();
                                }
                            });
                        } else {
                            oneViewHolder.more.setVisibility(View.GONE);
                        }


                    } else {
                        oneViewHolder.more.setVisibility(View.GONE);
                    }
                    break;


                case app:
                    TwoViewHolder twoViewHolder = (TwoViewHolder) holder;
                    twoViewHolder.title.setText(mIntroduces.get(position).getIntroducetitle());
                    ArrayList<View> appAreas = new ArrayList<>();
                    appAreas.add(twoViewHolder.view1);
                    appAreas.add(twoViewHolder.view2);
                    appAreas.add(twoViewHolder.view3);
                    ArrayList<SimpleDraweeView> icons = new ArrayList<>();

                    icons.add(twoViewHolder.icon1);
                    icons.add(twoViewHolder.icon2);
                    icons.add(twoViewHolder.icon3);
                    ArrayList<TextView> names = new ArrayList<>();
                    names.add(twoViewHolder.name1);
                    names.add(twoViewHolder.name2);
                    names.add(twoViewHolder.name3);
                    if (mIntroduces.get(position).getApps() != null && mIntroduces.get(position).getApps().size() > 0) {
                        int moreAppCount = mIntroduces.get(position).getApps().size();
                        // The row has three fixed slots. When there are fewer apps, the extra
                        // slots become INVISIBLE so the spacing stays the same; a slot with an app
                        // is made visible again, as a recycled holder may have hidden it.
                        // With an empty or null app list, the slots are left unchanged.
                        for (int i = 0; i < 3; i++) {
                            if (moreAppCount > i) {
                                appAreas.get(i).setVisibility(View.VISIBLE);
                                if (SettingItem.getInstance().isShowIcon()) {
                                    icons.get(i).setImageURI(Uri.parse(mIntroduces.get(position).getApps().get(i).getAppicon()));
                                    icons.get(i).setVisibility(View.VISIBLE);
                                } else {
                                    icons.get(i).setVisibility(View.GONE);
                                }

                                names.get(i).setText(mIntroduces.get(position).getApps().get(i).getAppname());
                                final int appIndex = i;
                                appAreas.get(i).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Item item = new Item();
                                        item.setID(mIntroduces.get(position).getApps().get(appIndex).getId());
                                        item.setAppType(mIntroduces.get(position).getApps().get(appIndex).getAppType());
                                        item.setName("");
                                        Tools.jumpDetail(getActivity(), item);
                                    }
                                });
                            } else {
                                appAreas.get(i).setVisibility(View.INVISIBLE);
                            }
                        }
                    }
                    // The "more" link opens the WrapInfo of this app row's own introduce entry,
                    // not the detail's top-level WrapInfo.
                    twoViewHolder.more.setTextColor(SkinManager.getManager().getColor());
                    twoViewHolder.more.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(getActivity(), WrapContentActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("data", appDetail.getIntroduces().get(position).getWrapInfo());
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }
                    });
                    break;

            }
        }

        /**
         * Counts the inserted head entry, so a detail with n introduces gives n + 1 rows.
         */
        @Override
        public int getItemCount() {
            return mIntroduces.size();
        }

        /**
         * Holder for an app row: a title, a "more" link and three fixed slots, each with a
         * clickable area, an icon and a name.
         */
        class TwoViewHolder extends RecyclerView.ViewHolder {

            View view1, view2, view3;
            SimpleDraweeView icon1, icon2, icon3;
            TextView name1, name2, name3;
            TextView title, more;

            public TwoViewHolder(View itemView) {
                super(itemView);
                title = (TextView) itemView.findViewById(R.id.title);
                more = (TextView) itemView.findViewById(R.id.more);
                view1 = itemView.findViewById(R.id.app1);
                view2 = itemView.findViewById(R.id.app2);
                view3 = itemView.findViewById(R.id.app3);
                icon1 = (SimpleDraweeView) itemView.findViewById(R.id.icon1);
                icon2 = (SimpleDraweeView) itemView.findViewById(R.id.icon2);
                icon3 = (SimpleDraweeView) itemView.findViewById(R.id.icon3);
                name1 = (TextView) itemView.findViewById(R.id.name1);
                name2 = (TextView) itemView.findViewById(R.id.name2);
                name3 = (TextView) itemView.findViewById(R.id.name3);

            }
        }

        /**
         * Holder for text and permission rows: a title, a content text and a "more" link that only
         * permission rows can show.
         */
        class OneViewHolder extends RecyclerView.ViewHolder {

            TextView title, more, content;
            View root;

            public OneViewHolder(View itemView) {
                super(itemView);
                root = itemView.findViewById(R.id.root);
                title = (TextView) itemView.findViewById(R.id.title);
                more = (TextView) itemView.findViewById(R.id.more);
                content = (TextView) itemView.findViewById(R.id.content);
            }
        }

        /**
         * Holder for the head row: the screenshot strip with its divider line, the four action
         * buttons, and the labels for the rating value and favorite state.
         */
        class HeadViewHolder extends RecyclerView.ViewHolder {
            FloatingActionButton collection, share, rating,tag;
            RecyclerView recyclerView;
            TextView favoriteText, ratingValue;
            ImageView line;

            public HeadViewHolder(View itemView) {
                super(itemView);
                recyclerView = (RecyclerView) itemView.findViewById(R.id.recyclerview);
                collection = (FloatingActionButton) itemView.findViewById(R.id.favorite);
                share = (FloatingActionButton) itemView.findViewById(R.id.share);
                rating = (FloatingActionButton) itemView.findViewById(R.id.rating);
                tag = (FloatingActionButton) itemView.findViewById(R.id.tag);
                ratingValue = (TextView) itemView.findViewById(R.id.rating_value);
                favoriteText = (TextView) itemView.findViewById(R.id.favorite_text);
                line = (ImageView) itemView.findViewById(R.id.line);
            }
        }

    }
}
