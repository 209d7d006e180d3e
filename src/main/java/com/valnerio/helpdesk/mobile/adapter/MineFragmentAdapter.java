/*
 * Drives a settings list where each row shows a label and, depending on which string resource the
 * label equals, either a toggle or a value text read from a shared key-to-string map. Toggles
 * write "0" (on) or "1" (off) into both the map and shared preferences, then notify an optional
 * external listener. The notification toggle also reshapes the list: while it is off only the
 * first two labels are kept, and turning it on restores the full label array remembered at
 * construction.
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
import com.valnerio.helpdesk.mobile.utils.SharedPreferencesUtils;
import com.google.common.base.Optional;
import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MineFragmentAdapter extends BaseAdapter {
	/**
	 * Labels currently shown; a subset of mMineTextOlds while notifications are off.
	 */
	private List<String> mMineTexts = new ArrayList<String>();
	/**
	 * Full label array from the constructor, used to rebuild mMineTexts whenever the notification
	 * toggle changes.
	 */
	private List<String> mMineTextOlds = new ArrayList<String>();
	private Context mContext;
	private LayoutInflater mLayoutInflater;
	/**
	 * Setting values keyed by name such as "voice" or "prompt", where "0" means a toggle is on.
	 * Replaced wholesale by addTextCounts and edited in place by the toggles and updateTextValue.
	 */
	private Map<String, String> mTextValues = new HashMap<String, String>();
	private TogBtnOnCheckedChangeListener mTogBtnOnCheckedChangeListener;
	
	public interface TogBtnOnCheckedChangeListener {
		public void togBtnOnCheckedChanged(CompoundButton buttonView,
				boolean isChecked, String key);
	}
	
	public MineFragmentAdapter(final Context context, final String[] mineTexts, final Map<String, String> textValues) {
		mContext = context;
		if (Optional.fromNullable(textValues).isPresent()) {
			mTextValues = textValues;
		}
		if (Optional.fromNullable(mineTexts).isPresent() && mineTexts.length > 0) {
			// The map must already hold a "receive_notifications" entry here. With value "0" every
			// label is listed; any other value keeps only the first two, so mineTexts needs at
			// least two entries in that case.
			if (mTextValues.get("receive_notifications").equals("0")) {
				mMineTexts.addAll(Arrays.asList(mineTexts));
			} else {
				mMineTexts.add(mineTexts[0]);
				mMineTexts.add(mineTexts[1]);
			}
			mMineTextOlds.addAll(Arrays.asList(mineTexts));
		}
		mLayoutInflater = LayoutInflater.from(mContext);
	}

	public void setTogBtnOnCheckedChangeListener(final TogBtnOnCheckedChangeListener listener) {
		this.mTogBtnOnCheckedChangeListener = listener;
	}
	
	/**
	 * Swaps in a whole new value map and redraws; a null map is ignored and the old one kept.
	 */
	public void addTextCounts(final Map<String, String> textValues) {
		if (Optional.fromNullable(textValues).isPresent()) {
			mTextValues = textValues;
			notifyDataSetChanged();
		}
	}
	
	/**
	 * Changes one value without notifying the list, so the new value appears only when rows are
	 * next redrawn. Null or empty keys and values are dropped.
	 */
	public void updateTextValue(String key, String value) {
		if (!Strings.isNullOrEmpty(key) && !Strings.isNullOrEmpty(value)) {
			mTextValues.put(key, value);
		}
	}
	
	@Override
	public int getCount() {
		return mMineTexts.size();
	}

	@Override
	public Object getItem(int position) {
		return mMineTexts.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Rows are recycled through the view holder stored as the view's tag, so each branch below
		// sets the visibility of both the count text and the toggle.
		MineTextViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new MineTextViewHolder();
			convertView = mLayoutInflater.inflate(R.layout.item_mine_fragment_adapter, null, false);
			viewHolder.mineText = (TextView) convertView.findViewById(R.id.mine_text);
			viewHolder.mineTextCount = (TextView) convertView.findViewById(R.id.mine_text_count);
			viewHolder.togBtn = (ToggleButton) convertView.findViewById(R.id.mine_text_togbtn);
			
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (MineTextViewHolder) convertView.getTag();
		}

		viewHolder.mineText.setText(mMineTexts.get(position));
		// The row kind is chosen by comparing the displayed label with localized string resources,
		// so labels must match those resources exactly.
		String rightText = viewHolder.mineText.getText().toString();
		if (rightText.equals(mContext.getString(R.string.text_receive_notifications))) {
			viewHolder.mineTextCount.setVisibility(View.GONE);
			viewHolder.togBtn.setVisibility(View.VISIBLE);
			
			// Clears the listener inherited from a recycled row before setChecked; otherwise
			// restoring the stored state would fire the old callback, writing preferences and
			// reshaping the list as if the user had tapped.
			viewHolder.togBtn.setOnCheckedChangeListener(null);
			viewHolder.togBtn.setChecked(mTextValues.get("receive_notifications").equals("0") ? true : false);
			viewHolder.togBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					mTextValues.put("receive_notifications", isChecked ? "0" : "1");
					SharedPreferencesUtils.setParam(mContext, "receive_notifications", isChecked ? "0" : "1");
					// Passes this row's position so the collapsed list keeps this row and the one
					// before it.
					updateSetingListView(isChecked, position);
					if (Optional.fromNullable(mTogBtnOnCheckedChangeListener).isPresent()) {
						mTogBtnOnCheckedChangeListener.togBtnOnCheckedChanged(buttonView, isChecked, "receive_notifications");
					}
				}
			});
		}
		else if (rightText.equals(mContext.getString(R.string.text_voice))) {
			viewHolder.mineTextCount.setVisibility(View.GONE);
			viewHolder.togBtn.setVisibility(View.VISIBLE);
			viewHolder.togBtn.setOnCheckedChangeListener(null);
			viewHolder.togBtn.setChecked(mTextValues.get("voice").equals("0") ? true : false);
			viewHolder.togBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					mTextValues.put("voice", isChecked ? "0" : "1");
					SharedPreferencesUtils.setParam(mContext, "voice", isChecked ? "0" : "1");
					
					if (Optional.fromNullable(mTogBtnOnCheckedChangeListener).isPresent()) {
						mTogBtnOnCheckedChangeListener.togBtnOnCheckedChanged(buttonView, isChecked, "voice");
					}
				}
			});
		} else if (rightText.equals(mContext.getString(R.string.text_vibration))) {
			viewHolder.mineTextCount.setVisibility(View.GONE);
			viewHolder.togBtn.setVisibility(View.VISIBLE);
			viewHolder.togBtn.setOnCheckedChangeListener(null);
			viewHolder.togBtn.setChecked(mTextValues.get("vibration").equals("0") ? true : false);
			viewHolder.togBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					mTextValues.put("vibration", isChecked ? "0" : "1");
					SharedPreferencesUtils.setParam(mContext, "vibration", isChecked ? "0" : "1");
					
					if (Optional.fromNullable(mTogBtnOnCheckedChangeListener).isPresent()) {
						mTogBtnOnCheckedChangeListener.togBtnOnCheckedChanged(buttonView, isChecked, "vibration");
					}
				}
			});
		} else if (rightText.equals(mContext.getString(R.string.text_disturb_period))) {
			viewHolder.mineTextCount.setVisibility(View.VISIBLE);
			viewHolder.togBtn.setVisibility(View.GONE);
			// Value rows show the map's text for their key in place of a toggle.
			viewHolder.mineTextCount.setText(mTextValues.get("disturb_period"));
		} else if (rightText.equals(mContext.getString(R.string.text_prompt))) {
			viewHolder.mineTextCount.setVisibility(View.VISIBLE);
			viewHolder.togBtn.setVisibility(View.GONE);
			viewHolder.mineTextCount.setText(mTextValues.get("prompt"));
		} else if (rightText.equals(mContext.getString(R.string.text_download_updates_automatically))) {
			viewHolder.mineTextCount.setVisibility(View.VISIBLE);
			viewHolder.togBtn.setVisibility(View.GONE);
			viewHolder.mineTextCount.setText(mTextValues.get("download_updates_automatically"));
		} else if (rightText.equals(mContext.getString(R.string.mine_infomation_text_url))) {
			viewHolder.mineTextCount.setVisibility(View.VISIBLE);
			viewHolder.togBtn.setVisibility(View.GONE);
			viewHolder.mineTextCount.setText(mTextValues.get("ewei_url"));
		}

		return convertView;
	}

	/**
	 * Rebuilds the visible labels after the notification toggle changes. Checked restores every
	 * original label; unchecked keeps only old entries index - 1 and index, e.g. a toggle at
	 * position 1 keeps labels 0 and 1, the same pair the constructor keeps when notifications
	 * start off. index must be at least 1.
	 */
	private void updateSetingListView(boolean isChecked, int index) {
		if (isChecked) {
			mMineTexts.clear();
			mMineTexts.addAll(mMineTextOlds);
		} else {
			mMineTexts.clear();
			mMineTexts.add(mMineTextOlds.get(index - 1));
			mMineTexts.add(mMineTextOlds.get(index));
		}
		
		notifyDataSetChanged();
	}
	
	private class MineTextViewHolder {
		private TextView mineText;
		private TextView mineTextCount;
		private ToggleButton togBtn;
	}

}
