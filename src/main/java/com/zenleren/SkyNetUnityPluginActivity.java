/*
 * Unity activity that connects a game-center and payment SDK (DGC, PaymentAPI) and GameInterface
 * to the Unity object "SkyNetSDKController". initSkyNetSDK must run first: it initializes DGC with
 * mCallback and registers mPaymentDelegate. A login then syncs products, and the sync results go
 * to Unity. Offer points move in a cycle: onResume fetches them, onOffersPointsGot stores them,
 * spendOffersPoints spends up to 200 of them, and the spend callback reports the amount and
 * fetches again. Some calls are posted through mainThreadHandler; others run on the caller's
 * thread.
 */
package com.zenleren;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import cn.emagsoftware.gamebilling.api.GameInterface;

import com.talvetro.gamecenter.DGC;
import com.talvetro.gamecenter.DGCDelegate;
import com.talvetro.gamecenter.DGCSettings;
import com.talvetro.gamecenter.payment.CustomProduct;
import com.talvetro.gamecenter.payment.PayableProduct;
import com.talvetro.gamecenter.payment.PaymentAPI;
import com.talvetro.gamecenter.payment.PaymentDelegate;
import com.talvetro.gamecenter.payment.PaymentError;
import com.talvetro.gamecenter.resource.Player;
import com.talvetro.gc.DGCInternal;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;

public class SkyNetUnityPluginActivity extends UnityPlayerActivity {
	
	/**
	 * Last balance from onOffersPointsGot; -1 means no balance has arrived yet. spendOffersPoints
	 * treats -1 and 0 as nothing to spend.
	 */
	private int currentUserPoints = -1;
	/**
	 * Points in the spend request that is outstanding, or -1 when there is none. spendOffersPoints
	 * sets it, and both spend callbacks reset it.
	 */
	private int spendPoints = -1;

	public void initSkyNetSDK (final String key,final String secret) {
		Log.i("TAG", "initSkyNetSDK() called!");
		// Posted through mainThreadHandler, so the SDK setup runs on that handler's thread and not
		// on the calling Unity thread.
		mainThreadHandler.post(new Runnable() {
			public void run() {
				DGC.initialize(SkyNetUnityPluginActivity.this, new DGCSettings(key, secret), mCallback);
				// Register DGC to receive Payment delegate messages
				PaymentAPI.getInstance(SkyNetUnityPluginActivity.this).setDelegate(mPaymentDelegate);
			}
		});
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		/* Register the current Activity into SkyNet service */
		DGC.setCurrentActivity(this);
		
		// Fetches offer points on every resume, but only when checkNetwork reports a connected
		// network; the result comes back through onOffersPointsGot or onOffersPointsGotFailed.
		if(checkNetwork()){
			getOffersPoints();
		}
	}

	/**
	 * Passed to DGC.initialize; a login starts a product sync, and its outcome arrives in
	 * mPaymentDelegate.
	 */
	private DGCDelegate mCallback = new DGCDelegate() {
		@Override
		public void onSinaStatusUpdated() {
			super.onSinaStatusUpdated();
			DGCInternal.getInstance().makeToast("微博分享成功");
		}

		@Override
		public void onSinaStatusUpdateFailed(String msg) {
			super.onSinaStatusUpdateFailed(msg);
			DGCInternal.getInstance().makeToast(msg);
		}

		@Override
		public void onUserLoggedIn(Player user) {
			super.onUserLoggedIn(user);
			// Sync user game store products.
			PaymentAPI.getInstance(SkyNetUnityPluginActivity.this).syncProducts();
		}
	};
	
