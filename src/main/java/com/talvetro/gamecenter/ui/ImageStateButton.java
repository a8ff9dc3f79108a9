/*
 * An image button whose background switches between two drawables by pressed state.
 */
package com.talvetro.gamecenter.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.widget.ImageButton;

/** A button drawn by one picture, and another while it is pressed. */
public class ImageStateButton extends ImageButton {

	public ImageStateButton(Context context) {
		super(context);
	}

	@SuppressWarnings("deprecation")
	public void setStateDrawables(Drawable normal, Drawable pressed) {
		StateListDrawable states = new StateListDrawable();
		// States are matched in the order they are added, so the pressed entry must come before
		// the empty catch-all state, or the normal picture would always win.
		states.addState(new int[] {android.R.attr.state_pressed}, pressed);
		states.addState(new int[0], normal);
		setBackgroundDrawable(states);
	}
}
