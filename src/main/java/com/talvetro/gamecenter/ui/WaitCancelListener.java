/*
 * Adds no behaviour: cancelling clears the pending task and may close the activity exactly as the
 * parent does.
 */
package com.talvetro.gamecenter.ui;

/** Waiting for sign-in before a redeem code cancelled: as {@link DialogCancelListener}. */
final class WaitCancelListener extends DialogCancelListener {
	WaitCancelListener(PurchageActivity activity) {
		super(activity);
	}
}
