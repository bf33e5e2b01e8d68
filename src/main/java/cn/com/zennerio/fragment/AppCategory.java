/*
 * Shows a two-level app category list fetched as text from the "url" argument. Each row has a main
 * category with an icon and title, plus a grid of its subcategories, and tapping either one opens
 * WrapContentActivity with that category's titles and links as tags. Loading happens once, when
 * the fragment becomes visible, or right after the view is built when "quickrun" is set. The HTTP
 * callback parses the body into mDatas and posts SUCCESS or FAIL to the UpdateEx handler, which
 * either installs MyAdapter or shows the error prompt. MyAdapter and InnerAdapter read mDatas
 * directly, so it must be filled before the adapter is set.
 */
package cn.com.zennerio.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.zennerio.cache.AppConfig;
import cn.com.zennerio.domian.Category;
import cn.com.zennerio.domian.MSGInfo;
import cn.com.zennerio.domian.RecyclerViewDecoration;
import cn.com.zennerio.domian.Tag;
import cn.com.zennerio.domian.WrapInfo;
import cn.com.zennerio.market.R;
import cn.com.zennerio.market.WrapContentActivity;
import cn.com.zennerio.utils.JUtils;
import cn.com.zennerio.utils.Tools;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;

import okhttp3.Call;

public class AppCategory extends BaseFragment {
    private RecyclerView mRecyclerView;
    private String url;
    private boolean mIsQuickRun;
    /**
     * Built with the fragment, so it handles messages on the looper of the thread that creates the
     * fragment; network results reach the views only through it.
     */
    private UpdateEx updateEx = new UpdateEx();
    /**
     * One inner list per row: index 0 is the main category (title, icon, tag titles and links),
     * and indexes 1 and up are its subcategories shown in the row's grid. Stays null until a load
     * succeeds.
     */
    private ArrayList<ArrayList<Category>> mDatas;
    /**
     * Set before the request starts so that repeated visibility hints do not start a second load;
     * it is never reset, so a failed load is retried only by tapping the error layout.
     */
    private boolean mIsInitData;
    private boolean isVisible;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Arguments are optional; without them url stays null and quick-run stays off.
        if (getArguments() != null) {
            url = getArguments().getString("url");
            mIsQuickRun = getArguments().getBoolean("quickrun");
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        autoShowContent();
    }

    private void autoShowContent() {
        if (getUserVisibleHint()) {
            isVisible = true;
            // The view must already exist and quick-run must be off, because quick-run fragments
            // load from onViewCreated instead. If the hint arrives before the view is created,
            // nothing loads here until the hint is set again.
            if (!mIsQuickRun && mRecyclerView != null && !mIsInitData) {
                mIsInitData = true;
                loadCategoryXml();
            }
        } else
            isVisible = false;

    }