	private PaymentDelegate mPaymentDelegate = new PaymentDelegate(){
		@Override
		public void onProductsSynced(List<PayableProduct> validProducts) {
			Log.d("TAG", "onProductsSynced");
			// Unity clears its product list first (the parameter is null) and then gets one
			// ProductsSyncedSuccess per owned product; products that are not owned send nothing.
			UnityPlayer.UnitySendMessage("SkyNetSDKController", "ProductsDataClear", null);
			for (PayableProduct product : validProducts) {
				//判断产品是否已经购买
				if(product.isOwned){
					//应用从服务器同步完成所有道具信息后，通过UnityMessage发送道具到Unity引擎的SkyNetSDKController 类,ProductsSyncedSuccess方法
					UnityPlayer.UnitySendMessage("SkyNetSDKController", "ProductsSyncedSuccess", product.identifier);
					Log.d("TAG", "Call Unity Method ProductsSyncedSuccess()!");
				}
			}
		}

		@Override
		public void onProductsSyncFailed(PaymentError error) {
			// The failure only shows a toast; Unity is not notified.
			DGCInternal.getInstance().makeToast(error.getErrorMessage());
		}

		@Override
		public void onProductPurchased(PayableProduct product) {
			Log.i("TAG", "onProductPurchased() called!");
			if(product != null){
				Log.i("TAG", "product:" + product.identifier);
				// A null product is only logged.
				UnityPlayer.UnitySendMessage("SkyNetSDKController", "OnPurchasedSuccess", product.identifier);
			}
		}

		@Override
		public void onProductPurchaseFailed(PayableProduct product, PaymentError error) {
			DGCInternal.getInstance().makeToast(error.getErrorMessage());
			// The toast shows getErrorMessage, but Unity receives error.toString().
			UnityPlayer.UnitySendMessage("SkyNetSDKController", "OnPurchasedFail", error.toString());
		}

		@Override
		public void onProductConsumed(PayableProduct product) {
		}

		@Override
		public void onProductConsumeFailed(PayableProduct product, PaymentError error) {
			DGCInternal.getInstance().makeToast(error.getErrorMessage());
		}

		@Override
		public void onOffersPointsGot(int point) {
			super.onOffersPointsGot(point);
			Log.i("TAG", "onOffersPointsGot is called! ,OffersPoints:" + point);
			// Kept for spendOffersPoints, which decides how much to spend from this value.
			currentUserPoints = point;
			UnityPlayer.UnitySendMessage("SkyNetSDKController", "OnOffersPointsGot", String.valueOf(point));
		}

		@Override
		public void onOffersPointsGotFailed() {
			super.onOffersPointsGotFailed();
			Log.i("TAG", "onOffersPointsGotFailed is called! ");
			UnityPlayer.UnitySendMessage("SkyNetSDKController", "OnOffersPointsGotFailed", "-1");
			// Another request goes out right away, so each further failure comes back here and
			// sends another request.
			getOffersPoints();
		}

		// 积分消耗成功
		@Override
		public void onPointsSpentOnCustomProduct(
				String productIdentifier) {
			super.onPointsSpentOnCustomProduct(productIdentifier);
			Log.i("TAG", "onPointsSpentOnCustomProduct is called! ,CustomProduct:" + productIdentifier);

			// The balance is fetched again after every spend. Unity gets the spent amount only
			// when a spend is pending, and the reset stops later callbacks from sending it again.
			getOffersPoints();
			if(spendPoints != -1){
				UnityPlayer.UnitySendMessage("SkyNetSDKController", "OnPointsSpentOnCustomProduct", String.valueOf(spendPoints));
				spendPoints = -1;
			}
		}

		//积分消耗失败
		@Override
		public void onPointsSpentOnCustomProductFailed(
				String productIdentifier) {
			super.onPointsSpentOnCustomProductFailed(productIdentifier);
			Log.i("TAG", "onPointsSpentOnCustomProductFailed is called! ,CustomProduct:" + productIdentifier );
			// Unity receives the product identifier here, not the number of points.
			if(spendPoints != -1){
				spendPoints = -1;
			}
			UnityPlayer.UnitySendMessage("SkyNetSDKController", "OnPointsSpentOnCustomProductFailed", productIdentifier);
		}
	};
	
	/**
	 * Created as the activity is constructed, so it is bound to that thread's Looper; every
	 * runnable posted here runs there.
	 */
	protected Handler mainThreadHandler = new Handler();
	
	/*排行榜接口*/
	public void showAchievements() {
		DGC.showAchievements();
	}
	
	//prompt the dashboard
	public void showDashboard() {
		DGC.showDashboard();
	}
	
