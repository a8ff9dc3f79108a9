/*
 * Lets action URIs trigger WebNav work: action logs each URI and queues an ActionRunnable on
 * WebNav's UI thread.
 */
package com.talvetro.gamecenter.ui;

import com.talvetro.gamecenter.core.Logger;

public class NativeObject {

	protected WebNav webNav;
	
	public NativeObject(WebNav webNav) {
		this.webNav = webNav;
	}

	public void action(String actionUri) {
		Logger.d("NativeObjectSimple", "actionUri:" + actionUri);
		webNav.runOnUiThread(new ActionRunnable(this, actionUri));
	}
}
