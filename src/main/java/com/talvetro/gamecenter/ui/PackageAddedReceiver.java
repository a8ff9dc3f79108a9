/*
 * Retries the Alipay payment with the activity's own starting intent whenever the broadcast
 * arrives; it does not check which package was added.
 */
package com.talvetro.gamecenter.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** An app installed during an Alipay payment (its client): the payment is tried again. */
final class PackageAddedReceiver extends BroadcastReceiver {
	private final DGCPaymentActivity activity;

	PackageAddedReceiver(DGCPaymentActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		activity.performAliPay(activity, activity.getIntent());
	}
}
