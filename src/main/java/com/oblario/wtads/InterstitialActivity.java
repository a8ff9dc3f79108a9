/*
 * Activity that takes its lifecycle handler from one static slot, shared by all instances and
 * filled through setActivityObject.
 */
package com.oblario.wtads;

import android.view.KeyEvent;

public class InterstitialActivity extends WrappedActivity {

    public static ActivityInterface activity;
    
    @Override
    public ActivityInterface getActivityObject() {
      return activity;
    }
        
    public static void setActivityObject(ActivityInterface activityObject) {
      activity = activityObject;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
      // Returns false when no handler is set, leaving the key unhandled.
      return (getActivityObject() != null) 
        ? getActivityObject().onKeyDown(keyCode, event)
        : false;
    }  
}
