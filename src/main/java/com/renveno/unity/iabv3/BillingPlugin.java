/*
 * Bridges a Unity game and the in-app billing service. A singleton finds Unity's player class by
 * reflection, binds BillingService on the UI thread in init, and forwards purchase and restore
 * requests to the bound service. The service calls back into the on* and report* methods. Each of
 * those turns an outcome into a UnitySendMessage to the game object named in init, with the event
 * name as the method and a string payload. purchaseProduct and restorePurchases use the service
 * reference that is set only after the connection made in init completes, so init has to come
 * first.
 */
package com.renveno.unity.iabv3;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.example.android.trivialdrivesample.util.SkuDetails;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class BillingPlugin {
    
    private final static String s_tag = "SpryFoxIABv3";
    /**
     * Fallback returned by getActivity when the reflected currentActivity field is missing or
     * cannot be read.
     */
    private Activity m_activity;
    private BillingService m_billingService;
    /**
     * Reflection handles filled by the constructor; any of them stays null when its lookup fails,
     * and later lookups in the same try block are then skipped.
     */
    private Class<?> m_unityPlayerClass;
    private Field m_unityPlayerActivityField;
    private Method m_unitySendMessageMethod;
    /**
     * Receiver for every event sent to Unity; set by init.
     */
    private String m_owningGameObjectName;
   
    /**
     * Created on the UI thread in init; its callbacks set and clear m_billingService.
     */
    private ServiceConnection m_serviceConn;
    
    /**
     * The binding is posted to the current activity's UI thread. The service reference arrives
     * later in onServiceConnected, which passes the key, this plugin and both ID lists to
     * BillingService.init, and that starts store setup.
     */
    public void init(final String publicKey, final String m_owningGameObjectName, final String [] managedProductIDs, final String[] consumableProductIDs) {
        this.m_owningGameObjectName = m_owningGameObjectName;
        // Captured because inside the anonymous Runnable and ServiceConnection, this refers to
        // those objects, not the plugin.
        final BillingPlugin plugin = this;
        getActivity().runOnUiThread(new Runnable() {
            public void run() {            
                m_serviceConn = new ServiceConnection() {
                    public void onServiceConnected(ComponentName name, IBinder binder) {                   
                        Log.i(s_tag,"service onServiceConnected");
                        // The binder is the service's LocalBinder, so the cast yields the
                        // in-process service object itself.
                        m_billingService = ((BillingService.LocalBinder) binder).getService();
                        m_billingService.init(publicKey,plugin,managedProductIDs,consumableProductIDs);
                    }
                    
                    public void onServiceDisconnected(ComponentName name) {
                    	Log.i(s_tag,"service Disconnected");
                    	// From here until a new connection, purchase and restore requests have no
                    	// service to reach.
                    	m_billingService = null;
                    }
                };
                    
                final Intent serviceIntent = new Intent(getActivity(), BillingService.class);                    
                // BIND_AUTO_CREATE creates the service if it is not running, so no separate start
                // call is needed.
                getActivity().bindService(serviceIntent, m_serviceConn, Context.BIND_AUTO_CREATE);                    
            }
        });
    }    
    
    /**
     * Private so that instance() is the only way to build the plugin. The lookups run in order, so
     * a missing UnityPlayer class leaves all three handles null.
     */
    private BillingPlugin() {                
        try {
            m_unityPlayerClass = Class.forName("com.unity3d.player.UnityPlayer");
            m_unityPlayerActivityField = m_unityPlayerClass.getField("currentActivity");
            m_unitySendMessageMethod = m_unityPlayerClass.getMethod("UnitySendMessage",String.class,String.class,String.class);
        } catch (ClassNotFoundException e) {
            Log.i(s_tag,"could not find UnityPlayer class: " + e.getMessage());
        } catch (NoSuchFieldException e) {
            Log.i(s_tag,"could not find currentActivity field: " + e.getMessage());
        } catch (Exception e) {
            Log.i(s_tag,"unkown exception occurred locating getActivity(): " + e.getMessage());
        }        
        Log.i(s_tag,"Custom build loaded");
    }
    
    /**
     * Invokes Unity's static UnitySendMessage with a null receiver when the method was found;
     * otherwise the message is only logged, so the plugin still runs outside Unity. Invocation
     * errors are logged and go no further.
     */
    private void UnitySendMessage(String gameObjectName, String methodName, String value) {
        if (m_unitySendMessageMethod != null) {
            try {
                m_unitySendMessageMethod.invoke(null, gameObjectName, methodName, value);
            } catch (IllegalArgumentException e) {
                Log.i(s_tag,"could not find UnitySendMessage method: " + e.getMessage());
            } catch (IllegalAccessException e) {
                Log.i(s_tag,"could not find UnitySendMessage method: " + e.getMessage());
            } catch (InvocationTargetException e) {
                Log.i(s_tag,"could not find UnitySendMessage method: " + e.getMessage());
            }
        } 
        else {
            Log.i(s_tag,"UnitySendMessage: " + gameObjectName + ", " + methodName + ", " + value);
        }
                
    }
    
    private static BillingPlugin s_instance;
    /**
     * Builds the plugin on the first call and returns that same object on every later call.
     */
    public static BillingPlugin instance() {
        if (s_instance == null) {
            s_instance = new BillingPlugin();
        }
        
        return s_instance;
    }
        
    private void raiseEvent(String eventname, String parameter) {
        UnitySendMessage(m_owningGameObjectName, eventname, parameter);
    }
        
    /**
     * Reads the static currentActivity field on each call, so the result follows Unity's current
     * activity. The argument to get is ignored for a static field.
     */
    public Activity getActivity() {
        if (m_unityPlayerActivityField != null) {
            try {
                return (Activity)m_unityPlayerActivityField.get(m_unityPlayerClass);
            } catch (Exception e) {
                Log.i(s_tag,"error getting currentActivity: " + e.getMessage());
            }
        }
        return m_activity;
    }


    public void onBillingSupported(boolean billingSupported) {
        // Unity receives the flag as the text "true" or "false".
        raiseEvent("billingSupported",billingSupported ? "true" : "false");
    }

 
    
    public void onPurchaseAlreadySucceeded(String productIDSucceeded) {
        raiseEvent("purchaseAlreadySucceeded",productIDSucceeded);
    }

    public void onPurchaseFailed(String message) {
        raiseEvent("purchaseFailed",message);
    }

    public void onPurchaseSucceeded(String productId) {
        raiseEvent("purchaseSucceeded",productId);
    }

    public void onPurchasesRestoreFail(String productId) {
        raiseEvent("transactionRestoreFailed",productId);
    }

    public void onPurchasesRestored() {
        // This event carries no data, so the payload is an empty string.
        raiseEvent("transactionsRestored","");
    }
    
    /**
     * Posted to the UI thread; the service answers by starting BillingActivity, and the outcome
     * returns through the on* callbacks.
     */
    public void purchaseProduct(final String productID) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                m_billingService.purchaseProduct(productID);
            }
        });
    }
        
    public void reportError(String error) {
        Log.e(s_tag, error);                    
        // Sent straight to the OnError method of the same game object that raiseEvent targets.
        UnitySendMessage(m_owningGameObjectName,"OnError",error);
    }
    
    /**
     * Collects each product's JSON into one JSONArray, so the game gets one message whose payload
     * is the array text. For example, two products give a two-element array. A JSONException from
     * any entry means no details are sent, and the error is reported instead.
     */
    public void reportProductDetails(List<SkuDetails> productList) {
        JSONArray array = new JSONArray();
        try {
            for (SkuDetails p : productList) {
                array.put(p.getJSON());
            }
            raiseEvent("onProductDetails",array.toString());
        } catch (JSONException e) {
            reportError("product details error "+e.getMessage());
        }
    }
    
    /**
     * Posted to the UI thread like purchaseProduct; the results arrive through PurchaseRestorer in
     * the service.
     */
    public void restorePurchases() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                m_billingService.restorePurchases();
            }
        });
    }
}
