package com.valnerio.helpdesk.mobile.adapter.base;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表适配器基类。子类在 bindView 里创建或复用行视图并绑定数据；
 * 调用方可以用 setOnInViewClickListener 给行里某个 id 的控件设置点击回调，
 * 回调时带上整行视图、被点的控件、行下标和该行的数据。
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {

    protected Context mContext;
    /**
     * The backing list, held by reference: callers and subclasses may change it directly and
     * then call notifyDataSetChanged.
     */
    protected List<T> list;
    protected LayoutInflater mInflater;
    /*行内控件 id 与其点击回调*/
    private SparseArray<onInternalClickListener> mInternalClickListeners = new SparseArray<onInternalClickListener>();

    public BaseListAdapter(Context context, List<T> list) {
        this.mContext = context;
        // A null list becomes an empty one, so add and addAll always have a list to work on.
        this.list = list != null ? list : new ArrayList<T>();
        this.mInflater = LayoutInflater.from(context);
    }

    /**
     * 行内控件的点击回调
     */
    public interface onInternalClickListener {
        /**
         * @param parentV 整行视图
         * @param v 被点击的控件
         * @param position 行下标
         * @param values 该行的数据
         */
        void OnClickListener(View parentV, View v, Integer position, Object values);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = bindView(position, convertView, parent);
        addInternalClickListener(view, position);
        return view;
    }

    /**
     * 创建或复用行视图并绑定该行数据
     * @param position 行下标
     * @param convertView 可复用的旧视图，可能为 null
     * @param parent 父视图
     * @return 行视图
     */
    public abstract View bindView(int position, View convertView, ViewGroup parent);

    /**
     * 给行里 id 为 key 的控件设置点击回调，对之后绑定的各行生效
     */
    public void setOnInViewClickListener(Integer key, onInternalClickListener listener) {
        mInternalClickListeners.put(key, listener);
    }

    private void addInternalClickListener(final View itemView, final int position) {
        for (int i = 0; i < mInternalClickListeners.size(); i++) {
            final onInternalClickListener listener = mInternalClickListeners.valueAt(i);
            View child = itemView.findViewById(mInternalClickListeners.keyAt(i));
            // Row layouts differ; a row without this id gets no listener.
            if (child != null) {
                child.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.OnClickListener(itemView, v, position, getItem(position));
                    }
                });
            }
        }
    }

    public List<T> getList() {
        return list;
    }

    public void add(T item) {
        list.add(item);
        notifyDataSetChanged();
    }

    public void addAll(List<T> items) {
        list.addAll(items);
        notifyDataSetChanged();
    }

    public void removeAll() {
        list.clear();
        notifyDataSetChanged();
    }
}
