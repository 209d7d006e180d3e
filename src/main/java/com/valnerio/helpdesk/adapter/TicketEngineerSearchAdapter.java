/*
 * Shows a searchable list of people for copy-to selection, each row with a checkbox, head image,
 * name and email. Rows are EngineerInfo wrappers that pair a CopyTo with a check flag. addList,
 * addListClear and addListCT fill or replace the rows, setCheck and the checkbox listener change
 * the flags, and getSelectItem returns the checked CopyTo entries. This adapter extends
 * BaseAdapter directly and inflates a new row view on every getView call.
 */
package com.valnerio.helpdesk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.application.BaseActivity;
import com.valnerio.helpdesk.entity.CopyTo;
import com.valnerio.helpdesk.mobile.entity.Engineer;
import com.valnerio.helpdesk.mobile.entity.User;
import com.valnerio.helpdesk.image.AsyncImageLoader;
import com.valnerio.helpdesk.utility.Utils;
import com.github.siyamed.shapeimageview.RoundedImageView;
import com.google.common.base.Optional;
import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.List;

public class TicketEngineerSearchAdapter extends BaseAdapter {
    private BaseActivity mBaseActivity;
    private AsyncImageLoader mImageLoader;
    private String mHost;   //获取图片域名
    /**
     * Row data in display order; it is created in the constructor and changed only by the methods
     * below.
     */
    private List<EngineerInfo> mDatas;
    private boolean mShowOption;
    // 多选的 BaseAdapter


    public TicketEngineerSearchAdapter(Context context,boolean showOption) {
        super();
        mBaseActivity = (BaseActivity)context;
        mImageLoader = new AsyncImageLoader();
        mHost = (String)mBaseActivity.mEweiHelpDeskApplication.getmSharedPrefs().getParam("provider_domain", "");

        mShowOption = showOption;
        mDatas = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return mDatas == null ? 0 : mDatas.size();
    }

    @Override
    public EngineerInfo getItem(int position) {
        return mDatas == null ? null : mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position serves as the item id.
        return position;
    }

    /**
     * Flips the flag in place, and the set call writes back the same object. No redraw happens
     * here, so a visible checkbox changes only on the next redraw.
     */
    public void setCheck( int position ){
        EngineerInfo thisInfo = getItem(position);
        thisInfo.isCheak = !thisInfo.isCheak;
        mDatas.set(position, thisInfo);
    }

    /**
     * Matches rows by user id with equals and skips rows that hold only an email. The first match
     * is checked; with no match, the user is appended as a new checked row.
     */
    public void setCheck( User userInfo ){

        boolean isHasUser = false;
        for(EngineerInfo itemEng : mDatas){
            if(itemEng.ctUser.user != null && itemEng.ctUser.user.id.equals(userInfo.id)){
                isHasUser = true;
                itemEng.isCheak = true;
                break;
            }
        }
        if(!isHasUser){
            mDatas.add(new EngineerInfo( userInfo , true ));
        }
        notifyDataSetChanged();
    }

    public List<CopyTo> getSelectItem(){
        List<CopyTo> cts = new ArrayList<>();
        // Checked rows with a user get that user's email copied into their CopyTo before it is
        // returned, so the stored CopyTo objects themselves change. Rows without a user keep their
        // own email.
        for(EngineerInfo itemEng : mDatas){
            if(itemEng.isCheak){
                if(itemEng.ctUser.user != null){
                    itemEng.ctUser.email = itemEng.ctUser.user.email;
                }
                cts.add(itemEng.ctUser);
            }
        }
        return cts;
    }

    /**
     * Appends without removing existing rows, so repeated calls accumulate rows, each starting
     * unchecked.
     */
    public void addList( List<Engineer> userInfo ){

        for(Engineer itemUser : userInfo){
            mDatas.add(new EngineerInfo( itemUser.user ));
        }

        notifyDataSetChanged();
    }

    /**
     * Replaces all rows with the given engineers, all unchecked, which drops earlier check marks.
     */
    public void addListClear( List<Engineer> userInfo ){

        mDatas.clear();
        for(Engineer itemUser : userInfo){
            mDatas.add(new EngineerInfo( itemUser.user ));
        }
        notifyDataSetChanged();
    }