	//show all leaderboards
	public void showLeaderboards() {
		DGC.showLeaderboards();
	}
	
	//only show the leaderboard with the given leaderboardIdentifier
	public void showLeaderboard(String leaderboardIdentifier) {
		DGC.showLeaderboard(leaderboardIdentifier);
	}
	
	
	// just a convenience method to check if the player is logged or not
	public boolean isPlayerAuthenticated() {
		return DGC.isPlayerAuthenticated();
	}
	
	//show the product mall
	public void showProductMall() {
		mainThreadHandler.post(new Runnable() {
			public void run() {
				DGC.showMall();
			}
		});
	}
	
	/*注销接口*/
	//does nothing
	public void logout() {
	}
	
	//submit the score to the leaderboard with the given leaderboardIdentifier
	/*主要接口*/
	public void reportScore(int score, String leaderboardIdentifier) {
		DGC.reportScore(score, leaderboardIdentifier);
	}
	
	//update the progress of the achievement with the given identifier
	public void updateAchievement(final float percentage, final String achievementIdentifier) {
		mainThreadHandler.post(new Runnable() {
			public void run() {
				// A null identifier or a percentage of 0 or less is dropped without notice.
				if (achievementIdentifier != null && percentage > 0f) {
					DGC.updateAchievement(percentage, achievementIdentifier);
				}
			}
		});
	}
	
	//show more games
	/*更多游戏接口*/
	public void viewMoreGames() {
		mainThreadHandler.post(new Runnable() {
			public void run() {
				GameInterface.viewMoreGames(SkyNetUnityPluginActivity.this);
			}
		});
	}
	
	//返回音效是否开启
	public boolean isMusicEnable() {
		Log.e("TAG", "MusicState Call!");
		return GameInterface.isMusicEnabled();
	}
	
	/*退出游戏接口*/
	public void quitGame() {
		
		  /* SDK Quit API */
		 GameInterface.initializeApp(SkyNetUnityPluginActivity.this,
		  "ZenleRen",
		  "ExamplePublisher",
		  "");
		 
		  // GameInterface is initialized right before the exit prompt. Confirming finishes the
		  // activity and ends the process with System.exit(0); cancelling does nothing.
		  GameInterface.exit(new GameInterface.GameExitCallback() { //回调函数
			  public void onConfirmExit() {
				  SkyNetUnityPluginActivity.this.finish(); 
				  System.exit(0); } 
			  public void onCancelExit() { }
		  });
	}
	
	
	/*关于我们接口*/
	public void showAboutUs() {
		mainThreadHandler.post(new Runnable() {
			public void run() {
				DGC.showAboutUs();
			}
		});
	}
	
	//post snsMessage to the social network of the given 'snsType', together with the screenshot
	//read from screenShotPath, compressed as JPEG
	public void postSnSMessage(int snsType , String snsMessage , String screenShotPath)
	{
		
		// If the file cannot be read or decoded, nothing is posted. Otherwise the screenshot is
		// re-encoded as JPEG at quality 50.
		byte[] fileData = readFileData(screenShotPath);
		if(fileData != null){
			Log.i("TAG", "ScreenShot bufferSize:" + fileData.length);

			Bitmap bmp = BitmapFactory.decodeByteArray(fileData, 0, fileData.length);
			if (bmp == null) return;
			ByteArrayOutputStream bao = new ByteArrayOutputStream();
			bmp.compress(Bitmap.CompressFormat.JPEG, 50, bao);
			byte[] data = bao.toByteArray();
	
			// The SDK receives the re-encoded JPEG bytes, not the original file bytes.
			DGC.postSnsMessage(snsType, snsMessage, data);
			try{
				bao.close();
			}catch(IOException e)
			{
				e.printStackTrace();
			}
		}
	}
	
	//update Sina message
	public void updateSinaStatus(final String message)
	{
		mainThreadHandler.post(new Runnable() {
			public void run() {
				DGC.updateSinaStatus(message);
			}
		});
	}
	
