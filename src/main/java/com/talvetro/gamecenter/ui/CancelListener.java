/*
 * Fails the payment with RESULT_ERROR whenever the dialog this listener is set on is cancelled.
 */
package com.talvetro.gamecenter.ui;

import android.content.DialogInterface;

/** The redeem dialog dismissed by the back key: the payment fails. */
final class CancelListener implements DialogInterface.OnCancelListener {
	private final DGCPaymentActivity activity;

	CancelListener(DGCPaymentActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		activity.notifyPaymentTransaction(DGCPaymentActivity.RESULT_ERROR);
	}
}
