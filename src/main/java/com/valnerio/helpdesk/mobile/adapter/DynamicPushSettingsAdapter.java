/*
 * Lists notification-setting rows, each with a title, a description and up to two toggle switches,
 * from maps whose key order decides which view each entry fills. Flipping a toggle builds a fresh
 * UserNoticeConfig holding only the field chosen by row position and toggle side. That config is
 * serialised to JSON and sent as a PUT through the NetWorkSendRequest given at construction. Row 3
 * shows only the left toggle, which matches the single field that position maps to. On success the
 * reply is parsed into a ResultCodeObject, and no view is changed.
 */
package com.valnerio.helpdesk.mobile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.mobile.entity.ResultCodeObject;
import com.valnerio.helpdesk.mobile.entity.UserNoticeConfig;
import com.valnerio.helpdesk.mobile.utils.GJsonManagement;
import com.google.common.base.Optional;
import com.google.gson.reflect.TypeToken;
import com.ixrivia.network.core.NetWorkHttpConstant;
import com.ixrivia.network.core.NetWorkSendRequest;
import com.ixrivia.network.core.callback.NetAsynHttpRequestCallBack;
import com.ixrivia.network.core.http.entity.NetWorkAnalyticalParameters;
import com.ixrivia.network.core.http.entity.NetWorkRequestParams;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

public class DynamicPushSettingsAdapter extends BaseAdapter{

    private Context mContext;
    private LayoutInflater mLayoutInflater;
    /**
     * The adapter's own row list. Lists passed in are copied into it, not kept.
     */
    private List<Map<String, Object>> mDynamicTexts      = new ArrayList<Map<String, Object>>() ;

    /**
     * Must be non-null before any toggle is flipped, since every change is sent through it.
     */
    public NetWorkSendRequest mNetWorkRequest           = null;

    public DynamicPushSettingsAdapter(Context context, List<Map<String, Object>> dynamicTexts, NetWorkSendRequest netWorkRequest) {
        mContext     = context;
        // A null or empty list leaves the row list empty.
        if (Optional.fromNullable(dynamicTexts).isPresent() && dynamicTexts.size()>0){
            mDynamicTexts.clear();
            mDynamicTexts.addAll(dynamicTexts);
        }
        mLayoutInflater         = LayoutInflater.from(mContext);
        mNetWorkRequest         = netWorkRequest;
    }

    public void updateDynamicPushSettingsAdapter(List<Map<String, Object>> newDynamicTexts){
        // A null or empty list is ignored and the old rows stay. No change notification is raised
        // here, so the caller must call notifyDataSetChanged to redraw.
        if (Optional.fromNullable(newDynamicTexts).isPresent() && newDynamicTexts.size()>0){
            mDynamicTexts.clear();
            mDynamicTexts.addAll(newDynamicTexts);
        }
    }

    @Override
    public int getCount() {
        return mDynamicTexts.size();
    }

