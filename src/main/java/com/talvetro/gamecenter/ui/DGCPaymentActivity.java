/*
 * Runs one purchase for a caller that starts this activity for a result. onCreate first calls
 * checkArgs, which reads and validates the launch extras, decodes the "params" extra and fills the
 * mParams* fields. It then branches on the method code to a redeem-code dialog, an AliPayTask,
 * GameInterface billing or SMS.checkFee. The perform methods depend on those fields, so checkArgs
 * must run first. Results go back through notifyPaymentTransaction, which has package access and
 * is also reachable from the callback and listener objects that receive this activity. Those
 * objects also share the static handler and appContext through showToast and getContext.
 */
package com.talvetro.gamecenter.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.emagsoftware.gamebilling.api.GameInterface;
import cn.game189.sms.SMS;

import com.talvetro.gamecenter.config.DebugConfig;
import com.talvetro.gamecenter.core.AliPayTask;
import com.talvetro.gamecenter.core.Logger;
import com.talvetro.lib.codec.ParamCodec;

import org.json.JSONException;
import org.json.JSONObject;

public class DGCPaymentActivity extends Activity {

	private static final String TAG = "DGCPaymentLibraryActivity";
	
	/**
	 * Result codes passed to setResult; RESULT_ALREADY_PAID is sent only when a mobile activation
	 * item is already activated.
	 */
	static final int RESULT_SUCCESS = 110;
	
	static final int RESULT_ALREADY_PAID = 111;
	
	static final int RESULT_ERROR = 102;
	
	// 支付方式
	private int method;
	
	/**
	 * Copied from the "type" extra and sent back unchanged as "type".
	 */
	private int payType;
	
	// 价格
	private float price;
	
	// 道具的名称
	String itemName;
	
	// 道具的描述
	private String description;
	
	// 道具的数量
	private float quantity;
	
	/**
	 * Starts as the "wapMoney" extra, but for the four known methods checkArgs overwrites it with
	 * the parsed "price" from the decoded params, so the returned "wapMoney" is that price.
	 */
	private float wapMoney;
	
	// 兑换码对话框
	AlertDialog dialog;
	
	// 移动计费代码
	public String mParamsCmCode;
	
	// 产品名
	public String mParamsProductName;
	
	/** 是否为激活计费 */
	public String mParamsIsActive;
	
	// 电信购买使用参数
	public String mParamsCtCode;
	
	// 价格参数
	public String mParamsPrice;
	
	// 游戏名
	public String mParamsGameName;
	
	
	/**
	 * Values of the "method" extra that onCreate dispatches on; any other non -1 value skips every
	 * params check and starts no payment path.
	 */
	static final int METHOD_CM = 26;
	static final int METHOD_CT = 7;
	static final int METHOD_ALIPAY = 31;
	static final int METHOD_REDEEM = 1001;

	// 用设定的 handler 去处理 ui
	private static final Handler handler = new Handler();
    
	/** 应用上下文 */
	static Context appContext;
	
	/**
	 * Set per method in onCreate: true for redeem, mobile and telecom SMS, false otherwise;
	 * returned as "noNeedServerSupported".
	 */
	private boolean noNeedServer;
	private String extras;
	String productId;
	private String productIdentifier;
	private int productType;
	public static Context getContext() {
		return appContext;
	}
	
	static void showToast(String message, Object... args) {
		handler.post(new ToastRunnable(message, args));
	}
	
	static void showToast(String message) {
		handler.post(new ToastMessageRunnable(message));
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Kept in a static field so getContext still works for helper classes, holding the
		// application context rather than the activity.
		this.appContext = getApplicationContext();
		Intent intent = getIntent();
		
		boolean checked = checkArgs(intent);
		
		// On invalid arguments the activity reports RESULT_ERROR and finishes before any payment
		// UI is shown.
		if(!checked) {
			Log.e(TAG, "unknown arguments from this activity");
			
			notifyPaymentTransaction(RESULT_ERROR);
			return;
		}
		if(method == METHOD_REDEEM) {
			
			//兑换方式
			noNeedServer = true;
			performRedeem();
			
		} else if(method == METHOD_ALIPAY) {
			
			//支付宝支付
			noNeedServer = false;
			// The receiver is registered before the Alipay task starts and is removed in
			// onDestroy.
			registerPackageAddedReceiver();
			performAliPay(DGCPaymentActivity.this, intent);
			
		} else if(method == METHOD_CM) {

			//移动短信支付
			noNeedServer = true;
			performCMBase(DGCPaymentActivity.this, intent);
		} else if(method == METHOD_CT) {
			
			//电信短信支付
			noNeedServer = true;
			performCT(DGCPaymentActivity.this, intent);
			
		} else {
			
			noNeedServer = false;
			
		}
	}
	