    private LayoutInflater inflater;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Kept so that InnerAdapter can inflate grid cells later.
        this.inflater = inflater;
        return inflater.inflate(R.layout.category, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        findView(view);
        undefinedLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Retries only when the prompt is visible and contains the load-failure phrase set
                // through promptError. promptDialog then hides the prompt and shows the spinner
                // while the request runs again; taps while loading or after a success do nothing.
                if (prompt.getVisibility() == View.VISIBLE && prompt.getText().toString().contains("加载失败")) {
                    promptDialog();
                    loadCategoryXml();
                }
            }
        });
        // Quick-run fragments load as soon as the view exists, without waiting for visibility, and
        // load again each time the view is recreated.
        if (mIsQuickRun)
            loadCategoryXml();
    }

    private void findView(View view) {
        prompt = (TextView) view.findViewById(R.id.prompt);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        progressBar = (ProgressBar) view.findViewById(R.id.progressbar);
        undefinedLayout = (ViewGroup) view.findViewById(R.id.undefinded);
        progressBar = (ProgressBar) view.findViewById(R.id.progressbar);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.addItemDecoration(new RecyclerViewDecoration(JUtils.dip2px(1.0F), Gravity.TOP));

    }

    private void loadCategoryXml() {
        // The callback only fills mDatas and reports the outcome; every view change is left to
        // updateEx.
        OkHttpUtils.get().url(url).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                Tools.sendMessage(updateEx, MSGInfo.FAIL);
            }

            @Override
            public void onResponse(String response) {
                // Tools.getCategory reads from a stream, so the body is wrapped in one, using the
                // platform default charset for the bytes.
                InputStream in = new ByteArrayInputStream(response.getBytes());
                try {
                    mDatas = Tools.getCategory(in);
                    Tools.sendMessage(updateEx, MSGInfo.SUCCESS);
                } catch (Exception e) {
                    e.printStackTrace();
                    // A parse failure is reported the same way as a network error.
                    Tools.sendMessage(updateEx, MSGInfo.FAIL);
                }
            }
        });
    }

    @Override
    public void scrollToTop() {
        // Does nothing until the list has been shown after a successful load.
        if (mRecyclerView != null && mRecyclerView.getVisibility() == View.VISIBLE)
            mRecyclerView.scrollToPosition(0);
    }

    /**
     * Swipe-to-refresh is not offered here, so the call has no effect.
     */
    @Override
    public void setSwipeToRefreshEnabled(Boolean value) {
    }


    /**
     * One row per entry of mDatas. This relies on mDatas being non-null, which holds because the
     * adapter is only attached after a successful load.
     */
    public class MyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.category_item, parent, false);
            return new ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            final ViewHolder viewHolder = (ViewHolder) holder;
            // Element 0 of the row supplies the header title and icon.
            viewHolder.firstOneTitle.setText(mDatas.get(position).get(0).getNameOne());
            viewHolder.icon.setImageURI(Uri.parse(mDatas.get(position).get(0).getIcon()));
            viewHolder.firstOneAtRow.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), WrapContentActivity.class);
                    Bundle bundle = new Bundle();
                    WrapInfo wrapInfo = new WrapInfo();
                    wrapInfo.setName(mDatas.get(position).get(0).getNameOne());
                    ArrayList<Tag> tags = new ArrayList<Tag>();
                    // titles and urls are parallel lists: tag i pairs title i with url i, so urls
                    // needs at least as many entries as titles.
                    for (int i = 0; i < mDatas.get(position).get(0).getTitles().size(); i++) {
                        Tag tag = new Tag();
                        tag.setName(mDatas.get(position).get(0).getTitles().get(i));
                        tag.setUrl(mDatas.get(position).get(0).getUrls().get(i));
                        tag.setType("app");
                        tags.add(tag);
                    }
                    wrapInfo.setTags(tags);
                    bundle.putSerializable("data", wrapInfo);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            });

            ArrayList<Category> categories = mDatas.get(position);
            Tools.print("??? set position =" + position + " size =" + categories.size());
            // The grid gets the whole row, and InnerAdapter skips element 0 itself.
            InnerAdapter innerAdapter = new InnerAdapter(categories);
            viewHolder.gridView.setAdapter(innerAdapter);
            viewHolder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int innerPosition, long id) {
                    Intent intent = new Intent(getActivity(), WrapContentActivity.class);
                    Bundle bundle = new Bundle();
                    WrapInfo wrapInfo = new WrapInfo();
                    // Grid cell innerPosition displays row element innerPosition + 1, so the same
                    // offset is applied here; for example, tapping the first cell opens element 1.
                    wrapInfo.setName(mDatas.get(position).get(innerPosition + 1).getNameTwo());
                    ArrayList<Tag> tags = new ArrayList<Tag>();
                    for (int i = 0; i < mDatas.get(position).get(innerPosition + 1).getTitles().size(); i++) {
                        Tag tag = new Tag();
                        tag.setName(mDatas.get(position).get(innerPosition + 1).getTitles().get(i));
                        tag.setUrl(mDatas.get(position).get(innerPosition + 1).getUrls().get(i));
                        tag.setType("app");
                        tags.add(tag);
                    }
                    wrapInfo.setTags(tags);
                    bundle.putSerializable("data", wrapInfo);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            });

        }


        @Override
        public int getItemCount() {
            return mDatas.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            SimpleDraweeView icon;
            View firstOneAtRow;
            TextView firstOneTitle;
            GridView gridView;

            public ViewHolder(View view) {
                super(view);
                icon = (SimpleDraweeView) view.findViewById(R.id.icon);
                firstOneAtRow = view.findViewById(R.id.first);
                firstOneTitle = (TextView) view.findViewById(R.id.first_title);
                gridView = (GridView) view.findViewById(R.id.gridview);
            }


        }


    }

    /**
     * Always hides the spinner first, then shows either the list or the error prompt, depending on
     * msg.what.
     */
    public class UpdateEx extends Handler {
        @Override
        public void handleMessage(Message msg) {
            int flag = msg.what;
            progressBar.setVisibility(View.GONE);
            if (flag == MSGInfo.SUCCESS) {
                undefinedLayout.setVisibility(View.GONE);
                mRecyclerView.setVisibility(View.VISIBLE);
                // A new adapter is built on each success, so a retried load replaces the previous
                // rows.
                MyAdapter myAdapter = new MyAdapter();
                mRecyclerView.setAdapter(myAdapter);
            } else if (flag == MSGInfo.FAIL) {
                // msg.obj is treated as an optional File; when it names an existing regular file,
                // that file is deleted after the error prompt is shown.
                File file = (File) msg.obj;

                promptError();
                if (file != null && file.exists() && file.isFile())
                    file.delete();
            }
        }

    }

    public class InnerAdapter extends BaseAdapter {
        ArrayList<Category> innerDatas;

        /**
         * When a list is already held, it is refilled in place, which overwrites the row of mDatas
         * that was passed to the constructor.
         */
        public void setData(ArrayList<Category> categories) {
            if (innerDatas != null) {
                innerDatas.clear();
                innerDatas.addAll(categories);
            } else
                innerDatas = categories;
        }

        public InnerAdapter(ArrayList<Category> categories) {
            innerDatas = categories;
        }

        @Override
        public int getCount() {
            // Element 0 is the row header, so a row of 4 categories yields 3 grid cells, and a row
            // of 1 yields none.
            return innerDatas.size() - 1;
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
        public View getView(int position, View convertView, ViewGroup parent) {
            HoldView holdView;
            // Cells are recycled through the HoldView tag, so findViewById runs only when a cell
            // is first inflated.
            if (convertView == null) {
                holdView = new HoldView();
                convertView = inflater.inflate(R.layout.item_textview, parent, false);
                holdView.title = (TextView) convertView.findViewById(R.id.tv);
                convertView.setTag(holdView);
            } else {
                holdView = (HoldView) convertView.getTag();
            }
            // Shifts past the header, so cell 0 shows element 1.
            int newPosition = position + 1;
            holdView.title.setText(innerDatas.get(newPosition).getNameOne());
            return convertView;
        }


        class HoldView {
            TextView title;
        }
    }

    protected ProgressBar progressBar;
    protected TextView prompt;
    protected ViewGroup undefinedLayout;
    private View oldView;

    /**
     * Loading state: the error layout stays visible as the container for the spinner, while the
     * prompt is hidden.
     */
    private void promptDialog() {
        undefinedLayout.setVisibility(View.VISIBLE);
        prompt.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
    }

    private void promptError() {
        undefinedLayout.setVisibility(View.VISIBLE);
        String netText = "";
        // Adds a no-network notice in front of the generic load error text when AppConfig reports
        // no connection.
        if (!AppConfig.getInstance().getIsNetConnetion()) {
            netText = "当前网络不可用!\n";
        }
        prompt.setText(netText + getResources().getString(R.string.load_error));
        prompt.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
    }

}
