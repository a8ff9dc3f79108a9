/*
 * Unlike PurchaseRetryTask, it creates no order: when run, it closes the progress dialog and then
 * starts the prepared intent for a result under the purchase request code.
 */
package com.talvetro.gamecenter.ui;

import android.app.ProgressDialog;
import android.content.Intent;

/** Run once the player is signed in: starts the payment screen. */
final class PurchaseTask implements Runnable {
	private final PurchageActivity activity;
	private final ProgressDialog progressDialog;
	private final Intent in;

	PurchaseTask(PurchageActivity activity, ProgressDialog progressDialog, Intent in) {
		this.activity = activity;
		this.progressDialog = progressDialog;
		this.in = in;
	}

	@Override
	public void run() {
		progressDialog.dismiss();
		activity.startActivityForResult(in, PurchageActivity.REQUEST_CODE_PURCHASE);
	}
}
