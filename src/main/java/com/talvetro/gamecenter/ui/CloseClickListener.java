/*
 * Finishes the purchase screen it was built with on any click of its view.
 */
package com.talvetro.gamecenter.ui;

import android.view.View;

/** The title's close button: closes the purchase screen. */
final class CloseClickListener implements View.OnClickListener {
	private final PurchageActivity activity;

	CloseClickListener(PurchageActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
