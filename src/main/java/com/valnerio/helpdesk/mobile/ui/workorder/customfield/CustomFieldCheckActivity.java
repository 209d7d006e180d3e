/*
 * Lets the user pick several options for a custom field, then sends the chosen ones back to the
 * caller. The options arrive as JSON under "cf_options", together with the field position "cf_pos"
 * and a title. Options whose value is "true" start out selected. Each tap changes an option's
 * selection through the adapter. The confirm menu item returns only the selected options, each
 * with its value set to "true", while the home button closes the screen without setting a result.
 */
package com.valnerio.helpdesk.mobile.ui.workorder.customfield;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.mobile.entity.NameValuePair;
import com.valnerio.helpdesk.mobile.ui.base.BaseActivity;
import com.valnerio.helpdesk.mobile.utils.GJsonManagement;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class CustomFieldCheckActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    /**
     * Used as the extra key both for the incoming option list and for the selected options
     * returned.
     */
    public static final String TICKET_CUSTOM_FIELD_INTENT_OPTIONS = "cf_options";

    private CustomFieldCheckAdapter mCheckListAdapter;

    private ListView mCheckListView;

    private List<NameValuePair> mListData;
    /**
     * The position of the custom field, sent back unchanged under "cf_pos". It is -1 when the
     * extra is missing.
     */
    private int mPos;
    private String mCustomFieldTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_field_check);
        this.setCenterTitle();
        initParam();
        mCheckListView = (ListView) findViewById(R.id.custom_field_value_list);
        mCheckListAdapter = new CustomFieldCheckAdapter(this, mListData);
        // Preselection goes through changeSelects, the same call that item taps use. Each option's
        // value must be non-null, because equals is called on it.
        for (NameValuePair nvp : mListData) {
            if (nvp.value.equals("true")) {
                mCheckListAdapter.changeSelects(nvp);
            }
        }
        mCheckListView.setAdapter(mCheckListAdapter);
        mCheckListView.setOnItemClickListener(this);
        showTitle(mCustomFieldTitle);
        replaceActionBarImage(R.drawable.back);
    }
    /**
     * Reads all three extras. It must run before the adapter is built, because the adapter takes
     * mListData.
     */
    private void initParam() {
        mPos = this.getIntent().getIntExtra("cf_pos", -1);
        mCustomFieldTitle = this.getIntent().getStringExtra("cf_title");
        String strNameValuePairs =
                this.getIntent().getStringExtra(TICKET_CUSTOM_FIELD_INTENT_OPTIONS);
        TypeToken<List<NameValuePair>> typeToken = new TypeToken<List<NameValuePair>>() {
              };
        mListData = GJsonManagement.getInstance().fromJson(strNameValuePairs, typeToken);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getSupportMenuInflater().inflate(R.menu.dispatch_work, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The home button passes false, so no result is set and the caller receives no extras.
            case android.R.id.home:
                setResultData(false);
                break;
            case R.id.dispatch_work_menu:
                setResultData(true);
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void setResultData(boolean isTrue) {
        if (isTrue) {
            Gson gson = new Gson();
            Intent intent = new Intent();
            intent.putExtra("cf_pos", mPos);
            List<NameValuePair> list = mCheckListAdapter.getSelectDatas();
            // When nothing is selected, the intent carries only "cf_pos", with no options extra.
            // For example, choosing two of five options returns a JSON array of just those two,
            // each with the value "true".
            if (list.size() > 0) {
                for (NameValuePair nvp : list) {
                    nvp.value = "true";
                }
                intent.putExtra(TICKET_CUSTOM_FIELD_INTENT_OPTIONS, gson.toJson(list));
            }
            // The result is sent with RESULT_CANCELED, so the caller must tell confirm from back
            // by checking the extras, not the result code.
            setResult(RESULT_CANCELED, intent);
        }
        hideSoftInputView();
        this.finish();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Each tap passes the item to changeSelects. The list rows are redrawn from the adapter's
        // selection state.
        NameValuePair nvp = (NameValuePair) mCheckListAdapter.getItem(position);
        mCheckListAdapter.changeSelects(nvp);
    }

}
