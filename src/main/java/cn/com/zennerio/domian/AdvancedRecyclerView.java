/*
 * Wraps a RecyclerView inside a SwipeRefreshLayout, together with a progress bar and a prompt
 * text, and switches among three mutually exclusive states: loading, list and message. Child views
 * are looked up only once inflation finishes, so the layout must supply the ids
 * advancedrecyclerview, bar, prompt, recyclerview and swipe, and no show method or getter returns
 * a usable view before then. Scroll, pull-to-refresh and tap-to-retry events are forwarded to four
 * optional callback interfaces that the host registers through setters. Each callback is
 * null-checked before use, so an unset callback is simply skipped.
 */
package cn.com.zennerio.domian;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.zennerio.market.R;
import cn.com.zennerio.utils.SkinManager;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

public class AdvancedRecyclerView extends RelativeLayout implements View.OnClickListener {
    private Context mContext;

    private ViewGroup rootView;
    private MaterialProgressBar bar;
    private TextView prompt;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;

    private OnScrollToBottom onScrollToBottom;
    private OnRefresh onRefresh;
    private OnIdleState onIdleState;
    private OnRetry onRetry;

    public AdvancedRecyclerView(Context context) {
        super(context);
        mContext=context;
    }

    public AdvancedRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext=context;
    }

    public AdvancedRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext=context;
    }

    /**
     * The children exist only after inflation, so view binding happens here rather than in the
     * constructors; if this view is built in code without inflating its children, every view field
     * stays null.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        Init_View();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        }
    }


    private void Init_View() {
        rootView= (ViewGroup) findViewById(R.id.advancedrecyclerview);
        bar= (MaterialProgressBar) findViewById(R.id.bar);
        prompt= (TextView) findViewById(R.id.prompt);
        recyclerView= (RecyclerView) findViewById(R.id.recyclerview);
        swipeRefreshLayout= (SwipeRefreshLayout) findViewById(R.id.swipe);

        // The refresh spinner cycles through these three colors while it spins.
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_red_light, android.R.color.holo_orange_light);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Assumes a LinearLayoutManager or a subclass of it; any other layout manager
                // makes this cast throw on the first scroll-state change.
                LinearLayoutManager manager= (LinearLayoutManager) recyclerView.getLayoutManager();
                int lastVisibleIndex=manager.findLastCompletelyVisibleItemPosition();
                int totalCount=manager.getItemCount();
                // Fires when the last completely visible position is the final item and is at
                // least 1. For example, with 20 items, position 19 meets 19 >= 19 and triggers the
                // callback, while with one item, position 0 fails the >= 1 test. A result of -1,
                // when no item is fully visible, also fails. The test runs on every state change,
                // so the callback can fire several times in one gesture, and callers must guard
                // against duplicate loads.
                if(lastVisibleIndex>=1&&lastVisibleIndex>=totalCount-1&&onScrollToBottom!=null) {
                    onScrollToBottom.scrollToBottom();
                }
                // Receives every newState passed to onScrollStateChanged (dragging, settling and
                // idle alike), not only the idle state.
                if(onIdleState!=null) {
                    onIdleState.onStateChange(newState);
                }
            }
        });
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if(onRefresh!=null)
                    onRefresh.refresh();
            }
        });
        rootView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping retries only when the prompt text contains "重试", so showPrompt with
                // other text makes a tap do nothing. The progress bar is shown before retry()
                // runs, so a callback that immediately calls showRecyclerView or showPrompt is not
                // overwritten afterwards.
                if(prompt.getText().toString().contains("重试")&&onRetry!=null) {
                    showProgressBar();
                    onRetry.retry();
                }
            }
        });
        // The tint comes from SkinManager's pressed-state color list and is applied once, here at
        // inflation.
        bar.setProgressTintList(SkinManager.getManager().getPressStateList());
    }

    /**
     * Each show method sets all four visibilities, which keeps the states exclusive; here only the
     * swipe container and the list remain visible.
     */
    public void showRecyclerView() {
        bar.setVisibility(GONE);
        prompt.setVisibility(GONE);
        swipeRefreshLayout.setVisibility(VISIBLE);
        recyclerView.setVisibility(VISIBLE);
    }

    public MaterialProgressBar getBar() {
        return bar;
    }

    /**
     * Hides the prompt and the list while loading; the retry tap path also calls this before
     * invoking onRetry.
     */
    public void showProgressBar() {
        bar.setVisibility(VISIBLE);
        prompt.setVisibility(GONE);
        swipeRefreshLayout.setVisibility(GONE);
        recyclerView.setVisibility(GONE);
    }

    /**
     * Turns off only the pull gesture; the scroll listener and its callbacks keep working.
     */
    public void setSwipeToRefreshEnabled(boolean value) {
        swipeRefreshLayout.setEnabled(value);
    }

    /**
     * Replaces the prompt text each time. Passing text that contains "重试" turns on tap-to-retry
     * for the whole root view.
     */
    public void showPrompt(String promptContent) {
        bar.setVisibility(GONE);
        prompt.setVisibility(VISIBLE);
        prompt.setText(promptContent);
        swipeRefreshLayout.setVisibility(GONE);
        recyclerView.setVisibility(GONE);
    }

    public SwipeRefreshLayout getSwipeRefreshLayout() {
        return swipeRefreshLayout;
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }
    public OnScrollToBottom getOnScrollToBottom() {
        return onScrollToBottom;
    }
    public void setOnScrollToBottom(OnScrollToBottom onScrollToBottom) {
        this.onScrollToBottom=onScrollToBottom;
    }

    public OnRefresh getOnRefresh() {
        return onRefresh;
    }
    public OnRetry getOnRetry() {
        return onRetry;
    }
    public void setOnRetry(OnRetry onRetry) {
        this.onRetry=onRetry;
    }
    public void setOnRefresh(OnRefresh onRefresh) {
        this.onRefresh=onRefresh;
    }
    public OnIdleState getOnIdleState() {
        return onIdleState;
    }
    public void setOnIdleState(OnIdleState onIdleState) {
        this.onIdleState=onIdleState;
    }

    /**
     * Invoked when a scroll-state change finds the last item completely visible.
     */
    public interface OnScrollToBottom {
        public void scrollToBottom();
    }

    public interface OnRefresh {
        public void refresh();
    }

    /**
     * Invoked with the raw RecyclerView scroll-state value on every change.
     */
    public interface OnIdleState {
        public void onStateChange(int newState);
    }
    public interface OnRetry {
        public void retry();
    }
}
