// Stand-in for the service's request callback (outside service, not rebuilt): the server's answer.
package com.talvetro.lib.internal;

import org.json.JSONObject;

public interface RequestCallback {
    void onSuccess(JSONObject response);

    void onFailure(int code, String message);
}
