/*
 * Turns AliPayTask's answer into the payment screen's result: paid reports RESULT_SUCCESS and
 * anything else RESULT_ERROR, through notifyPaymentTransaction.
 */
package com.talvetro.gamecenter.ui;

import com.talvetro.gamecenter.core.AliPayTask;

/** Alipay answered: paid or not. */
final class AliPayCallback implements AliPayTask.Callback {
	private final DGCPaymentActivity activity;

	AliPayCallback(DGCPaymentActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPayResult(boolean paid, String message) {
		activity.notifyPaymentTransaction(paid ? DGCPaymentActivity.RESULT_SUCCESS : DGCPaymentActivity.RESULT_ERROR);
	}
}
