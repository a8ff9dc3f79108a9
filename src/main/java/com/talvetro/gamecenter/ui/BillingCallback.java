/*
 * Turns GameInterface's billing answer into the payment screen's result: paid gives RESULT_SUCCESS
 * and unpaid RESULT_ERROR, reported through notifyPaymentTransaction.
 */
package com.talvetro.gamecenter.ui;

import cn.emagsoftware.gamebilling.api.GameInterface;

/** China Mobile's SMS billing answered: paid or not. */
final class BillingCallback implements GameInterface.BillingListener {
	private final DGCPaymentActivity activity;

	BillingCallback(DGCPaymentActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onBillingResult(String billingCode, boolean paid) {
		activity.notifyPaymentTransaction(paid ? DGCPaymentActivity.RESULT_SUCCESS : DGCPaymentActivity.RESULT_ERROR);
	}
}
