/*
 * Plays one item purchase through SkyNetZenleRenPluginActivity and each screen it opens.
 * PaymentAPI is given one item whose params are a JSON object encoded with ParamCodec. The game
 * then starts PurchageActivity, which offers one pay method per grid cell. Each cell's click
 * starts DGCPaymentActivity for a result, and that activity's result code and intent are handed
 * back to the purchase screen by hand. The later steps open PurchageActivity directly for an
 * activation forced to one operator, and buy an identifier PaymentAPI does not hold.
 */
package com.renveno.example;

import static com.renveno.example.UnityExample.show;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.talvetro.gamecenter.payment.PaymentAPI;
import com.talvetro.gamecenter.resource.Item;
import com.talvetro.gamecenter.resource.Product;
import com.talvetro.gamecenter.ui.DGCPaymentActivity;
import com.talvetro.gamecenter.ui.PurchageActivity;
import com.talvetro.gc.DGCInternal;
import com.talvetro.lib.codec.ParamCodec;
import com.zenleren.SkyNetZenleRenPluginActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Unity buys an item through SkyNetZenleRenPluginActivity; Android builds each payment screen it starts. */
@RunWith(RobolectricTestRunner.class)
public class PaymentScreensExample {
    /**
     * Labels for the grid's cells by position. The loop reads one label per cell, so the grid must
     * not have more than four cells, and the fourth is the redeem code that opens a dialog.
     */
    private static final String[] METHOD_NAMES = {"China Mobile SMS", "China Telecom SMS", "Alipay", "redeem code"};

    @Test
    public void run() throws Exception {
        Product gold = new Product();
        gold.id = "101";
        gold.identifier = "gold_bag";
        gold.name = "金币袋";
        gold.price = 2f;
        gold.description = "一袋金币";
        Item item = new Item();
        item.product = gold;
        // is_active is false in the item's params, unlike the activation below, which passes
        // is_active true in its intent.
        item.params = new ParamCodec("skynet_p").encode(new JSONObject().put("cm_code", "30000001").put("ct_code", "9001")
                .put("product_name", "金币袋").put("is_active", "false").put("price", "2").put("game_name", "ZenleRen").toString());
        PaymentAPI.setItems(item);

        SkyNetZenleRenPluginActivity game = Robolectric.buildActivity(SkyNetZenleRenPluginActivity.class).setup().get();
        game.initSkyNetSDK("example-key", "example-secret");
        // Each idle runs what the game posted to the main thread before the next step reads its
        // effects.
        idle();
        game.purchaseProduct("gold_bag");
        idle();
        PurchageActivity screen = Robolectric.buildActivity(PurchageActivity.class,
                shadowOf(game).getNextStartedActivity()).setup().get();
        show("purchase screen title", ((TextView) screen.findViewById(1004)).getText());
        show("purchase screen item", ((TextView) screen.findViewById(1005)).getText());
        GridView methods = (GridView) ((ViewGroup) screen.findViewById(1002)).getChildAt(1);
        for (int i = 0; i < methods.getAdapter().getCount(); i++) {
            // Clicking view 100 inside the cell's own view starts DGCPaymentActivity for a result
            // on the purchase screen.
            methods.getAdapter().getView(i, null, methods).findViewById(100).performClick();
            Intent in = shadowOf(screen).getNextStartedActivityForResult().intent;
            DGCPaymentActivity payment = Robolectric.buildActivity(DGCPaymentActivity.class, in).setup().get();
            show("pay by " + METHOD_NAMES[i] + ": DGCPaymentActivity started with method", in.getIntExtra("method", -1));
            // Cell 3 opens the redeem dialog. Confirm starts disabled, a code is typed into the
            // EditText nested in the dialog's custom view, and then confirm is clicked.
            if (i == 3) {
                AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
                show("redeem dialog's confirm enabled before a code", dialog.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
                ((EditText) ((ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.custom)).getChildAt(0)).getChildAt(1))
                        .setText("NOT-A-CODE");
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            }
            idle();
            show("DGCPaymentActivity result", shadowOf(payment).getResultCode());
            // Robolectric does not return results on its own, so the payment's code and intent are
            // delivered to the purchase screen here.
            shadowOf(screen).receiveResult(in, shadowOf(payment).getResultCode(), shadowOf(payment).getResultIntent());
            show("toast", ShadowToast.getTextOfLatestToast());
            show("purchase screen closed", screen.isFinishing());
        }
        show("back key swallowed", screen.onKeyDown(KeyEvent.KEYCODE_BACK,
                new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        ((ViewGroup) screen.findViewById(1003)).getChildAt(0).performClick();
        // The first child of view 1003 starts the hotline; its action and data are printed as the
        // screen sent them.
        Intent dial = shadowOf(screen).getNextStartedActivity();
        show("hotline opens", dial.getAction() + " " + dial.getDataString());
        ((ViewGroup) screen.findViewById(1001)).getChildAt(1).performClick();
        show("close button: purchase screen closed", screen.isFinishing());

        // The operator is forced only around the activation run and reset right after it, so it
        // does not reach the unknown-item purchase.
        DGCInternal.setForcedOperator("cm");
        PurchageActivity activation = Robolectric.buildActivity(PurchageActivity.class, new Intent()
                .putExtra("identifier", "gold_bag").putExtra("is_active", true).putExtra("method", "26")).setup().get();
        Intent in = shadowOf(activation).getNextStartedActivityForResult().intent;
        DGCPaymentActivity payment = Robolectric.buildActivity(DGCPaymentActivity.class, in).setup().get();
        show("activation by China Mobile only: DGCPaymentActivity result", shadowOf(payment).getResultCode());
        shadowOf(activation).receiveResult(in, shadowOf(payment).getResultCode(), shadowOf(payment).getResultIntent());
        show("activation screen closed", activation.isFinishing());
        DGCInternal.setForcedOperator("");

        // An identifier PaymentAPI was never given; the screen it starts is read for its toast and
        // for whether it is finishing.
        game.purchaseProduct("no_such_item");
        idle();
        PurchageActivity unknown = Robolectric.buildActivity(PurchageActivity.class,
                shadowOf(game).getNextStartedActivity()).setup().get();
        show("unknown item: toast", ShadowToast.getTextOfLatestToast());
        show("unknown item: purchase screen closed", unknown.isFinishing());
    }

    /**
     * Runs every task queued on the main looper without advancing its clock.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
