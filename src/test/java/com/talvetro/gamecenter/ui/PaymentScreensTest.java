/*
 * Robolectric tests that drive the purchase screen (PurchageActivity) and the payment screen it
 * starts for a result (DGCPaymentActivity). They cover what the screen lists, how the operator
 * picks the pay methods, each payment route, redeem codes, argument checks, activation and the
 * screen's own buttons. reset puts the shared static state back before every test. item registers
 * the one product the screens can sell, and purchase builds the purchase screen. payBy clicks a
 * method tile, and pay then builds the payment screen from the intent that click started. answer
 * hands the payment screen's result back to the purchase screen, so a test always calls payBy
 * before pay.
 */
package com.talvetro.gamecenter.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import cn.emagsoftware.gamebilling.api.GameInterface;
import cn.game189.sms.SMS;

import com.talvetro.gamecenter.DGC;
import com.talvetro.gamecenter.bean.PayMethod;
import com.talvetro.gamecenter.core.AliPayTask;
import com.talvetro.gamecenter.payment.PaymentAPI;
import com.talvetro.gamecenter.payment.PaymentDelegate;
import com.talvetro.gamecenter.resource.Item;
import com.talvetro.gamecenter.resource.Product;
import com.talvetro.gc.DGCInternal;
import com.talvetro.lib.codec.ParamCodec;
import com.talvetro.lib.internal.RequestHelper;
import com.unity3d.player.UnityPlayer;
import com.zenleren.SkyNetZenleRenPluginActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PaymentScreensTest {
	/**
	 * Robolectric's application context; reset, item's files and the SIM and network shadows all
	 * go through it.
	 */
	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void reset() {
		// The tests flip static switches (the billing stubs' setPaid, the forced operator,
		// sign-in), so each step below undoes one of them: every test starts signed out, with no
		// forced operator and with all three billing stubs answering unpaid.
		DGCInternal.getInstance().setContext(app);
		DGCInternal.setForcedOperator("");
		DGC.signOut();
		GameInterface.setPaid(false);
		SMS.setPaid(false);
		AliPayTask.setPaid(false);
		// A plain delegate replaces whatever an earlier test's game() installed, so one test's
		// purchase results cannot reach another test's Unity messages.
		PaymentAPI.getInstance(app).setDelegate(new PaymentDelegate());
	}

	/**
	 * Builds product 101 "gold" at price 2 and gives it params that ParamCodec encodes from JSON;
	 * cmCode and ctCode become cm_code and ct_code. An empty cmCode makes the China Mobile method
	 * fail at once (see missingOrInvalidArgumentsFailAtOnce). The item is returned so that tests
	 * can check its itemCount after a payment.
	 */
	static Item item(String cmCode, String ctCode, boolean active) throws Exception {
		Product p = new Product();
		p.id = "101";
		p.identifier = "gold";
		p.name = "金币";
		p.price = 2f;
		p.description = "一袋金币";
		Item i = new Item();
		i.product = p;
		i.params = new ParamCodec("skynet_p").encode(new JSONObject().put("cm_code", cmCode).put("ct_code", ctCode)
				.put("product_name", "金币").put("is_active", String.valueOf(active)).put("price", "2")
				.put("game_name", "ZenleRen").toString());
		PaymentAPI.setItems(i);
		return i;
	}

	static PurchageActivity purchase(Intent start) {
		// setup() takes the activity through create, start and resume, so its views exist and any
		// payment it starts on its own has already been requested.
		return Robolectric.buildActivity(PurchageActivity.class, start).setup().get();
	}

	static PurchageActivity purchase(String identifier) {
		return purchase(new Intent().putExtra("identifier", identifier));
	}

	/** Android's part: builds the payment screen that the purchase screen started, and returns its result. */
	static DGCPaymentActivity pay(PurchageActivity p) {
		// getNextStartedActivityForResult removes the intent it returns from the queue, so each
		// call needs a fresh click; with nothing started it returns null and this line throws.
		Intent in = shadowOf(p).getNextStartedActivityForResult().intent;
		return answer(p, Robolectric.buildActivity(DGCPaymentActivity.class, in).setup().get());
	}

	static DGCPaymentActivity answer(PurchageActivity p, DGCPaymentActivity d) {
		// Runs the work the payment screen posted to the main looper, so its billing answer has
		// come in before its result is read.
		shadowOf(Looper.getMainLooper()).idle();
		// Only a finishing payment screen has a result. receiveResult matches d's starting intent
		// to the purchase screen's request and calls that screen's onActivityResult. A screen
		// still waiting on a dialog is returned as it is, and answer is called again once the
		// dialog has been answered.
		if (d.isFinishing()) shadowOf(p).receiveResult(d.getIntent(), shadowOf(d).getResultCode(), shadowOf(d).getResultIntent());
		return d;
	}

	static SkyNetZenleRenPluginActivity game() {
		// setup() runs the activity's lifecycle before initSkyNetSDK, and the idle then runs the
		// work that init posts.
		SkyNetZenleRenPluginActivity game = Robolectric.buildActivity(SkyNetZenleRenPluginActivity.class).setup().get();
		game.initSkyNetSDK("key", "secret");
		shadowOf(Looper.getMainLooper()).idle();
		return game;
	}

	static String lastUnityMessage() {
		// Each Unity message is an array whose items 1 and 2 are the method and its argument; an
		// empty list makes get(-1) throw.
		String[] last = UnityPlayer.messages.get(UnityPlayer.messages.size() - 1);
		return last[1] + " " + last[2];
	}

	static List<String> methods(PurchageActivity p) {
		List<String> ids = new ArrayList<String>();
		// Keeps the order in which the screen shows the methods, which is also the order of the
		// positions that payBy uses.
		for (PayMethod m : p.payMethods) ids.add(m.methodId);
		return ids;
	}

	static void payBy(PurchageActivity p, int position) {
		// The grid is the second child of the view with id 1002. getView builds a fresh tile for
		// position, and the click runs on the tile's view with id 100. With all four methods
		// shown, positions 0 to 3 are 26, 7, 31 and 1001, which the tests below pay through
		// GameInterface, SMS, AliPayTask and a redeem code.
		GridView grid = (GridView) ((ViewGroup) p.findViewById(1002)).getChildAt(1);
		grid.getAdapter().getView(position, null, grid).findViewById(100).performClick();
	}

	@Test
	public void theScreenShowsTheItemAndItsPayMethods() throws Exception {
		item("cm1", "ct1", false);
		PurchageActivity p = purchase("gold");
		assertEquals("购买道具", ((TextView) p.findViewById(1004)).getText().toString());
		// Price 2f prints as 2.0 in the screen's text.
		assertEquals("金币 价格：2.0元", ((TextView) p.findViewById(1005)).getText().toString());
		assertEquals(List.of("26", "7", "31", "1001"), methods(p));
		assertFalse(p.isFinishing());

		// An identifier that matches no registered item gives a toast and closes the screen during
		// setup.
		PurchageActivity unknown = purchase("silver");
		assertEquals("道具信息错误", ShadowToast.getTextOfLatestToast());
		assertTrue(unknown.isFinishing());
	}

	@Test
	public void theOperatorDecidesThePayMethods() throws Exception {
		item("cm1", "", false);
		DGCInternal.setForcedOperator("ct");
		PurchageActivity forced = purchase("gold");
		assertEquals(List.of("7"), methods(forced));
		// With only one method left, the screen starts the payment without a click, so a request
		// with method 7 is already waiting.
		assertEquals(7, shadowOf(forced).getNextStartedActivityForResult().intent.getIntExtra("method", -1));

		DGCInternal.setForcedOperator("");
		shadowOf(app.getSystemService(TelephonyManager.class)).setSimOperator("46000");
		// SIM operator 46000 drops method 7 and keeps 26; 46003 drops both 26 and 7.
		assertEquals(List.of("26", "31", "1001"), methods(purchase("gold")));
		shadowOf(app.getSystemService(TelephonyManager.class)).setSimOperator("46003");
		assertEquals(List.of("31", "1001"), methods(purchase("gold")));
	}

	@Test
	public void aPurchaseFromUnityPaidByChinaMobileReachesUnity() throws Exception {
		Item gold = item("cm1", "ct1", false);
		SkyNetZenleRenPluginActivity game = game();
		game.purchaseProduct("gold");
		shadowOf(Looper.getMainLooper()).idle();
		// The purchase screen is built from the very intent the game started, so that path is
		// tested as Unity drives it.
		PurchageActivity p = purchase(shadowOf(game).getNextStartedActivity());
		GameInterface.setPaid(true);
		payBy(p, 0);
		assertEquals(110, shadowOf(pay(p)).getResultCode());
		assertEquals(1, gold.itemCount);
		// A successful purchase leaves a "products" file in the app's files directory.
		assertTrue(new File(app.getFilesDir(), "products").exists());
		assertEquals("OnPurchasedSuccess gold", lastUnityMessage());
		assertTrue(p.isFinishing());
	}

	@Test
	public void anUnpaidPaymentLeavesTheScreenWithItsOtherMethods() throws Exception {
		Item gold = item("cm1", "ct1", false);
		PurchageActivity p = purchase("gold");
		payBy(p, 1);
		// An unpaid SMS billing gives result code 102 and a failure toast. The item count stays 0,
		// and the screen stays open so that another try is possible, as the second half shows with
		// result 110.
		assertEquals(102, shadowOf(pay(p)).getResultCode());
		assertEquals("购买失败", ShadowToast.getTextOfLatestToast());
		assertEquals(0, gold.itemCount);
		assertFalse(p.isFinishing());

		SMS.setPaid(true);
		payBy(p, 1);
		assertEquals(110, shadowOf(pay(p)).getResultCode());
		assertEquals(1, gold.itemCount);
		assertTrue(p.isFinishing());
	}

	@Test
	public void alipayNeedsANetworkAndCreatesAnOrderFirst() throws Exception {
		Item gold = item("cm1", "ct1", false);
		PurchageActivity p = purchase("gold");
		ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
		NetworkInfo network = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		payBy(p, 2);
		assertEquals("网络不可用，请检查网络设置", ShadowToast.getTextOfLatestToast());
		// Without a network the Alipay tile only shows a toast and starts no payment screen.
		assertNull(shadowOf(p).getNextStartedActivityForResult());

		shadowOf(cm).setActiveNetworkInfo(network);
		AliPayTask.setPaid(true);
		payBy(p, 2);
		// reset signed the player out, so the Alipay click itself signed the player in before any
		// payment screen was built.
		assertTrue(DGC.isPlayerAuthenticated());
		DGCPaymentActivity d = pay(p);
		// A paid Alipay result carries a non-empty order.id extra.
		assertFalse(shadowOf(d).getResultIntent().getStringExtra("order.id").isEmpty());
		assertEquals(110, shadowOf(d).getResultCode());
		assertEquals(1, gold.itemCount);
		assertEquals("购买成功", ShadowToast.getTextOfLatestToast());
	}

	static EditText redeemField(DGCPaymentActivity d) {
		ViewGroup custom = (ViewGroup) d.dialog.findViewById(android.R.id.custom);
		// The redeem field is the second child of the first child of the dialog's custom view.
		return (EditText) ((ViewGroup) custom.getChildAt(0)).getChildAt(1);
	}

	@Test
	public void aRedeemCodeIsConfirmedOnlyWithTextAndPaysOnlyIfGood() throws Exception {
		Item gold = item("cm1", "ct1", false);
		// Only GOOD-1 is registered, so BAD-1 below is refused.
		RequestHelper.addRedeemCode("GOOD-1");
		PurchageActivity p = purchase("gold");
		payBy(p, 3);
		DGCPaymentActivity d = pay(p);
		Button confirm = d.dialog.getButton(AlertDialog.BUTTON_POSITIVE);
		// The confirm button stays disabled until the field holds text.
		assertFalse(confirm.isEnabled());
		redeemField(d).setText("BAD-1");
		assertTrue(confirm.isEnabled());
		confirm.performClick();
		// pay returned while the dialog was still open, so answer is called again after the click
		// to deliver the result.
		assertEquals(102, shadowOf(answer(p, d)).getResultCode());
		// showedToast looks through every toast shown, not just the latest.
		assertTrue(ShadowToast.showedToast("兑换码无效"));

		payBy(p, 3);
		d = pay(p);
		// Cancelling the dialog also gives 102 and leaves the purchase screen open.
		d.dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertEquals(102, shadowOf(answer(p, d)).getResultCode());
		assertFalse(p.isFinishing());

		payBy(p, 3);
		d = pay(p);
		redeemField(d).setText("GOOD-1");
		d.dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals(110, shadowOf(answer(p, d)).getResultCode());
		assertEquals(1, gold.itemCount);
		assertTrue(p.isFinishing());
	}

	@Test
	public void missingOrInvalidArgumentsFailAtOnce() throws Exception {
		DGCPaymentActivity none = Robolectric.buildActivity(DGCPaymentActivity.class, new Intent()).setup().get();
		// With no extras at all, the payment screen fails with 102 and finishes during setup.
		assertEquals(102, shadowOf(none).getResultCode());
		assertTrue(none.isFinishing());

		// Method 26 with an empty cm_code in params: item is called here only for its encoded
		// params.
		Intent noCode = new Intent().putExtra("method", 26).putExtra("type", 2).putExtra("wapMoney", 2f)
				.putExtra("price", 2f).putExtra("quantity", 1f).putExtra("name", "金币").putExtra("desc", "")
				.putExtra("params", item("", "ct1", false).params);
		DGCPaymentActivity d = Robolectric.buildActivity(DGCPaymentActivity.class, noCode).setup().get();
		// The failure toast is posted, so the looper must run before it can be read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(102, shadowOf(d).getResultCode());
		assertEquals("该道具暂不支持移动短信购买", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void activationPaysAtOnceAndAnActiveCodeCountsAsPaid() throws Exception {
		Item gold = item("cm1", "ct1", true);
		game();
		DGCInternal.setForcedOperator("cm");
		// is_active asks for an activation, and method is passed here as a String.
		Intent activate = new Intent().putExtra("identifier", "gold").putExtra("is_active", true).putExtra("method", "26");
		PurchageActivity p = purchase(activate);
		// An unpaid activation gives 102 and closes the screen at once, unlike an ordinary unpaid
		// payment, and Unity hears OnPurchasedFail.
		assertEquals(102, shadowOf(pay(p)).getResultCode());
		assertTrue(p.isFinishing());
		assertTrue(lastUnityMessage().startsWith("OnPurchasedFail"));

		GameInterface.setPaid(true);
		// The GameInterface stub records a paid, non-repeated billing code as activated.
		assertEquals(110, shadowOf(pay(purchase(activate))).getResultCode());
		GameInterface.setPaid(false);
		p = purchase(activate);
		// Billing now answers unpaid, yet the code is already active, so the result is 111 and
		// still counts as a purchase. itemCount is 2: one for the 110 and one for the 111.
		assertEquals(111, shadowOf(pay(p)).getResultCode());
		assertEquals(2, gold.itemCount);
		assertTrue(p.isFinishing());
		assertEquals("OnPurchasedSuccess gold", lastUnityMessage());
	}

	@Test
	public void closeButtonClosesBackIsSwallowedAndTheHotlineDials() throws Exception {
		item("cm1", "ct1", false);
		PurchageActivity p = purchase("gold");
		// onKeyDown returns true for back, which keeps the screen open.
		assertTrue(p.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		((ViewGroup) p.findViewById(1003)).getChildAt(0).performClick();
		// The first child of the view with id 1003 starts a dial intent for the hotline number.
		Intent dial = shadowOf(p).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL + " tel:0755-55501234", dial.getAction() + " " + dial.getDataString());
		assertFalse(p.isFinishing());
		((ViewGroup) p.findViewById(1001)).getChildAt(1).performClick();
		// The second child of the view with id 1001 closes the screen.
		assertTrue(p.isFinishing());
	}
}
