/*
 * Shows the shared list from AppConfig as prompt items, overlaid on another screen. Tapping an
 * item opens it through Tools.JumpRelativeAc. Items whose type is game or soft also get a download
 * button. prompt() lets the host refresh the list once AppConfig's list changes, and tapping the
 * root view acts as Back.
 */
package cn.com.zennerio.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.zennerio.cache.AppConfig;
import cn.com.zennerio.domian.Item;
import cn.com.zennerio.domian.SJLYURLS;
import cn.com.zennerio.market.R;
import cn.com.zennerio.utils.DownLoadUtils;
import cn.com.zennerio.utils.SkinManager;
import cn.com.zennerio.utils.StringUtil;
import cn.com.zennerio.utils.Tools;

import java.util.ArrayList;

public class WebPromptApp extends Fragment{


    private ListView listView;
    /**
     * Created only once a non-null list is available, either in onViewCreated or in prompt().
     */
    private BaseAdapter adapter;
    private ArrayList<Item> items;

    /**
     * Kept from onCreateView because the adapter inflates its rows with it.
     */
    private LayoutInflater inflater;
    @Override
    public void onDestroy() {
        super.onDestroy();
        listView=null;
        adapter=null;



    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater=inflater;
        return inflater.inflate(R.layout.search_listview,container,false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listView=(ListView)view.findViewById(R.id.list);
        // If the list is still null, no adapter is set and the list stays empty until prompt() is
        // called.
        items=AppConfig.getInstance().getList();
        if(items!=null){
            adapter=new MyAdapter();
            listView.setAdapter(adapter);

        }

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Items whose title contains "无内容" do nothing when tapped.
                if(!items.get(position).getTitle().contains("无内容")){
                    Tools.JumpRelativeAc(getActivity(), items.get(position));
                }
            }
        });
        view.findViewById(R.id.root).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the root view outside the list acts as Back.
                getActivity().onBackPressed();
            }
        });
    }

    /**
     * Re-reads the list reference from AppConfig and either refreshes the existing adapter or
     * creates one. Creating one needs listView, so this must run after onViewCreated.
     */
    public void prompt(){
        if(AppConfig.getInstance().getList()!=null){
            items= AppConfig.getInstance().getList();
            if(adapter!=null)
                adapter.notifyDataSetChanged();
            else{
                adapter=new MyAdapter();
                listView.setAdapter(adapter);
            }
        }
    }
    class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so ids do not tell items apart.
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            HoldView holdView;
            // Inflates a row only when there is no view to recycle; recycled rows keep their
            // looked-up views in the tag.
            if(convertView==null){
                holdView=new HoldView();
                convertView=inflater.inflate(R.layout.prompt_app_item,parent,false);
                holdView.title=(TextView)convertView.findViewById(R.id.tv);
                holdView.download=(TextView)convertView.findViewById(R.id.download);
                convertView.setTag(holdView);
            }else{
                holdView=(HoldView)convertView.getTag();
            }
            holdView.title.setText(items.get(position).getTitle());
            // The download button appears only for the types "game" and "soft"; a null type hides
            // it.
            if(items.get(position).getAppType()!=null&&(items.get(position).getAppType().equals("game")||
                    items.get(position).getAppType().equals("soft"))){
                holdView.download.setVisibility(View.VISIBLE);
                holdView.download.setTextColor(SkinManager.getManager().getColor());
            }else
                holdView.download.setVisibility(View.GONE);

            // The listener is set again on every bind, so a recycled row downloads its current
            // item, not the one it showed before.
            holdView.download.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The download path is the configured package URL with the item's package name
                    // appended, passed through StringUtil.getUserDownPath.
                    DownLoadUtils.getInstance(getActivity()).prepareDownload(StringUtil.getUserDownPath(SJLYURLS.getInstance().getPackageUrl()
                            +items.get(position).getPackageName()),v);
                }
            });

            return convertView;
        }
    }

    static class HoldView{
        TextView title,download;
    }
}
