/*
 * Keeps the redeem dialog's confirm button enabled only while the field holds something other than
 * whitespace; only afterTextChanged acts.
 */
package com.talvetro.gamecenter.ui;

import android.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;

/** The redeem code's field: its dialog's confirm is enabled only while it holds a code. */
final class AmountTextWatcher implements TextWatcher {
	private final DGCPaymentActivity activity;

	AmountTextWatcher(DGCPaymentActivity activity) {
		this.activity = activity;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// The text is trimmed first, so "   " gives length 0 and disables confirm. activity.dialog
		// must already be shown, since AlertDialog.getButton finds no button before then.
		activity.dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(s.toString().trim().length() > 0);
	}
}
