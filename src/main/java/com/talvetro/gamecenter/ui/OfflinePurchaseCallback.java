/*
 * Callback for an order made after the payment has already completed. When the order is created,
 * it records the order id with status "1" and sends the reporter's records. When it fails, it only
 * logs the quantity, product, amount, method and message.
 */
package com.talvetro.gamecenter.ui;

import com.talvetro.gamecenter.bean.PaymentOrder;
import com.talvetro.gamecenter.util.Logger;
import com.talvetro.gc.report.OrderReporter;

/** The order recorded after a payment that needed no server: once created, it is reported paid. */
final class OfflinePurchaseCallback implements PaymentOrder.Callback {
	private final String productId;
	private final int method;
	private final float quantity;
	private final float wapMoney;

	OfflinePurchaseCallback(PurchageActivity activity, String productId, int method, float quantity, float wapMoney) {
		this.productId = productId;
		this.method = method;
		this.quantity = quantity;
		this.wapMoney = wapMoney;
	}

	@Override
	public void onOrderCreated(PaymentOrder order) {
		// The record is added before send() so that the call right after it can carry it.
		OrderReporter.addRecord(order.orderId, "1");
		OrderReporter.send();
	}

	@Override
	public void onOrderFailed(String message) {
		Logger.info("PurchageActivity", "order of " + quantity + " " + productId + " (" + wapMoney + " by " + method
				+ ") not recorded: " + message);
	}
}
