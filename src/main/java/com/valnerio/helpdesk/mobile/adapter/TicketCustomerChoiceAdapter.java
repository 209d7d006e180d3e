/*
 * Lists users for the ticket customer choice page on top of a selectable base list adapter,
 * supplying the row layout, the holder lookup and the row binding through overridden hooks.
 * setTicketCustomerChoiceData loads the users, rebuilds the selection from the list's own user
 * objects matched by id, and refreshes the view. Binding fills in name and email, shows a selected
 * or unselected marker only for adapter type 4, and shows the user's photo loaded by Picasso from
 * the server, or a default head image.
 */
package com.valnerio.helpdesk.mobile.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.mobile.adapter.base.ExpansionBaseListAdapter;
import com.valnerio.helpdesk.mobile.adapter.base.MyBaseSelectListAdapter;
import com.valnerio.helpdesk.mobile.entity.Attachment;
import com.valnerio.helpdesk.mobile.entity.User;
import com.valnerio.helpdesk.mobile.ui.base.BaseActivity;
import com.valnerio.helpdesk.mobile.utils.ValidateUtility;
import com.github.siyamed.shapeimageview.RoundedImageView;
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableMap;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TicketCustomerChoiceAdapter extends MyBaseSelectListAdapter<User> {
    /**
     * Only the value 4 changes behaviour in this class: it turns on the selection marker in each
     * row.
     */
    private int mAdapterType;
    /**
     * Kept as BaseActivity rather than a plain context because showImageView reads the network
     * client host through it and gives it to Picasso.
     */
    private BaseActivity mBaseActivity;

    /**
     * 填充三个参数的构造函数
     *
     * @param context     上下文
     * @param datas       数据
     * @param adapterType 适配器的类目
     */
    public TicketCustomerChoiceAdapter(BaseActivity context, List<User> datas, int adapterType) {
        super(context, datas);
        this.mBaseActivity = context;
        this.mAdapterType = adapterType;
    }

    /**
     * 设置ticket,customer选择页面的数据
     *
     * @param userItems    原来的用户列表信息
     * @param selectedItem 选择的用户列表信息
     */
    public void setTicketCustomerChoiceData(List<User> userItems, List<User> selectedItem) {
        upDateData(userItems);
        // When selectedItem is null or empty, setSelects is not called here, so this method leaves
        // the selection unchanged.
        if (Optional.fromNullable(selectedItem).isPresent() && selectedItem.size() > 0) {
            // Indexes the new list by id so each selected user can be swapped for the matching
            // object the list shows; if two users share an id, the later one wins.
            Map<Integer, User> mapUser = new HashMap<Integer, User>();
            for (User orgUser : userItems) {
                mapUser.put(orgUser.getId(), orgUser);
            }
            List<User> desUser = new ArrayList<User>();
            // Selected users whose id is not in userItems are dropped. Example: users with ids 1,
            // 2 and 3 and selected ids 2 and 5 give a selection holding only the list's user 2.
            for (User selUser : selectedItem) {
                User user = mapUser.get(selUser.getId());
                if (Optional.fromNullable(user).isPresent()) {
                    desUser.add(user);
                }
            }
            setSelects(desUser);
        }
        // Refreshes the view whether or not the selection was rebuilt.
        this.notifyDataSetChanged();
    }

    /**
     * Left empty, so no layout parameters of the row are changed here.
     */
    @Override
    protected void setLayoutParams(View convertView) {
        //nothing
    }

    @Override
    protected int getLayout() {
        return R.layout.item_customer_list;
    }

    @Override
    protected ExpansionBaseListAdapter<User>.ViewHolder getViewHolder(View convertView) {
        CustomerNameListViewHolder eventListViewHolder = new CustomerNameListViewHolder();
        eventListViewHolder.customUserImage = (RoundedImageView) convertView.findViewById(R.id.custom_user_image);
        eventListViewHolder.customerNameText = (TextView) convertView.findViewById(R.id.item_customer_name_text);
        eventListViewHolder.customerEmailText = (TextView) convertView.findViewById(R.id.item_customer_email_text);
        eventListViewHolder.customerSelectedGroup = (ImageView) convertView.findViewById(R.id.item_customer_selected_item_group);
        return eventListViewHolder;
    }

    @Override
    protected void bindView(View convertView, ExpansionBaseListAdapter<User>.ViewHolder holder, User data, int position) {
        CustomerNameListViewHolder eventListViewHolder = (CustomerNameListViewHolder) holder;
        eventListViewHolder.customerNameText.setText(data.getName());
        eventListViewHolder.customerEmailText.setText(data.getEmail());
        // adapter type 4 shows the selection marker
        if (mAdapterType == 4) {
            eventListViewHolder.customerSelectedGroup.setVisibility(View.VISIBLE);
            // Both branches set an image, so a recycled row never keeps the previous user's
            // marker.
            if (isSelect(data)) {
                eventListViewHolder.customerSelectedGroup.setImageResource(R.drawable.icon_checked);
            } else {
                eventListViewHolder.customerSelectedGroup.setImageResource(R.drawable.corner_full_1);
            }
        } else {
            // GONE rather than INVISIBLE, so for other adapter types the marker takes no room in
            // the row.
            eventListViewHolder.customerSelectedGroup.setVisibility(View.GONE);
        }
        //设置用户头像
        if (Optional.fromNullable(data.getPhoto()).isPresent()) {
            this.showImageView(data.getPhoto(), eventListViewHolder.customUserImage);
        } else {
            // Resetting to the default image keeps a recycled row from showing the previous user's
            // photo.
            eventListViewHolder.customUserImage.setImageResource(R.drawable.head);
        }
    }

    /**
     * Requests the photo at half its stored width and height; any half of zero or less falls back
     * to 400. Example: a 1200 by 1 photo gives 600 and 0, so the request is 600 by 400.
     */
    private void showImageView(Attachment photo, ImageView imageView) {
        int w = photo.getWidth() / 2;
        int h = photo.getHeight() / 2;
        if (w <= 0) {
            w = 400;
        }
        if (h <= 0) {
            h = 400;
        }
        Map<String, Object> tokens = ImmutableMap.of(
                "contentUrl", photo.getContentUrl()
        );
        // The URL is the network client's host followed by the attachment path template, with the
        // photo's contentUrl given as the token for {contentUrl}.
        String url = mBaseActivity.getEweiHelpApplication().getNetWorkHttpClient().getmNetWorkHttpClientHost() + ValidateUtility.replaceUrlExpression(tokens, "/api/attachment/{contentUrl}");
        // The head drawable shows while loading and on error; centerInside scales the image to fit
        // within w by h without cropping.
        Picasso.with(mBaseActivity).load(url).
                placeholder(R.drawable.head).
                error(R.drawable.head).
                resize(w, h).
                centerInside().
                into(imageView);
    }

    private class CustomerNameListViewHolder extends ExpansionBaseListAdapter<User>.ViewHolder {
        RoundedImageView customUserImage;
        TextView customerNameText;
        TextView customerEmailText;
        ImageView customerSelectedGroup;
    }
}
