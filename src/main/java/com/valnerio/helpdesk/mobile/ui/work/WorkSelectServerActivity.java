/*
 * Lets the user pick a service-catalog entry through up to five cascading spinners and returns the
 * choice to the caller. Each spinner starts with a placeholder item whose id is -1. Choosing a
 * real entry stores its id in one of the select* fields and requests that entry's children from
 * the catalog endpoint. All responses arrive through the single sendSuccessMessage callback, so
 * the response URL is rebuilt from each stored id to decide which spinner receives the list.
 * Lower-level choices are attached to the object chosen in the first spinner, and the menu action
 * hands that object back in the intent.
 */
package com.valnerio.helpdesk.mobile.ui.work;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.mobile.entity.ResultCodeObject;
import com.valnerio.helpdesk.mobile.entity.ServiceCatalog;
import com.valnerio.helpdesk.mobile.ui.base.BaseActivity;
import com.valnerio.helpdesk.mobile.utils.GJsonManagement;
import com.valnerio.helpdesk.mobile.utils.ValidateUtility;
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableMap;
import com.google.gson.reflect.TypeToken;
import com.ixrivia.network.core.NetWorkHttpConstant;
import com.ixrivia.network.core.callback.NetAsynHttpRequestCallBack;
import com.ixrivia.network.core.http.entity.NetWorkAnalyticalParameters;
import com.ixrivia.network.core.http.entity.NetWorkRequestParams;

import de.keyboardsurfer.android.widget.crouton.Configuration;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

/****
 * 服务目录
 * 
 * 
 */
