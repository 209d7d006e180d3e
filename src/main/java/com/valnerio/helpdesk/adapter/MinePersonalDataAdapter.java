/*
 * Binds the personal-data list, where each row shows a title and then, chosen by row position,
 * either an avatar image or an editable text field. Edits flow back into the list items through a
 * TextWatcher that writes the field's text into the StringObject at that row's position, so the
 * items hold what the user typed. Touching a field records its position in mPos. Each later bind
 * gives focus to that row and clears it on every other row, so focus follows the touched row
 * across rebinding.
 */
package com.valnerio.helpdesk.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.adapter.base.BaseListAdapter;
import com.valnerio.helpdesk.application.BaseActivity;
import com.valnerio.helpdesk.entity.ImageInfo;
import com.valnerio.helpdesk.entity.StringObject;
import com.valnerio.helpdesk.image.AsyncImageLoader;
import com.valnerio.helpdesk.utility.Utils;
import com.github.siyamed.shapeimageview.RoundedImageView;
import com.google.common.base.Optional;
import com.google.common.base.Strings;

public class MinePersonalDataAdapter extends BaseListAdapter<StringObject> {

    private BaseActivity mBaseActivity;
    private AsyncImageLoader mImageLoader;
    private String mHost;
    // Row whose text field was last touched; it gets the focus back when rebound
    private int mPos;

    public MinePersonalDataAdapter(Context context) {
        super(context);
        // The context must be a BaseActivity; any other context throws ClassCastException here.
        mBaseActivity = (BaseActivity) context;
        mImageLoader = new AsyncImageLoader();
        // The provider domain is read once, here, and prefixed to every attachment URL built in
        // loadImage; later changes to the preference are not seen by this adapter.
        mHost = (String) mBaseActivity.mEweiHelpDeskApplication.getmSharedPrefs().getParam("provider_domain", "");
    }

    @Override
    protected int getLayout() {
        return R.layout.listview_item_mine_personal_data;
    }

    @Override
    protected ViewHolder getViewHolder(View convertView) {
        ItemViewHolder ivh = new ItemViewHolder();
        ivh.mTvTitle = (TextView) convertView.findViewById(R.id.tv_mine_pd_title);
        ivh.mRivHead = (RoundedImageView) convertView.findViewById(R.id.riv_mine_pd_content);
        ivh.mEtContent = (EditText) convertView.findViewById(R.id.et_mine_pd_content);
        ivh.mIvDetail = (ImageView) convertView.findViewById(R.id.iv_mine_pd_detail);
        return ivh;
    }

    @Override
    protected void bindView(ViewHolder viewHolder, StringObject stringObject, final int position) {
        ItemViewHolder ivh = (ItemViewHolder) viewHolder;

        // Optional views are hidden and the field is re-enabled first, because the holder may come
        // from a row of another kind; the switch below shows only what this row needs.
        ivh.mRivHead.setVisibility(View.GONE);
        ivh.mEtContent.setVisibility(View.GONE);

        ivh.mEtContent.setEnabled(true);
        // The old watcher is detached before setText below. Otherwise setting the text would fire
        // it and write this row's text into the item at the position the view was last bound to.
        if (ivh.mWatcher != null)
            ivh.mEtContent.removeTextChangedListener(ivh.mWatcher);
        ivh.mIvDetail.setVisibility(View.GONE);
        // Recording on ACTION_UP and returning false leaves the EditText's own touch handling,
        // such as focus and cursor placement, intact.
        ivh.mEtContent.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP)
                    mPos = position;
                return false;
            }
        });

        // mPos starts at 0, the avatar row, whose field is hidden, so no visible field takes focus
        // until one is touched.
        if (mPos == position) {
            ivh.mEtContent.requestFocus();
        } else {
            ivh.mEtContent.clearFocus();
        }

        ivh.mTvTitle.setText(stringObject.title);

        // Row roles are fixed by position: 0 is the avatar, whose obj is an ImageInfo; 1 is
        // read-only text; 3 takes phone input; every other row takes multi-line text. Every row
        // except 0 must carry a String in obj.
        switch (position) {
            case 0:
                ivh.mRivHead.setVisibility(View.VISIBLE);
                ImageInfo ii = (ImageInfo) stringObject.obj;
                if (Optional.fromNullable(ii).isPresent()) {
                    // A local file takes precedence over the server copy; it is decoded through
                    // getSmallBitmap with 320 and 240 as its size arguments.
                    if (!Strings.isNullOrEmpty(ii.localFile)) {
                        Bitmap bmp = Utils.getSmallBitmap(ii.localFile, 320, 240);
                        ivh.mRivHead.setImageBitmap(bmp);
                    } else if (!Strings.isNullOrEmpty(ii.contentUrl))
                        loadImage(ivh.mRivHead, R.mipmap.head, ii.contentUrl, false);
                }
                ivh.mIvDetail.setVisibility(View.VISIBLE);
                break;
            case 1:
                ivh.mEtContent.setVisibility(View.VISIBLE);
                ivh.mEtContent.setEnabled(false);
                ivh.mEtContent.setText((String) stringObject.obj);
                break;
            case 3:
                ivh.mEtContent.setVisibility(View.VISIBLE);
                ivh.mEtContent.setInputType(InputType.TYPE_CLASS_PHONE);
                ivh.mEtContent.setText((String) stringObject.obj);
                break;
            default:
                ivh.mEtContent.setVisibility(View.VISIBLE);
                ivh.mEtContent.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
                ivh.mEtContent.setText((String) stringObject.obj);
                break;
        }

        // The watcher is attached only after setText, so binding itself never writes back into the
        // item. The captured position makes edits land in the item this row was bound for.
        ivh.mWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                StringObject so = getItem(position);
                so.obj = s.toString();
            }
        };
        ivh.mEtContent.addTextChangedListener(ivh.mWatcher);
    }

    /**
     * Fills contentUrl into the attachment path template with Utils.replaceURL and prefixes mHost.
     * It then tags the view with that URL and starts the async load, with resId as the placeholder
     * and isThumbnail passed through.
     */
    private void loadImage(ImageView iv, int resId, String contentUrl, boolean isThumbnail) {
        String path = "/api/attachment/{contentUrl}";
        String url = mHost + Utils.replaceURL(path, contentUrl);
        if (!Strings.isNullOrEmpty(url)) {
            iv.setTag(url);
            mImageLoader.showImageAsync(iv, url, resId, isThumbnail);
        }
    }

    private class ItemViewHolder extends ViewHolder {
        TextView mTvTitle;
        RoundedImageView mRivHead;
        EditText mEtContent;
        ImageView mIvDetail;
        TextWatcher mWatcher;
    }
}
