/*
 * Connects a Unity game to an ad SDK through one shared instance. The constructor uses reflection
 * to find Unity's UnityPlayer class, its currentActivity field and its static UnitySendMessage
 * method; if they are missing, the code uses _activity and logs messages instead of sending them.
 * init must finish before retrieveItemKey or launch, because both use _bb, which init creates on
 * the UI thread. SDK callbacks send events to the Unity GameObject "BrandBoost". An item key from
 * onBrandBoostItemReady is held until onBrandBoostClosed reports it and confirms it.
 */
package com.renveno;

import android.app.Activity;
import android.util.Log;

import com.oblario.brandboost.BrandBoost;
import com.oblario.wtads.BrandBoostCallbacks;
import com.oblario.brandboost.GameSpecification;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;

public class BrandBoostPlugin implements BrandBoostCallbacks {
	private static final String UNITYOBJ = "BrandBoost";
	/**
	 * Created on the first instance() call; init passes this shared instance to the SDK as its
	 * callback receiver.
	 */
	private static BrandBoostPlugin _instance = null;
	public static BrandBoostPlugin instance() {
		if (_instance == null) {
			_instance = new BrandBoostPlugin();
		}
		return _instance;
	}
	private final static String TAG = "BrandBoostPlugin";
	/**
	 * Fallback Activity that getActivity returns when Unity's currentActivity cannot be read; it
	 * is null unless a caller sets it.
	 */
	public Activity _activity;
	/**
	 * The constructor fills this and the next two fields; a null value switches getActivity or
	 * UnitySendMessage to its fallback path.
	 */
	private Field _unityPlayerActivityField;
	private Class<?> _unityPlayerClass;
	private Method _unitySendMessageMethod;
	/**
	 * Keys that onBrandBoostCampaignReady accepts; duplicates may be added, and only membership is
	 * checked.
	 */
	private ArrayList<String> _itemKeys = new ArrayList<String>();
    BrandBoost _bb;
    /**
     * Item key from onBrandBoostItemReady, kept until onBrandBoostClosed; launch clears it so a
     * key from an earlier session is not reported.
     */
    private String itemGranted;
	public BrandBoostPlugin() {
		// The lookups run in order, so one failure leaves the later fields null; for example, a
		// missing currentActivity field also leaves the send method unset.
		try {
			_unityPlayerClass = Class.forName("com.unity3d.player.UnityPlayer");
			_unityPlayerActivityField = _unityPlayerClass.getField("currentActivity");
			
			_unitySendMessageMethod = _unityPlayerClass.getMethod("UnitySendMessage", new Class[] {String.class, String.class, String.class});
		} catch (ClassNotFoundException e) {
			Log.i(TAG, "could not find UnityPlayer class: " + e.getMessage());
		} catch (NoSuchFieldException e) {
			Log.i(TAG, "could not find currentActivity field: " + e.getMessage());
		} catch (Exception e) {
			Log.i(TAG, "unkown exception occurred locating getActivity(): " + e.getMessage());
		}
	}
	
	private Activity getActivity() {
		if (_unityPlayerActivityField != null) {
			try {
				// currentActivity is a static field, so the object argument to get plays no part
				// in the lookup.
				return (Activity)_unityPlayerActivityField.get(_unityPlayerClass);
			} catch (Exception e) {
				Log.i(TAG, "error getting currentActivity: " + e.getMessage());
			}
		}
		// Reached when the field is missing or reading it throws; the result is null if _activity
		// was never set.
		return _activity;
	}

	private void UnitySendMessage(String go, String m, String p) {
		if (_unitySendMessageMethod != null) {
			try {
				// UnitySendMessage is static, so invoke takes a null receiver.
				_unitySendMessageMethod.invoke(null, go, m, p);
			} catch (IllegalArgumentException e) {
				Log.i(TAG, "could not find UnitySendMessage method: " + e.getMessage());
			} catch (IllegalAccessException e) {
				Log.i(TAG, "could not find UnitySendMessage method: " + e.getMessage());
			} catch (InvocationTargetException e) {
				Log.i(TAG, "could not find UnitySendMessage method: " + e.getMessage());
			}
		} else {
			// Without Unity, the message is only logged.
			Log.i(TAG, "UnitySendMessage: " + go + ", " + m + ", " + p);
		}
	}

	public void init(final String userId, final String partnerName, final String siteName, final String gameName) {
		// _bb is assigned only after this runnable runs on the UI thread; retrieveItemKey and
		// launch dereference it, so init has to complete first.
		getActivity().runOnUiThread(new Runnable() {
			public void run() {
				Log.i(TAG, "init");
				GameSpecification game = new GameSpecification(partnerName, siteName, gameName);
                boolean autoHover = false;
                _bb = new BrandBoost(getActivity(), game, userId, autoHover, _instance);
			}
		});
	}
	
	public void allowItemKey(String itemKey) {
		_itemKeys.add(itemKey);
	}
	
	public void retrieveItemKey() {
		Log.i(TAG, "retrieveItemKey");
		getActivity().runOnUiThread(new Runnable() {
			public void run() {
				String itemKey = _bb.retrieveItemKey();
				// A null key becomes the empty string, so Unity always receives a string
				// parameter.
				if (itemKey == null) itemKey = "";
				Log.i(TAG, "onBrandBoostRetrievedItemKey " + itemKey);
				UnitySendMessage(UNITYOBJ, "onBrandBoostRetrievedItemKey", itemKey);
			}
		});
	}

	public void launch() {
        itemGranted = null;
		getActivity().runOnUiThread(new Runnable() {
			public void run() {
                _bb.launch();
			}
		});
	}

	@Override
	public boolean onBrandBoostCampaignReady(String itemKey) {
		Log.i(TAG, "onBrandBoostCampaignReady " + itemKey);
		UnitySendMessage(UNITYOBJ, "onBrandBoostCampaignReady", itemKey);
		return _itemKeys.contains(itemKey);
	}

	@Override
	public void onBrandBoostHoverTapped() {
		Log.i(TAG, "onBrandBoostHoverTapped");
	}

	@Override
	public void onBrandBoostItemReady(String itemKey) {
		Log.i(TAG, "onBrandBoostItemReady " + itemKey);
        // Only stored here; the grant is reported when the overlay closes.
        itemGranted = itemKey;
	}

	@Override
	public void onBrandBoostClosed(ClosedReason reason) {
        // Unity gets onBrandBoostItemReady before onBrandBoostClosed, and the SDK gets the
        // confirmation. Clearing the key stops a later close from reporting it again.
        if (itemGranted != null) {
            Log.i(TAG, "onBrandBoostItemReady " + itemGranted + " complete");
            UnitySendMessage(UNITYOBJ, "onBrandBoostItemReady", itemGranted);
            _bb.itemGranted(itemGranted);
            itemGranted = null;
        }
		Log.i(TAG, "onBrandBoostClosed " + reason.toString());
        UnitySendMessage(UNITYOBJ, "onBrandBoostClosed", reason.toString());
	}

}