    /**
     * Replaces all rows with the given CopyTo entries, all checked.
     */
    public void addListCT( List<CopyTo> userInfo ){

        mDatas.clear();
        for(CopyTo itemUser : userInfo){
            mDatas.add(new EngineerInfo( itemUser, true ));
        }
        notifyDataSetChanged();
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {


        // A fresh view is inflated each time and convertView is ignored, so no row state carries
        // over between positions.
        View view = LayoutInflater.from(mBaseActivity).inflate( R.layout.listview_item_engineer_list_search , null);
        ItemViewHolder holder = new ItemViewHolder();
        holder.mIvOption = (CheckBox)view.findViewById(R.id.iv_engr_search_option);
        holder.mRivHead = (RoundedImageView)view.findViewById(R.id.riv_engr_search_head);
        holder.mTvName = (TextView)view.findViewById(R.id.tv_engr_search_name);
        holder.mTvEmail = (TextView)view.findViewById(R.id.tv_engr_search_email);

        view.setTag(holder);

        final EngineerInfo tempInfo = mDatas.get(position);
        // With options hidden, the checkbox keeps the layout's visibility and is only unchecked.
        if(mShowOption){
            holder.mIvOption.setVisibility(View.VISIBLE);
            holder.mIvOption.setChecked(tempInfo.isCheak);
        }else{
            holder.mIvOption.setChecked(false);
        }

        // A row with no user is an email-only recipient: the name view is hidden and the email
        // comes from the CopyTo.
        if(tempInfo.ctUser.user != null){
            if(Optional.fromNullable(tempInfo.ctUser.user.photo).isPresent()
                    &&!Strings.isNullOrEmpty(tempInfo.ctUser.user.photo.contentUrl)){
                loadImage(holder.mRivHead,R.mipmap.head,tempInfo.ctUser.user.photo.contentUrl,false);
            }else{
                holder.mRivHead.setImageResource(R.mipmap.head);
            }
            holder.mTvName.setText(tempInfo.ctUser.user.name);
            holder.mTvEmail.setText(tempInfo.ctUser.user.email);
        }else{
            holder.mTvName.setVisibility(View.GONE);
            holder.mTvEmail.setText(tempInfo.ctUser.email);
        }

        // The listener writes changes straight into this row's EngineerInfo, so getSelectItem sees
        // them without any call to setCheck. It is attached after the setChecked calls above.
        holder.mIvOption.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                tempInfo.isCheak = isChecked;
            }
        });
        return view;
    }

    private class ItemViewHolder {
        CheckBox mIvOption;
        RoundedImageView mRivHead;
        TextView mTvName;
        TextView mTvEmail;
    }

    private void loadImage(ImageView iv, int resId, String contentUrl, boolean isThumbnail){
        String url = mHost + Utils.replaceURL("/api/attachment/{contentUrl}", contentUrl);
        if(!Strings.isNullOrEmpty(url)){
            iv.setTag(url);
            mImageLoader.showImageAsync(iv,url,resId,isThumbnail);
        }
    }

    /**
     * Pairs a recipient with its check flag; the adapter reads and writes isCheak directly.
     */
    public class EngineerInfo{
        CopyTo ctUser;
        boolean isCheak;

        /**
         * Keeps the caller's CopyTo object itself, so rows added by addListCT share it with the
         * list that was passed in.
         */
        public EngineerInfo(CopyTo ctUser , boolean isCheak){
            super();
            this.ctUser = new CopyTo();
            this.ctUser = ctUser;
            this.isCheak = isCheak;
        }

        /**
         * Wraps a user in a new CopyTo, unchecked.
         */
        public EngineerInfo(User user){

            ctUser = new CopyTo();
            ctUser.user = user;
            isCheak = false;
        }

        public EngineerInfo(User user , boolean isCheak){
            super();
            this.ctUser = new CopyTo();
            this.ctUser.user = user;
            this.isCheak = isCheak;
        }

        public CopyTo getUser() {
            return ctUser;
        }

    }

}
