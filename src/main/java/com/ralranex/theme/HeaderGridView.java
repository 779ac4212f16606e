/*
 * A GridView that shows full-width header rows above its items. setAdapter wraps the adapter in
 * HeaderViewGridAdapter when headerViewInfos holds any header: each header takes a whole row, with
 * its container in the first cell and empty fillers in the rest, and item positions shift past
 * those cells. FullWidthFixedViewsContainer measures at the grid's full width so a container can
 * reach across its row.
 */
package com.ralranex.theme;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;

public class HeaderGridView extends GridView {
    ArrayList<FixedViewInfo> headerViewInfos = new ArrayList<>();

    public HeaderGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The choice is made on this call, so headers must be listed before the adapter is set.
        super.setAdapter(headerViewInfos.isEmpty() ? adapter : new HeaderViewGridAdapter(this, adapter));
    }
}

class FixedViewInfo {
    View view;
    ViewGroup viewContainer;
    Object data;
    boolean isSelectable;
}

class FullWidthFixedViewsContainer extends FrameLayout {
    private HeaderGridView gridView;

    FullWidthFixedViewsContainer(HeaderGridView gridView, Context context) {
        super(context);
        this.gridView = gridView;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width is forced to the grid's measured width while the height spec passes through;
        // before the grid is measured that width is 0.
        super.onMeasure(MeasureSpec.makeMeasureSpec(gridView.getMeasuredWidth(), MeasureSpec.EXACTLY), heightMeasureSpec);
    }
}

// A header fills a row: its container, then empty cells of its height. The items follow.
class HeaderViewGridAdapter extends BaseAdapter {
    final DataSetObservable dataSetObservable = new DataSetObservable();
    private HeaderGridView gridView;
    private ListAdapter adapter;

    HeaderViewGridAdapter(HeaderGridView gridView, ListAdapter adapter) {
        this.gridView = gridView;
        this.adapter = adapter;
    }

    private int columns() {
        // A column count below 1, such as AUTO_FIT's -1 before layout, counts as one.
        return Math.max(1, gridView.getNumColumns());
    }

    private int headerCells() {
        return gridView.headerViewInfos.size() * columns();
    }

    @Override
    public int getCount() {
        return headerCells() + adapter.getCount();
    }

    @Override
    public Object getItem(int position) {
        // With 2 headers in 3 columns the first 6 positions are header cells; position 7 is item
        // 1.
        return position < headerCells() ? null : adapter.getItem(position - headerCells());
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (position >= headerCells()) {
            return adapter.getView(position - headerCells(), convertView, parent);
        }
        ViewGroup container = gridView.headerViewInfos.get(position / columns()).viewContainer;
        // Only a row's first cell shows the container; other cells get a new empty view as tall as
        // it, 0 if it is unmeasured.
        if (position % columns() == 0) {
            return container;
        }
        View filler = new View(parent.getContext());
        filler.setMinimumHeight(container.getMeasuredHeight());
        return filler;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        dataSetObservable.registerObserver(observer);
        adapter.registerDataSetObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        dataSetObservable.unregisterObserver(observer);
        adapter.unregisterDataSetObserver(observer);
    }
}
