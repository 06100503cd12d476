/*
 * Base list adapter that inflates or reuses one row layout through ViewHolder and lets subclasses
 * fill it in convert. The data lives in mDatas, which setmDatas replaces and addmDatas extends,
 * and each change notifies the list. getView gets a holder, passes it the item at that position,
 * then returns the row view.
 */
package com.raldedex.hotpicket.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter over one item layout; subclasses fill a row in convert.
 */
public abstract class CommonAdapter<T> extends BaseAdapter {
    protected final Context mContext;
    protected final int mItemLayoutId;
    protected List<T> mDatas = new ArrayList<T>();

    public CommonAdapter(Context context, int itemLayoutId) {
        this.mContext = context;
        this.mItemLayoutId = itemLayoutId;
    }

    /** 替换全部数据并刷新 */
    public void setmDatas(List<T> datas) {
        // The list is copied, so later changes to the caller's list do not reach the adapter until
        // setmDatas is called again. A null argument gives an empty list.
        mDatas = datas == null ? new ArrayList<T>() : new ArrayList<T>(datas);
        notifyDataSetChanged();
    }

    /** 追加数据(下一页)并刷新 */
    public void addmDatas(List<T> datas) {
        if (datas != null) {
            mDatas.addAll(datas);
        }
        // Notifies even when datas is null, so the list redraws unchanged.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public T getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable when rows are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = ViewHolder.get(mContext, convertView, parent, mItemLayoutId, position);
        convert(holder, getItem(position), position);
        return holder.getConvertView();
    }

    public abstract void convert(ViewHolder helper, T item);

    /**
     * Subclasses that need the row index override this method; by default it drops the position.
     */
    public void convert(ViewHolder helper, T item, int position) {
        convert(helper, item);
    }
}
