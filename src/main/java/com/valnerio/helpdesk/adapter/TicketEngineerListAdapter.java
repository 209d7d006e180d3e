/*
 * Lists engineers, and service-desk rows, with an optional check icon for picking copy-to
 * recipients. Picks are kept in a map from user id to CopyTo: setSelectIds seeds it, clickItem
 * toggles it, getSelectItem copies it out, and bindView reads it to choose the icon. Engineer rows
 * also load a head photo asynchronously from an attachment URL built on the provider domain, which
 * is read from shared preferences at construction.
 */
package com.valnerio.helpdesk.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.adapter.base.BaseListAdapter;
import com.valnerio.helpdesk.application.BaseActivity;
import com.valnerio.helpdesk.entity.CopyTo;
import com.valnerio.helpdesk.mobile.entity.Engineer;
import com.valnerio.helpdesk.image.AsyncImageLoader;
import com.valnerio.helpdesk.utility.Utils;
import com.valnerio.helpdesk.utility.ValueTransform;
import com.github.siyamed.shapeimageview.RoundedImageView;
import com.google.common.base.Optional;
import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TicketEngineerListAdapter extends BaseListAdapter<Engineer> {
    private BaseActivity mBaseActivity;
    private AsyncImageLoader mImageLoader;
    private String mHost;   //获取图片域名
    /**
     * Selected recipients keyed by user id, so each id appears at most once.
     */
    private Map<Integer,CopyTo> mMapCopyTo = new HashMap<>();
    /**
     * When false, the option icon is neither made visible nor updated in bindView.
     */
    private boolean mShowOption;

    public TicketEngineerListAdapter(Context context,boolean showOption) {
        super(context);
        // The context must be a BaseActivity; any other context fails this cast.
        mBaseActivity = (BaseActivity)context;
        mImageLoader = new AsyncImageLoader();
        // Read once here with "" as the default, so a later change to the preference does not
        // reach this adapter.
        mHost = (String)mBaseActivity.mEweiHelpDeskApplication.getmSharedPrefs().getParam("provider_domain", "");

        mShowOption = showOption;
    }

    /**
     * 设置已经选择的用户
     * @param ccs
     */
    public void setSelectIds(List<CopyTo> ccs){
        // Entries with a null user are skipped, and a repeated id keeps the last CopyTo. Nothing
        // is cleared first, so each call adds to earlier picks, and no redraw is triggered here.
        if(ccs!=null){
            for(CopyTo ct:ccs){
                if(ct.user!=null){
                    mMapCopyTo.put(ct.user.id,ct);
                }
            }
        }
    }

    public void clickItem(Engineer egr){
        // An id not in the map gets a fresh CopyTo wrapping the engineer's user, while an id
        // already there is removed. The engineer must have a non-null user.
        CopyTo ct = mMapCopyTo.get(egr.user.id);
        if(ct==null){
            CopyTo newCT = new CopyTo();
            newCT.user = egr.user;
            mMapCopyTo.put(egr.user.id,newCT);
        }else{
            mMapCopyTo.remove(egr.user.id);
        }
        notifyDataSetChanged();
    }

    public List<CopyTo> getSelectItem(){
        // Returns a new list in HashMap order, so changing the list does not alter the selection
        // map, although the CopyTo objects are shared with it.
        List<CopyTo> cts = new ArrayList<>();
        for(CopyTo ct:mMapCopyTo.values()){
            cts.add(ct);
        }
        return cts;
    }

    @Override
    protected int getLayout() {
        return R.layout.listview_item_engineer_list;
    }

    @Override
    protected ViewHolder getViewHolder(View convertView) {
        ItemViewHolder ivh = new ItemViewHolder();
        ivh.mIvOption = (ImageView)convertView.findViewById(R.id.iv_engr_option);
        // The icon is made visible only when options are shown; otherwise the layout's own
        // visibility stands.
        if(mShowOption){
            ivh.mIvOption.setVisibility(View.VISIBLE);
        }
        ivh.mRivHead = (RoundedImageView)convertView.findViewById(R.id.riv_engr_head);
        ivh.mTvName = (TextView)convertView.findViewById(R.id.tv_engr_name);
        ivh.mLLRelated = (LinearLayout)convertView.findViewById(R.id.ll_engr_related);
        ivh.mTvTicketAmount = (TextView)convertView.findViewById(R.id.tv_engr_ticket_amount);
        ivh.mTvSessAmount = (TextView)convertView.findViewById(R.id.tv_engr_session_amount);
        return ivh;
    }

    @Override
    protected void bindView(ViewHolder viewHolder, Engineer engineer, int position) {
        ItemViewHolder ivh = (ItemViewHolder)viewHolder;

        if(mShowOption){
            // Shows the checked icon exactly when this engineer's user id is in the selection map.
            CopyTo ct = mMapCopyTo.get(engineer.user.id);
            if(ct==null){
                ivh.mIvOption.setImageResource(R.mipmap.gongdan_weixuanzhong);
            }else{
                ivh.mIvOption.setImageResource(R.mipmap.gongdan_xuanzhong);
            }
        }

        // id 0 marks a service-desk row. The name is cleared when defaultServiceDesk is absent.
        if(engineer.id==0){  //如果是服务台
            // A service-desk row hides the head image and the counts area and shows only the desk
            // name as converted by ValueTransform.
            ivh.mRivHead.setVisibility(View.GONE);
            ivh.mLLRelated.setVisibility(View.GONE);
            if(Optional.fromNullable(engineer.defaultServiceDesk).isPresent()){
                ivh.mTvName.setText(ValueTransform.chgServiceDeskName(engineer.defaultServiceDesk.name));
            }else{
                ivh.mTvName.setText("");
            }

        }else{
            // Both views are set visible explicitly because the service-desk branch hides them.
            ivh.mRivHead.setVisibility(View.VISIBLE);
            ivh.mLLRelated.setVisibility(View.VISIBLE);
            // The photo is loaded only when both the photo and its contentUrl are present;
            // otherwise the default head image is shown.
            if(Optional.fromNullable(engineer.user.photo).isPresent()
                    &&!Strings.isNullOrEmpty(engineer.user.photo.contentUrl)){
                loadImage(ivh.mRivHead,R.mipmap.head,engineer.user.photo.contentUrl,false);
            }else{
                ivh.mRivHead.setImageResource(R.mipmap.head);
            }
            ivh.mTvName.setText(engineer.user.name);
            // Counts are cleared when absent.
            if(Optional.fromNullable(engineer.countTicket).isPresent()){
                ivh.mTvTicketAmount.setText(engineer.countTicket.toString());
            }else{
                ivh.mTvTicketAmount.setText("");
            }
            if(Optional.fromNullable(engineer.countChat).isPresent()){
                ivh.mTvSessAmount.setText(engineer.countChat.toString());
            }else{
                ivh.mTvSessAmount.setText("");
            }
        }
    }

    private void loadImage(ImageView iv, int resId, String contentUrl, boolean isThumbnail){
        // contentUrl is put into the attachment path template through Utils.replaceURL, and the
        // result is prefixed with mHost.
        String url = mHost + Utils.replaceURL("/api/attachment/{contentUrl}", contentUrl);
        if(!Strings.isNullOrEmpty(url)){
            // The view's tag records the URL it was last asked to show, and resId is passed to the
            // loader as the default image.
            iv.setTag(url);
            mImageLoader.showImageAsync(iv,url,resId,isThumbnail);
        }
    }

    /**
     * Holds the row's views, found once in getViewHolder and filled in bindView.
     */
    private class ItemViewHolder extends ViewHolder{
        ImageView mIvOption;
        RoundedImageView mRivHead;
        TextView mTvName;
        LinearLayout mLLRelated;
        TextView mTvTicketAmount;
        TextView mTvSessAmount;
    }
}
