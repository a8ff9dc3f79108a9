/*
 * On success, closes the progress dialog, adds the new order id to the prepared intent under
 * "order.id" and hands it to start(). On failure, toasts the message and closes the activity in
 * active mode or when it offers at most one pay method.
 */
package com.talvetro.gamecenter.ui;

import android.app.ProgressDialog;
import android.content.Intent;

import com.talvetro.gamecenter.bean.PaymentOrder;
import com.talvetro.gc.DGCInternal;

/** The order for an in-app payment: once created, its id goes to the payment screen. */
class OrderCallback implements PaymentOrder.Callback {
	final PurchageActivity activity;
	private final ProgressDialog progressDialog;
	private final Intent in;

	OrderCallback(PurchageActivity activity, ProgressDialog progressDialog, Intent in) {
		this.activity = activity;
		this.progressDialog = progressDialog;
		this.in = in;
	}

	@Override
	public void onOrderCreated(PaymentOrder order) {
		progressDialog.dismiss();
		in.putExtra("order.id", order.orderId);
		start(in);
	}

	/**
	 * A hook that subclasses override to launch the intent differently; the order id is already in
	 * the intent.
	 */
	void start(Intent in) {
		activity.startActivityForResult(in, PurchageActivity.REQUEST_CODE_PURCHASE);
	}

	@Override
	public void onOrderFailed(String message) {
		progressDialog.dismiss();
		DGCInternal.getInstance().makeToast(message);
		if (activity.isActiveMode || activity.payMethods.size() <= 1) {
			activity.finish();
		}
	}
}