	// 监听应用安装的广播接收器
	private BroadcastReceiver packageReceiver;

	/**
	 * Repeated calls reuse the same receiver object; the "package" data scheme is needed because
	 * package-added broadcasts carry a package: URI.
	 */
	private void registerPackageAddedReceiver() {
		if(packageReceiver == null) {
			packageReceiver = new PackageAddedReceiver(this);
		}
		
		IntentFilter f = new IntentFilter();
		f.addAction(Intent.ACTION_PACKAGE_ADDED);
		f.addDataScheme("package");
		registerReceiver(packageReceiver, f);	
	}
	
	private void unregisterPackageReceiver() {
		// The null check lets onDestroy run when no receiver was registered, and clearing the
		// field prevents a second unregister, which would throw.
		if(packageReceiver != null) {
			unregisterReceiver(packageReceiver);
			packageReceiver = null;
		}
	}
	
	/**
	 * Echoes every order field back to the caller with the given result code; finish() ends the
	 * activity, so this is the last step of any path.
	 */
	final void notifyPaymentTransaction(int result) {
		Intent data = new Intent();
		data.putExtra("method", method);
		data.putExtra("type", payType);
		data.putExtra("wapMoney", wapMoney);
		data.putExtra("price", price);
		data.putExtra("quantity", quantity);
		data.putExtra("order.id", orderId);
		data.putExtra("noNeedServerSupported", noNeedServer);
		data.putExtra("extras", extras);
		data.putExtra("product_type", productType);
		data.putExtra("order.extra", orderExtra);
		// Product keys are added only when present, so the caller can tell a missing id from an
		// empty one.
		if(productId != null) {
			data.putExtra("product.id", productId);
		}
		if(productIdentifier != null) {
			data.putExtra("product.identifier", productIdentifier);
		}
		
		setResult(result, data);
		finish();
	}
	
	private void notifyPaymentTransactionError() {
		notifyPaymentTransaction(RESULT_ERROR);
	}
	
	private void notifyPaymentTransactionSuccess() {
		notifyPaymentTransaction(RESULT_SUCCESS);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// 清理内部引用数据
		method = -1;
		payType = -1;
		price = 0;
		itemName = null;
		description = null;
		quantity = -1;
		orderId = null;
		productIdentifier = null;
		
		unregisterPackageReceiver();
	}
	
	private String orderId;
	private String orderExtra;
	