	//purchase product
	public void purchaseProduct(final String productID)
	{
		mainThreadHandler.post(new Runnable() {
			public void run() {
				// The result comes back through onProductPurchased or onProductPurchaseFailed.
				PaymentAPI.getInstance(SkyNetUnityPluginActivity.this).purchaseProduct(SkyNetUnityPluginActivity.this, productID); 
			}
		});
		
	}
	
	public void showAdOffers(){
		Log.i("TAG", "showAdOffers is called!");
		mainThreadHandler.post(new Runnable() {
			public void run() {
				DGC.showAdOffers();
			}
		});
	}
	
	public void getOffersPoints(){
		// Not posted to the handler; onResume and delegate callbacks call this directly.
		PaymentAPI.getInstance(this).getOffersPoints();
	}
	
	public void spendOffersPoints(){
		Log.i("TAG", "spendOffersPoints is called!");
		mainThreadHandler.post(new Runnable() {
			public void run() {
				// When no balance has arrived (-1) or it is 0, Unity gets a failure message
				// carrying that value and no request is made.
				if(currentUserPoints == -1 || currentUserPoints == 0){
					UnityPlayer.UnitySendMessage("SkyNetSDKController", "OnPointsSpentOnCustomProductFailed", String.valueOf(currentUserPoints));
				}else{
					
					int pointsToSpend;
					// At most 200 points are spent per call: 350 points spends 200, 150 spends
					// 150. For 150, the product id is
					// "ZenleRen_PointsExchangeGold_Product_150_10" and the price is 1.5.
					if(currentUserPoints > 200){
						pointsToSpend = 200;
					}else{
						pointsToSpend = currentUserPoints;
					}
					// Recorded before the request so onPointsSpentOnCustomProduct can report the
					// amount; 200 points give a price of 2.0.
					spendPoints = pointsToSpend;
					PaymentAPI.getInstance(SkyNetUnityPluginActivity.this).spendPoints(new CustomProduct("ZenleRen_PointsExchangeGold_Product_" + String.valueOf(pointsToSpend) + "_" + "10", "积分兑换金币", pointsToSpend/100f));
				}
			}
		});
	}

	public void offerPointsOperatingToast(final int type,final int points,final int coins){
		mainThreadHandler.post(new Runnable() {
			public void run() {
				// Type 1 shows a success toast with the points and coins, type 2 shows a failure
				// toast, and any other value shows nothing.
				if(type == 1){
					Toast.makeText(SkyNetUnityPluginActivity.this, "恭喜您！成功兑换" + points + "积分,获得" + coins + "金币加成!", Toast.LENGTH_LONG).show();
				}else if(type == 2){
					Toast.makeText(SkyNetUnityPluginActivity.this, "很遗憾!兑换失败,没有获得金币加成！", Toast.LENGTH_LONG).show();
				}
			}
		});
	}
	
	//检查当前网络是否可用
	public boolean checkNetwork(){
        boolean result;
        ConnectivityManager manager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        // result is true only when an active network exists, is available and is connected.
        if (manager == null || network == null) {
                result = false;
        }else if(network != null)
        {
        	if(network.isAvailable()){
                if (network.isConnected()) {
                        result = true;
                } else {
                        result = false;
                }
        	}else{
                result = false;
        	}
	
        }else{
                result = false;
        }
        return result;
	}

	
	/**
	 * Reads the file into a buffer sized from available(). Any exception is printed and null is
	 * returned, which postSnSMessage treats as nothing to post.
	 */
	public byte[] readFileData(String fileName) {  
		
		byte[] tempBuffer = null;
		
		Log.i("TAG", "Screen Shot:Path:" + fileName);
		
        FileInputStream fileIS;  
        int fileLen;  
        try {  
            fileIS = new FileInputStream(fileName);  
            fileLen = fileIS.available();// 数据总字节长度  
            byte[] tmpBuffer = new byte[fileLen]; // 创建byte队列  
            fileIS.read(tmpBuffer);// 字节队列长度 读出到tmpBuffer中  
            
            Log.i("TAG", "Screen Shot:Size:" + tmpBuffer.length);
            
            fileIS.close();  
            tempBuffer = tmpBuffer;
        } catch (Exception e) {  
            e.printStackTrace();  
        }  
          
        return tempBuffer;
    }
}
