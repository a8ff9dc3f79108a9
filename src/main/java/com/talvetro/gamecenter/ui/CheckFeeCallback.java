/*
 * Turns the SMS fee answer into RESULT_SUCCESS when paid and RESULT_ERROR otherwise, reported to
 * the payment screen.
 */
package com.talvetro.gamecenter.ui;

import cn.game189.sms.SMS;

/** China Telecom's SMS fee answered: paid or not. */
final class CheckFeeCallback implements SMS.FeeListener {
	private final DGCPaymentActivity activity;

	CheckFeeCallback(DGCPaymentActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onFeeResult(String feeName, boolean paid) {
		activity.notifyPaymentTransaction(paid ? DGCPaymentActivity.RESULT_SUCCESS : DGCPaymentActivity.RESULT_ERROR);
	}
}