	/**
	 * Accumulates result instead of returning early, so every bad extra is logged. Values are
	 * copied into fields even when it returns false, so an error result still echoes them; e.g.
	 * price 0 with quantity 2 returns false, yet price 0 is sent back.
	 */
	private boolean checkArgs(Intent intent) {
		boolean result = true;
		int method = intent.getIntExtra("method", -1);
		if(-1 == method) {
			if(DebugConfig.DEBUG) {
				Log.e(TAG, "Unknown method " + method);	
			}
			result = false;
		}
		int type = intent.getIntExtra("type", -1);
		if(-1 == type) {
			if(DebugConfig.DEBUG) {
				Log.e(TAG, "Unknown type " + type);
			}
			result = false;
		}
		float wapMoney = intent.getFloatExtra("wapMoney", 0);
		if (wapMoney <= 0) {
			if (DebugConfig.DEBUG) {
				Log.e(TAG, "wapMoney is not valid.");
			}
			result = false;
		}
		float price = intent.getFloatExtra("price", 0);
		float quantity = intent.getFloatExtra("quantity", 0);
		if(price <= 0 || quantity <= 0) {
			if(DebugConfig.DEBUG) {
				Log.e(TAG, "Price or quantity or both two is not valid.");
			}
			result = false;
		}
		String name = intent.getStringExtra("name");
		String description = intent.getStringExtra("desc");
		if(name == null || description == null) {
			if(DebugConfig.DEBUG) {
				Log.e(TAG, "Name and desc should not be null.");
			}
			result = false;
		}
		orderId = intent.getStringExtra("order.id");
		
		productIdentifier = intent.getStringExtra("product.identifier");
		
		// Read from "product_id" but returned under "product.id".
		productId = intent.getStringExtra("product_id");
		productType = intent.getIntExtra("product_type", -1);
		extras = intent.getStringExtra("extras");
		orderExtra = intent.getStringExtra("order.extra");
		// Values in the extras JSON override the intent values. Missing keys or null extras throw
		// and are only printed, so the earlier values stay. If product_identifier is present but
		// product_id is absent, only the identifier has been replaced by the time the exception is
		// thrown.
		try {
			JSONObject jsonObject = new JSONObject(extras);
			productIdentifier = jsonObject.getString("product_identifier");
			productId = jsonObject.getString("product_id");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// 后面再做过滤判断
		this.method = method;
		this.payType = type;
		this.price = price;
		this.itemName = name;
		this.description = description;
		this.quantity = quantity;
		this.wapMoney = wapMoney;
		
		String params = intent.getStringExtra("params");
	
		if(params != null) {
			if (DebugConfig.DEBUG) {
				Log.d("test", "ttt:"+params);
			}
			// Decodes with a fixed codec key; when "params" is absent, mParams keeps its previous
			// value.
			mParams = new ParamCodec("skynet_p").decode(params.trim());
		} 
		
		//移动短信支付
		if(method == METHOD_CM) {
			
			// Mobile SMS requires product_name, cm_code, is_active, price and game_name. getString
			// throws JSONException for a missing key, which makes the check fail. A price such as
			// "2.00" becomes wapMoney 2.0; an unparsable price fails the check, but the remaining
			// checks still run.
			if(!TextUtils.isEmpty(mParams)) {
				try {
					JSONObject jsonObject = new JSONObject(mParams);
					mParamsProductName = jsonObject.getString("product_name");
					mParamsCmCode = jsonObject.getString("cm_code");
					mParamsIsActive = jsonObject.getString("is_active");
					mParamsPrice = jsonObject.getString("price");
					//游戏名称用于移动SDK支付
					mParamsGameName = jsonObject.getString("game_name");
					
					try {
						this.wapMoney = Float.parseFloat(mParamsPrice);
					} catch (Exception e) {
						Log.e(TAG, "price error");
						result = false;
					}
					
					if (TextUtils.isEmpty(mParamsProductName) || TextUtils.isEmpty(mParamsCmCode)
							|| TextUtils.isEmpty(mParamsIsActive)) {
						if (DebugConfig.DEBUG) {
							Log.e(TAG, "params is empty.or this is not purchage product");
						}
						// Only this empty-field case shows the user a toast; the other failures
						// are logged only when debugging.
						showToast("该道具暂不支持移动短信购买");
						result = false;
					} 
					
				} catch (JSONException e) {
					if (DebugConfig.DEBUG) {
						e.printStackTrace();
					}
					result = false;
				}
			} else {
				if (DebugConfig.DEBUG) {
					Log.e(TAG, "params is empty");
				}
				result = false;
			}
		}
		
		//电信短信支付
		if(method == METHOD_CT) {
			// Same checks as the mobile path, except that ct_code replaces cm_code and game_name
			// is not read.
			if(!TextUtils.isEmpty(mParams)) {
				try {
					JSONObject jsonObject = new JSONObject(mParams);
					mParamsProductName = jsonObject.getString("product_name");
					mParamsCtCode = jsonObject.getString("ct_code");
					mParamsIsActive = jsonObject.getString("is_active");
					mParamsPrice = jsonObject.getString("price");
					
					try {
						this.wapMoney = Float.parseFloat(mParamsPrice);
					} catch (Exception e) {
						Log.e(TAG, "price error");
						result = false;
					}
					
					if (TextUtils.isEmpty(mParamsProductName) || TextUtils.isEmpty(mParamsCtCode)
							|| TextUtils.isEmpty(mParamsIsActive)) {
						if (DebugConfig.DEBUG) {
							Log.e(TAG, "params is empty.or this is not purchage product");
						}
						showToast("该道具暂不支持电信短信购买");
						result = false;
					} 
					
				} catch (JSONException e) {
					if (DebugConfig.DEBUG) {
						e.printStackTrace();
					}
					result = false;
				}
			} else {
				if (DebugConfig.DEBUG) {
					Log.e(TAG, "params is empty");
				}
				result = false;
			}
		}
		//支付宝
		if(method == METHOD_ALIPAY) {
			// Alipay and redeem need no operator code, only product_name, is_active and a
			// non-empty price.
			if(!TextUtils.isEmpty(mParams)) {
				try {
					JSONObject jsonObject = new JSONObject(mParams);
					mParamsProductName = jsonObject.getString("product_name");
					mParamsIsActive = jsonObject.getString("is_active");
					mParamsPrice = jsonObject.getString("price");
					
					try {
						this.wapMoney = Float.parseFloat(mParamsPrice);
					} catch (Exception e) {
						Log.e(TAG, "price error");
						result = false;
					}
					
					if (TextUtils.isEmpty(mParamsProductName) || TextUtils.isEmpty(mParamsIsActive)
							|| TextUtils.isEmpty(mParamsPrice)) {
						if (DebugConfig.DEBUG) {
							Log.e(TAG, "params is empty.or this is not purchage product");
						}
						result = false;
					} 
					
				} catch (JSONException e) {
					if (DebugConfig.DEBUG) {
						e.printStackTrace();
					}
					result = false;
				}
			} else {
				if (DebugConfig.DEBUG) {
					Log.e(TAG, "params is empty");
				}
				result = false;
			}
		}
		//兑换
		if(method == METHOD_REDEEM) {
			if(!TextUtils.isEmpty(mParams)) {
				try {
					JSONObject jsonObject = new JSONObject(mParams);
					mParamsProductName = jsonObject.getString("product_name");
					mParamsIsActive = jsonObject.getString("is_active");
					mParamsPrice = jsonObject.getString("price");
					
					try {
						this.wapMoney = Float.parseFloat(mParamsPrice);
					} catch (Exception e) {
						Log.e(TAG, "price error");
						result = false;
					}
					
					if (TextUtils.isEmpty(mParamsProductName) || TextUtils.isEmpty(mParamsIsActive)
							|| TextUtils.isEmpty(mParamsPrice) ) {
						if (DebugConfig.DEBUG) {
							Log.e(TAG, "params is empty.or this is not purchage product");
						}
						result = false;
					} 
					
				} catch (JSONException e) {
					if (DebugConfig.DEBUG) {
						e.printStackTrace();
					}
					result = false;
				}
			} else {
				if (DebugConfig.DEBUG) {
					Log.e(TAG, "params is empty");
				}
				result = false;
			}
		}
		return result;
	}

	
	/**
	 * 移动短信计费
	 */
	private void performCMBase(final Activity activity, Intent intent) {
		// The SDK is initialised with the game name from the params before the activation flag is
		// queried or billing starts.
		GameInterface.initializeApp(activity,this.mParamsGameName,"Example Studio","0000-00000000");
		Logger.log(TAG, "code:" + mParamsCmCode);
			// When is_active is "true" in any case, this is an activation item. If its flag is
			// already set, ALREADY_PAID is reported without billing.
			if ("true".equalsIgnoreCase(mParamsIsActive)) {
				/** 激活 */
				//查询是否激活
				if (GameInterface.getActivateFlag(mParamsCmCode)) {
					notifyPaymentTransaction(RESULT_ALREADY_PAID);
				} else {
					
					BillingCallback callback = new BillingCallback(this);
					// Differs from the non-activation call only in the second argument, which is
					// false here and true below.
					GameInterface.doBilling(true, false, mParamsCmCode, callback);
				}
				
			} else {
				/** 非激活 */
				BillingCallback callback = new BillingCallback(this);
				GameInterface.doBilling(true, true, mParamsCmCode, callback);
			}
	
	}

	/**
	 * 兑换码
	 */
	private void performRedeem() {
		// Builds the dialog in code: a label, an input field watched by AmountTextWatcher, and
		// confirm and cancel buttons. Cancelling the dialog is handled separately by
		// CancelListener.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("兑换码");
		
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		TextView textView = new TextView(this);
		textView.setText("请输入兑换码");
		layout.addView(textView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		EditText dynamicView = new EditText(this);
		dynamicView.addTextChangedListener(new AmountTextWatcher(this));
		layout.addView(dynamicView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		builder.setView(layout);
		builder.setPositiveButton("确定", new ConfirmClickListener(this, dynamicView));
		builder.setNegativeButton("取消", new CancelClickListener(this));
		builder.setOnCancelListener(new CancelListener(this));
		dialog = builder.create();
		dialog.show();
		
		// getButton returns the button only after show(), so disabling confirm has to follow it.
		Button button = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
		button.setEnabled(false);
	}
	
	final void performAliPay(Activity activity, Intent intent) {
		// Parses mParamsPrice again; checkArgs already rejected prices that fail to parse, because
		// onCreate returns before reaching here.
		AliPayTask task = new AliPayTask(this, intent, Float.parseFloat(mParamsPrice));
		task.pay(new AliPayCallback(this));
	}

	private void performCT(Activity activity, Intent intent) {

		Logger.log(TAG, "code:" + mParamsCtCode);
		
		// mParamsIsActive is non-null here because checkArgs succeeded. For non-activation items
		// the millisecond timestamp is appended to the product name, so each purchase gets a
		// distinct name, e.g. "Gem" becomes "Gem1700000000000".
		if(mParamsIsActive.equalsIgnoreCase("false")) {
			//非激活时把当前时间戳拼接到商品名上
			mParamsProductName += System.currentTimeMillis();
		}
		SMS.checkFee(mParamsProductName, this, new CheckFeeCallback(this), mParamsCtCode, description, "购买成功");
	}
	
	/**
	 * Decoded params JSON string, filled by checkArgs and read by its per-method checks.
	 */
	public String mParams;
}
