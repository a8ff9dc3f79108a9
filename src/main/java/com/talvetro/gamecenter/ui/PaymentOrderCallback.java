/*
 * Handles the order the same way as OrderCallback, but launches the intent through the activity's
 * signature-checking start method with the same purchase request code.
 */
package com.talvetro.gamecenter.ui;

import android.app.ProgressDialog;
import android.content.Intent;

/** The order for a payment by the separate payment app: once created, that app is started. */
final class PaymentOrderCallback extends OrderCallback {
	PaymentOrderCallback(PurchageActivity activity, ProgressDialog progressDialog, Intent in) {
		super(activity, progressDialog, in);
	}

	@Override
	void start(Intent in) {
		activity.startActivityForResultAndCheckSignature(in, PurchageActivity.REQUEST_CODE_PURCHASE);
	}
}
