/*
 * Lets the user choose tags and returns them as JSON. It starts from a JSON tag list passed in the
 * WORKEDITMODE extra and loads up to 500 tags from the tag search endpoint into the upper row. The
 * current selection is shown as chips in a scrollable lower row. Tapping an upper tag, or creating
 * one in TagDialog, toggles it in or out of mSelectdTags by name, and tapping a chip removes it
 * and unchecks the upper tag with that name. The done menu item serializes the chips' tags and
 * finishes.
 */
package com.valnerio.helpdesk.mobile.ui.work;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.mobile.entity.ResultCodeObject;
import com.valnerio.helpdesk.mobile.entity.Tags;
import com.valnerio.helpdesk.mobile.ui.base.BaseActivity;
import com.valnerio.helpdesk.mobile.ui.workorder.customfield.TagDialog;
import com.valnerio.helpdesk.mobile.utils.GJsonManagement;
import com.valnerio.helpdesk.mobile.weight.FlowLayout;
import com.valnerio.helpdesk.mobile.weight.TagItem;
import com.google.common.base.Optional;
import com.google.gson.Gson;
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

/**
 * 
 * 添加标签
 * 
 */
public class WorkTagActivity extends BaseActivity implements
        TagItem.OnTagItemClickListener, NetAsynHttpRequestCallBack,
		TagDialog.OnCustomDialogListener,View.OnClickListener {
    /**
     * Used as the result code when CarryOut returns the selection.
     */
    public static final int TAG = 0x9;
    /**
     * Extra key for the selected tags as JSON, read in onCreate and written in CarryOut.
     */
    public static final String WORKEDITMODE = "WORKEDITMODE_DATA";
    private FlowLayout mFlowLayout;
    private FlowLayout mFlowLayoutSelected;
    private HorizontalScrollView mHorizontalScrollView;
    /**
     * Current selection. Once addTagView has drawn the chips, its order matches the chips in
     * mFlowLayoutSelected, which addTagToSelectdTags relies on when it removes the chip at the
     * list entry's index.
     */
    private List<Tags> mSelectdTags = new ArrayList<Tags>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_work_edit);
		ImageView addTag=(ImageView)findViewById(R.id.add_tag_image);
		addTag.setOnClickListener(this);
        setCenterTitle();
        replaceActionBarImage(R.drawable.back);
        // Without extras, or when the JSON parses to null, the screen starts with nothing
        // selected. Chips for preloaded tags appear only after the server tags arrive and
        // addTagView redraws the row.
        Bundle bundle = getIntent().getExtras();
        if (Optional.fromNullable(bundle).isPresent()) {
            TypeToken<List<Tags>> typeToken = new TypeToken<List<Tags>>() {
            };
            List<Tags> tags = GJsonManagement.getInstance().fromJson(
                    bundle.getString(WORKEDITMODE), typeToken);
            if (Optional.fromNullable(tags).isPresent()) {
                mSelectdTags.addAll(tags);
            }
        }
        initView();
        getServiceTagInformation();
    }

	@Override
	public void onClick(View v) {
		// Only the add-tag image registers this listener, so any click opens the new-tag dialog.
		showAddTagDialog();
	}

	public void showAddTagDialog(){
		TagDialog td=new TagDialog(this,"新建标签",this);
		td.show();
	}

	@Override
	public void back(String tag) {
		// A dialog-created tag carries only a name. With a null view, addTagToSelectdTags checks
		// no upper item, and a name already selected is removed rather than added twice.
		Tags tags=new Tags();
		tags.setName(tag);
		addTagToSelectdTags(null,tags);
	}

	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getSupportMenuInflater().inflate(R.menu.menu_carry_out, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                hideSoftInputView();
                finish();
                break;
            case R.id.nenu_carry_out_id:
                CarryOut();
                break;

            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void initView() {
        mFlowLayout = (FlowLayout) findViewById(R.id.flowlayout_work_edit);
        mFlowLayoutSelected = (FlowLayout) findViewById(R.id.flowlayout_work_selected);
        mHorizontalScrollView = (HorizontalScrollView) findViewById(R.id.flowlayout_work_horizontal);
        showTitle("添加标签");
    }
    
	@Override
	protected void onResume() { 
		getSupportActionBar().show();
		super.onResume();
	}
	
	@Override
	protected void onStart() { 
		getSupportActionBar().show();
		super.onStart();
	}

    private void CarryOut() {
        ArrayList<Tags> tagDatas = new ArrayList<Tags>();
        // The result is read from the chip views, in chip order, rather than from mSelectdTags.
        for (int i = 0; i < mFlowLayoutSelected.getChildCount(); i++) {
            TagItem tagItem = (TagItem) mFlowLayoutSelected.getChildAt(i);
            tagDatas.add(tagItem.getTagData());
        }
        Gson gson = new Gson();
        // Gson writes a JSON array, the same form onCreate reads from this extra.
        setResult(TAG, new Intent().putExtra(WORKEDITMODE, gson.toJson(tagDatas)));
        finish();
    }

    private void getServiceTagInformation() {
        NetWorkRequestParams params = new NetWorkRequestParams("_count", String
                .valueOf(500));
        mNetWorkRequest.get("/api/tag_search.json", params, this);
    }

    @Override
    public NetWorkAnalyticalParameters getAnalyticalParameters(String url) {
        return new NetWorkAnalyticalParameters(
                NetWorkHttpConstant.ResolutionPolicy.DEFAULTRESOLUTION, this, url);
    }

    @Override
    public void sendSuccessMessage(int statusCode,
            NetWorkAnalyticalParameters analyticalParameters, Header[] headers,
            Object data) {
        // Null data is ignored; a null parse result or a status other than "0" goes to
        // abnormalInformationProcessing.
        if (Optional.fromNullable(data).isPresent()) {
            ResultCodeObject<Map<String, Object>> result = parsingMapObjectjson(data.toString());
            boolean resultPresent = Optional.fromNullable(result)
                    .isPresent();
            if (resultPresent && result.getStatus().equals("0")) {
                // The tags value is re-serialized and parsed with a TypeToken to get typed Tags
                // objects.
                String tagJson = GJsonManagement.getInstance().toJson(
                        result.getResult().get("tags"));
                TypeToken<List<Tags>> typeToken = new TypeToken<List<Tags>>() {
                };
                List<Tags> tagsResult = GJsonManagement.getInstance().fromJson(tagJson, typeToken);
                addTagView(tagsResult);
            } else {
                abnormalInformationProcessing(data.toString(), "error_description");
            }
        }
    }

    @Override
    public void sendFailureMessage(int statusCode, Header[] headers,
                                   byte[] responseBody, Throwable error) {
        showCroutonMessage(R.string.network_errer, Style.ALERT,
                Configuration.DEFAULT);
    }

    /**
     * Marks server tags that are already selected, then redraws the selected row from
     * mSelectdTags. Removing a chip unchecks the upper item with the same name.
     */
    public void addTagView(List<Tags> tags) {
        // The upper row is rebuilt on each response, and each tag gets its list position as its
        // index.
        mFlowLayout.removeAllViews();
        for (int i = 0; i < tags.size(); i++) {
            Tags tag = tags.get(i);
            tag.setIndex(i);
            for (Tags tagData : mSelectdTags) {
                // A match by id marks the server tag checked and copies its position into the
                // selected entry.
                if (tag.getId().equals(tagData.getId())) {
                    tag.setChecked(true);
                    tagData.setIndex(i);
                    tagData.setChecked(true);
                }
            }
            mFlowLayout.addView(new TagItem(this, tag, this));
        }
        // The lower row is cleared first so that a second response does not double the chips.
        mFlowLayoutSelected.removeAllViews();
        addSelectdTagView(mSelectdTags);
    }

    public void addSelectdTagView(List<Tags> tags) {
        if (Optional.fromNullable(tags).isPresent()) {
            for (Tags tagData : tags) {
                // Chips are shown unchecked, even for entries just marked checked in addTagView.
                tagData.setChecked(false);
                mFlowLayoutSelected.addView(new TagItem(this, tagData,
                        new TagItem.OnTagItemClickListener() {
                            @Override
                            public void OnTagItemClick(View v, Tags tag) {
                                mFlowLayoutSelected.removeView(v);
                                mSelectdTags.remove(tag);
                                uncheckTagItem(tag);
                            }
                        }));
            }
        }
    }

    @Override
    public void OnTagItemClick(View v, Tags tag) {
        addTagToSelectdTags(v, tag);
    }

    public int isSelectdTagsWithtag(Tags tag) {
        // Linear search by name that returns the first matching index or -1. The index is also the
        // chip's position in mFlowLayoutSelected.
        int i = 0;
        int returnValue = -1;
        for (i = 0; i < mSelectdTags.size(); i++) {
            Tags tagData = mSelectdTags.get(i);
            if (tagData.getName().equals(tag.getName())) {
                returnValue = i;
                break;
            }
        }
        return returnValue;
    }

    public void addTagToSelectdTags(View v, final Tags tag) {
        // v is null when called from the dialog callback; casting null to TagItem passes it
        // through.
        TagItem tagItem = (TagItem) v;
        int selectdTagIndex = isSelectdTagsWithtag(tag);
        // A name that is already selected toggles off: the entry and the chip at the same index
        // are removed. Example: with selection [A, B], tapping B removes index 1 from both.
        if (selectdTagIndex >= 0) {
            mFlowLayoutSelected.removeView(mFlowLayoutSelected
                    .getChildAt(selectdTagIndex));
            mSelectdTags.remove(selectdTagIndex);
            if (Optional.fromNullable(tagItem).isPresent()) {
                tagItem.setChecked(false);
            }
        } else {
            // The chip is drawn from an unchecked tag; only the tapped upper item is checked
            // below.
            tag.setChecked(false);
            mSelectdTags.add(tag);
            mFlowLayoutSelected.addView(new TagItem(this, tag, new TagItem.OnTagItemClickListener() {
                @Override
                public void OnTagItemClick(View v, Tags tag) {
                    mFlowLayoutSelected.removeView(v);
                    mSelectdTags.remove(tag);
					uncheckTagItem(tag);
                }
            }));
            if (Optional.fromNullable(tagItem).isPresent()) {
                tagItem.setChecked(true);
            }
        }
        // Scrolls the lower row to its right end after every add or removal, so the newest chip
        // stays in view.
        mHorizontalScrollView.fullScroll(View.FOCUS_RIGHT);
    }

    private void uncheckTagItem(Tags tag) {
        // Unchecks every upper item whose name equals the tag's. A tag with a null name leaves the
        // row unchanged.
        for (int i = 0; i < mFlowLayout.getChildCount(); i++) {
            TagItem item = (TagItem) mFlowLayout.getChildAt(i);
            if (tag.getName() != null && tag.getName().equals(item.getTagData().getName())) {
                item.setChecked(false);
            }
        }
    }

}
