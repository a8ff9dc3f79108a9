/*
 * Opens the dialer with the fixed hotline number filled in; ACTION_DIAL only fills the number, and
 * the user still has to place the call.
 */
package com.talvetro.gamecenter.ui;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

/** The footer's hotline: opens the dialer with its number. */
final class HotlineClickListener implements View.OnClickListener {
	static final String HOTLINE = "0755-55501234";
	private final PurchageActivity activity;

	HotlineClickListener(PurchageActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + HOTLINE)));
	}
}
