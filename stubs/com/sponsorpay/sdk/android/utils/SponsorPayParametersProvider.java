// Stand-in for the SponsorPay SDK's parameters registry (an ad and offer-wall service, not
// rebuilt): keeps the registered providers and merges their parameters, later ones winning.
package com.sponsorpay.sdk.android.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SponsorPayParametersProvider {
    private static final List<SPParametersProvider> providers = new ArrayList<>();

    public static synchronized void addParametersProvider(SPParametersProvider provider) {
        providers.add(provider);
    }

    /** What every request carries besides its own values. */
    public static synchronized Map<String, String> getParameters() {
        Map<String, String> parameters = new HashMap<>();
        for (SPParametersProvider provider : providers) parameters.putAll(provider.getParameters());
        return parameters;
    }
}
