// Stand-in for the game-center service's internal helper (outside service, not rebuilt): shows
// the service's toasts in the context that DGC.initialize hands it.
package com.talvetro.gc;

import android.content.Context;
import android.widget.Toast;
import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.talvetro.gamecenter.DGC;
import com.unity3d.player.UnityPlayer;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class DGCInternal {
    private static final DGCInternal instance = new DGCInternal();
    private Context context;

    public static DGCInternal getInstance() {
        return instance;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void makeToast(String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    // For the payment screens: the service's messages, its pictures (the app's assets), sign-in
    // with a task that waits for it, the SIM's operator, and the forced operator ("cm", "ct" or "")
    // that setForcedOperator (a test's or the example's own call) sets.
    private static final Map<String, String> strings = new HashMap<String, String>();
    private static String forcedOperator = "";
    private Runnable pendingTask;

    static {
        strings.put("PURCHASE_PRODUCT_FAIL", "购买失败");
        strings.put("NETWORK_ERROR", "网络不可用，请检查网络设置");
        strings.put("MSG_WAIT_FOR_RESPONSE", "请稍候……");
        strings.put("custom_buy_failed", "购买失败");
        strings.put("TIPS", "提示");
        strings.put("DOWNLOAD", "下载");
        strings.put("CANCEL", "取消");
        strings.put("LEDOU_PAY_APK_INSTALLATION", "需要安装支付程序");
        strings.put("LEDOU_PAY_APK_UPDATE", "需要更新支付程序");
    }

    public static void setForcedOperator(String operator) {
        forcedOperator = operator;
    }

    public String getString(String key) {
        String text = strings.get(key);
        return text == null ? key : text;
    }

    public Drawable getDrawable(String name) {
        try {
            return Drawable.createFromStream(context.getAssets().open(name), name);
        } catch (IOException e) {
            return null;
        }
    }

    public Context getContext() {
        return context;
    }

    /** The game's activity, which Unity runs in: the top and root of the game's screens. */
    public Activity getTopActivity() {
        return UnityPlayer.currentActivity;
    }

    public Activity getRootActivity() {
        return UnityPlayer.currentActivity;
    }

    public void postDelayed(Runnable task, long delayMillis) {
        new Handler(Looper.getMainLooper()).postDelayed(task, delayMillis);
    }

    public boolean isLoggedIn() {
        return DGC.isPlayerAuthenticated();
    }

    public void setPendingTask(Runnable task) {
        pendingTask = task;
    }

    /** Signs in the local guest player, then runs the task that waited for it. */
    public void login() {
        DGC.signIn();
        Runnable task = pendingTask;
        pendingTask = null;
        if (task != null) task.run();
    }

    /** The signed-in guest's id, made from the device's id; null when nobody is signed in. */
    public String getMyId() {
        return isLoggedIn() ? "guest-" + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID) : null;
    }

    /** No distribution channel is set here. */
    public String getChannelId() {
        return "";
    }

    public String getForcedOperator() {
        return forcedOperator;
    }

    /** China Mobile 512, China Telecom 515, else -1, from the SIM's MCC and MNC. */
    public static int getSimOperator(Context context) {
        String op = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSimOperator();
        if (op == null) return -1;
        switch (op) {
        case "46000": case "46002": case "46004": case "46007": case "46008":
            return 512;
        case "46003": case "46005": case "46011":
            return 515;
        default:
            return -1;
        }
    }

    public void syncOrders() {
        Log.i("DGCInternal", "syncOrders: the orders wait, as there is no server here");
    }

    public void onCheckpointPurchased(String checkpointId, boolean purchased) {
        Log.i("DGCInternal", "checkpoint " + checkpointId + (purchased ? " purchased" : " not purchased"));
    }

    public void onCheckpointGroupPurchased(String checkpointId, String groupId, boolean purchased) {
        Log.i("DGCInternal", "checkpoint " + checkpointId + " of group " + groupId + (purchased ? " purchased" : " not purchased"));
    }
}
