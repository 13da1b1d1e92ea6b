/*
 * Shows a caller's list in the bottom popup, wrapping the data and an Adapter callback in a
 * BaseAdapter and passing row clicks on with the row's data. The ListView and panel are built on
 * the first show and reused; each later show swaps in a new adapter and click listener for the new
 * data.
 */
package com.allelor.sdk.widget.popupwindow;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.List;

/**
 * 底部列表弹出框：行由调用者的 Adapter 生成，点一行通知监听（调用者自己 close）。
 */
public class ListViewPopupwindow<T> extends BottomPopupWindow {

    private ListView listView;

    public void show(Activity activity, final List<T> data, final Adapter adapter, final onChangeItemListener listener) {
        // Later calls reuse the panel, so the activity given on the first call is the one used for
        // animations and showing; activities passed later are not used.
        if (listView == null) {
            listView = new ListView(activity);
            setPanel(activity, listView);
        }
        listView.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return data.size();
            }

            @Override
            public Object getItem(int position) {
                return data.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                return adapter.getView(convertView, position, data.get(position), parent);
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A null listener leaves the rows inert; the popup stays open either way.
                if (listener != null) {
                    listener.onClick(view, position, data.get(position));
                }
            }
        });
        show();
    }

    public void close() {
        closeWithAnim();
    }

    public interface Adapter {
        View getView(View convertView, int position, Object data, ViewGroup parent);
    }

    public interface onChangeItemListener {
        void onClick(View v, int position, Object data);
    }
}
