/*
 * Each pay-method button gets its own listener that holds its method; a click calls
 * nativePurcharseProduct on the adapter's outer activity with that method's id.
 */
package com.talvetro.gamecenter.ui;

import android.view.View;

import com.talvetro.gamecenter.bean.PayMethod;

/** A pay method's button: pays for the screen's item by that method. */
final class PayMethodClickListener implements View.OnClickListener {
	private final PurchageActivity.PayMethodAdapter adapter;
	private final PayMethod method;

	PayMethodClickListener(PurchageActivity.PayMethodAdapter adapter, PayMethod method) {
		this.adapter = adapter;
		this.method = method;
	}

	@Override
	public void onClick(View v) {
		adapter.outerActivity.nativePurcharseProduct(method.methodId);
	}
}
