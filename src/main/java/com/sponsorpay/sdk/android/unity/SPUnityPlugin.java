package com.sponsorpay.sdk.android.unity;

import com.sponsorpay.sdk.android.utils.SPParametersProvider;
import com.sponsorpay.sdk.android.utils.SponsorPayParametersProvider;
import com.sponsorpay.sdk.android.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

/**
 *         This class adds an additional key-pair value to all the connectors to keep track of the
 *         plugin's version. In order to use this, the users must call setPluginVersion() to specify
 *         the actual value.
 */
public class SPUnityPlugin implements SPParametersProvider {
    private HashMap<String, String> pluginParameters;

    /**
     * Each instance registers itself with the global parameters provider, and "framework" is
     * always "unity".
     */
    public SPUnityPlugin() {
        pluginParameters = new HashMap<String, String>();
        pluginParameters.put("framework", "unity");
        SponsorPayParametersProvider.addParametersProvider(this);
    }

    @Override
    public Map<String, String> getParameters() {
        // Returns the live map, so later setPluginVersion calls show up in it.
        return this.pluginParameters;
    }

    public void setPluginVersion(String version) {
        // A null or empty version is stored as "", so "plugin_version" is always present after any
        // call.
        if (StringUtils.notNullNorEmpty(version)) {
            this.pluginParameters.put("plugin_version", version);
        } else {
            this.pluginParameters.put("plugin_version", "");
        }
    }
}
