/*
 * A single static slot, shared across the package, that holds one dialog or is null until set.
 */
package com.talvetro.gamecenter.ui;

import android.app.Dialog;

/** The payment dialog on show, if any, that a finished activation closes. */
final class PaymentDialogHolder {
	static Dialog currentDialog;
}
