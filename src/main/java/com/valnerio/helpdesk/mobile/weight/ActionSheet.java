/*
 * Builds a dialog anchored to the bottom of the screen each time showMenu runs. It holds a rounded
 * white panel of menu rows split by one-pixel dividers, and a separate bold cancel row below it.
 * Callers add items and set the cancel title, listener and outside-touch flag first, because
 * showMenu reads all of them when it builds the views. A click on any row dismisses the dialog.
 * Only the menu rows carry an Integer tag, so only they reach the listener, with their index.
 */
package com.valnerio.helpdesk.mobile.weight;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 类名: ActionSheet
 * @description: 从屏幕底部弹出的菜单：上面一组菜单项，下面一个取消按钮。点菜单项关闭菜单并回调
 *               MenuItemClickListener.onItemClick(菜单项下标)；点取消（或设置后点菜单外面）只关闭菜单。
 */
public class ActionSheet extends Dialog implements View.OnClickListener {

	/**
	 * 菜单项点击回调
	 */
	public interface MenuItemClickListener {
		void onItemClick(int itemPosition);
	}

	private static final int COLOR_ITEM_TEXT = 0xFF007AFF;
	private static final int COLOR_DIVIDER = 0xFFDDDDDD;

	private final Context mContext;
	/**
	 * The order of this list sets the index passed to the listener. addItems appends, so repeated
	 * calls keep extending the list, and duplicate titles are kept.
	 */
	private final List<String> mItems = new ArrayList<String>();
	private CharSequence mCancelTitle;
	private MenuItemClickListener mItemClickListener;
	private boolean mCancelableOnTouchOutside;

	public ActionSheet(Context context) {
		super(context);
		mContext = context;
		// This must run before setContentView, which happens later in showMenu.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	/**
	 * 方法描述：设置取消按钮的文字
	 * @param resId 文字资源 id
	 */
	public void setCancelButtonTitle(int resId) {
		mCancelTitle = mContext.getString(resId);
	}

	/**
	 * 方法描述：添加菜单项，下标按添加的顺序从 0 开始
	 */
	public void addItems(String... titles) {
		mItems.addAll(Arrays.asList(titles));
	}

	public void setItemClickListener(MenuItemClickListener listener) {
		mItemClickListener = listener;
	}

	/**
	 * 方法描述：点菜单外面时是否关闭菜单
	 */
	public void setCancelableOnTouchMenuOutside(boolean cancelable) {
		mCancelableOnTouchOutside = cancelable;
	}

	/**
	 * 方法描述：显示菜单
	 */
	public void showMenu() {
		int margin = dp(8);
		LinearLayout root = new LinearLayout(mContext);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setPadding(margin, margin, margin, margin);

		LinearLayout itemPanel = new LinearLayout(mContext);
		itemPanel.setOrientation(LinearLayout.VERTICAL);
		itemPanel.setBackgroundDrawable(createPanelBackground());
		// A divider goes before every row except the first, so n items give n - 1 dividers. For
		// three items the panel holds row, divider, row, divider, row.
		for (int i = 0; i < mItems.size(); i++) {
			if (i > 0) {
				View divider = new View(mContext);
				divider.setBackgroundColor(COLOR_DIVIDER);
				itemPanel.addView(divider, new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, 1));
			}
			TextView item = createButton(mItems.get(i));
			// onClick uses this boxed index to tell menu rows from the cancel row, which gets no
			// tag.
			item.setTag(Integer.valueOf(i));
			item.setOnClickListener(this);
			itemPanel.addView(item);
		}
		root.addView(itemPanel, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		TextView cancel = createButton(mCancelTitle);
		cancel.setTypeface(Typeface.DEFAULT_BOLD);
		cancel.setBackgroundDrawable(createPanelBackground());
		cancel.setOnClickListener(this);
		LinearLayout.LayoutParams cancelParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// The cancel row sits one margin (8dp) below the item panel, the same as the outer
		// padding.
		cancelParams.topMargin = margin;
		root.addView(cancel, cancelParams);

		setContentView(root);
		// The flag is applied here rather than in its setter, so it must be set before showMenu to
		// take effect.
		setCanceledOnTouchOutside(mCancelableOnTouchOutside);
		Window window = getWindow();
		// A transparent window background shows the rounded panels and the root padding instead of
		// the default dialog frame. Bottom gravity with MATCH_PARENT width keeps the sheet along
		// the lower edge of the screen.
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		window.setGravity(Gravity.BOTTOM);
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		show();
	}

	@Override
	public void onClick(View v) {
		// The dialog is dismissed before the callback, so it is already closing when the listener
		// runs.
		dismiss();
		// 只有菜单项带下标，取消按钮没有
		if (v.getTag() instanceof Integer && mItemClickListener != null) {
			mItemClickListener.onItemClick((Integer) v.getTag());
		}
	}

	private TextView createButton(CharSequence text) {
		TextView button = new TextView(mContext);
		button.setText(text);
		button.setTextColor(COLOR_ITEM_TEXT);
		button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		button.setGravity(Gravity.CENTER);
		// Rows are at least 48dp tall. The 10dp padding on each side adds to this when the text is
		// larger.
		button.setMinHeight(dp(48));
		button.setPadding(dp(10), dp(10), dp(10), dp(10));
		return button;
	}

	private GradientDrawable createPanelBackground() {
		GradientDrawable background = new GradientDrawable();
		background.setColor(Color.WHITE);
		background.setCornerRadius(dp(8));
		return background;
	}

	/**
	 * Converts dp to pixels and truncates the result. At density 2.0, dp(8) is 16; at density 1.5,
	 * dp(8) is 12.
	 */
	private int dp(int value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
				mContext.getResources().getDisplayMetrics());
	}
}
