/*
 * A form row with a title, a required marker, an optional next arrow, and content held twice: in a
 * read-only TextView and in an editable PasteEditText. isEdit decides which of the two is visible
 * and which one getText reads. setText and setHint write to both views, and setEdit copies text
 * across when switching. XML attributes set the initial state. A long press can open a sheet
 * offering to copy the text and, for numeric text, to call it. Once addClipCallback is called,
 * pastes into the editor are reduced to digits only.
 */
package com.valnerio.helpdesk.widget;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.utility.ToastUtils;
import com.valnerio.helpdesk.utility.Utils;
import com.valnerio.helpdesk.widget.dialog.CallDialog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ItemTextView extends LinearLayout implements View.OnLongClickListener, PasteEditText.IClipCallback {
	private TextView itemTitle;
	private TextView mTvItemContent;
	private PasteEditText mEtIitemContent;
    private ImageView mIvIsRequired;
	private boolean isEdit;
	private LinearLayout contentView;

	public ItemTextView(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
        contentView = (LinearLayout) View.inflate(getContext(), R.layout.widget_item_text_view, null);
        LayoutParams lytp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lytp.gravity = Gravity.CENTER;
        contentView.setLayoutParams(lytp);

        addView(contentView);
        // The styled attribute array is handed over and recycled inside invalidateView, but only
        // when it is not null.
        invalidateView(context.obtainStyledAttributes(attrs, R.styleable.ItemTextView));
	}

    private void invalidateView(TypedArray attrs){
        itemTitle = (TextView) contentView.findViewById(R.id.tv_item_field_title);
        mTvItemContent = (TextView) contentView.findViewById(R.id.tv_field_content);
        mEtIitemContent = (PasteEditText) contentView.findViewById(R.id.et_field_content);
        mIvIsRequired = (ImageView) contentView.findViewById(R.id.iv_item_is_required);
        ImageView mIvNext = (ImageView) contentView.findViewById(R.id.iv_item_next);

		if (attrs != null) {
			// The attributes are read by their index in R.styleable.ItemTextView. When absent,
			// edit, required and long-click default to true, and the next arrow defaults to
			// hidden.
			final boolean thisEdit = attrs.getBoolean(6, true);
			final boolean thisRequired = attrs.getBoolean(3, true);
			final boolean thisIsShowNext = attrs.getBoolean(4, false);
			final boolean thisIsNeedLongClick = attrs.getBoolean(5, true);

			String tempTitleStr = attrs.getString(0);
			String tempContentStr = attrs.getString(1);
			String tempItemTextHint = attrs.getString(2);


			setItemTitle(tempTitleStr, thisRequired);
			// setEdit runs before setText, but setText writes both views, so the initial content
			// appears whichever mode is chosen.
			setEdit(thisEdit);
			setText(tempContentStr);
			setHint(tempItemTextHint);
			if(thisIsNeedLongClick){
				setOnLongClickListener(this);
			}
			mIvNext.setVisibility(thisIsShowNext?VISIBLE:GONE);
			// The array is recycled only after every value has been read from it.
			attrs.recycle();
		}
        requestLayout();
    }

    public void setHint(String tempItemTextHint){
        mEtIitemContent.setHint(tempItemTextHint);
        mTvItemContent.setHint(tempItemTextHint);
    }

    public String getText(){
        // The result is the trimmed text of the active view, so "  42 " comes back as "42".
        return isEdit?mEtIitemContent.getText().toString().trim():mTvItemContent.getText().toString().trim();
    }

    public void setText(String contentStr){
        // Null or empty input becomes "", so both views are cleared rather than left holding old
        // text.
        if(TextUtils.isEmpty(contentStr)) contentStr = "";
        mEtIitemContent.setText(contentStr);
        mTvItemContent.setText(contentStr);
    }

    public void setItemTitle(String title, boolean required){
        setItemTitle(title);
        setRequired(required);
    }

    public void setItemTitle(String title){
        itemTitle.setText(title);
    }

	/**
	 * Switching modes copies the hidden view's text into the one being shown, so content typed in
	 * edit mode survives a switch to read-only, and the reverse.
	 */
	public void setEdit(boolean edit) {
		isEdit = edit;
		if (isEdit) {
            mTvItemContent.setVisibility(GONE);
            mEtIitemContent.setVisibility(VISIBLE);
			mEtIitemContent.setText(mTvItemContent.getText());
		} else {
            mTvItemContent.setVisibility(VISIBLE);
            mEtIitemContent.setVisibility(GONE);
            mTvItemContent.setText(mEtIitemContent.getText());
		}
	}

    public void setRequired(boolean required){
        if(required)
            mIvIsRequired.setVisibility(VISIBLE);
        else
            mIvIsRequired.setVisibility(INVISIBLE);
    }

	@Override
	public boolean onLongClick(View v) {
		showCopyActionSheet();
		// Returning true consumes the long press, so no other long-click handling follows.
		return true;
	}

	/**
	 * onPaste is only called after this registration. Rows that never call it keep pasted text as
	 * it is.
	 */
	public void addClipCallback(){
		if(mEtIitemContent!=null) mEtIitemContent.addClipCallback(this);
	}

	@Override
	public void onPaste() {
		String etStr = mEtIitemContent.getText().toString();
		String newStr = "";
		// The pattern matches each run of digits. Joining all the runs drops everything else, so a
		// paste of "a1-23b" becomes "123".
		String patternNumber = "[0-9]\\d*";
		Pattern r = Pattern.compile(patternNumber);
		Matcher m = r.matcher(etStr);
		while (m.find()) {
			newStr += m.group();
		}
		mEtIitemContent.setText(newStr);
	}

	public void showCopyActionSheet() {
		// With empty trimmed text, no sheet is shown at all.
		if (!TextUtils.isEmpty(getText())) {
			ActionSheetDialog actionSheetDialog = new ActionSheetDialog(getContext()).builder().setCanceledOnTouchOutside(true).setCancelable(true);
			// The call item is added only when Utils.isNumeric accepts the text, and copy is
			// always offered.
			if (Utils.isNumeric(getText()))
				actionSheetDialog.addSheetItem("拨打电话", ActionSheetDialog.SheetItemColor.Blue,
						new ActionSheetDialog.OnSheetItemClickListener() {
							@Override
							public void onClick(int which) {
								new CallDialog(getContext()).setPhone(getText()).show();
							}
						});
			actionSheetDialog.addSheetItem("复制", ActionSheetDialog.SheetItemColor.Blue,
					new ActionSheetDialog.OnSheetItemClickListener() {
						@Override
						public void onClick(int which) {
							ClipboardManager cmb = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
							// getText is read again at click time, so the clipboard gets the
							// current trimmed content.
							cmb.setText(getText());
							ToastUtils.showToast("该消息已复制");
						}
					});
			actionSheetDialog.show();
		}
	}
}
