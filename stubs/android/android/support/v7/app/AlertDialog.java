/*
 * Stand-in for android.support.v7.app.AlertDialog (appcompat-v7). Callers build it with
 * new AlertDialog.Builder(context).create() and then use the inherited setView, getWindow,
 * show, cancel and dismiss of the platform dialog.
 */
package android.support.v7.app;

import android.content.Context;

public class AlertDialog extends android.app.AlertDialog {

	protected AlertDialog(Context context) {
		super(context);
	}

	public static class Builder {
		private final Context mContext;

		public Builder(Context context) {
			mContext = context;
		}

		public AlertDialog create() {
			return new AlertDialog(mContext);
		}
	}
}
