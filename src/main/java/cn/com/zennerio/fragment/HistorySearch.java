/*
 * Shows the saved search history as a list, ending with one extra clear-all row. The entries come
 * from HistorySearchUtils; tapping an entry puts it into the host Search activity's input and runs
 * the search. A row's delete icon removes that entry from both the list and the store, and the
 * last row wipes everything. A tap on the empty area closes the screen through onBackPressed.
 */
package cn.com.zennerio.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.zennerio.market.R;
import cn.com.zennerio.market.Search;
import cn.com.zennerio.utils.HistorySearchUtils;
import cn.com.zennerio.utils.Tools;

import java.util.ArrayList;

public class HistorySearch extends Fragment {
    private LayoutInflater inflater;
    private ListView listView;
    private BaseAdapter adapter;
    /**
     * The same list the adapter draws from; the row count is its size plus one for the clear-all
     * row.
     */
    private ArrayList<String> datas;
    @Override
    public void onDestroy() {
        super.onDestroy();
        listView = null;
        adapter = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        return inflater.inflate(R.layout.search_listview,container,false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listView = (ListView) view.findViewById(R.id.list);
        datas = HistorySearchUtils.getIntance(getActivity()).getHistorySearch();
        Tools.print("datas size ="+datas.size());
        adapter = new MyAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Type 0 is a history entry and type 1 is the trailing clear-all row.
                switch (adapter.getItemViewType(position)) {
                    case 0:
                        // The host activity must be Search, or this cast throws.
                        Search search = (Search) getActivity();
                        search.setInputValue(datas.get(position));
                        search.search();
                        break;
                    case 1:
                        // The store and the local list are both cleared, so getCount then returns
                        // 0 and hides the list.
                        HistorySearchUtils.getIntance(getActivity()).delHistorySearchAll();
                        datas.clear();
                        adapter.notifyDataSetChanged();
                        break;
                }
            }
        });

        view.findViewById(R.id.root).setOnClickListener(new View.OnClickListener() { //空白处点击相应关闭事件
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();

            }
        });
    }


    /**
     * Replaces the list reference and redraws, because the adapter always reads the datas field;
     * onViewCreated must have run first so that adapter exists.
     */
    public void reSetDatas(){
        datas = HistorySearchUtils.getIntance(getActivity()).getHistorySearch();
        adapter.notifyDataSetChanged();
    }


    static class HoldView {
        TextView title;
        ImageView del;
    }

    class MyAdapter extends BaseAdapter {


        @Override
        public int getCount() {
            // Also sets the list's visibility as a side effect: for example, 3 entries give 4 rows
            // and a visible list, while null or 0 entries give 0 rows and an INVISIBLE list.
            int count = 0;
            if(datas != null && datas.size() != 0) {
                listView.setVisibility(View.VISIBLE);
                count = datas.size() + 1;
            }else{
                listView.setVisibility(View.INVISIBLE);
            }
            return count;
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
            // With 3 entries, positions 0 to 2 are type 0 and position 3 is the clear-all row.
            return position == datas.size()?1:0;
        }

        @Override
        public int getViewTypeCount() {
            // With two declared types, ListView only hands back a convertView of the same type, so
            // the tag's HoldView always matches the layout.
            return 2;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            HoldView holdView;
            if (convertView == null) {
                holdView = new HoldView();
                switch (getItemViewType(position)) {
                    case 0:
                        convertView = inflater.inflate(R.layout.dropdown_item, null);
                        holdView.title = (TextView) convertView.findViewById(R.id.text);
                        holdView.del = (ImageView) convertView.findViewById(R.id.del);
                        break;
                    case 1:
                        // The clear-all layout has no delete icon, so del stays null here; only
                        // type 0 rows use it.
                        convertView = inflater.inflate(R.layout.history_all_clear, null);
                        holdView.title = (TextView) convertView.findViewById(R.id.text);

                        break;
                }

                convertView.setTag(holdView);
            } else {
                holdView = (HoldView) convertView.getTag();
            }

            switch (getItemViewType(position)) {
                case 0:
                    holdView.title.setText(datas.get(position));

                    // The listener is replaced on every bind, so the captured position matches the
                    // row as currently shown.
                    holdView.del.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The key is read before the row is removed, then deleted from the
                            // store by value.
                            String key = datas.get(position);
                            datas.remove(position);
                            Tools.print("datas size1 ="+datas.size());
                            HistorySearchUtils.getIntance(getActivity()).DelHistorySearch(key);
                            Tools.print("datas size2 ="+datas.size());
                            Tools.print("del position ="+position);
                            notifyDataSetChanged();
                        }
                    });


                    break;

            }


            return convertView;

        }

    }
}
