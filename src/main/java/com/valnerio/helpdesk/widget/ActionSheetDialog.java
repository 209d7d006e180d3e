/*
 * Builds a dialog anchored at the bottom of the screen, entirely in code. builder creates the
 * Dialog, the setters and addSheetItem configure it, and show lays out one text row per added item
 * followed by a cancel row. builder must run before setCancelable, setCanceledOnTouchOutside or
 * show, since they all use mDialog. Clicking a row calls its listener with the row's one-based
 * position and closes the dialog.
 */
package com.valnerio.helpdesk.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 类名: ActionSheetDialog
 * @description: 底部弹出的操作菜单：若干菜单项加一个“取消”
 */
public class ActionSheetDialog {

	public enum SheetItemColor {
		/**
		 * Hex strings, parsed by Color.parseColor in newItem.
		 */
		Blue("#037BFF"), Black("#000000"), Red("#FD4A2E");

		private final String color;

		SheetItemColor(String color) {
			this.color = color;
		}

		public String getColor() {
			return color;
		}
	}

	public interface OnSheetItemClickListener {
		/**
		 * @param which 菜单项序号，从 1 开始
		 */
		void onClick(int which);
	}

	public static class SheetItem {
		String name;
		SheetItemColor color;
		OnSheetItemClickListener itemClickListener;

		public SheetItem(String name, SheetItemColor color, OnSheetItemClickListener itemClickListener) {
			this.name = name;
			this.color = color;
			this.itemClickListener = itemClickListener;
		}
	}

	private final Context mContext;
	private Dialog mDialog;
	/**
	 * Insertion order sets both the row order and each row's which number.
	 */
	private final List<SheetItem> mSheetItems = new ArrayList<>();

	public ActionSheetDialog(Context context) {
		this.mContext = context;
	}

	public ActionSheetDialog builder() {
		mDialog = new Dialog(mContext);
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		return this;
	}

	public ActionSheetDialog setCancelable(boolean cancel) {
		mDialog.setCancelable(cancel);
		return this;
	}

	public ActionSheetDialog setCanceledOnTouchOutside(boolean cancel) {
		mDialog.setCanceledOnTouchOutside(cancel);
		return this;
	}

	public ActionSheetDialog addSheetItem(String name, SheetItemColor color, OnSheetItemClickListener listener) {
		return addSheetItem(new SheetItem(name, color, listener));
	}

	public ActionSheetDialog addSheetItem(SheetItem item) {
		mSheetItems.add(item);
		return this;
	}

	public void show() {
		LinearLayout content = new LinearLayout(mContext);
		content.setOrientation(LinearLayout.VERTICAL);
		content.setBackgroundColor(Color.WHITE);
		for (int i = 0; i < mSheetItems.size(); i++) {
			final SheetItem item = mSheetItems.get(i);
			// One-based: the first added item reports 1.
			final int which = i + 1;
			// Items without a color are drawn in blue.
			TextView tv = newItem(item.name, item.color == null ? SheetItemColor.Blue : item.color);
			tv.setOnClickListener(v -> {
				if (item.itemClickListener != null) {
					item.itemClickListener.onClick(which);
				}
				// The dialog closes after the listener runs, and also when there is no listener.
				mDialog.dismiss();
			});
			content.addView(tv);
		}
		TextView cancel = newItem("取消", SheetItemColor.Black);
		cancel.setOnClickListener(v -> mDialog.dismiss());
		content.addView(cancel);
		// show rebuilds the rows on each call, so items added after one show appear on the next.
		mDialog.setContentView(content);
		Window window = mDialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		// Full screen width at the bottom, with a height that fits the rows.
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		mDialog.show();
	}

	private TextView newItem(String text, SheetItemColor color) {
		TextView tv = new TextView(mContext);
		tv.setText(text);
		tv.setTextSize(18);
		tv.setTextColor(Color.parseColor(color.getColor()));
		tv.setGravity(Gravity.CENTER);
		// 14 dp in pixels, e.g. 42 px at density 3.
		int pad = (int) (14 * mContext.getResources().getDisplayMetrics().density);
		tv.setPadding(pad, pad, pad, pad);
		return tv;
	}
}
