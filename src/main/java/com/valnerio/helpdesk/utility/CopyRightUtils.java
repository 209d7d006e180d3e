package com.valnerio.helpdesk.utility;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.application.EweiDeskInfo;
import com.valnerio.helpdesk.entity.OEMConfig;

public class CopyRightUtils {


    private boolean isHideCopyright = false;
    private boolean isEweiApp = Utils.equals("ewei", "ewei");

    private ImageView mIvCopyright;
    private TextView mTvCopyright;
    private LinearLayout mLLLogoInfo;
    private Activity context;
    /**
     * Returns a new object bound to the given activity on every call; no instance is shared.
     */
    public static CopyRightUtils getInstance(Activity activity) {
        return new CopyRightUtils(activity);
    }

    private CopyRightUtils(Activity context) {
        this.context = context;
        mIvCopyright = context.getWindow().getDecorView().findViewById(R.id.iv_ewei_copyright);
        mTvCopyright = context.getWindow().getDecorView().findViewById(R.id.tv_ewei_copyright);
        mLLLogoInfo = context.getWindow().getDecorView().findViewById(R.id.ll_ewei_logo_info);
        mLLLogoInfo.setVisibility(View.GONE);
        mTvCopyright.setVisibility(View.GONE);
        mIvCopyright.setVisibility(View.GONE);

        // An empty string means no OEM config was stored, and isHideCopyright keeps its default of
        // false.
        String oemStr = EweiDeskInfo.getmSharedPrefs().getParam("oem_config","").toString();
        if(!TextUtils.isEmpty(oemStr)) {
            OEMConfig oemConfig = GsonUtils.parsingHttpToT(oemStr, OEMConfig.class);

            if(oemConfig!=null && oemConfig.open) {
                isHideCopyright = oemConfig.hideCopyright;
            }
        }
    }

    public void showCopyRight() {
        if (!isEweiApp){
            switch ("publicVersion"){
                case "ytong":
                    mTvCopyright.setVisibility(View.VISIBLE);
                    mTvCopyright.setText("2000-2019示例物流版权所有 \r\n All rights reserved.");
                    break;
                case "sneh":
                        mIvCopyright.setVisibility(View.VISIBLE);
                    mIvCopyright.setVisibility(View.VISIBLE);
                    mIvCopyright.setImageResource(OemUtils.getCopyright(context));
                    break;
                default:
                    mIvCopyright.setVisibility(View.VISIBLE);
                    mIvCopyright.setVisibility(View.VISIBLE);
                    mIvCopyright.setImageResource(OemUtils.getCopyright(context));
            }
        }else if(isHideCopyright) {
            String copyright = (String)EweiDeskInfo.getmSharedPrefs().getParam("provider_info_name","");

            if(!TextUtils.isEmpty(copyright)) {
                mTvCopyright.setVisibility(View.VISIBLE);
                mTvCopyright.setText(copyright);
            }
        }else {
            mTvCopyright.setVisibility(View.VISIBLE);
            mTvCopyright.setText("Copyright © 2018 Example Inc.\r\n" +
                    " All rights reserved.");
        }
    }

    /**
     * The logo block is made INVISIBLE rather than GONE, so it still takes up its space in the
     * layout.
     */
    public void showLogoInfo(){
        if (isEweiApp&&!isHideCopyright){
            mLLLogoInfo.setVisibility(View.VISIBLE);
        }else {
            mLLLogoInfo.setVisibility(View.INVISIBLE);
        }

    }
}
