// Stand-in for the service's requests to its server (a game's server, not rebuilt). It answers at
// once: a redeem code is good once if addRedeemCode (a test's own call only) added it;
// every other request fails, as there is no server here.
package com.talvetro.lib.internal;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class RequestHelper {
    private static final Set<String> redeemCodes = new HashSet<String>();

    public static void addRedeemCode(String code) {
        redeemCodes.add(code);
    }

    public static void request(String httpMethod, String path, Map<String, Object> params, int flags, int tag,
            RequestCallback callback) {
        Log.i("RequestHelper", httpMethod + " " + path + " " + params);
        if ("promotion/redeem".equals(path) && redeemCodes.remove(String.valueOf(params.get("code")))) {
            try {
                callback.onSuccess(new JSONObject().put("code", params.get("code")).put("product_id", params.get("product_id")));
            } catch (JSONException e) {
                callback.onFailure(-1, e.getMessage());
            }
        } else if ("promotion/redeem".equals(path)) {
            callback.onFailure(404, "兑换码无效");
        } else {
            callback.onFailure(-1, "无法连接服务器");
        }
    }
}
