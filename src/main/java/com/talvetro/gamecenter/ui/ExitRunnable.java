/*
 * Kills the current process when run; whoever posts it decides when that happens.
 */
package com.talvetro.gamecenter.ui;

import android.os.Process;

/** Ends the game's process once its screens have closed. */
final class ExitRunnable implements Runnable {
	ExitRunnable(PurchageActivity activity) {
	}

	@Override
	public void run() {
		Process.killProcess(Process.myPid());
	}
}
