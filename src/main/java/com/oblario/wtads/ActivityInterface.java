/*
 * Lifecycle callbacks that a wrapping activity forwards to a plain object; only onCreating
 * receives the activity itself.
 */
package com.oblario.wtads;

import android.app.Activity;
import android.view.KeyEvent;

public interface ActivityInterface {
	  void onCreating(Activity activity);
	  void onStarting();
	  void onRestarting();
	  void onResuming();
	  void onPausing();
	  void onStopping();
	  void onDestroying();
	  void onBackPressed();
	  boolean onKeyDown(int keyCode, KeyEvent event);
}
