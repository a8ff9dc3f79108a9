/*
 * Checks that InterstitialActivity forwards its lifecycle steps and key presses to the static
 * activity object. A dynamic proxy records each forwarded method's name so the exact order can be
 * compared. With no object set, the activity must still run its lifecycle and leave keys
 * unhandled.
 */
package com.oblario.wtads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InterstitialActivityTest {
    private static final KeyEvent BACK = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

    @Test
    public void lifecycleAndKeysReachTheActivityObject() {
        List<String> calls = new ArrayList<>();
        Activity[] created = new Activity[1];
        // The object is static, so it is set before the activity is built; onCreating's first
        // argument is kept to confirm that it is the activity itself.
        InterstitialActivity.setActivityObject((ActivityInterface) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[] {ActivityInterface.class}, (p, m, args) -> {
                    calls.add(m.getName());
                    if (m.getName().equals("onCreating")) created[0] = (Activity) args[0];
                    // Boolean methods return true only for the back key code, so back counts as
                    // handled and menu does not; all other methods return null.
                    return m.getReturnType() == boolean.class ? args[0].equals(KeyEvent.KEYCODE_BACK) : null;
                }));
        ActivityController<InterstitialActivity> c = Robolectric.buildActivity(InterstitialActivity.class).setup();
        // Proves that the object receives the real activity instance, not some other one.
        assertSame(c.get(), created[0]);
        assertEquals(true, c.get().onKeyDown(KeyEvent.KEYCODE_BACK, BACK));
        assertFalse(c.get().onKeyDown(KeyEvent.KEYCODE_MENU, BACK));
        // restart() runs onRestart and then onStart again, which is why onStarting appears twice
        // in the expected list.
        c.pause().stop().restart().destroy();
        assertEquals(List.of("onCreating", "onStarting", "onResuming", "onKeyDown", "onKeyDown",
                "onPausing", "onStopping", "onRestarting", "onStarting", "onDestroying"), calls);
    }

    @Test
    public void withNoObjectNothingIsCalledAndKeysAreUnhandled() {
        InterstitialActivity.setActivityObject(null);
        ActivityController<InterstitialActivity> c = Robolectric.buildActivity(InterstitialActivity.class).setup();
        assertFalse(c.get().onKeyDown(KeyEvent.KEYCODE_BACK, BACK));
        c.pause().stop().destroy();
    }
}
