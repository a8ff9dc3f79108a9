/*
 * Shows the fixed message as a short toast with DGCPaymentActivity's context, without any
 * formatting.
 */
package com.talvetro.gamecenter.ui;

import android.widget.Toast;

/** Shows a message as a toast. */
final class ToastMessageRunnable implements Runnable {
	private final String message;

	ToastMessageRunnable(String message) {
		this.message = message;
	}

	@Override
	public void run() {
		Toast.makeText(DGCPaymentActivity.getContext(), message, Toast.LENGTH_SHORT).show();
	}
}
