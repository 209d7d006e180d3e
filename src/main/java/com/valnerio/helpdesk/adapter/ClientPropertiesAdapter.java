/*
 * Renders a list of client properties as rows and writes edits back into the bound items. The base
 * list adapter inflates the row layout, builds an ItemViewHolder through getViewHolder and calls
 * bindView for each position. bindView shows or hides the avatar, edit box, text, toggle and
 * detail arrow. A row with a custom field takes one path, and any other row is chosen by its
 * title. Edit-box changes flow back into the ClientProperty at that position through a
 * TextWatcher, so the list itself holds the edited values. Avatars come from a local file or from
 * an attachment URL built on the stored host.
 */
package com.valnerio.helpdesk.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.adapter.base.BaseListAdapter;
import com.valnerio.helpdesk.application.BaseActivity;
import com.valnerio.helpdesk.entity.ClientProperty;
import com.valnerio.helpdesk.mobile.entity.Tags;
import com.valnerio.helpdesk.image.AsyncImageLoader;
import com.valnerio.helpdesk.utility.Utils;
import com.github.siyamed.shapeimageview.RoundedImageView;
import com.google.common.base.Optional;
import com.google.common.base.Strings;

import java.util.List;

public class ClientPropertiesAdapter extends BaseListAdapter<ClientProperty> {

    /**
     * Shared by all rows; loadImage hands every remote avatar fetch to this one loader.
     */
    private AsyncImageLoader mImageLoader;

    /**
     * Views of one row, plus the watcher currently attached to its edit box. The watcher is kept
     * so a recycled row can detach it before it is bound again.
     */
    private class ItemViewHolder extends ViewHolder {
        TextView mTvTitle;

        RoundedImageView mRivHead;

        EditText mEtContent;
        TextView mTvContent;

        ToggleButton mTbCheck;

        ImageView mIvDetail;

        TextWatcher mWatcher;
    }

    private BaseActivity mBaseActivity;

    /**
     * Read once at construction from the "provider_domain" parameter, with an empty string as the
     * default, and put in front of every attachment URL.
     */
    private String mHost;

    public ClientPropertiesAdapter(Context context) {
        super(context);
        // The cast requires the adapter to be created with a BaseActivity, whose application
        // object supplies the stored parameters.
        mBaseActivity = (BaseActivity) context;
        mImageLoader = new AsyncImageLoader();
        mHost = (String) mBaseActivity.mEweiHelpDeskApplication.getmSharedPrefs().getParam("provider_domain", "");
    }

    @Override
    protected int getLayout() {
        return R.layout.listview_item_client_properties;
    }

    @Override
    protected ViewHolder getViewHolder(View convertView) {
        ItemViewHolder ivh = new ItemViewHolder();

        ivh.mTvTitle = (TextView) convertView.findViewById(R.id.tv_cp_title);
        ivh.mRivHead = (RoundedImageView) convertView.findViewById(R.id.riv_cp_head);
        ivh.mEtContent = (EditText) convertView.findViewById(R.id.et_cp_content);
        ivh.mTvContent = (TextView) convertView.findViewById(R.id.tv_cp_content);
        ivh.mTbCheck = (ToggleButton) convertView.findViewById(R.id.tb_cp_check);
        ivh.mIvDetail = (ImageView) convertView.findViewById(R.id.iv_cp_detail);

        return ivh;
    }

