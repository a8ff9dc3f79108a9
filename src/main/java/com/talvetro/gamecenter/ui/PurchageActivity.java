/*
 * Shows a dimmed payment chooser for one game item, starts a payment activity for the chosen
 * method, and turns its result into delegate callbacks, item counts on disk and order reports.
 * onCreate looks up the item from the "identifier" extra and builds the method list with
 * getPayMethod. In active mode it starts the purchase at once with the "method" extra; otherwise
 * it builds the overlay, whose grid buttons lead to nativePurcharseProduct. That call flows
 * through startPurchaseProduct, which packs the item into an Intent, and startPaymentInternal,
 * which launches directly, creates an order first, defers to login, or hands off to an external
 * payment package after version and signature checks. onActivityResult sends results to
 * offlinePurchase or to per-product-type handling, all reading currentItem, payMethods and
 * isActiveMode as set in onCreate.
 */
package com.talvetro.gamecenter.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvetro.gamecenter.bean.PayMethod;
import com.talvetro.gamecenter.bean.PaymentOrder;
import com.talvetro.gamecenter.config.DebugConfig;
import com.talvetro.gamecenter.config.PayMethodConfig;
import com.talvetro.gamecenter.payment.PaymentAPI;
import com.talvetro.gamecenter.payment.PaymentDB;
import com.talvetro.gamecenter.payment.PaymentDelegate;
import com.talvetro.gamecenter.payment.PaymentError;
import com.talvetro.gamecenter.resource.Item;
import com.talvetro.gamecenter.util.Logger;
import com.talvetro.gamecenter.util.ProductSerializer;
import com.talvetro.gc.DGCInternal;
import com.talvetro.gc.report.OrderReporter;
import com.talvetro.lib.analysis.tracker.EventTracker;
import com.talvetro.lib.internal.RequestCallback;
import com.talvetro.lib.internal.RequestHelper;
import com.talvetro.lib.util.AppUtils;
import com.talvetro.lib.codec.ParamCodec;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchageActivity extends Activity {
	/**
	 * Request code for every payment launch; onActivityResult only dispatches to
	 * performActivityResultForPurchase when a result carries this code.
	 */
	static final int REQUEST_CODE_PURCHASE = 1001;
	/**
	 * View ids given to the views built in code so onCreate and showDescriptionView can find them
	 * again with findViewById on rootLayout; they only need to be unique inside this layout.
	 */
	private static final int ID_DESCRIPTION_LAYOUT = 1002;
	private static final int ID_FOOTER_LAYOUT = 1003;
	private static final int ID_TITLE_TEXT = 1004;
	private static final int ID_CONTENT_TEXT = 1005;
	private static final int ID_TITLE_LAYOUT = 1001;
	/**
	 * Scale factor from DebugConfig applied to every size and margin below, e.g. with density 1.5
	 * the 440-unit panel becomes 660 px wide.
	 */
	private float density;
	private RelativeLayout rootLayout;
	protected DGCInternal mInternal;
	/**
	 * Compared with the start of the concatenated signature strings of the external payment
	 * package before it is launched.
	 */
	private static final String EXPECTED_SIGNATURE_PREFIX = "30820257308201c0a00302010202044";
	Item currentItem;
	/**
	 * Built once in onCreate; its size decides whether a failed payment closes the activity or
	 * keeps the chooser open for another try.
	 */
	ArrayList<PayMethod> payMethods;
	private String payMethodName;
	/**
	 * Read from the "is_active" extra; when true onCreate builds no layout, so rootLayout stays
	 * null.
	 */
	boolean isActiveMode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must be set before any layout code, since every size below multiplies by it.
		density = DebugConfig.getDensity(this);

		mInternal = DGCInternal.getInstance();
		Intent start = getIntent();
		String identifier = start.getStringExtra("identifier");
		isActiveMode = start.getBooleanExtra("is_active", false);
		// The item is resolved through PaymentAPI, so the identifier must match a product it
		// already knows.
		currentItem = PaymentAPI.getInstance(this).findItemByIdentifier(identifier);
		Logger.debug("", "identifier:" + identifier);
		// A missing item ends the activity here, so no later method ever sees a null currentItem.
		if (null == currentItem) {
			mInternal.makeToast("道具信息错误");
			finish();
			return;
		}

		// Computed before either branch, because active mode also reads payMethods when a payment
		// fails or needs a login.
		payMethods = getPayMethod(currentItem);
		if (isActiveMode) {
			// nativePurcharseProduct parses this extra; a null or non-numeric value throws inside
			// it and the activity simply finishes.
			nativePurcharseProduct(start.getStringExtra("method"));
		} else {
			RelativeLayout root = new RelativeLayout(this);
			rootLayout = root;
			// Semi-transparent black fills the screen behind the centered panel, giving the dialog
			// look.
			root.setBackgroundColor(0x99000000);
			root.setGravity(Gravity.CENTER);

			setContentView(root, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

			LinearLayout layout = new LinearLayout(this);
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.setGravity(Gravity.CENTER_VERTICAL);

			root.addView(layout, new RelativeLayout.LayoutParams((int) (440 * density), RelativeLayout.LayoutParams.WRAP_CONTENT));

			// Creates the views with the ID_ constants, so it must run before the findViewById
			// calls below and before showDescriptionView.
			initDefaultView(layout, this);

			int payMethodCount = payMethods.size();
			if (isActiveMode && payMethodCount <= 1) {
				showDescriptionView();
			} else if (!isActiveMode && payMethodCount <= 1) {
				nativePurcharseProduct(payMethods.get(0).methodId);
			}

			// Text is filled in only now, once initDefaultView has created views with these ids.
			TextView t = rootLayout.findViewById(ID_TITLE_TEXT);
			TextView c = rootLayout.findViewById(ID_CONTENT_TEXT);
			if (isActiveMode) {
				t.setText("感谢支持正版游戏");
				if (c != null) {
					String price = String.valueOf(currentItem.product.price);
					c.setText("确认支付" + price + "元激活游戏");
				}
			} else {
				t.setText("购买道具");
				c.setText(currentItem.product.name + " 价格：" + currentItem.product.price + "元");
			}
		}
	}

	// 确认激活界面
	private void showDescriptionView() {
		// Clears the content text and method grid that fillContent put here and replaces them with
		// the item description and two buttons; it needs rootLayout, so it only works after the
		// chooser layout was built.
		LinearLayout layout = rootLayout.findViewById(ID_DESCRIPTION_LAYOUT);
		layout.removeAllViews();

		TextView t = new TextView(this);
		t.setTextSize(18);
		t.setTextColor(0xff666666);
		t.setText(currentItem.product.description);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.topMargin = (int) (20 * density);
		lp.leftMargin = (int) (20 * density);
		lp.rightMargin = (int) (20 * density);
		lp.bottomMargin = (int) (30 * density);
		layout.addView(t, lp);

		LinearLayout buttonLayout = new LinearLayout(this);
		LinearLayout.LayoutParams bl = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		bl.leftMargin = (int) (20 * density);
		bl.rightMargin = (int) (20 * density);
		bl.bottomMargin = (int) (10 * density);
		layout.addView(buttonLayout, bl);

		Button activate = new Button(this);
		activate.setText("确认激活");
		// Width 0 with weight 1 on both buttons splits the row into equal halves whatever the
		// label lengths.
		LinearLayout.LayoutParams first = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT,
				1);
		buttonLayout.addView(activate, first);
		activate.setOnClickListener(new ActivateClickListener(this));

		Button cancel = new Button(this);
		cancel.setText("取消");
		LinearLayout.LayoutParams secondParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT,
				1);
		secondParams.leftMargin = (int) (20 * density);
		buttonLayout.addView(cancel, secondParams);
		// 激活取消
		cancel.setOnClickListener(new CancelClickListener(this));

	}

	/**
	 * Finishes this activity, then the top and root activities known to mInternal; root is skipped
	 * when it is the same object as the top activity so it is not finished twice. ExitRunnable is
	 * posted with a 2000 ms delay after the finishes.
	 */
	final void exitCleanly() {
		finish();
		Activity parent = mInternal.getTopActivity();
		if (null != parent) {
			parent.finish();
		}
		Activity root = mInternal.getRootActivity();
		if (null != root && root != parent) {
			root.finish();
		}
		mInternal.postDelayed(new ExitRunnable(this), 2000);
	}

	/**
	 * 初始化默认的布局：标题+道具名称及支付方式+底部客服热线
	 * */
	@SuppressWarnings("deprecation")
	private void initDefaultView(LinearLayout root, Context context) {
		// Start构造title部分
		RelativeLayout titleLayout = new RelativeLayout(context);
		titleLayout.setId(ID_TITLE_LAYOUT);
		// setBackgroundDrawable is the deprecated call, hence the SuppressWarnings on this method;
		// drawables come from DGCInternal by file name.
		titleLayout.setBackgroundDrawable(DGCInternal.getInstance().getDrawable("title_bg.9.png"));
		root.addView(titleLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		// 标题栏
		TextView titleText = new TextView(context);
		titleText.setId(ID_TITLE_TEXT);
		titleText.setTextColor(0xffffffff);
		titleText.setTextSize(18);
		RelativeLayout.LayoutParams titleTextParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		titleTextParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		titleLayout.addView(titleText, titleTextParams);
		// 右上角“×”按钮
		ImageStateButton closeButton = new ImageStateButton(context);
		closeButton.setStateDrawables(DGCInternal.getInstance().getDrawable("close_btn_normal.png"), DGCInternal.getInstance().getDrawable("close_btn_down.png"));
		// The close button is wired to CloseClickListener with this activity.
		closeButton.setOnClickListener(new CloseClickListener(this));
		RelativeLayout.LayoutParams closeBtnParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		closeBtnParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		closeBtnParam.addRule(RelativeLayout.CENTER_VERTICAL);
		titleLayout.addView(closeButton, closeBtnParam);

		// 中间简介部分
		LinearLayout itemLayout = new LinearLayout(context);
		itemLayout.setId(ID_DESCRIPTION_LAYOUT);
		itemLayout.setOrientation(LinearLayout.VERTICAL);
		itemLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		itemLayout.setBackgroundColor(0xffffffff);
		root.addView(itemLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		// fillContent reads payMethods for its grid, so getPayMethod must already have run, which
		// onCreate guarantees.
		fillContent(itemLayout);

		LinearLayout footerLayout = new LinearLayout(context);
		footerLayout.setId(ID_FOOTER_LAYOUT);
		footerLayout.setBackgroundDrawable(DGCInternal.getInstance().getDrawable("footer_bg.9.png"));
		root.addView(footerLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		footerLayout.setGravity(Gravity.CENTER);
		// 添加footer元素
		fillBottom(footerLayout);
	}

	/**
	 * 主体内容，描述文本+支付方式
	 * */
	private void fillContent(LinearLayout itemLayout) {
		TextView c = new TextView(this);
		c.setId(ID_CONTENT_TEXT);
		c.setTextColor(0xff666666);
		LinearLayout.LayoutParams ctp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		ctp.topMargin = (int) (5 * density);
		itemLayout.addView(c, ctp);

		GridView gv = new GridView(this);
		// Two columns, so the four entries produced when the SIM operator is -1 (mobile, telecom,
		// METHOD_ALIPAY entry, redeem code) fill two rows.
		gv.setNumColumns(2);
		gv.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		gv.setSelector(new ColorDrawable(Color.TRANSPARENT));

		gv.setAdapter(new PayMethodAdapter(payMethods));

		itemLayout.addView(gv, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
	}

	/***
	 * 底部的内容+布局 主要是如下:客服热线
	 * */
	private void fillBottom(LinearLayout footerLayout) {
		TextView textView = new TextView(this);
		SpannableStringBuilder faqSsb = new SpannableStringBuilder();
		faqSsb.append("客户热线：0755-55501234");
		// Characters 0 to 5 cover the four-character label plus the full-width colon; everything
		// after it is underlined and blue so the number reads as a link.
		faqSsb.setSpan(new ForegroundColorSpan(0xff000000), 0, 5,
				Spanned.SPAN_INCLUSIVE_INCLUSIVE);

		faqSsb.setSpan(new UnderlineSpan(), 5, faqSsb.length(),
				Spanned.SPAN_INCLUSIVE_INCLUSIVE);

		faqSsb.setSpan(new ForegroundColorSpan(0xff0066cc), 5, faqSsb.length(),
				Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		textView.setText(faqSsb);
		// The whole text view, not only the number, is clickable through HotlineClickListener.
		textView.setOnClickListener(new HotlineClickListener(this));
		LinearLayout.LayoutParams footerTextParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		footerTextParams.topMargin = (int) (10 * density);
		footerTextParams.bottomMargin = (int) (10 * density);
		footerLayout.addView(textView, footerTextParams);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 没有携带数据时按购买失败处理
		if (null == data) {
			// Any result without data counts as a failed purchase of currentItem, whatever the
			// request code, and is reported with PaymentError(19).
			finish();
			PaymentDelegate delegate = PaymentAPI.getInstance(this).getDelegate();
			if (null != delegate) {
				delegate.onProductPurchaseFailed(PaymentAPI.toPayableProduct(currentItem),
						new PaymentError(19));
			}
		} else {
			// Only payment launches are handled; super still runs for every result that carries
			// data.
			if (requestCode == REQUEST_CODE_PURCHASE) {
				performActivityResultForPurchase(data, resultCode);
			}
			super.onActivityResult(requestCode, resultCode, data);
		}

	}

	@SuppressWarnings("deprecation")
	private void performActivityResultForPurchase(Intent data, int resultCode) {
		PaymentAPI pa = PaymentAPI.getInstance(this);
		PaymentDelegate delegate = pa.getDelegate();
		// A result without a method is logged and dropped, leaving the activity open with no
		// callback.
		int method = data.getIntExtra("method", -1);
		if (method == -1) {
			Logger.info("PurchageActivity", "unexpected method in REQUEST_CODE_NATIVE_PURCHASE " + method);
			return;
		} else if (data.getBooleanExtra("noNeedServerSupported", false)) {
			offlinePurchase(data, resultCode);
		} else {
			String id = data.getStringExtra("order.id");
			@SuppressWarnings("unused")
			float wapMoney = data.getFloatExtra("wapMoney", 0.00f);
			int type = data.getIntExtra("type", -1);
			int product_type = data.getIntExtra("product_type", -1);
			String extras = data.getStringExtra("extras");
			JSONObject ex = null;
			// A parse failure leaves ex null; the product-type cases that need it then return
			// before any delegate callback or finish.
			try {
				ex = new JSONObject(extras);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// 保存订单，稍后同步
			if (resultCode == 112) {
				PaymentOrder paymentOrder = new PaymentOrder();
				paymentOrder.orderId = id;
				paymentOrder.method = method;
				paymentOrder.type = type;
				try {
					PaymentDB paymentDB = PaymentDB.getInstance(this);
					paymentDB.saveRequestOrder(paymentOrder.orderId, paymentOrder.generate().toString());
					mInternal.syncOrders();
				} catch (JSONException e) {
					e.printStackTrace();

				} catch (IOException e) {
					e.printStackTrace();
				}
				return;
			}
			// Each product-type constant has its own delegate or mInternal callback; the shared
			// reporting and closing logic follows the switch.
			switch (product_type) {
			case TYPE_PRODUCT_CUSTOM:
				try {
					String productId = null;
					if (ex != null) {
						productId = ex.getString("product_id");
					}
					if (resultCode == DGCPaymentActivity.RESULT_SUCCESS) {
						if (delegate != null) {
							delegate.onCustomProductBought(productId);
						}
					} else {
						String msg = mInternal.getString("custom_buy_failed");
						if (delegate != null) {
							delegate.onCustomProductBoughtFailed(productId, msg);
						}
					}

				} catch (Exception e) {
					if (DebugConfig.DEBUG) {
						e.printStackTrace();
					}
				}
				break;
			case TYPE_PRODUCT_REGISTED:
				if (ex == null) {
					return;
				}
				String identifier = null;
				try {
					identifier = ex.getString("product_identifier");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (resultCode == DGCPaymentActivity.RESULT_SUCCESS) {
					Item regItem = null;
					List<Item> items = pa.productsList();
					// Only the first item whose identifier matches is updated. For product type 2
					// the expiry becomes now in seconds plus duration days, e.g. duration 30 adds
					// 30 * 86400 = 2,592,000 s.
					for (Item i : items) {
						if (!i.product.identifier.equals(identifier)) {
							continue;
						}
						++i.itemCount;
						if (i.product.type == 2) {
							i.expireDate = System.currentTimeMillis() / 1000L + i.product.duration * DAY;
						}
						regItem = i;
						break;
					}
					// 更新myId
					for (Item item : items) {
						item.myId = DGCInternal.getInstance().getMyId();
					}
					try {
						// Replaces the private "products" file with the full list, including the
						// new count; a write failure is only printed in debug builds.
						ProductSerializer.write(DGCInternal.getInstance().getContext().openFileOutput("products", MODE_PRIVATE), items);
					} catch (IOException e) {
						if (DebugConfig.DEBUG) {
							e.printStackTrace();
						}
					}
					// The purchase callback fires only for product ids shorter than 13 characters,
					// e.g. a 12-character id is reported and a 13-character one is not.
					if (delegate != null&&regItem!=null&&regItem.product.id.length()<13) {
						delegate.onProductPurchased(PaymentAPI.toPayableProduct(regItem));
					}
					// 上报购买统计
					if (regItem != null && regItem.product != null) {
						EventTracker.onPurchase(regItem.product.identifier, regItem.product.price, String.valueOf(method));
					}

				} else if (payMethods.size() <= 1) {// 失败时，第一时间给cp回调
					Item regItem = pa.findItemByIdentifier(identifier);
					if (null != delegate && regItem != null) {
						delegate.onProductPurchaseFailed(PaymentAPI.toPayableProduct(regItem),
								new PaymentError(-1));
					}
				}
				break;
			case TYPE_PRODUCT_VIRTUALMONEY:
				if (ex == null) {
					return;
				}
				try {
					String productId = ex.getString("product_id");
					String msg = mInternal.getString("custom_buy_failed");
					if (resultCode == DGCPaymentActivity.RESULT_SUCCESS) {
						if (delegate != null) {
							delegate.onVirtualMoneyBought(productId);
						}
					} else {
						if (delegate != null) {
							delegate.onVirtualMoneyBoughtFailed(productId, msg);
						}
					}
				} catch (Exception e) {
					if (DebugConfig.DEBUG) {
						e.printStackTrace();
					}
				}
				break;
			case TYPE_PRODUCT_LEDOU:
				mInternal.getString("PAY_LEDOU_FAIL");
				break;
			case TYPE_PRODUCT_CHECKPOINT:
				if (ex == null) {
					return;
				}
				try {
					String cpId = ex.getString("cp_id");
					if (resultCode == DGCPaymentActivity.RESULT_SUCCESS) {
						mInternal.onCheckpointPurchased(cpId, true);
					} else {
						mInternal.onCheckpointPurchased(cpId, false);
						mInternal.getString("purchase_checkpoint_failed");
					}

				} catch (JSONException e) {
					if (DebugConfig.DEBUG) {
						e.printStackTrace();
					}
				}
				break;
			case TYPE_PRODUCT_CPGROUP:
				if (ex == null) {
					return;
				}
				try {
					String cpGroupId = ex.getString("cp_group_id");
					String cpId = ex.getString("cp_id");
					if (resultCode == DGCPaymentActivity.RESULT_SUCCESS) {
						mInternal.onCheckpointGroupPurchased(cpId, cpGroupId, true);
					} else {
						mInternal.onCheckpointGroupPurchased(cpId, cpGroupId, false);
					}
					mInternal.getString("purchase_checkpoint_group_failed");
				} catch (JSONException e) {
					if (DebugConfig.DEBUG) {
						e.printStackTrace();
					}
				}
				break;

			}
			// Shared tail for all product types: success reports the order id with "1", except
			// METHOD_ALIPAY which records a tracker event instead, then closes the activity and,
			// in active mode, the held payment dialog.
			if (resultCode == DGCPaymentActivity.RESULT_SUCCESS) {
				if (method != DGCPaymentActivity.METHOD_ALIPAY) {
					// 供后台统计
					OrderReporter.addRecord(id, "1");
					OrderReporter.send();
				} else {
					EventTracker.onEvent("alipay_client_success");
				}
				finish();
				if (isActiveMode && PaymentDialogHolder.currentDialog != null) {
					PaymentDialogHolder.currentDialog.dismiss();
				}
				mInternal.makeToast("购买成功");
			} else {
				// 供后台统计
				OrderReporter.addRecord(id, "0");
				OrderReporter.send();
				if (!isActiveMode && payMethods.size() > 1) {
					mInternal.makeToast(mInternal.getString("PURCHASE_PRODUCT_FAIL"));
				} else {
					finish();
				}
			}
		}
	}

	/**
	 * Handles results settled without the server; count, file write, delegate and tracking happen
	 * here, while an order is created only afterwards for reporting.
	 */
	private void offlinePurchase(Intent data, int resultCode) {
		PaymentAPI pa = PaymentAPI.getInstance(this);
		PaymentDelegate delegate = pa.getDelegate();
		int method = data.getIntExtra("method", -1);
		if (method == -1) {
			Logger.info("PurchageActivity", "unexpected method in REQUEST_CODE_NATIVE_PURCHASE " + method);
			return;
		}

		float wapMoney = data.getFloatExtra("wapMoney", 0f);
		int type = data.getIntExtra("type", -1);
		data.getIntExtra("product_type", -1);

		data.getFloatExtra("price", 0f);

		String extras = data.getStringExtra("extras");
		String identifier = null;
		String productId = null;
		// Both keys are required; missing either returns without finishing the activity or calling
		// the delegate.
		try {
			JSONObject ex = new JSONObject(extras);
			identifier = ex.getString("product_identifier");
			productId = ex.getString("product_id");
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}

		Logger.debug("PurchageActivity", "identifier:" + identifier + " productId:" + productId);
		// Passed on to createOrder and OfflinePurchaseCallback for the order record; it does not
		// change the item count, which goes up by one.
		final float quantity = data.getFloatExtra("quantity", 0);

		List<Item> items = pa.productsList();
		// 是否成功
		boolean success = resultCode == DGCPaymentActivity.RESULT_SUCCESS;
		// 是否需要同步
		boolean dirty = resultCode == DGCPaymentActivity.RESULT_ALREADY_PAID;
		Item targetItem = null;
		for (Item item : items) {
			if (item.product.identifier.equals(identifier)) {
				targetItem = item;
				if (success || dirty) {
					++item.itemCount;
				}
				break;
			}
		}

		if (!success && !dirty) {
			// Same closing rule as the server path: several methods in chooser mode keep the
			// activity open with a toast, otherwise it finishes.
			if (payMethods.size() > 1 && !isActiveMode) {
				mInternal.makeToast(mInternal.getString("PURCHASE_PRODUCT_FAIL"));
			} else {
				finish();
			}

			if (payMethods.size() <= 1) {
				if (null != delegate && targetItem != null) {
					delegate.onProductPurchaseFailed(PaymentAPI.toPayableProduct(targetItem),
							new PaymentError(-1));
				}
			}

			return;
		}

		// 更新myId
		for (Item item : items) {
			item.myId = DGCInternal.getInstance().getMyId();
		}
		try {
			ProductSerializer.write(DGCInternal.getInstance().getContext().openFileOutput("products", MODE_PRIVATE), items);
		} catch (IOException e) {
			if (DebugConfig.DEBUG) {
				e.printStackTrace();
			}
		}

		HashMap<String, Object> extraMap = new HashMap<String, Object>();
		extraMap.put("product_id", productId);

		// Redeem-code payments and already-paid results create no new order; all others create one
		// with OfflinePurchaseCallback.
		if (!dirty && DGCPaymentActivity.METHOD_REDEEM != method) {
			PaymentOrder.createOrder(method, type, quantity, wapMoney, extraMap,
					new OfflinePurchaseCallback(this, productId, method, quantity, wapMoney));
		}

		// Same rule as the server path: only product ids shorter than 13 characters reach
		// onProductPurchased.
		if (delegate != null && targetItem != null && targetItem.product.id.length()<13) {
			delegate.onProductPurchased(PaymentAPI.toPayableProduct(targetItem));
		}

		if (targetItem != null && targetItem.product != null && !dirty) {
			EventTracker.onPurchase(identifier, targetItem.product.price, String.valueOf(method));
		}

		finish();
		if (isActiveMode && PaymentDialogHolder.currentDialog != null) {
			PaymentDialogHolder.currentDialog.dismiss();
		}
	}

	/**
	 * Starts a registered-product purchase of currentItem with order type 2, quantity 1, the item
	 * price as wapMoney and version code -1; any exception on that path finishes the activity.
	 */
	public void nativePurcharseProduct(String method) {
		try {
			int methodId = Integer.parseInt(method);
			startPurchaseProduct(methodId, TYPE_PRODUCT_REGISTED,
					2, 1f, currentItem.product.price, -1, currentItem);
		} catch (Exception e) {
			finish();
			Log.d("PurchageActivity", "wrong method!");
		}
	}

	private void startPurchaseProduct(int method, int product_type, int order_type,
			float quantity, float wapMoney, int versionCode, Item item) {
		Intent in = new Intent();
		// The component set here is replaced by setClassName in startPaymentInternal when the
		// method is not in-app.
		in.setComponent(new ComponentName(this, "com.talvetro.gamecenter.ui.DGCPaymentActivity"));
		in.putExtra("method", method);
		in.putExtra("type", order_type);
		in.putExtra("product_type", product_type);
		in.putExtra("quantity", quantity);
		in.putExtra("wapMoney", wapMoney);
		// 设置必要参数
		String title = null;
		String desc = null;
		float price = 0.00f;
		HashMap<String, Object> extras = new HashMap<String, Object>();
		HashMap<String, Object> productParams = new HashMap<String, Object>();
		switch (product_type) {
		case TYPE_PRODUCT_REGISTED:
			try {
				price = item.product.price;
				title = item.product.name;
				// The carrier-specific description wins only for its own method and when
				// non-empty, e.g. METHOD_CT with empty descCT falls back to description.
				if (method == DGCPaymentActivity.METHOD_CM && !TextUtils.isEmpty(item.product.descCM)) {
					desc = item.product.descCM;
				} else if (method == DGCPaymentActivity.METHOD_CT && !TextUtils.isEmpty(item.product.descCT)) {
					desc = item.product.descCT;
				} else {
					desc = item.product.description;
				}
				extras.put("product_identifier", item.product.identifier);
				extras.put("product_id", item.product.id);

				// 加载extra信息
				if (item.params != null) {
					String params = item.params;
					// The raw params go into the Intent unchanged, while the decoded JSON is
					// copied key by key into productParams. An exception at any step is caught, so
					// the Intent is still sent with whatever title, desc and price were set before
					// it.
					ParamCodec codec = new ParamCodec("skynet_p");
					String decoded = codec.decode(params.trim());
					in.putExtra("params", item.params);
					JSONObject object = new JSONObject(decoded);
					Iterator<String> it = object.keys();
					while (it.hasNext()) {
						String key = it.next();
						productParams.put(key, object.get(key));
					}
					// 读取是否离线支付的配置
					object.getBoolean("is.offline.pay");
				}
			} catch (Exception e) {
				if (DebugConfig.DEBUG) {
					e.printStackTrace();
				}
			}
			break;
		default:
			break;
		}
		in.putExtra("name", title);
		in.putExtra("desc", desc);
		in.putExtra("price", price);
		// These keys, product_identifier and product_id, are the ones the result handlers read
		// back from the "extras" string.
		String extraString = new JSONObject(extras).toString();
		in.putExtra("extras", extraString);

		// Only METHOD_ALIPAY requires an order id before launching.
		startPaymentInternal(in, method, order_type, wapMoney, quantity, price, method == DGCPaymentActivity.METHOD_ALIPAY, versionCode, extras,
				productParams);
	}

	private void startPaymentInternal(Intent in, int method, int order_type, float wapMoney, float quantity,
			float price, boolean orderIdRequired, int paymentVersionCode, HashMap<String, Object> extras,
			HashMap<String, Object> map) {
		// 内置的支付方式直接处理，其余交给独立的支付应用
		boolean isInApp = PayMethodConfig.isInAppMethod(method);
		// In-app methods are handled in this process; others go to the external payment package.
		if (isInApp) {
			if (orderIdRequired) {
				if (!AppUtils.isNetworkAvailable(this)) {
					mInternal.makeToast(mInternal.getString("NETWORK_ERROR"));
					// Without network the activity closes only when no other method could be
					// picked; otherwise the chooser stays open.
					if (isActiveMode || payMethods.size() <= 1) {
						finish();
					}
					return;
				}
				// 增加支付宝独立客户端统计
				EventTracker.onEvent("alipay_client");
				final ProgressDialog progressDialog = new ProgressDialog(PurchageActivity.this);
				progressDialog.setCancelable(true);
				progressDialog.setMessage(DGCInternal.getInstance().getString("MSG_WAIT_FOR_RESPONSE"));
				progressDialog.show();
				// When not logged in, PurchaseRetryTask is stored as the pending task and login is
				// started; cancelling the progress dialog goes to DialogCancelListener.
				if (!mInternal.isLoggedIn()) {
					progressDialog.setOnCancelListener(new DialogCancelListener(PurchageActivity.this));
					mInternal.setPendingTask(new PurchaseRetryTask(PurchageActivity.this, method, order_type,
							quantity, price, wapMoney, extras, progressDialog, in));
					mInternal.login();
				} else {
					// When logged in, the order is created first and OrderCallback receives the
					// progress dialog and Intent.
					PaymentOrder.createOrder(method, order_type, quantity, wapMoney, extras, new OrderCallback(PurchageActivity.this,
							progressDialog, in));
				}
			} else if (DGCPaymentActivity.METHOD_REDEEM == method && !mInternal.isLoggedIn()) {
				if (!AppUtils.isNetworkAvailable(this)) {
					mInternal.makeToast(mInternal.getString("NETWORK_ERROR"));
					if (isActiveMode || payMethods.size() <= 1) {
						finish();
					}
					return;
				}
				final ProgressDialog progressDialog = new ProgressDialog(PurchageActivity.this);
				progressDialog.setCancelable(true);
				progressDialog.setMessage(DGCInternal.getInstance().getString("MSG_WAIT_FOR_RESPONSE"));
				progressDialog.show();
				progressDialog.setOnCancelListener(new WaitCancelListener(PurchageActivity.this));
				mInternal.setPendingTask(new PurchaseTask(PurchageActivity.this, progressDialog, in));
				mInternal.login();

			} else {
				startActivityForResult(in, REQUEST_CODE_PURCHASE);
			}
		} else {
			// A missing or older external package shows the download dialog instead of launching;
			// the installed flag picks between install and update wording.
			if (AppUtils.getVersionCode(this, "com.talvetro.gamecenter.payment") < paymentVersionCode) {
				boolean installed = AppUtils.isInstalled(this, "com.talvetro.gamecenter.payment");
				showDownloadPaymentAppDialog(installed);
				return;
			}
			in.setClassName("com.talvetro.gamecenter.payment", "com.talvetro.gamecenter.payment.DGCPaymentActivity");
			if (!orderIdRequired) {
				startActivityForResultAndCheckSignature(in, REQUEST_CODE_PURCHASE);
			} else {
				final ProgressDialog progressDialog = new ProgressDialog(this);
				// Unlike the in-app order path, this progress dialog cannot be cancelled while the
				// order is created.
				progressDialog.setCancelable(false);
				progressDialog.setMessage(DGCInternal.getInstance().getString("MSG_WAIT_FOR_RESPONSE"));
				progressDialog.show();

				PaymentOrder.createOrder(method, order_type, quantity, wapMoney, extras, new PaymentOrderCallback(this,
						progressDialog, in));
			}
		}
	}

	/**
	 * Debug builds launch without checking. Otherwise all signature strings of the payment package
	 * are joined and must start with EXPECTED_SIGNATURE_PREFIX; on a mismatch or a missing package
	 * nothing is launched and the activity stays open.
	 */
	final void startActivityForResultAndCheckSignature(Intent in, int requestCodePurchase) {
		if (DebugConfig.DEBUG) {
			startActivityForResult(in, requestCodePurchase);
		} else {
			PackageManager pm = getPackageManager();

			try {
				PackageInfo info = pm.getPackageInfo("com.talvetro.gamecenter.payment", PackageManager.GET_SIGNATURES);
				Signature[] sigs = info.signatures;
				StringBuilder sb = new StringBuilder();
				for (Signature sig : sigs) {
					String text = sig.toCharsString();
					sb.append(text);
				}
				String signature = sb.toString();
				Logger.info("PurchageActivity", "signature:" + signature);
				if (signature.startsWith(EXPECTED_SIGNATURE_PREFIX)) {
					startActivityForResult(in, requestCodePurchase);
				} else {
					if (DebugConfig.DEBUG) {
						Log.e("PurchageActivity", "signature fail");
					}
				}
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The positive button hands the installed flag to DownloadClickListener; the negative button
	 * has no listener and only dismisses the dialog.
	 */
	private void showDownloadPaymentAppDialog(boolean installed) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		if (!installed) {
			builder.setMessage(DGCInternal.getInstance().getString("LEDOU_PAY_APK_INSTALLATION"));
		} else {
			builder.setMessage(DGCInternal.getInstance().getString("LEDOU_PAY_APK_UPDATE"));
		}
		builder.setTitle(DGCInternal.getInstance().getString("TIPS"));
		builder.setPositiveButton(DGCInternal.getInstance().getString("DOWNLOAD"), new DownloadClickListener(this, installed));
		builder.setNegativeButton(DGCInternal.getInstance().getString("CANCEL"), null);
		builder.show();
	}

	/**
	 * Sends a GET to "version/checkupdate" for the payment package with its installed versionCode,
	 * or 0 when not installed, plus the channel id. If the package disappears between checks, the
	 * version key is left out and the request still goes out.
	 */
	final void updatePaymentLibrary(boolean installed, RequestCallback cb) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("game_uri", "com.talvetro.gamecenter.payment");
		try {
			if (installed) {
				PackageInfo packageInfo = getPackageManager().getPackageInfo("com.talvetro.gamecenter.payment", 0);
				params.put("version", packageInfo.versionCode);
			} else {
				params.put("version", 0);
			}
		} catch (PackageManager.NameNotFoundException e) {
		}
		params.put("channel_id", mInternal.getChannelId());
		RequestHelper.request("GET", "version/checkupdate", params, 4352, 134, cb);
	}

	/**
	 * One day in seconds, 86400, used to turn a product duration into an expiry timestamp.
	 */
	public static final long DAY = 24 * 60 * 60;
	// 玩家乐豆类型
	public static final int TYPE_PRODUCT_LEDOU = 0;

	// 注册类道具类型,一次性和可续费商品类
	public static final int TYPE_PRODUCT_REGISTED = 1;

	// 自定义商品类型
	public static final int TYPE_PRODUCT_CUSTOM = 2;

	public static final int TYPE_PRODUCT_VIRTUALMONEY = 3;
	// 关卡类商品
	public static final int TYPE_PRODUCT_CHECKPOINT = 4;
	// 组合类商品
	public static final int TYPE_PRODUCT_CPGROUP = 5;

	/**
	 * Empty item params give an empty list. Otherwise cm_code and ct_code are decoded; a parse
	 * failure leaves both null.
	 */
	private ArrayList<PayMethod> getPayMethod(Item item) {
		String skynetParams = item.params;
		ArrayList<PayMethod> list = null;
		if (TextUtils.isEmpty(skynetParams)) {
			return new ArrayList<PayMethod>();
		} else {
			ParamCodec codec = new ParamCodec("skynet_p");
			String decoded = codec.decode(skynetParams.trim());
			String cmCode = null;
			String ctCode = null;
			try {
				JSONObject jo = new JSONObject(decoded);
				cmCode = jo.getString("cm_code");
				ctCode = jo.getString("ct_code");
			} catch (JSONException e) {
				if (DebugConfig.DEBUG) {
					e.printStackTrace();
				}
			}
			String channelCode = DGCInternal.getInstance().getForcedOperator();
			PayMethod mobile = new PayMethod();
			mobile.methodId = "26";
			mobile.name = "移动支付";
			mobile.normalIcon = "cmcc_btn_normal.png";
			mobile.pressedIcon = "cmcc_btn_down.png";
			PayMethod telecom = new PayMethod();
			telecom.methodId = "7";
			telecom.name = "电信支付";
			telecom.normalIcon = "telecom_btn_normal.png";
			telecom.pressedIcon = "telecom_btn_down.png";

			// 指定运营商时只提供对应的支付方式
			if (channelCode.equalsIgnoreCase("cm")) {
				list = new ArrayList<PayMethod>();
				list.add(mobile);
			} else if (channelCode.equalsIgnoreCase("ct")) {
				list = new ArrayList<PayMethod>();
				list.add(telecom);
			} else {
				// 运营商判断
				int operator = DGCInternal.getSimOperator(this);
				list = new ArrayList<PayMethod>();
				// SIM operator 512 adds mobile only when cm_code is non-empty, 515 adds telecom
				// only when ct_code is non-empty, -1 adds both, and any other value adds neither.
				// The METHOD_ALIPAY and redeem entries are always appended, e.g. 512 with an empty
				// cm_code leaves just those two.
				if (operator == 512 && !TextUtils.isEmpty(cmCode)) {
					list.add(mobile);
				} else if (operator == 515 && !TextUtils.isEmpty(ctCode)) {
					list.add(telecom);
				} else if (operator == -1) {
					list.add(mobile);
					list.add(telecom);
				}
				PayMethod alipay = new PayMethod();
				alipay.methodId = "31";
				alipay.name = "支付宝支付";
				alipay.normalIcon = "alipay_icon_normal.png";
				alipay.pressedIcon = "alipay_icon_down.png";
				list.add(alipay);
				// 添加兑换码
				PayMethod promotion = new PayMethod();
				promotion.methodId = "1001";
				promotion.name = "兑换码";
				promotion.normalIcon = "promo_btn_normal.png";
				promotion.pressedIcon = "promo_btn_down.png";
				list.add(promotion);
			}
		}

		return list;
	}

	/**
	 * Grid adapter for the method list; each cell is an image button with the method name beneath
	 * it.
	 */
	final class PayMethodAdapter extends BaseAdapter {

		private ArrayList<PayMethod> payMethods;
		PurchageActivity outerActivity;

		public PayMethodAdapter(ArrayList<PayMethod> list) {
			outerActivity = PurchageActivity.this;
			payMethods = list;
		}

		@Override
		public final int getCount() {
			return payMethods.size();
		}

		@Override
		public final Object getItem(int pos) {
			return payMethods.get(pos);
		}

		@Override
		public final long getItemId(int pos) {
			return pos;
		}

		@Override
		public final View getView(int position, View contentView, ViewGroup parent) {
			PayMethod method = payMethods.get(position);
			RelativeLayout layout = new RelativeLayout(outerActivity);
			layout.setPadding(0, 0, 0, (int) (10 * outerActivity.density));
			ImageStateButton button = new ImageStateButton(outerActivity);
			// The fixed id 100 lets the label be placed BELOW the button; it only has to be unique
			// inside each cell's own RelativeLayout.
			button.setId(100);
			button.setStateDrawables(DGCInternal.getInstance().getDrawable(method.normalIcon), DGCInternal.getInstance().getDrawable(method.pressedIcon));
			// Each button carries its PayMethod and this adapter to PayMethodClickListener.
			button.setOnClickListener(new PayMethodClickListener(this, method));
			RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			buttonParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			buttonParams.topMargin = (int) (18 * outerActivity.density);
			layout.addView(button, buttonParams);

			TextView textView = new TextView(outerActivity);
			textView.setText(method.name);
			textView.setTextColor(0xff0082d9);
			RelativeLayout.LayoutParams textViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			textViewParams.topMargin = (int) (5 * outerActivity.density);
			textViewParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			textViewParams.addRule(RelativeLayout.BELOW, 100);
			layout.addView(textView, textViewParams);
			return layout;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed, so the user can leave only through the close or cancel buttons
		// or a finished payment.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
