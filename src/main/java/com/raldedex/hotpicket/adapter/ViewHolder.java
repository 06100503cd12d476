/*
 * Wraps one inflated row and caches its child views by id, so rows recycled by a list skip
 * repeated findViewById calls. get builds a holder for a new row or recovers it from a reused
 * row's tag. The setters each look up the child through getView, apply one change and return the
 * holder, so calls can be chained. Image setters load through ImageLoader with options from
 * MyApplication.
 */
package com.raldedex.hotpicket.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.raldedex.hotpicket.MyApplication;
import com.raldedex.hotpicket.views.RoundImageView;

/**
 * Holds one row's view and its looked-up children; kept in the row's tag for reuse.
 */
public class ViewHolder {
    private final SparseArray<View> mViews = new SparseArray<View>();
    private final View mConvertView;
    private int mPosition;

    private ViewHolder(Context context, ViewGroup parent, int layoutId, int position) {
        // Inflating against parent without attaching lets the parent's layout params apply while
        // leaving it to the list to add the row.
        mConvertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        // The tag links the view back to this holder; get relies on it when the row is reused.
        mConvertView.setTag(this);
        mPosition = position;
    }

    public static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId, int position) {
        if (convertView == null) {
            return new ViewHolder(context, parent, layoutId, position);
        }
        // A non-null convertView must have come from this class, otherwise its tag is not a
        // ViewHolder and the cast fails.
        ViewHolder holder = (ViewHolder) convertView.getTag();
        // A reused row now shows another item, so its position is updated.
        holder.mPosition = position;
        return holder;
    }

    public View getConvertView() {
        return mConvertView;
    }

    public int getPosition() {
        return mPosition;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId) {
        // The first lookup of an id searches the row and stores the result; later lookups read the
        // SparseArray.
        View view = mViews.get(viewId);
        if (view == null) {
            view = mConvertView.findViewById(viewId);
            mViews.put(viewId, view);
        }
        // The cast is unchecked: assigning the result to the wrong view type throws
        // ClassCastException at the caller.
        return (T) view;
    }

    public ViewHolder setText(int viewId, String text) {
        TextView view = getView(viewId);
        view.setText(text);
        return this;
    }

    public ViewHolder setImageResource(int viewId, int drawableId) {
        ImageView view = getView(viewId);
        view.setImageResource(drawableId);
        return this;
    }

    public ViewHolder setImageByUrl(int viewId, String url) {
        ImageView view = getView(viewId);
        ImageLoader.getInstance().displayImage(url, view, MyApplication.getDefaultOptionBuilder().build());
        return this;
    }

    /** 圆形显示; RoundImageView 自己画圆 */
    public ViewHolder setRoundImageByUrl(int viewId, String url) {
        ImageView view = getView(viewId);
        // RoundImageView clips to a circle itself, so it gets the default options; any other
        // ImageView gets a CircleBitmapDisplayer that crops the bitmap.
        if (view instanceof RoundImageView) {
            return setImageByUrl(viewId, url);
        }
        ImageLoader.getInstance().displayImage(url, view,
                MyApplication.getDefaultOptionBuilder().displayer(new CircleBitmapDisplayer()).build());
        return this;
    }

    public ViewHolder setViewVisablity(int viewId, int visibility) {
        getView(viewId).setVisibility(visibility);
        return this;
    }

    public ViewHolder setOnClickListener(int viewId, View.OnClickListener listener) {
        getView(viewId).setOnClickListener(listener);
        return this;
    }

    public ViewHolder setBackGround(int viewId, int resId) {
        getView(viewId).setBackgroundResource(resId);
        return this;
    }
}
