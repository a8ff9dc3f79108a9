/*
 * Base activity that forwards each lifecycle step to the ActivityInterface supplied by the
 * subclass, always after the superclass call; when that object is null, every forward is skipped.
 */
package com.oblario.wtads;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;

/**
 *  
 *  A simple wrapper class to wrap an activity via a callback
 *  
 */
public abstract class WrappedActivity extends Activity {

  @Override
  public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // getActivityObject is called afresh for each event, so replacing the object mid-lifecycle
      // changes which handler receives later events.
      if (getActivityObject() != null) {
          getActivityObject().onCreating(this);
      }
  }
  
  @Override
  public void onStart() {
      super.onStart();
      if (getActivityObject() != null) {
          getActivityObject().onStarting();
      }
  }
  
  @Override
  public void onRestart()
  {
    super.onRestart();
    if (getActivityObject() != null) {
      getActivityObject().onRestarting();
    }
  }
  
  @Override
  public void onResume()
  {
    super.onResume();
    if (getActivityObject() != null) {
      getActivityObject().onResuming();
    }
  }
  
  @Override
  public void onPause() {
    super.onPause();
    if (getActivityObject() != null) {
      getActivityObject().onPausing();
    }
  }
  
  @Override
  public void onStop() {
    super.onStop();
    if (getActivityObject() != null) {
      getActivityObject().onStopping();
    }
  }
  
  @Override
  public void onDestroy() {
    super.onDestroy();
    if (getActivityObject() != null) {
      getActivityObject().onDestroying();
    }
  }
  
  /**
   * Key presses are not forwarded here; returning false reports them unhandled unless a subclass
   * overrides this.
   */
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) { 
    return false;
  } 
  
  /**
   * May return null; every caller checks for null before forwarding.
   */
  public abstract ActivityInterface getActivityObject();
}
