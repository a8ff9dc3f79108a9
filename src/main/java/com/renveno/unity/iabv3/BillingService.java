/*
 * Runs in-app billing through IabHelper inside a bound Android service and reports outcomes to
 * BillingPlugin. init stores the product ID lists, starts helper setup and then queries details
 * for every listed ID. purchaseProduct launches BillingActivity, which drives the purchase flow
 * and receives its activity result; ConsumeUnmanagedProducts consumes IDs listed as consumable
 * before reporting success. restorePurchases queries owned items, reporting managed ones and
 * consuming consumable ones. The static s_service, set in init, lets BillingActivity reach this
 * service's helper and plugin, and m_inProgressBillingActivity marks an open purchase so that a
 * second one is refused.
 */
package com.renveno.unity.iabv3;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.example.android.trivialdrivesample.util.IabHelper;
import com.example.android.trivialdrivesample.util.IabResult;
import com.example.android.trivialdrivesample.util.Inventory;
import com.example.android.trivialdrivesample.util.Purchase;
import com.example.android.trivialdrivesample.util.SkuDetails;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BillingService extends Service {
    private final static String s_tag = "RenveNoIABv3.BillingService";
    
    /**
     * Non-null while a purchase flow is open. It is cleared when the result is handled, when
     * launch fails, or when the activity or service is destroyed.
     */
    private BillingActivity m_inProgressBillingActivity;
    /**
     * Used when a purchase fails as already owned, since that path reports this ID rather than one
     * taken from the purchase.
     */
    private String          m_lastAttemptedProductID;
    private IabHelper       m_helper;
    private BillingPlugin   m_plugin;
    private List<String>    m_consumableProductIDs;
    private List<String>    m_managedProductIDs;
      
    /**
     * On success, collects details in managed-then-consumable order, skipping IDs the store
     * returned no details for. It then sends them and signals that billing is supported. For
     * example, managed [a] and consumable [b, c] with no details for c give [a, b]. On failure, it
     * reports the error and then signals that billing is unsupported.
     */
    class StoreInterrogator implements IabHelper.QueryInventoryFinishedListener {
        public void onQueryInventoryFinished(IabResult result, Inventory inv) {
                        
            if (result.isSuccess()) {
                List<SkuDetails> productList = new ArrayList<SkuDetails>();
                for(String id : m_managedProductIDs) {
                    if (inv.hasDetails(id)) {
                        productList.add(inv.getSkuDetails(id));
                    }
                }
                for(String id : m_consumableProductIDs) {
                    if (inv.hasDetails(id)) {
                        productList.add(inv.getSkuDetails(id));
                    }                
                }
                m_plugin.reportProductDetails(productList);                                
                m_plugin.onBillingSupported(true);
            }
            else {                                
                m_plugin.reportError(result.getMessage());
                m_plugin.onBillingSupported(false);
            }                        
        }
    }
    
    /**
     * Only starts BillingActivity; the purchase flow itself begins in that activity's onCreate.
     */
    public void purchaseProduct(String productID) {           
        if (m_inProgressBillingActivity != null) {
            m_plugin.onPurchaseFailed("Purchase already in progress");
            return;
        }
        
        try {
            Log.i(s_tag,"starting billing activity on " + this);
                        
            Intent startIntent = new Intent(this,BillingActivity.class);
            // Required because a Service context, not an activity, is starting the activity.
            startIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        
            startIntent.putExtra(PRODUCT_ID, productID);
            m_lastAttemptedProductID = productID;
            startActivity(startIntent);                    
        } 
        catch (Exception e) {                   
            String msg = "Error purchasing item " + e.getMessage();
            m_plugin.onPurchaseFailed(msg);
        }        
    }
    
    public void restorePurchases() {
        Log.i(s_tag,"requesting purchase history");
        // Uses the listener-only query, and PurchaseRestorer handles what it returns.
        m_helper.queryInventoryAsync(new PurchaseRestorer());
    }
    
    /**
     * Gives the purchase flow an Activity to launch from and to receive onActivityResult. It
     * reaches the service only through s_service, so it relies on init having run.
     */
    public static class BillingActivity extends Activity {
        
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
    
            Intent intent = getIntent();
            String productIdToPurchase = intent.getStringExtra(PRODUCT_ID);
            
            // Marked before launching so that purchaseProduct refuses overlapping requests and
            // onDestroy can report an interrupted purchase.
            s_service.m_inProgressBillingActivity = this;
            Log.i(s_tag,"launching purchase flow");
            
            try {
                // The listener is an inner class of the service, so it is created on the s_service
                // instance.
                ConsumeUnmanagedProducts onPurchaseFinished = s_service.new ConsumeUnmanagedProducts();            
                s_service.m_helper.launchPurchaseFlow(this, productIdToPurchase, PURCHASE_REQUEST,onPurchaseFinished);
            } 
            catch (Exception e) {                   
                String msg = "Error purchasing item " + productIdToPurchase + ": " + e.getMessage();
                s_service.m_plugin.onPurchaseFailed(msg);
                // Cleared before finish so that onDestroy does not report a second failure for
                // this attempt.
                s_service.m_inProgressBillingActivity = null;
                finish();
            }
        }
        
        
        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    
            // IabHelper returns true when the result belongs to the flow it launched, and it then
            // runs the ConsumeUnmanagedProducts listener.
            boolean handled = s_service.m_helper.handleActivityResult(requestCode, resultCode, data);
                 
            if (handled) {
                // Clearing the mark keeps onDestroy from reporting a failure after a handled
                // result; the activity finishes either way.
                s_service.m_inProgressBillingActivity = null;
            }
            
            if (!handled) {
                super.onActivityResult(requestCode, resultCode, data);
            }
                              
            finish();
        }  
        
        @Override
        protected void onDestroy() {
            // Reached with the mark still set when the activity ends before any result is handled,
            // and the failure is then reported once.
            if (s_service.m_inProgressBillingActivity != null) {
                s_service.m_inProgressBillingActivity = null;
                s_service.m_plugin.onPurchaseFailed("Activity destroyed during purchase.");
            }
            super.onDestroy();
        }
        
        @Override
        protected void onStop() {
            super.onStop();
        }                
    }
    
    /**
     * On failure, closes any open BillingActivity and reports either already-owned for the last
     * attempted ID or the failure message. On success, an ID in the consumable list is consumed
     * first, and success is reported only when the consume succeeds; other IDs are reported at
     * once.
     */
    class ConsumeUnmanagedProducts implements IabHelper.OnIabPurchaseFinishedListener {        
        public void onIabPurchaseFinished(IabResult result, Purchase info) {
                                                                                      
            if (!result.isSuccess()) {
                Log.i(s_tag,"failed purchase");            
                // response code 7: item already owned
                boolean itemAlreadyOwned = result.getResponse() == 7;
                                
                if (m_inProgressBillingActivity != null) {
                    m_inProgressBillingActivity.finish();
                    m_inProgressBillingActivity = null;
                }
                if (itemAlreadyOwned) {
                    m_plugin.onPurchaseAlreadySucceeded(m_lastAttemptedProductID);
                }
                else {
                    m_plugin.onPurchaseFailed(result.getMessage());    
                }
            }
            else {
                Log.i(s_tag,"completed purchase, checking for consume");    
                        
                String productID = info.getSku();                
                if (m_consumableProductIDs.contains(productID)) {
                    Log.i(s_tag,"launching consume");                    
                    IabHelper.OnConsumeFinishedListener onConsumeFinished = new IabHelper.OnConsumeFinishedListener() {                                                        
                        public void onConsumeFinished(Purchase purchase, IabResult result) {                                
                            if (result.isSuccess()) {
                                Log.i(s_tag,"succees");
                                // Reports the SKU of the consumed purchase.
                                m_plugin.onPurchaseSucceeded(purchase.getSku());
                            }
                            else {
                                m_plugin.onPurchaseFailed("Consume failed: " + result.getMessage());
                            }                            
                        }
                    };
                    m_helper.consumeAsync(info, onConsumeFinished);
                }
                
                
                else {
                    Log.i(s_tag,"succees");    
                    m_plugin.onPurchaseSucceeded(productID);
                }    
            }
        }               
    };

    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service if it is killed.
        return Service.START_STICKY;
    }
    
    /**
     * Called from the plugin's onServiceConnected. s_service is set first so that BillingActivity
     * can find this instance. Setup is asynchronous; on success, one query covers the consumable
     * IDs and then the managed IDs, and the true flag asks for item details.
     */
    public void init(String publicKey, BillingPlugin plugin, final String[]managedProductIDs, final String[] consumableProductIDs) {
        Log.i(s_tag,"starting billing service " + this);
        s_service = this;
        m_plugin = plugin;
        m_consumableProductIDs = Arrays.asList(consumableProductIDs);
        m_managedProductIDs = Arrays.asList(managedProductIDs);
        this.m_helper = new IabHelper(this, publicKey);                        
        m_helper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {                            
                if (!result.isSuccess()) {                             
                    m_plugin.reportError(result.getMessage());
                    m_plugin.onBillingSupported(false);
                }
                else {
                    List<String> productIDs = new ArrayList<String>();
                    productIDs.addAll(m_consumableProductIDs);
                    productIDs.addAll(m_managedProductIDs);        
                    m_helper.queryInventoryAsync(true,productIDs,new StoreInterrogator());              
                }
            }
        });
    }
    
    /**
     * Returned by onBind, so an in-process client gets the service object directly.
     */
    public class LocalBinder extends Binder {
        public BillingService getService() {
            return BillingService.this;
        }
    }
            
    private final IBinder m_binder = new LocalBinder();
    
    
    @Override
    public IBinder onBind(Intent intent) {
        Log.i(s_tag,"binding service");
    
        return m_binder;
    }
         
   @Override
    public void onDestroy() {
        super.onDestroy();
        
        // A purchase still open when the service dies is reported as failed. The helper is then
        // disposed and the references are dropped, including s_service.
        if (m_inProgressBillingActivity != null) {
            m_plugin.onPurchaseFailed("Service destroyed");
        }
        
        if (m_helper != null) {
            m_helper.dispose();
        }
        m_helper = null;
        m_plugin = null;
        s_service = null;        
    }

    /**
     * Request code passed to launchPurchaseFlow, which identifies the purchase result in
     * onActivityResult.
     */
    static final int PURCHASE_REQUEST = 7348;
    /**
     * Intent extra key that carries the product ID from purchaseProduct to BillingActivity.
     */
    static final String PRODUCT_ID = "com.renveno.unity.iabv3.PRODUCT_ID";
    private static BillingService s_service;
    
    /**
     * Reports each owned managed ID as already succeeded, then sends transactionsRestored. Owned
     * consumables are consumed after that, and each success is reported only when its consume
     * finishes, so those successes follow the restored event. On failure, only the restore-failed
     * event is sent.
     */
    class PurchaseRestorer implements IabHelper.QueryInventoryFinishedListener {
        public void onQueryInventoryFinished (IabResult result, final Inventory inv) {
            if (result.isSuccess()){
                Log.i(s_tag,"sucessfully fetched purchase history");                                
        
                for(String id : m_managedProductIDs) {
                    if(inv.hasPurchase(id)) {
                        m_plugin.onPurchaseAlreadySucceeded(id);
                    }
                }                
        
                m_plugin.onPurchasesRestored();
                
                for(String id : m_consumableProductIDs) {
                    if (inv.hasPurchase(id)) {
                        Purchase purchase = inv.getPurchase(id);
                        
                        IabHelper.OnConsumeFinishedListener onConsumeFinished = new IabHelper.OnConsumeFinishedListener() {                                                        
                            public void onConsumeFinished(Purchase p, IabResult r) {                            
                                if (r.isSuccess()) {
                                    m_plugin.onPurchaseSucceeded(p.getSku());
                                }
                                else {
                                    m_plugin.reportError("Restore-consume failed: " + r.getMessage());
                                }
                            }
                        };
        
                        m_helper.consumeAsync(purchase, onConsumeFinished);                    
                    }                    
                }
            }
            else {
                Log.d(s_tag,"problem restoring purchases: " + result.getMessage());
                m_plugin.onPurchasesRestoreFail(result.getMessage());
            }
 
        }
    }
}
