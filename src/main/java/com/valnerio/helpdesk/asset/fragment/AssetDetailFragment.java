/*
 * Shows one asset's details as a list of label and value rows, with pull to refresh. getData
 * requests the asset detail. On success it keeps the custom field values, builds the fixed rows in
 * mFFList and hands them to mFFAdapter. It then starts two more requests. The first swaps in
 * server-defined labels and turns option keys into names. The second appends the asset type's
 * custom form rows, each filled from the stored values. A long press copies a row's text and
 * offers to dial it when it looks like a phone number.
 */
package com.valnerio.helpdesk.asset.fragment;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.asset.adapter.AssetFixedFieldsAdapter;
import com.valnerio.helpdesk.base.BaseFragment;
import com.valnerio.helpdesk.mobile.entity.NameValuePair;
import com.valnerio.helpdesk.entity.asset.AssetCustomFields;
import com.valnerio.helpdesk.entity.asset.AssetCustomFieldsResult;
import com.valnerio.helpdesk.entity.asset.AssetCustomForm;
import com.valnerio.helpdesk.entity.asset.AssetCustomFormFields;
import com.valnerio.helpdesk.entity.asset.AssetDetail;
import com.valnerio.helpdesk.entity.asset.AssetFieldsValue;
import com.valnerio.helpdesk.entity.asset.AssetProperty;
import com.valnerio.helpdesk.entity.asset.AssetType;
import com.valnerio.helpdesk.service.AssetService;
import com.valnerio.helpdesk.service.base.EweiCallBack;
import com.valnerio.helpdesk.mobile.utils.DateUtils;
import com.valnerio.helpdesk.mobile.utils.GJsonManagement;
import com.valnerio.helpdesk.utility.LogUtils;
import com.valnerio.helpdesk.utility.ToastUtils;
import com.valnerio.helpdesk.utility.Utils;
import com.valnerio.helpdesk.widget.NetWorkList;
import com.valnerio.helpdesk.widget.dialog.CallDialog;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AssetDetailFragment extends BaseFragment implements AdapterView.OnItemLongClickListener {
    private static final String ASSET_UID = "asset_uid";
    private static final String TAG = AssetDetailFragment.class.getSimpleName();
    /**
     * Orders form fields by position, breaking ties by id; for example positions 2 and 1 put the
     * position-1 field first, and two fields at position 3 fall back to comparing their ids.
     */
    private static final Comparator COMP_FIELDS_POSITION = new Comparator<AssetCustomFormFields>() {
        @Override
        public int compare(AssetCustomFormFields lhs, AssetCustomFormFields rhs) {
            int flag = lhs.position.compareTo(rhs.position);
            if (flag == 0) {
                flag = lhs.id.compareTo(rhs.id);
            }
            return flag;
        }
    };
    /**
     * Stored custom field values from the detail response; addCustomFormFields looks them up by
     * custom field id, so this must be set before the asset-type form response is handled.
     */
    private List<AssetFieldsValue> assetCustomFields;
    /**
     * Scratch reference reused while building rows; each row is a fresh AssetProperty, so
     * reassigning it never alters a row already added.
     */
    private AssetProperty tempTp;
    private NetWorkList mLvProperties;
    private String mAssetUid;
    /**
     * Fixed rows, rebuilt on each successful detail load; refreshSystemFixedFields finds rows here
     * by systemFieldKey.
     */
    private List<AssetProperty> mFFList = new ArrayList<>();
    private AssetFixedFieldsAdapter mFFAdapter;

    public AssetDetailFragment() {
    }

    /**
     * The uid travels in the fragment arguments, which the framework restores when it recreates
     * the fragment, rather than in a field that would be lost.
     */
    public static AssetDetailFragment newInstance(String mAssetUid) {
        AssetDetailFragment fragment = new AssetDetailFragment();
        Bundle args = new Bundle();
        args.putString(ASSET_UID, mAssetUid);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments mAssetUid stays null, and requestAssetDetail then sends nothing.
        if (getArguments() != null) {
            mAssetUid = getArguments().getString(ASSET_UID);
        }
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_xlist_list_asset;
    }

    @Override
    protected void initView(View view) {
        // Paging is turned off, so the list only refreshes; both pull-to-refresh and a tap on the
        // no-network view re-run getData.
        mLvProperties = (NetWorkList) view.findViewById(R.id.xlv_xlistview_list);
        mFFAdapter = new AssetFixedFieldsAdapter(getActivity());
        mLvProperties.setAdapter(mFFAdapter);
        mLvProperties.setOnItemLongClickListener(this);
        mLvProperties.setPullLoadEnable(false);
        mLvProperties.setOnLoadListener(new NetWorkList.OnLoadListener() {
            @Override
            public void onRefresh() {
                getData();
            }

            @Override
            public void onLoadMore() {

            }
        });
        mLvProperties.setNoNetClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getData();
            }
        });
    }

    @Override
    public void getData() {//设置数据
        requestAssetDetail();
    }

    /**
     * 填充固定项目
     */
    private void fillFixedFields(AssetDetail resultData) {
        // Cleared first so that a refresh replaces the fixed rows instead of appending a second
        // copy of them.
        if (mFFList != null) {
            mFFList.clear();
        }
        // Each row pairs a display label with content passed through getContent, so a missing
        // value shows as "-". systemFieldKey is the key that refreshSystemFixedFields later
        // matches against server fields to replace the label.
        tempTp = new AssetProperty();
        tempTp.name = "资产目录";
        tempTp.content = getContent(resultData.catalogDsc);
        tempTp.systemFieldKey = "asset_catalog";
        mFFList.add(tempTp);
        //资产分类
        tempTp = new AssetProperty();
        tempTp.name = "资产分类";
        // The type row holds the raw type value here; refreshSystemFixedFields may later turn it
        // into a readable cascade path, and requestAssetTypeFields uses the same raw value.
        tempTp.content = getContent(resultData.type);
        tempTp.systemFieldKey = "type";
        mFFList.add(tempTp);
        //资产编码
        tempTp = new AssetProperty();
        tempTp.name = "资产编码";
        tempTp.content = getContent(resultData.no);
        tempTp.systemFieldKey = "asset_no";
        mFFList.add(tempTp);
        //入库时间
        tempTp = new AssetProperty();
        tempTp.name = "入库时间";
        tempTp.content = getContent(resultData.warehousingAt);
        tempTp.systemFieldKey = "asset_createdat";
        mFFList.add(tempTp);
        //资产名称
        tempTp = new AssetProperty();
        tempTp.name = "资产名称";
        tempTp.content = getContent(resultData.name);
        tempTp.systemFieldKey = "asset_name";
        mFFList.add(tempTp);
        //型号
        tempTp = new AssetProperty();
        tempTp.name = "型号";
        tempTp.content = getContent(resultData.model);
        tempTp.systemFieldKey = "asset_model";
        mFFList.add(tempTp);
        //序列号SN
        tempTp = new AssetProperty();
        tempTp.name = "序列号SN";
        tempTp.content = getContent(resultData.snNo);
        tempTp.systemFieldKey = "asset_sn";
        mFFList.add(tempTp);
        //来源
        tempTp = new AssetProperty();
        tempTp.name = "来源";
        tempTp.content = getContent(resultData.source);
        tempTp.systemFieldKey = "source";
        mFFList.add(tempTp);

        //品牌
        tempTp = new AssetProperty();
        tempTp.name = "品牌";
        tempTp.content = getContent(resultData.brand);
        tempTp.systemFieldKey = "asset_brand";
        mFFList.add(tempTp);
        //渠道
        tempTp = new AssetProperty();
        tempTp.name = "渠道";
        tempTp.content = getContent(resultData.channel);
        tempTp.systemFieldKey = "asset_channel";
        mFFList.add(tempTp);
        //供应商
        tempTp = new AssetProperty();
        tempTp.name = "供应商";
        tempTp.content = getContent(resultData.supplier);
        tempTp.systemFieldKey = "asset_supplier";
        mFFList.add(tempTp);
        //金额
        tempTp = new AssetProperty();
        tempTp.name = "金额";
        // A null amount becomes "" and then "-"; otherwise string concatenation renders the
        // number, for example 1200.5 becomes "1200.5".
        tempTp.content = getContent(resultData.amount == null ? "" : resultData.amount + "");
        tempTp.systemFieldKey = "asset_amount";
        mFFList.add(tempTp);
        //价值
        tempTp = new AssetProperty();
        tempTp.name = "价值";
        tempTp.content = getContent(resultData.estimateAmount == null ? "" : resultData.estimateAmount + "");
        tempTp.systemFieldKey = "asset_aestimateamount";
        mFFList.add(tempTp);
        //起始时间
        tempTp = new AssetProperty();
        tempTp.name = "起始时间";
        // Dates are reformatted to yyyy-MM-dd only when present, so an empty value skips DateUtils
        // and shows as "-".
        String timeStr = resultData.insureStartAt;
        if (!TextUtils.isEmpty(timeStr)) {
            timeStr = DateUtils.dateStringToString(timeStr, "yyyy-MM-dd");
        }
        tempTp.content = getContent(timeStr);
        tempTp.systemFieldKey = "asset_ainsurestartat";
        mFFList.add(tempTp);
        //过保时间
        tempTp = new AssetProperty();
        tempTp.name = "过保时间";
        timeStr = resultData.insureOverAt;
        if (!TextUtils.isEmpty(timeStr)) {
            timeStr = DateUtils.dateStringToString(timeStr, "yyyy-MM-dd");
        }
        tempTp.content = getContent(timeStr);
        tempTp.systemFieldKey = "asset_insureoverat";
        mFFList.add(tempTp);
        //报废时间
        tempTp = new AssetProperty();
        tempTp.name = "报废时间";
        timeStr = resultData.expectDiscardAt;
        if (!TextUtils.isEmpty(timeStr)) {
            timeStr = DateUtils.dateStringToString(timeStr, "yyyy-MM-dd");
        }
        tempTp.content = getContent(timeStr);
        tempTp.systemFieldKey = "asset_expectdiscardat";
        mFFList.add(tempTp);

        //状态
        tempTp = new AssetProperty();
        tempTp.name = "状态";
        // Known status keys map to fixed labels; null or any other status shows "-".
        if (Utils.equals(resultData.status, "unused")) {
            tempTp.content = "入库";
        } else if (Utils.equals(resultData.status, "inused")) {
            tempTp.content = "出库";
        } else if (Utils.equals(resultData.status, "scrapped")) {
            tempTp.content = "报废";
        } else {
            tempTp.content = "-";
        }
        tempTp.systemFieldKey = "asset_status";
        mFFList.add(tempTp);

        //usedAt
        tempTp = new AssetProperty();
        tempTp.name = "变更时间";
        tempTp.content = getContent(resultData.usedAt);
        tempTp.systemFieldKey = "asset_usedat";
        mFFList.add(tempTp);
        //负责人
        tempTp = new AssetProperty();
        tempTp.name = "负责人";
        tempTp.content = getContent(resultData.userName);
        tempTp.systemFieldKey = "asset_username";
        mFFList.add(tempTp);

        // Only one status-specific row is added: in-use assets get the deliver type and unused
        // assets get the storage location. Scrapped or unknown assets get neither, so the row
        // count varies by one.
        if (Utils.equals(resultData.status, "inused")) {
            //出库类型
            tempTp = new AssetProperty();
            tempTp.name = "出库类型";
            tempTp.content = getContent(resultData.deliverType);
            tempTp.systemFieldKey = "deliverType";
            mFFList.add(tempTp);
        } else if (Utils.equals(resultData.status, "unused")) {
            //库位
            tempTp = new AssetProperty();
            tempTp.name = "库位";
            tempTp.content = getContent(resultData.location);
            tempTp.systemFieldKey = "location";
            mFFList.add(tempTp);
        }
        //地理位置
        tempTp = new AssetProperty();
        tempTp.name = "地理位置";
        tempTp.content = getContent(resultData.address);
        tempTp.systemFieldKey = "asset_address";
        mFFList.add(tempTp);

        //配置信息
        tempTp = new AssetProperty();
        tempTp.name = "配置信息";
        tempTp.content = getContent(resultData.configuration);
        tempTp.systemFieldKey = "asset_configuration";
        mFFList.add(tempTp);

        //备注
        tempTp = new AssetProperty();
        // The remark is the last fixed row. Once the list is handed to the adapter, the label and
        // custom-field requests start, and their callbacks add to or alter these rows.
        tempTp.name = "备注";
        tempTp.content = getContent(resultData.remark);
        tempTp.systemFieldKey = "asset_remark";
        mFFList.add(tempTp);
        //add to adapter
        mFFAdapter.addList(mFFList);
        //获取系统默认固定值
        getSystemFixedFields();
        //添加资产分类
        requestAssetTypeFields(resultData.type);
    }

    /**
     * 获取系统默认固定值
     */
    private void getSystemFixedFields() {
        // The dialog is hidden on any response. Only a successful, non-empty list triggers the
        // label refresh; otherwise the built-in Chinese labels remain.
        showLoadingDialog("");
        AssetService.getInstance().listAllSystemCustomFields(new EweiCallBack.RequestListener<AssetCustomFieldsResult>() {
            @Override
            public void requestInfo(AssetCustomFieldsResult resultData, boolean isSuccess, boolean isRight) {
                hideLoadingDialog();
                if (isSuccess && resultData != null && resultData.list != null && resultData.list.size() > 0) {
                    refreshSystemFixedFields(resultData.list);
                }
            }
        });

    }

    /**
     * 刷新默认固定值
     *
     * @param assetSystemCustomFields assetSystemCustomFields
     */
    private void refreshSystemFixedFields(List<AssetCustomFields> assetSystemCustomFields) {
        // For each server field, only the first row with the same systemFieldKey is updated, and
        // its label becomes the server title. The type row is then re-resolved through cascade
        // options, and the location and source rows through flat options. If no option matches,
        // the raw content is replaced by "-". For example, source "a1" with option
        // {name:"Purchase", value:"a1"} becomes "Purchase".
        if (assetSystemCustomFields != null && assetSystemCustomFields.size() > 0) {
            for (AssetCustomFields itemFields : assetSystemCustomFields) {
                for (AssetProperty assetProperty : mFFList) {
                    if (Utils.equals(assetProperty.systemFieldKey, itemFields.systemFieldKey)) {
                        assetProperty.name = itemFields.title;
                        if (Utils.equals(itemFields.systemFieldKey, "type")) {
                            assetProperty.content = getCascadeOptionsValue(itemFields, assetProperty.content);
                        }
                        if (Utils.equals(itemFields.systemFieldKey, "location") || Utils.equals(itemFields.systemFieldKey, "source")) {
                            assetProperty.content = getOptionsValue(itemFields, assetProperty.content);
                        }
                        // Keys are unique among the fixed rows, so stopping at the first match
                        // skips needless comparisons.
                        break;
                    }
                }
            }
        }
        //刷新adapter
        mFFAdapter.notifyDataSetChanged();
    }

    /**
     * 请求资产详情
     */
    public void requestAssetDetail() {
        // An empty uid sends no request at all.
        if (!TextUtils.isEmpty(mAssetUid)) {
            showLoadingDialog("");
            AssetService.getInstance().requestAssetDetail(mAssetUid, new EweiCallBack.RequestListener<AssetDetail>() {
                @Override
                public void requestInfo(AssetDetail resultData, boolean isSuccess, boolean isRight) {
                    hideLoadingDialog();
                    // stopLoad runs on every response, success or not, so the pull-to-refresh
                    // indicator always ends.
                    if (mLvProperties != null) {
                        mLvProperties.stopLoad();
                    }
                    // A null result or a failed request shows the no-network view, whose tap
                    // retries. On success the custom values are saved before fillFixedFields,
                    // because fillFixedFields starts the form request whose callback reads them.
                    if (resultData != null && isSuccess) {
                        if (mLvProperties != null) {
                            mLvProperties.hideNetWork();
                        }
                        //添加获取自定义列表
                        assetCustomFields = resultData.assetCustomFields;
                        //填充固定项目
                        fillFixedFields(resultData);
                    } else {
                        if (mLvProperties != null) {
                            mLvProperties.showNoNetWork();
                        }
                    }
                }
            });
        }

    }

    /**
     * 添加资产分类
     *
     * @param type assetType
     */
    private void requestAssetTypeFields(String type) {
        // No type means no form lookup, so only fixed rows appear. The callback ignores the
        // success flags and acts on any non-null result that has fields.
        if (!TextUtils.isEmpty(type)) {
            AssetService.getInstance().findByAssetType(type, new EweiCallBack.RequestListener<AssetCustomForm>() {
                @Override
                public void requestInfo(AssetCustomForm resultData, boolean isSuccess, boolean isRight) {
                    if (resultData != null) {
                        if (resultData.assetCustomFormFields != null && resultData.assetCustomFormFields.size() > 0) {
                            //根据优先级排序
                            Collections.sort(resultData.assetCustomFormFields, COMP_FIELDS_POSITION);
                            // The fields are sorted in place first, so custom rows are appended in
                            // form position order.
                            addCustomFormFields(resultData.assetCustomFormFields);
                        }
                    }
                }
            });
        }
    }

    /**
     * 显示资产分类
     */
    private void addCustomFormFields(List<AssetCustomFormFields> assetCustomFormFields) {
        // Deleted or null custom fields are skipped. Each remaining field becomes a row tagged
        // "asset_customfield" that carries the field object in obj and defaults to "-" until a
        // stored value with the same id is found.
        for (AssetCustomFormFields itemFormFields : assetCustomFormFields) {
            if (itemFormFields.customField != null && !itemFormFields.customField.deleted) {
                //添加分类
                tempTp = new AssetProperty();
                tempTp.name = itemFormFields.customField.title;
                tempTp.systemFieldKey = "asset_customfield";
                tempTp.obj = itemFormFields.customField;
                //添加选中值
                tempTp.content = "-";
                if (assetCustomFields != null && assetCustomFormFields.size() > 0) {
                    for (AssetFieldsValue itemFieldsValue : assetCustomFields) {
                        // The first stored value whose custom field id matches decides the
                        // content, and the field's type chooses how the value is rendered.
                        if (Utils.equals(itemFormFields.customField.id, itemFieldsValue.customField.id)) {
                            if (Utils.equals(itemFormFields.customField.type, "multi_options")) {
                                //处理多选
                                tempTp.content = getMultiOptionsValue(itemFormFields.customField, itemFieldsValue.value);
                            } else if (Utils.equals(itemFormFields.customField.type, "options")) {
                                //单选，优先级
                                tempTp.content = getOptionsValue(itemFormFields.customField, itemFieldsValue.value);
                            } else if (Utils.equals(itemFormFields.customField.type, "cascade_options")) {
                                //级联单选
                                tempTp.content = getCascadeOptionsValue(itemFormFields.customField, itemFieldsValue.value);
                            } else if (Utils.equals(itemFormFields.customField.type, "date_to_date")) {
                                // A date range is shown as stored text, with an empty pair "[]"
                                // replaced by "-".
                                tempTp.content = getContent(itemFieldsValue.value).replace("[]", "-");
                            } else {
                                tempTp.content = getContent(itemFieldsValue.value);
                            }
                            //复选框
                            if (Utils.equals(itemFormFields.customField.type, "checkbox")) {
                                // A checkbox keeps its raw value as content and only sets isCheck,
                                // leaving the rendering to the adapter.
                                tempTp.isCheck = true;
                            }
                            break;
                        }
                    }
                }
                // The row goes straight into the adapter's own list rather than mFFList, so it
                // follows the fixed rows already added and is not touched by the label refresh.
                mFFAdapter.getList().add(tempTp);
            }
        }

        //刷新adapter
        mFFAdapter.notifyDataSetChanged();

    }

    /**
     * 处理级联
     *
     * @param customField customField
     * @param valueKey    valueKey
     * @return String
     */
    private String getCascadeOptionsValue(AssetCustomFields customField, String valueKey) {
        // Parses the field's options as a tree of AssetType entries. The search tries each
        // top-level entry's value, then that entry's children, before moving to the next entry. A
        // top-level match returns its name; a child match returns "parent/child", for example
        // "Computer/Laptop". An empty key, a parse error or no match gives "-".
        if (!TextUtils.isEmpty(valueKey)) {
            TypeToken<List<AssetType>> tt = new TypeToken<List<AssetType>>() {
            };
            List<AssetType> valueList = null;
            try {
                valueList = GJsonManagement.getInstance().fromJson(customField.customFieldOptions, tt);
            } catch (JsonSyntaxException e) {
                LogUtils.i(TAG, e.toString());
            }
            if (valueList != null && valueList.size() > 0) {
                for (AssetType assetType : valueList) {
                    if (Utils.equals(valueKey, assetType.value)) {
                        return getContent(assetType.name);
                    } else {
                        if (assetType.children != null && assetType.children.size() > 0) {
                            for (NameValuePair valueNameValue : assetType.children) {
                                if (Utils.equals(valueKey, valueNameValue.value)) {
                                    return getContent(assetType.name + "/" + valueNameValue.name);
                                }
                            }
                        }

                    }
                }
            }
        }
        return "-";
    }

    /**
     * 根据优先级取name
     *
     * @param customField 自定义字段
     * @param valueKey    选中值
     * @return String
     */
    private String getOptionsValue(AssetCustomFields customField, String valueKey) {
        // Returns the name of the first option whose value equals the key. An empty key, an
        // unparseable option list or no match all leave "", which getContent turns into "-".
        String optionsValue = "";
        if (!TextUtils.isEmpty(valueKey)) {
            List<NameValuePair> valueList = parsingPriority(customField.customFieldOptions);
            if (valueList != null && valueList.size() > 0) {
                for (NameValuePair valueNameValue : valueList) {
                    if (Utils.equals(valueKey, valueNameValue.value)) {
                        optionsValue = valueNameValue.name;
                        break;
                    }
                }
            }
        }
        return getContent(optionsValue);
    }

    /**
     * 根据优先级取多选值
     *
     * @param customField customField
     * @param value       value
     * @return String
     */
    private String getMultiOptionsValue(AssetCustomFields customField, String value) {
        // The value is a JSON array of option keys. Names come out in the order of that array, and
        // keys with no matching option are skipped. For example, ["x","z"] with options x→Red and
        // z→Blue gives "Red,Blue". If parsing throws, the array stays empty and the result is "-".
        StringBuilder stringBuilder = new StringBuilder();
        if (!TextUtils.isEmpty(value)) {
            List<NameValuePair> valueList = parsingPriority(customField.customFieldOptions);
            String[] valueInfo = new String[0];
            try {
                valueInfo = GJsonManagement.getInstance().fromJson(value, new TypeToken<String[]>() {
                });
            } catch (JsonSyntaxException e) {
                LogUtils.i(TAG, e.toString());
            }
            if (valueInfo != null && valueInfo.length > 0) {
                if (valueList != null && valueList.size() > 0) {
                    for (String valueKey : valueInfo) {
                        for (NameValuePair valueNameValue : valueList) {
                            if (Utils.equals(valueKey, valueNameValue.value)) {
                                // A comma is added only before the second and later names, so the
                                // result has no leading separator.
                                if (stringBuilder.toString().isEmpty()) {
                                    stringBuilder.append(valueNameValue.name);
                                } else {
                                    stringBuilder.append("," + valueNameValue.name);
                                }
                                break;
                            }
                        }
                    }
                }
            }
        }
        return getContent(stringBuilder.toString());
    }

    /**
     * nameValues
     *
     * @param options options
     * @return List<NameValuePair>
     */
    private List<NameValuePair> parsingPriority(String options) {
        // Returns null when the options JSON cannot be parsed; every caller checks for null before
        // iterating.
        TypeToken<List<NameValuePair>> tt = new TypeToken<List<NameValuePair>>() {
        };
        List<NameValuePair> nvs = null;
        try {
            nvs = GJsonManagement.getInstance().fromJson(options, tt);
        } catch (JsonSyntaxException e) {
            LogUtils.i(TAG, e.toString());
        }
        return nvs;
    }

    /**
     * 若为空返回－
     *
     * @param contentStr content
     * @return String
     */
    private String getContent(String contentStr) {
        // TextUtils.isEmpty treats null and "" alike, so both display as "-".
        return TextUtils.isEmpty(contentStr) ? "-" : contentStr;
    }

    @Override
    public boolean canScrollVertically(int direction) {
        // Before initView has run there is no list, so the fragment reports that it cannot scroll.
        if (mLvProperties == null) {
            return false;
        }
        return mLvProperties.canScrollVertically(direction);
    }


    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        boolean isEventConsumed = false;
        // Any row with non-empty content is copied, including the "-" placeholder. The dial dialog
        // opens only when the content passes the mobile or landline check. The event counts as
        // consumed only when something was copied.
        AssetProperty tp = (AssetProperty) parent.getAdapter().getItem(position);
        if (tp != null && !TextUtils.isEmpty(tp.content)) {
            ClipboardManager cmb = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
            cmb.setText(tp.content);
            ToastUtils.showToast("该消息已复制");
            if (Utils.isMobileNO(tp.content) || Utils.isTelephone(tp.content)) {
                //拨号
                new CallDialog(getActivity()).setPhone(tp.content).show();
            }
            isEventConsumed = true;
        }
        return isEventConsumed;

    }
}