    @Override
    protected void bindView(final ViewHolder viewHolder, ClientProperty clientProperty, final int position) {
        ItemViewHolder ivh = (ItemViewHolder) viewHolder;

        ivh.mTvTitle.setText(clientProperty.title);
        // Rows are recycled, so every view is made visible and the text and hint are cleared
        // first. The branches below then hide whatever a given item does not use.
        ivh.mRivHead.setVisibility(View.VISIBLE);
        ivh.mEtContent.setVisibility(View.VISIBLE);
        ivh.mTvContent.setVisibility(View.VISIBLE);
        ivh.mTbCheck.setVisibility(View.VISIBLE);
        ivh.mIvDetail.setVisibility(View.VISIBLE);
        ivh.mTvContent.setText("");
        ivh.mTvContent.setHint(null);
        // Detaching the old watcher first stops the setText calls below from writing this row's
        // values into the item that the recycled row showed before.
        if (ivh.mWatcher != null) {
            ivh.mEtContent.removeTextChangedListener(ivh.mWatcher);
            ivh.mWatcher = null;
        }

        // Custom-field rows show only the title and read-only text, and no watcher is attached in
        // this branch.
        if (Optional.fromNullable(clientProperty.customField).isPresent()) {
            ivh.mRivHead.setVisibility(View.GONE);
            ivh.mEtContent.setVisibility(View.GONE);
            ivh.mTbCheck.setVisibility(View.GONE);

            // A required field gets an asterisk after its title, so a title "Level" is shown as
            // "Level*".
            if (clientProperty.customField.required) {
                ivh.mTvTitle.setText(clientProperty.customField.title + "*");
            } else {
                ivh.mTvTitle.setText(clientProperty.customField.title);
            }

            ivh.mTvContent.setHint(clientProperty.customField.notes);
            ivh.mTvContent.setText(clientProperty.customField.value);
        } else {
            // A title that matches none of these cases keeps every view visible, as reset above.
            switch (clientProperty.title) {
                case "头像":
                    ivh.mEtContent.setVisibility(View.GONE);
                    ivh.mTvContent.setVisibility(View.GONE);
                    ivh.mTbCheck.setVisibility(View.GONE);

                    // A local file path wins over the remote URL; with neither, the image view is
                    // left as it was.
                    if (!Strings.isNullOrEmpty(clientProperty.localFile)) {
                        Bitmap bmp = Utils.getSmallBitmap(clientProperty.localFile, 320, 240);
                        ivh.mRivHead.setImageBitmap(bmp);
                    } else if (!Strings.isNullOrEmpty(clientProperty.contentUrl)) {
                        loadImage(ivh.mRivHead, R.mipmap.head, clientProperty.contentUrl, false);
                    }
                    break;
                case "标签":
                    ivh.mRivHead.setVisibility(View.GONE);
                    ivh.mEtContent.setVisibility(View.GONE);
                    ivh.mTbCheck.setVisibility(View.GONE);

                    if (Optional.fromNullable(clientProperty.tags).isPresent()) {
                        ivh.mTvContent.setText(extractTagContent(clientProperty.tags));
                    }
                    break;
                case "共享工单":
                    // INVISIBLE rather than GONE keeps these views' space, so the toggle keeps its
                    // place in the row.
                    ivh.mRivHead.setVisibility(View.INVISIBLE);
                    ivh.mEtContent.setVisibility(View.INVISIBLE);
                    ivh.mTvContent.setVisibility(View.INVISIBLE);
                    ivh.mIvDetail.setVisibility(View.GONE);

                    // A null check counts as unchecked. The toggle is set on every bind, so no
                    // state carries over from a recycled row.
                    if (Optional.fromNullable(clientProperty.check).isPresent() && clientProperty.check)
                        ivh.mTbCheck.setChecked(true);
                    else
                        ivh.mTbCheck.setChecked(false);
                    break;
                case "所属客户组":
                    ivh.mRivHead.setVisibility(View.GONE);
                    ivh.mEtContent.setVisibility(View.GONE);
                    ivh.mTbCheck.setVisibility(View.GONE);

                    if (Optional.fromNullable(clientProperty.userGroup).isPresent()) {
                        ivh.mTvContent.setText(clientProperty.userGroup.name);
                    }
                    break;
                case "手机":
                    ivh.mRivHead.setVisibility(View.GONE);
                    ivh.mTvContent.setVisibility(View.GONE);
                    ivh.mTbCheck.setVisibility(View.GONE);
                    ivh.mIvDetail.setVisibility(View.GONE);

                    // The phone, email and name rows differ only in the input type set on the
                    // shared edit box before its text is filled from content.
                    ivh.mEtContent.setInputType(InputType.TYPE_CLASS_PHONE);//输入框为电话号码
                    ivh.mEtContent.setText(clientProperty.content);
                    break;
                case "Email":
                    ivh.mRivHead.setVisibility(View.GONE);
                    ivh.mTvContent.setVisibility(View.GONE);
                    ivh.mTbCheck.setVisibility(View.GONE);
                    ivh.mIvDetail.setVisibility(View.GONE);

                    ivh.mEtContent.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);//输入框为邮箱
                    ivh.mEtContent.setText(clientProperty.content);
                    break;
                case "姓名*":
                    ivh.mRivHead.setVisibility(View.GONE);
                    ivh.mTvContent.setVisibility(View.GONE);
                    ivh.mTbCheck.setVisibility(View.GONE);
                    ivh.mIvDetail.setVisibility(View.GONE);

                    ivh.mEtContent.setInputType(InputType.TYPE_CLASS_TEXT);//输入框为普通文本
                    ivh.mEtContent.setText(clientProperty.content);
                    break;
            }

            // Attached only after the text is set, so only later edits reach the item. It looks
            // the item up by the captured position at change time and stores the whole text in
            // content. It is also attached on avatar, tag, share and group rows, where the edit
            // box is hidden.
            ivh.mWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    ClientProperty cp = getItem(position);
                    cp.content = s.toString();
                }
            };
            ivh.mEtContent.addTextChangedListener(ivh.mWatcher);
        }
    }

    /**
     * Fills contentUrl into the attachment path template and puts mHost in front. It then tags the
     * view with that URL and passes the view, URL, fallback resource and thumbnail flag to the
     * loader.
     */
    private void loadImage(ImageView iv, int resId, String contentUrl, boolean isThumbnail) {
        String url = mHost + Utils.replaceURL("/api/attachment/{contentUrl}", contentUrl);

        if (!Strings.isNullOrEmpty(url)) {
            iv.setTag(url);
            mImageLoader.showImageAsync(iv, url, resId, isThumbnail);
        }
    }

    /**
     * Joins the names of checked tags with ", " in list order. For tags A checked, B unchecked and
     * C checked it returns "A, C"; with none checked it returns an empty string.
     */
    private String extractTagContent(List<Tags> tags) {
        StringBuffer sb = new StringBuffer();
        for (Tags tag : tags) {
            if (tag.isChecked()) {
                // The separator goes only before names after the first one appended.
                if(sb.toString().isEmpty()) {
                    sb.append(tag.name);
                }else{
                    sb.append(", " + tag.name);
                }
            }
        }
        return sb.toString();
    }
}
