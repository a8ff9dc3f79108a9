/*
 * Asks the activity to update the payment library, passing whether it is already installed, and
 * serves as the callback for that request. A success opens the returned url with ACTION_VIEW. A
 * failure shows the message as a toast.
 */
package com.talvetro.gamecenter.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.talvetro.gc.DGCInternal;
import com.talvetro.lib.internal.RequestCallback;

import org.json.JSONObject;

/** Download chosen: asks for the payment app's latest version and opens its address. */
final class DownloadClickListener implements DialogInterface.OnClickListener, RequestCallback {
	private final PurchageActivity activity;
	private final boolean installed;

	DownloadClickListener(PurchageActivity activity, boolean installed) {
		this.activity = activity;
		this.installed = installed;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.updatePaymentLibrary(installed, this);
	}

	@Override
	public void onSuccess(JSONObject response) {
		// A missing url field makes optString return an empty string, which Uri.parse still
		// accepts.
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(response.optString("url"))));
	}

	@Override
	public void onFailure(int code, String message) {
		DGCInternal.getInstance().makeToast(message);
	}
}
