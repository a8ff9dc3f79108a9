/*
 * Confirms activation by paying with the screen's first pay method, or with an empty method id
 * when payMethods is empty.
 */
package com.talvetro.gamecenter.ui;

import android.view.View;

/** Activation confirmed: pays by the screen's pay method. */
final class ActivateClickListener implements View.OnClickListener {
	private final PurchageActivity activity;

	ActivateClickListener(PurchageActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.nativePurcharseProduct(activity.payMethods.isEmpty() ? "" : activity.payMethods.get(0).methodId);
	}
}