    @Override
    public Object getItem(int position) {
        return mDynamicTexts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        DynamicPushSettingViewHolder dynamicPushSettingViewHolder = null;
        // Views are looked up once when a row is inflated, then reused through the view tag when
        // the row is recycled.
        if(convertView==null) {
            dynamicPushSettingViewHolder                                     = new DynamicPushSettingViewHolder();
            convertView                                                      = mLayoutInflater.inflate( R.layout.item_dynamic_push_seting_adapter, null, false );
            dynamicPushSettingViewHolder.dynamicTitle                        = (TextView) convertView.findViewById(R.id.item_sting_title);
            dynamicPushSettingViewHolder.dynamicInstructions                 = (TextView) convertView.findViewById(R.id.item_sting_instructions);
            dynamicPushSettingViewHolder.dynamicLeftTogbInstructions         = (TextView) convertView.findViewById(R.id.item_sting_left_togb_instructions);
            dynamicPushSettingViewHolder.dynamicRightTogbInstructions        = (TextView) convertView.findViewById(R.id.item_sting_right_togb_instructions);
            dynamicPushSettingViewHolder.diynamicLeftToogle                  = (ToggleButton) convertView.findViewById(R.id.item_diynamic_left_toogle);
            dynamicPushSettingViewHolder.diynamicRightToogle                 = (ToggleButton) convertView.findViewById(R.id.item_diynamic_right_toogle);
            convertView.setTag(dynamicPushSettingViewHolder);
        }
        else{
            dynamicPushSettingViewHolder = (DynamicPushSettingViewHolder)convertView.getTag();
        }

        // Visibility is set in both branches because a recycled row may come from position 3 with
        // the right toggle hidden, or the other way round.
        if (position == 3){
            dynamicPushSettingViewHolder.dynamicRightTogbInstructions.setVisibility(View.GONE);
            dynamicPushSettingViewHolder.diynamicRightToogle.setVisibility(View.GONE);
        }else {
            dynamicPushSettingViewHolder.dynamicRightTogbInstructions.setVisibility(View.VISIBLE);
            dynamicPushSettingViewHolder.diynamicRightToogle.setVisibility(View.VISIBLE);
        }

        // Each map must iterate its keys in a fixed order, as a LinkedHashMap does. The first key
        // is the title, with its value as the description; the second is the left toggle label
        // with a Boolean state; the third is the right toggle. Keys past the third are ignored.
        Map<String, Object> proper = mDynamicTexts.get(position);

        int attrIndex = 0;
        for(String keyString:proper.keySet()){
            switch(attrIndex++) {
                case 0:
                    dynamicPushSettingViewHolder.dynamicTitle.setText(keyString);
                    if (Optional.fromNullable(proper.get(keyString)).isPresent())
                        dynamicPushSettingViewHolder.dynamicInstructions.setText(proper.get(keyString).toString());
                    break;
                case 1:
                    dynamicPushSettingViewHolder.dynamicLeftTogbInstructions.setText(keyString);
                    if (Optional.fromNullable(proper.get(keyString)).isPresent()){
                        // The listener is removed before setChecked so that restoring the stored
                        // state on a recycled row does not fire the callback and send a PUT. A new
                        // listener that captures this row's position is attached afterwards.
                        dynamicPushSettingViewHolder.diynamicLeftToogle.setOnCheckedChangeListener(null);
                        // The value must be a Boolean; any other type throws ClassCastException on
                        // the unboxing cast.
                        dynamicPushSettingViewHolder.diynamicLeftToogle.setChecked((boolean)(proper.get(keyString)));
                        dynamicPushSettingViewHolder.diynamicLeftToogle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton compoundButton, boolean states) {
                                assembledConfigurationInformation(position, states, 0);
                            }
                        });
                    }
                    break;
                case 2:
                    dynamicPushSettingViewHolder.dynamicRightTogbInstructions.setText(keyString);
                    if (Optional.fromNullable(proper.get(keyString)).isPresent()){
                        dynamicPushSettingViewHolder.diynamicRightToogle.setOnCheckedChangeListener(null);
                        dynamicPushSettingViewHolder.diynamicRightToogle.setChecked((boolean)(proper.get(keyString)));
                        dynamicPushSettingViewHolder.diynamicRightToogle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton compoundButton, boolean states) {
                                assembledConfigurationInformation(position, states, 1);
                            }
                        });
                    }
                    break;
            }
        }
        return convertView;
    }

    // toggleButtonPosition: 0 = left toggle (notice), 1 = right toggle (email)
     private void assembledConfigurationInformation(int position, boolean states, int toggleButtonPosition){
        // Maps row position and toggle side to a single setter: 0 is ticket reply, 1 is help
        // center, 2 is account, and 3 is monthly email with the left toggle only. For example,
        // turning on the right toggle of row 1 calls setHelpCenterEmail(true). Positions above 3,
        // and the right toggle on row 3, send a config with no field set by this method.
        UserNoticeConfig userNoticeConfig   = new UserNoticeConfig();
        switch(position) {
            case 0:
                if (toggleButtonPosition == 0) {
                    userNoticeConfig.setTicketReplyNotcie(states);
                } else {
                    userNoticeConfig.setTicketReplyEmail(states);
                }
                break;
            case 1:
                if (toggleButtonPosition == 0) {
                    userNoticeConfig.setHelpCenterNotice(states);
                } else {
                    userNoticeConfig.setHelpCenterEmail(states);
                }
                break;
            case 2:
                if (toggleButtonPosition == 0) {
                    userNoticeConfig.setAccountNotice(states);
                } else {
                    userNoticeConfig.setAccountEmail(states);
                }
                break;
            case 3:
                if (toggleButtonPosition == 0) {
                    userNoticeConfig.setMonthlyEmail(states);
                }
                break;
        }

        getUserNoticeConfigformation(userNoticeConfig);
    }

    private void getUserNoticeConfigformation(UserNoticeConfig userNoticeConfig){
        // The config is serialised to a JSON string and sent under the parameter name config. The
        // same endpoint receives every toggle change.
        NetWorkRequestParams requestParams = new NetWorkRequestParams("config", GJsonManagement.getInstance().toJson(userNoticeConfig,false));
        requestParams.setUseExistingJsonStreamer(true);
        mNetWorkRequest.put("/api/user_notice_config.json", requestParams, new NetAsynHttpRequestCallBack() {
            @Override
            public void sendSuccessMessage(int statusCode, NetWorkAnalyticalParameters analyticalParameters, Header[] headers, Object data) {
                // A null body is skipped. Otherwise the JSON is parsed as a ResultCodeObject, and
                // its status string is compared with "0".
                if (Optional.fromNullable(data).isPresent()) {
                    TypeToken<ResultCodeObject<Map<String, Object>>> typeToken = new TypeToken<ResultCodeObject<Map<String, Object>>>() {};
                    ResultCodeObject<Map<String, Object>> result = GJsonManagement.getInstance().fromJson(data.toString(), typeToken);
                    boolean resultPresent = Optional.fromNullable(result).isPresent();
                    if (resultPresent && result.getStatus().equals("0")){

                    }
                }
            }

            @Override
            public void sendFailureMessage(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            }

            @Override
            public NetWorkAnalyticalParameters getAnalyticalParameters(String url) {
                // Tells the network layer to parse the reply for this URL with its default
                // resolution policy.
                return(new NetWorkAnalyticalParameters(NetWorkHttpConstant.ResolutionPolicy.DEFAULTRESOLUTION, mContext, url));
            }
        });
    }


    /**
     * Holds the six row views so that getView avoids repeated findViewById calls.
     */
    private class DynamicPushSettingViewHolder {
        private TextView dynamicTitle;
        private TextView dynamicInstructions;
        private TextView dynamicLeftTogbInstructions;
        private TextView dynamicRightTogbInstructions;
        private ToggleButton diynamicLeftToogle;
        private ToggleButton diynamicRightToogle;
    }
}
