/*
 * Sends the typed redeem code and the activity's product id to the server when the dialog button
 * is pressed, then reports the outcome to the same activity. The listener is also its own request
 * callback. A success toasts the item name in place of %s and notifies RESULT_SUCCESS. A failure
 * toasts the server's message and notifies RESULT_ERROR.
 */
package com.talvetro.gamecenter.ui;

import android.content.DialogInterface;
import android.widget.EditText;

import com.talvetro.lib.internal.RequestCallback;
import com.talvetro.lib.internal.RequestHelper;

import org.json.JSONObject;

import java.util.HashMap;

/** The redeem code confirmed: the server checks it for the item; a good code pays. */
final class ConfirmClickListener implements DialogInterface.OnClickListener, RequestCallback {
	private final DGCPaymentActivity activity;
	private final EditText codeView;

	ConfirmClickListener(DGCPaymentActivity activity, EditText codeView) {
		this.activity = activity;
		this.codeView = codeView;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		// Leading and trailing whitespace is dropped before sending, and an empty field is still
		// sent as an empty code.
		params.put("code", codeView.getText().toString().trim());
		params.put("product_id", activity.productId);
		RequestHelper.request("POST", "promotion/redeem", params, 0, 0, this);
	}

	@Override
	public void onSuccess(JSONObject response) {
		DGCPaymentActivity.showToast("%s兑换成功", activity.itemName);
		activity.notifyPaymentTransaction(DGCPaymentActivity.RESULT_SUCCESS);
	}

	@Override
	public void onFailure(int code, String message) {
		DGCPaymentActivity.showToast(message);
		activity.notifyPaymentTransaction(DGCPaymentActivity.RESULT_ERROR);
	}
}
