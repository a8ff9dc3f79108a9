/*
 * Serves two screens: a view click ends the purchase screen through exitCleanly, and a dialog
 * click fails the payment with RESULT_ERROR.
 */
package com.talvetro.gamecenter.ui;

import android.content.DialogInterface;
import android.view.View;

/** Activation refused: the game closes. Redeem code cancelled: the payment fails. */
final class CancelClickListener implements View.OnClickListener, DialogInterface.OnClickListener {
	/**
	 * Each constructor sets only one of these fields and the other stays null, so each onClick
	 * works only on an instance built with its own screen.
	 */
	private PurchageActivity purchase;
	private DGCPaymentActivity payment;

	CancelClickListener(PurchageActivity activity) {
		purchase = activity;
	}

	CancelClickListener(DGCPaymentActivity activity) {
		payment = activity;
	}

	@Override
	public void onClick(View v) {
		purchase.exitCleanly();
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		payment.notifyPaymentTransaction(DGCPaymentActivity.RESULT_ERROR);
	}
}
