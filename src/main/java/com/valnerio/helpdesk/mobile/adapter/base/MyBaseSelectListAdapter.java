/*
 * Adds selection state on top of the list adapter. Single selection works by index into the shown
 * list, or, when isDataCopy is true, by showing a copy of the original data without the chosen
 * item. Multiple selection is kept as a separate list of chosen items and toggled through
 * changeSelects. Each change triggers a redraw.
 */
package com.valnerio.helpdesk.mobile.adapter.base;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择Adapter，适用于ListView单选及多选
 */
public abstract class MyBaseSelectListAdapter<Data> extends ExpansionBaseListAdapter<Data> {
    private ArrayList<Data> dataCopys;
    private ArrayList<Data> dataOrigins; //源数据
    private Data dataSelected = null;
    private int selectIndex = 0;
    private List<Data> selectDatas = new ArrayList<Data>();//多选

    public MyBaseSelectListAdapter(Context context, List<Data> datas) {
        super(context, datas);
        // isDataCopy and initSelected are called during construction, before a subclass's own
        // fields are set, so overrides must not depend on them.
        if (isDataCopy()) {
            dataOrigins = new ArrayList<>();
            for (Data data : datas) {
                // dataOrigins is a separate list, so filtering the shown list never loses items
                // from the original data.
                dataOrigins.add(data);
            }

        }
        if (!initSelected()) {//不需要初始化选择
            // With the default true, selectIndex stays 0, so item 0 counts as selected by index
            // while dataSelected is still null.
            selectIndex = -1;
        }
    }

    /**
     * 单选时设置选中项
     * @param dataSelected
     */
    public void setDataSelected(Data dataSelected) {
        this.dataSelected = dataSelected;
        if (isDataCopy()) {
            dataCopys = new ArrayList<>();
            for (Data data : dataOrigins) {
                // Items are compared by reference: with origins [A, B, C] and B selected, the
                // shown list becomes [A, C].
                if (data != dataSelected) {
                    dataCopys.add(data);
                }
            }
            upDateData(dataCopys);
        } else {
            // indexOf uses equals; an item not in the list gives -1, which means no selection.
            setSelectIndex(getDatas().indexOf(dataSelected));
            notifyDataSetChanged();
        }
    }

    /**
     * 单选时选中项
     * @return
     */
    public Data getDataSelected() {
        return dataSelected;
    }

    /**
     * 获取所有数据源
     * @return
     */
    public List<Data> getAllData() {
        return getDatas();
    }

    /**
     * 选择时是否需要完全拷贝一份数据源，还是采用索引控制
     * @return 外部状态判断需不需要copy
     */
    protected boolean isDataCopy() {
        return false;
    }

    /**
     * 获得单选索引值
     * @return
     */
    public int getSelectIndex() {
        return selectIndex;
    }

    /**
     * 设置单选索引值
     * @param selectIndex
     */
    public void setSelectIndex(final int selectIndex) {
        if (isPopSelected()) {//出栈模式单选
            // In pop mode choosing the current index clears it: with selectIndex 2, passing 2
            // gives -1 and passing 3 gives 3.
            this.selectIndex = this.selectIndex == selectIndex ?
                    -1 : selectIndex;
        } else {
            this.selectIndex = selectIndex;
        }
        // getData maps any out-of-range index, including -1, to null, so dataSelected always
        // follows the index.
        this.dataSelected = getData(this.selectIndex);
        notifyDataSetChanged();
    }

    private Data getData(final int selectIndex) {

        return selectIndex >= 0 && selectIndex < getDatas().size() ?
                getDatas().get(selectIndex) : null;
    }

    /**
     * 添加多选项目
     * @param data
     */
    protected void addToSelects(Data data) {
        selectDatas.add(data);
        notifyDataSetChanged();
    }

    protected void setSelects(List<Data> datas) {
        // Keeps the caller's list by reference and does not refresh.
        selectDatas = datas;
    }

    /**
     * 删除多选选中项
     * @param data
     */
    protected void deleteFromSelects(Data data) {
        selectDatas.remove(data);
        notifyDataSetChanged();
    }

    /**
     * 改变多选
     * @param data
     */
    public void changeSelects(Data data) {
        // Checking first keeps an item at most once when toggled this way; addToSelects on its own
        // does not check for duplicates.
        if (isSelect(data)) {
            deleteFromSelects(data);
        } else {
            addToSelects(data);
        }
    }

    /**
     * 全选
     */
    public void setSelectdAll() {
        selectDatas.clear();
        // Selects what is currently shown, which in copy mode excludes the single-selected item.
        selectDatas.addAll(getDatas());
        notifyDataSetChanged();
    }

    /**
     * 读取所有多选项
     * @return
     */
    public List<Data> getSelectDatas() {
        return selectDatas;
    }

    /**
     * 清除所有多选选项
     */
    public void cleanSelects() {
        selectDatas.clear();
        notifyDataSetChanged();
    }

    /**
     * 判断当前数据是否选中
     * @param data
     * @return
     */
    public boolean isSelect(Data data) {
        return selectDatas.indexOf(data) != -1 ? true : false;
    }

    /**
     * 数据绑定时需不需要初始化单选项
     * @return
     */
    protected boolean initSelected() {

        return true;//默认初始化
    }

    /**
     * 是否出栈模式（单选能否退出）
     * @return
     */
    protected boolean isPopSelected() {
        return false;
    }
}
