/*
 * Shows a three-column grid of tags loaded from the URL passed in the arguments; tapping a tag
 * opens WrapContentActivity for it. The HTTP callback parses the response and posts SUCCESS or
 * FAIL through EB, addressed to this instance's hashCode. onEventMainThread then installs the
 * adapter or shows the error prompt on the main thread. With "quickrun", loading starts as soon as
 * the view exists; otherwise it waits until the page becomes visible after the view is created,
 * and mIsInitData keeps that to once. Tapping the error prompt retries.
 */
package cn.com.zennerio.fragment;

import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.zennerio.cache.AppConfig;
import cn.com.zennerio.domian.EB;
import cn.com.zennerio.domian.EventItem;
import cn.com.zennerio.domian.WrapInfo;
import cn.com.zennerio.market.R;
import cn.com.zennerio.market.WrapContentActivity;
import cn.com.zennerio.utils.JUtils;
import cn.com.zennerio.utils.SkinManager;
import cn.com.zennerio.utils.Tools;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import okhttp3.Call;

public class TagCategory extends BaseFragment {

    /**
     * GET target for the tag list, read from the arguments in onCreate.
     */
    private String url;
    /**
     * Parsed tags, set only when parsing succeeds. MyAdapter is created only after SUCCESS, so it
     * always reads a filled list.
     */
    private ArrayList<WrapInfo> wrapInfos;
    private RecyclerView mRecyclerView;
    /**
     * When true, loading starts in onViewCreated and autoShowContent never loads.
     */
    private boolean mIsQuickRun;
    /**
     * Holds the prompt text and progress bar; it covers the grid while loading or after a failure,
     * and a tap on it can retry.
     */
    protected ViewGroup undefinedLayout;

    protected TextView prompt;
    protected ProgressBar progressBar;
    private boolean isVisible;
    /**
     * Set before the first lazy load so later visibility changes do not load again; it stays true
     * after a failure, so from then on only a tap on the error prompt reloads.
     */
    private boolean mIsInitData;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        // Without arguments, url stays null and quickrun stays false.
        if(getArguments()!=null){
            url=getArguments().getString("url");
            mIsQuickRun = getArguments().getBoolean("quickrun");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The pager can call this before onCreateView, so autoShowContent has to cope with views
        // that do not exist yet.
        autoShowContent();
    }

    private void autoShowContent(){
        if(getUserVisibleHint()){
            isVisible=true;
            if(!mIsQuickRun){
                /** 已视图化但数据没有加载，故执行加载数据 */
                if(mRecyclerView!=null && !mIsInitData){
                    mIsInitData=true;
                    loadCategoryXml();
                }
            }
        }else{
            isVisible=false;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.tag_category,container,false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        findView(view);
        undefinedLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retries only when the prompt is visible and shows the load-failure text. A tap
                // during loading, when the prompt is hidden, does nothing and so cannot start a
                // second request.
                if (prompt.getVisibility() == View.VISIBLE && prompt.getText().toString().contains("加载失败")) {
                    // Switches to the progress state before reloading.
                    promptDialog();
                    loadCategoryXml();
                }
            }
        });

        if(mIsQuickRun){
            // Quickrun pages load here whether or not they are visible.
            loadCategoryXml();
        }
    }

    private void findView(View view){
        prompt= (TextView) view.findViewById(R.id.prompt);
        mRecyclerView= (RecyclerView)view.findViewById(R.id.recyclerview);
        undefinedLayout=(ViewGroup)view.findViewById(R.id.undefinded);
        progressBar=(ProgressBar)view.findViewById(R.id.progressbar);
        // Three columns per row.
        GridLayoutManager gridLayoutManager=new GridLayoutManager(getActivity(),3);
        mRecyclerView.setLayoutManager(gridLayoutManager);
        mRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
                super.onDraw(c, parent, state);
            }

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Each item gets a 10dp gap above and to the left; no right or bottom gap is
                // added.
                outRect.top=JUtils.dip2px(10);
                outRect.left=JUtils.dip2px(10);
            }
        });

    }


    /**
     * The callbacks touch no views; they post events that onEventMainThread handles, which moves
     * all UI work to the main thread.
     */
    private void loadCategoryXml() {
        Tools.print("tag url ="+url);
        OkHttpUtils
                .get()
                .url(url)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        // A network or HTTP error is reported the same way as a parse failure.
                        EB.getInstance().send(getClassHashCode(), EventItem.FAIL);
                        Tools.print("tag fail fail");
                    }

                    @Override
                    public void onResponse(String response) {
                        try {
                            // A parse exception is treated as a failure, so a malformed response
                            // shows the error prompt.
                            wrapInfos=Tools.getTagEnter(response);
                            EB.getInstance().send(getClassHashCode(), EventItem.SUCCESS);
                            Tools.print("tag success");

                        }catch (Exception e){
                            EB.getInstance().send(getClassHashCode(), EventItem.FAIL);
                            Tools.print("tag fail");
                        }
                    }

                });
    }

    /**
     * Used as the event address, so several tag pages alive at once each react only to their own
     * load results.
     */
    private int getClassHashCode(){
        return hashCode();
    }

    public void onEventMainThread(EventItem item){
        if(getClassHashCode()==item.getReceiveObject()){
            switch (item.getMessageType()){
                case EventItem.FAIL:
                    promptError();
                    break;
                case EventItem.SUCCESS:
                    // A new adapter is built on every success, replacing any earlier one.
                    MyAdapter myAdapter=new MyAdapter();
                    mRecyclerView.setAdapter(myAdapter);
                    undefinedLayout.setVisibility(View.GONE);
                    mRecyclerView.setVisibility(View.VISIBLE);
                    break;
            }
        }
    }

    @Override
    public void scrollToTop() {
        // Scrolls only while the grid is showing; during loading or an error there is nothing to
        // scroll.
        if(mRecyclerView!=null && mRecyclerView.getVisibility()== View.VISIBLE){
            mRecyclerView.scrollToPosition(0);
        }
    }

    /**
     * Intentionally left empty: this page has no swipe-to-refresh.
     */
    @Override
    public void setSwipeToRefreshEnabled(Boolean value) {

    }

    private void promptDialog() {
        undefinedLayout.setVisibility(View.VISIBLE);
        prompt.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
    }

    private void promptError() {
        undefinedLayout.setVisibility(View.VISIBLE);
        String netText = "";
        if (!AppConfig.getInstance().getIsNetConnetion())
            netText = "当前网络不可用!\n";
        prompt.setText(netText + getResources().getString(R.string.load_error));
        prompt.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
    }

    public class MyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.width_fill_tag, parent, false);
            return new ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            ViewHolder viewHolder=(ViewHolder)holder;
            // Each tag's background tint follows the current skin's pressed-state colours.
            viewHolder.textView.setSupportBackgroundTintList(SkinManager.getManager().getPressStateList());
            viewHolder.textView.setText(wrapInfos.get(position).getName());
            // The listener captures this bind's position and passes that WrapInfo to
            // WrapContentActivity as the Serializable "data" extra.
            viewHolder.textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), WrapContentActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("data", wrapInfos.get(position));
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            });
        }

        @Override
        public int getItemCount() {
            return wrapInfos.size();
        }


        public class ViewHolder extends RecyclerView.ViewHolder {
            AppCompatTextView textView;
            public ViewHolder(View view) {
                super(view);
                // The R.id.tag view must be an AppCompatTextView, both for this cast and for the
                // tint call in onBindViewHolder.
                textView=(AppCompatTextView)view.findViewById(R.id.tag);
            }

        }


    }





}
