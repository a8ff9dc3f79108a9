/*
 * Holds everything an order needs so it can run later. When run, it asks PaymentOrder to create
 * the order with the method, type, quantity, amount and extras. The result goes to a new
 * OrderCallback, which closes the progress dialog and starts the prepared intent.
 */
package com.talvetro.gamecenter.ui;

import android.app.ProgressDialog;
import android.content.Intent;

import com.talvetro.gamecenter.bean.PaymentOrder;

import java.util.HashMap;

/** Run once the player is signed in: creates the order that the payment needs. */
final class PurchaseRetryTask implements Runnable {
	private final PurchageActivity activity;
	private final int method;
	private final int orderType;
	private final float quantity;
	private final float wapMoney;
	/**
	 * Kept by reference, so changes made to the map before run() reach the order.
	 */
	private final HashMap<String, Object> extras;
	private final ProgressDialog progressDialog;
	private final Intent in;

	PurchaseRetryTask(PurchageActivity activity, int method, int orderType, float quantity, float price,
			float wapMoney, HashMap<String, Object> extras, ProgressDialog progressDialog, Intent in) {
		this.activity = activity;
		this.method = method;
		this.orderType = orderType;
		this.quantity = quantity;
		this.wapMoney = wapMoney;
		this.extras = extras;
		this.progressDialog = progressDialog;
		this.in = in;
	}

	@Override
	public void run() {
		// The amount sent with the order is wapMoney.
		PaymentOrder.createOrder(method, orderType, quantity, wapMoney, extras,
				new OrderCallback(activity, progressDialog, in));
	}
}
