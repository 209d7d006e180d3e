/*
 * Generic list adapter that keeps the row data and leaves layout, holder and binding to
 * subclasses. getView inflates a row once, runs the setLayoutParams and holder hooks, stores the
 * holder in the view tag, and on every call rebinds data through bindView. getDropDownView does
 * the same with the drop hooks when isDrop is on, and otherwise reuses getView. Most mutators
 * change the list and then refresh through notifyDataSetChanged.
 */
package com.valnerio.helpdesk.mobile.adapter.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.google.common.base.Optional;

import java.util.ArrayList;
import java.util.List;

public abstract class ExpansionBaseListAdapter<Data> extends BaseAdapter {
    /**
     * Starts as the adapter's own empty list, so the add methods work when the constructor gets no
     * data.
     */
    private List<Data> mDatas = new ArrayList();
    private Context context;

    public ExpansionBaseListAdapter(Context context, List<Data> datas) {
        this.context = context;
        // A non-empty list is kept by reference, so changes made through this adapter also change
        // the caller's list; a null or empty one is ignored and the internal empty list stays.
        if (Optional.fromNullable(datas).isPresent() && datas.size() > 0) {
            mDatas = datas;
        }
    }

    @Override
    public int getCount() {
        // upDateData(List) can store null, hence the check.
        return mDatas != null ? mDatas.size() : 0;
    }

    public void upDateData(List<Data> datas){
        mDatas = datas;
        notifyDataSetChanged();
    }

    /**
     * 刷新数据，适用于直接改变Data值
     */
    public void upDateData(){
        notifyDataSetChanged();
    }

    /**
     * 加载更多数据
     * @param datas
     */
    public void addMoreData(List<Data> datas){
        // Null counts as no new items, but the view is still refreshed.
        if (datas==null){
            datas = new ArrayList<>();
        }
        mDatas.addAll(datas);
        notifyDataSetChanged();
    }
    public void removeData(int index) {
        // Out-of-range indexes, such as -1 or size, are ignored without a refresh.
        if (index<0||index>=mDatas.size()) return;
        mDatas.remove(index);
        upDateData();
    }

    public void removeData(Data data){
        // Removes only the first element equal to data.
        mDatas.remove(data);
        upDateData();
    }

    public void removeAllData() {
        // Does not refresh; call upDateData() afterwards for the list to redraw.
        mDatas.clear();
    }

    public void addData(Data data) {
        if (mDatas == null) {
            mDatas = new ArrayList<Data>();
        }
        mDatas.add(data);
        upDateData();
    }

    @Override
    public Object getItem(int position) {
        return mDatas != null ? mDatas.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so ids shift when earlier items are removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflating with a null parent drops the root's layout_ attributes, which is why
            // setLayoutParams runs next to set them in code.
            convertView = LayoutInflater.from(getContext()).inflate(getLayout(), null);
            setLayoutParams(convertView);//初始化layout参数
            convertView.setTag(getViewHolder(convertView));//记录绑定Layout控件，减少findviewbyid 次数
            //自己添加操作
            doSomeThingInitital(convertView, position);
        }
        // Runs on every bind, for recycled and new rows alike, while setLayoutParams above runs
        // only when a row is created.
        reSetLayoutParams(convertView,position);
        bindView(convertView, (ViewHolder) convertView.getTag(), mDatas.get(position), position);
        return convertView;
    }

    /**
     * 重新设置布局的View
     * @param convertView
     * @param position
     */
    protected void reSetLayoutParams(View convertView,int position){

    }
    /**
     * convertView首次创建后的额外初始化操作，需要时重写此方法
     * @param convertView
     * @param position
     */
    protected void doSomeThingInitital(View convertView, int position) {
    }
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View v;
        // A subclass that turns isDrop on must also override getDropLayout and getDropViewHolder,
        // since their defaults return 0 and null.
        if(isDrop()) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(getDropLayout(), null);
                convertView.setTag(getDropViewHolder(convertView));
            }
            bindDropView(convertView, (ViewHolder) convertView.getTag(), mDatas.get(position), position);
            v=convertView;
        }else {
            v=getView(position,convertView,parent);
        }
        return v;
    }

    //得到adpter上下文
    protected Context getContext() {
        return context;
    }

    //设置Layout，一般为XML对应id
    protected abstract int getLayout();

    /**
     * 设置布局的参数
     * @param view
     */
    protected abstract void setLayoutParams(View view);


    //得到具体的ViewHolder，一般为ViewHolder实现类
    protected abstract ViewHolder getViewHolder(View convertView);

    //对View数据进行绑定操作，一般为绑定Bean,ViewHolder的属性
    protected abstract void bindView(View convertView, ViewHolder holder, Data date, int position);

    //ViewHolder支持的类型
    public abstract class ViewHolder {
        protected ViewHolder() {
        }
    }

    //下拉Layout
    protected int getDropLayout() {
        return 0;
    }

    //下拉ViewHolder
    protected ViewHolder getDropViewHolder(View convertView) {
        return null;
    }

    //下拉绑定View
    protected void bindDropView(View convertView, ViewHolder holder, Data date, int position) {
    }

    //是否采用下拉模式
    protected boolean isDrop(){
        return false;
    }

    //得到绘制数据
    protected List<Data> getDatas() {
        return mDatas;
    }


}