public class WorkSelectServerActivity extends BaseActivity implements
        AdapterView.OnItemSelectedListener, NetAsynHttpRequestCallBack {
    public static final int WORK_SELECT_SERVER_REQUEST = 0x7;
    /**
     * Extra key under which onOptionsItemSelected returns the chosen ServiceCatalog.
     */
    public static final String WORK_SELECT_SERVER_VALUE = "WORKSELECTSERVERACTIVITY";
    /**
     * Only read by getServiceCatalogRequestParams, so every request asks for page 1.
     */
    private int mLoadPage = 1;
    /**
     * The entry chosen in the first spinner. The child, item, fourth and fifth choices are stored
     * inside it through its setters, so it carries the whole chosen path.
     */
    private ServiceCatalog mWorkServerSelectKindData;
    private SpinnerListAdaper mSpinnerListAdaperForKind;
    private SpinnerListAdaper mSpinnerListAdaperForChildKind;
    private SpinnerListAdaper mSpinnerListAdaperForItem;
    private SpinnerListAdaper mSpinnerListAdaperForItemFour;
    private SpinnerListAdaper mSpinnerListAdaperForItemFive;

    private Spinner mSpinnerKind;
    private Spinner mSpinnerChildKind;
    private Spinner mSpinnerItem;
    private Spinner mSpinnerItemFour;
    private Spinner mSpinnerItemFive;

    /**
     * Ids whose children were last requested, one per level. They also route responses, because
     * sendSuccessMessage compares the response URL with the URL built from each id. selectParentId
     * stays 0, which matches the root request from onCreate; the others are set only to ids above
     * 0.
     */
    private int selectParentId = 0;
    private int selectChildKindID = 0;
    private int selectItemID = 0;
    private int selectItemFour = 0;
    private int selectItemFive = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_work_select_server);
        setCenterTitle();
        showTitle("服务目录");
        replaceActionBarImage(R.drawable.back);
        mSpinnerKind = (Spinner) findViewById(R.id.spinner_kind_select_server);
        mSpinnerChildKind = (Spinner) findViewById(R.id.spinner_child_kind_select_server);
        mSpinnerItem = (Spinner) findViewById(R.id.spinner_item_select_server);
        mSpinnerItemFour = (Spinner) findViewById(R.id.spinner_item_select_kind_four);
        mSpinnerItemFive = (Spinner) findViewById(R.id.spinner_item_select_kind_five);
        // Every spinner starts with a one-item placeholder list, so getItem(0) exists before any
        // data arrives.
        mSpinnerListAdaperForKind = new SpinnerListAdaper(this,
                android.R.layout.simple_spinner_item,
                getDefaultData("请选择大类"));
        mSpinnerKind.setAdapter(mSpinnerListAdaperForKind);
        // The kind placeholder is the selection until the kind spinner reports one; its report
        // can come after the child spinner's when the kinds arrive before the first layout.
        mWorkServerSelectKindData = (ServiceCatalog) mSpinnerListAdaperForKind.getItem(0);

        mSpinnerListAdaperForChildKind = new SpinnerListAdaper(this,
                android.R.layout.simple_spinner_item,
                getDefaultData("请选择子类"));
        mSpinnerChildKind.setAdapter(mSpinnerListAdaperForChildKind);

        mSpinnerListAdaperForItem = new SpinnerListAdaper(this,
                android.R.layout.simple_spinner_item,
                getDefaultData("请选择条目"));
        mSpinnerItem.setAdapter(mSpinnerListAdaperForItem);

        mSpinnerListAdaperForItemFour = new SpinnerListAdaper(this,
                android.R.layout.simple_spinner_item,
                getDefaultData("请选择条目"));
        mSpinnerItemFour.setAdapter(mSpinnerListAdaperForItemFour);
        mSpinnerListAdaperForItemFive = new SpinnerListAdaper(this,
                android.R.layout.simple_spinner_item,
                getDefaultData("请选择条目"));
        mSpinnerItemFive.setAdapter(mSpinnerListAdaperForItemFive);

        // All five spinners share onItemSelected, which tells them apart by view id.
        mSpinnerKind.setOnItemSelectedListener(this);
        mSpinnerChildKind.setOnItemSelectedListener(this);
        mSpinnerItem.setOnItemSelectedListener(this);
        mSpinnerItemFour.setOnItemSelectedListener(this);
        mSpinnerItemFive.setOnItemSelectedListener(this);
        // Root request: parentId 0 builds the same URL as selectParentId, so its response fills
        // the first spinner.
        getServiceCatalogInformation(0);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getSupportMenuInflater().inflate(R.menu.dispatch_work, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                this.finish();
                break;
            case R.id.dispatch_work_menu:
                // A name equal to the placeholder text means no real kind is chosen yet, so
                // nothing is returned.
                if (mWorkServerSelectKindData.getName().equals("请选择大类")) {
                    showCroutonMessage("请选择服务目录", Style.ALERT,
                            Configuration.DEFAULT);
                } else {
                    // The chosen kind, with its nested lower choices, goes back in the launching
                    // intent.
                    this.setResult(RESULT_OK, getIntent().putExtra(
                            WORK_SELECT_SERVER_VALUE, mWorkServerSelectKindData));
                    this.finish();
                }
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void getServiceCatalogInformation(Object parentId) {
        // Guava's ImmutableMap.of throws on a null value, so parentId must be non-null.
        // getURLAfterReplacement builds the URL the same way, and the response routing depends on
        // that.
        Map<String, Object> map = ImmutableMap.of("parentId", parentId);
        mNetWorkRequest.get(ValidateUtility.replaceUrlExpression(map,
                        "/api/service_catalog/children/{parentId}.json"),
                getServiceCatalogRequestParams(), this);
    }

    private NetWorkRequestParams getServiceCatalogRequestParams() {
        // Page size is fixed at 50 entries per level.
        return new NetWorkRequestParams("_page",
                String.valueOf(mLoadPage),
                "_count",
                String.valueOf(50));
    }

    /**
     * The URL is kept in the parameters so that sendSuccessMessage can tell which level a response
     * belongs to.
     */
    @Override
    public NetWorkAnalyticalParameters getAnalyticalParameters(String url) {
        return new NetWorkAnalyticalParameters(
                NetWorkHttpConstant.ResolutionPolicy.DEFAULTRESOLUTION, this, url);
    }

    @Override
    public void sendSuccessMessage(int statusCode,
            NetWorkAnalyticalParameters analyticalParameters, Header[] headers,
            Object data) {
        // A null body is ignored without any message.
        if (Optional.fromNullable(data).isPresent()) {
            ResultCodeObject<Map<String, Object>> result = parsingMapObjectjson(data.toString());
            boolean resultPresent = Optional.fromNullable(result).isPresent();
            // A null parse result or a status other than "0" is handed to
            // abnormalInformationProcessing with the error_description key.
            if (resultPresent && result.getStatus().equals("0")) {
                // The catalog list is re-serialized and parsed again with a TypeToken, so the
                // generic map value becomes typed ServiceCatalog objects.
                String kindJson = GJsonManagement.getInstance().toJson(
                        result.getResult().get("serviceCatalogs"));
                TypeToken<List<ServiceCatalog>> typeToken = new TypeToken<List<ServiceCatalog>>() {
                };
                List<ServiceCatalog> kindResult = GJsonManagement.getInstance()
                        .fromJson(kindJson, typeToken);
                // The first URL match wins. Example: after kind 12 is picked, selectChildKindID is
                // 12, so the response to the request for 12 fails the root check, matches the
                // second check and fills the child spinner. If two stored ids are equal, the
                // earlier check takes the response.
                if (analyticalParameters.getUrl().equals(
                        getURLAfterReplacement(selectParentId))) {
                    bindingKindData(kindResult);
                } else if (analyticalParameters.getUrl().equals(
                        getURLAfterReplacement(selectChildKindID))) {
                    bindingChildKindData(kindResult);
                } else if (analyticalParameters.getUrl().equals(
                        getURLAfterReplacement(selectItemID))) {
                    bindingItemData(kindResult);
                } else if (analyticalParameters.getUrl().equals(
                        getURLAfterReplacement(selectItemFour))) {
                    bindingItemFourData(kindResult);
                } else if (analyticalParameters.getUrl().equals(
                        getURLAfterReplacement(selectItemFive))) {
                    bindingItemFiveData(kindResult);
                }
            } else {
                abnormalInformationProcessing(data.toString(), "error_description");
            }
        }

    }

    /**
     * Must build URLs exactly as getServiceCatalogInformation does, or no routing check in
     * sendSuccessMessage would match.
     */
    private String getURLAfterReplacement(Object replacementValue) {
        return ValidateUtility.replaceUrlExpression(
                ImmutableMap.of("parentId", replacementValue),
                "/api/service_catalog/children/{parentId}.json");
    }

    /**
     * Any transport failure shows the same network-error crouton, and the spinners keep their
     * current lists.
     */
    @Override
    public void sendFailureMessage(int statusCode, Header[] headers,
                                   byte[] responseBody, Throwable error) {
        showCroutonMessage(R.string.network_errer, Style.ALERT,
                Configuration.DEFAULT);
    }

    private void bindingKindData(List<ServiceCatalog> result) {
        setSpinnerDefaultData("请选择大类", result);
        mSpinnerListAdaperForKind.setSpinnerListAdaperData(result);
    }

    private void bindingChildKindData(List<ServiceCatalog> result) {
        setSpinnerDefaultData("请选择子类", result);
        mSpinnerListAdaperForChildKind.setSpinnerListAdaperData(result);
    }

    private void bindingItemData(List<ServiceCatalog> result) {
        setSpinnerDefaultData("请选择条目", result);
        mSpinnerListAdaperForItem.setSpinnerListAdaperData(result);
    }

    private void bindingItemFourData(List<ServiceCatalog> result) {
        setSpinnerDefaultData("请选择条目", result);
        mSpinnerListAdaperForItemFour.setSpinnerListAdaperData(result);
    }
    private void bindingItemFiveData(List<ServiceCatalog> result) {
        setSpinnerDefaultData("请选择条目", result);
        mSpinnerListAdaperForItemFive.setSpinnerListAdaperData(result);
    }
    /**
     * Inserts a placeholder with the given text and id -1 at position 0 of the passed list,
     * changing that list, so the list must be modifiable. The id -1 fails the id > 0 checks in
     * onItemSelected, so a chosen placeholder sends no request.
     */
    private void setSpinnerDefaultData(String hit,
            List<ServiceCatalog> result) {
        ServiceCatalog kindData = new ServiceCatalog();
        kindData.setName(hit);
        kindData.setId(-1);
        result.add(0, kindData);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position,
            long id) {
        // Each case records the choice at its level, resets the list below it to a placeholder,
        // and requests that level's children when the chosen id is above 0.
        switch (parent.getId()) {
            case R.id.spinner_kind_select_server:
                // The kind object comes from the adapter and is reused on reselection, so nested
                // choices from an earlier pick are cleared before new ones are attached.
                mWorkServerSelectKindData = (ServiceCatalog) mSpinnerListAdaperForKind.getItem(position);
                mWorkServerSelectKindData.setChildKindData(null);
                mWorkServerSelectKindData.setItemData(null);
                mWorkServerSelectKindData.setChildItemFour(null);
                mWorkServerSelectKindData.setChildItemFive(null);
                // Child and item spinners go back to placeholder lists until the new children
                // arrive.
                mSpinnerListAdaperForChildKind.setSpinnerListAdaperData(getDefaultData("请选择子类"));
                mSpinnerListAdaperForItem.setSpinnerListAdaperData(getDefaultData("请选择条目"));
                // Example: choosing kind 12 sets selectChildKindID to 12 and requests its children
                // for the child spinner, while the placeholder's -1 sends nothing.
                if (mWorkServerSelectKindData.getId() > 0) {
                    selectChildKindID = mWorkServerSelectKindData.getId();
                    getServiceCatalogInformation(selectChildKindID);
                }

                break;
            case R.id.spinner_child_kind_select_server:
                // This case and the ones below write into the object chosen in the kind spinner
                // (its placeholder until it reports a selection). A chosen placeholder is stored
                // too, with id -1.
                mWorkServerSelectKindData.setChildKindData((ServiceCatalog) mSpinnerListAdaperForChildKind.getItem(position));
                mSpinnerListAdaperForItem.setSpinnerListAdaperData(getDefaultData("请选择条目"));
                if (Optional.fromNullable(mWorkServerSelectKindData.getChildKindData()).isPresent()) {
                    if (mWorkServerSelectKindData.getChildKindData().getId() > 0) {
                        // This id routes the response into the item spinner.
                        selectItemID = mWorkServerSelectKindData.getChildKindData().getId();
                        getServiceCatalogInformation(selectItemID);
                    }
                }
                break;
            case R.id.spinner_item_select_server:
                mWorkServerSelectKindData.setItemData((ServiceCatalog) mSpinnerListAdaperForItem.getItem(position));
                mSpinnerListAdaperForItemFour.setSpinnerListAdaperData(getDefaultData("请选择条目"));
                if (Optional.fromNullable(mWorkServerSelectKindData.getItemData()).isPresent()) {
                    if (mWorkServerSelectKindData.getItemData().getId() > 0) {
                        // This item's children are routed to the fourth spinner through
                        // selectItemFour.
                        selectItemFour = mWorkServerSelectKindData.getItemData().getId();
                        getServiceCatalogInformation(selectItemFour);
                    }
                }
                break;
            case R.id.spinner_item_select_kind_four:
                mWorkServerSelectKindData.setChildItemFour((ServiceCatalog) mSpinnerListAdaperForItemFour.getItem(position));
                mSpinnerListAdaperForItemFive.setSpinnerListAdaperData(getDefaultData("请选择条目"));
                if (Optional.fromNullable(
                        mWorkServerSelectKindData.getChildItemFour())
                        .isPresent()) {
                    if (mWorkServerSelectKindData.getChildItemFour().getId() > 0) {
                        // These children fill the fifth spinner through selectItemFive.
                        selectItemFive = mWorkServerSelectKindData.getChildItemFour().getId();
                        getServiceCatalogInformation(selectItemFive);
                    }
                }
                break;
            case R.id.spinner_item_select_kind_five:
                // The fifth level is the last one, so its choice is only stored.
                mWorkServerSelectKindData.setChildItemFive((ServiceCatalog) mSpinnerListAdaperForItemFive.getItem(position));
                break;
            default:
                break;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Returns a new modifiable list holding only a placeholder with the given text, used to reset
     * a spinner before real data arrives.
     */
    public List<ServiceCatalog> getDefaultData(String hit) {
        List<ServiceCatalog> defaultData = new ArrayList<>();
        setSpinnerDefaultData(hit, defaultData);
        return defaultData;
    }
}
