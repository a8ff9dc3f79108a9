/*
 * When run, fills the stored arguments into the message with String.format and shows the result as
 * a short toast; a bad pattern throws at that point.
 */
package com.talvetro.gamecenter.ui;

import android.widget.Toast;

/** Shows a formatted message as a toast. */
final class ToastRunnable implements Runnable {
	private final String message;
	private final Object[] args;

	ToastRunnable(String message, Object... args) {
		this.message = message;
		this.args = args;
	}

	@Override
	public void run() {
		Toast.makeText(DGCPaymentActivity.getContext(), String.format(message, args), Toast.LENGTH_SHORT).show();
	}
}
