/*
 * Builds the row views of a wheel picker from a subclass's item count and item text. getItem
 * checks the index first. It then reuses convertView when one is given or builds a new row, and
 * writes getItemText into that row's text view.
 */
package com.allelor.sdk.widget.wheel.adapters;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 滚轮文字适配器：每项由 itemResourceId 布局生成（为 0 时生成一个 TextView），
 * getItemText 的文字放进 id 为 itemTextResourceId 的 TextView（为 0 时即该项本身）。
 */
public abstract class AbstractWheelTextAdapter {

    protected Context context;
    protected LayoutInflater inflater;
    protected int itemResourceId;
    protected int itemTextResourceId;

    protected AbstractWheelTextAdapter(Context context, int itemResource, int itemTextResource) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.itemResourceId = itemResource;
        this.itemTextResourceId = itemTextResource;
    }

    /**
     * Only later getItem calls see the new id; rows already built keep their text until they are
     * bound again.
     */
    public void setItemTextResource(int itemTextResourceId) {
        this.itemTextResourceId = itemTextResourceId;
    }

    public View getItem(int index, View convertView, ViewGroup parent) {
        // An out-of-range index yields null instead of a view, e.g. index 5 when getItemsCount is
        // 5.
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        // A recycled convertView keeps the layout it was built with, so changing itemResourceId
        // only affects rows built afterwards.
        if (convertView == null) {
            if (itemResourceId != 0) {
                convertView = inflater.inflate(itemResourceId, parent, false);
            } else {
                TextView t = new TextView(context);
                t.setGravity(Gravity.CENTER);
                t.setTextSize(18);
                t.setTextColor(0xff333333);
                // Eight density-independent pixels turned into pixels: at density 2.0 this gives
                // 16px of top and bottom padding.
                int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
                t.setPadding(0, pad, 0, pad);
                convertView = t;
            }
        }
        View t = itemTextResourceId != 0 ? convertView.findViewById(itemTextResourceId) : convertView;
        // If the id is not found or the view is not a TextView, the row is returned with no text
        // set.
        if (t instanceof TextView) {
            ((TextView) t).setText(getItemText(index));
        }
        return convertView;
    }

    public abstract int getItemsCount();

    protected abstract CharSequence getItemText(int index);
}
