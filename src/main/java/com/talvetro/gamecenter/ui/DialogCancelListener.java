/*
 * On cancel, clears the activity's pending task so nothing runs later, and closes the activity
 * only in active mode or when it offers one pay method or none; otherwise the activity stays open.
 */
package com.talvetro.gamecenter.ui;

import android.content.DialogInterface;

/** Waiting for sign-in before a purchase cancelled: the purchase is dropped. */
class DialogCancelListener implements DialogInterface.OnCancelListener {
	private final PurchageActivity activity;

	DialogCancelListener(PurchageActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		activity.mInternal.setPendingTask(null);
		if (activity.isActiveMode || activity.payMethods.size() <= 1) {
			activity.finish();
		}
	}
}
