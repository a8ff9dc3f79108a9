// Stand-in for the payment service's pay-method settings (outside service, not rebuilt): the
// methods that this app pays by itself, China Mobile SMS (26), China Telecom SMS (7), Alipay (31)
// and redeem code (1001); the others go to the separate payment app.
package com.talvetro.gamecenter.config;

public class PayMethodConfig {
    public static boolean isInAppMethod(int method) {
        return method == 26 || method == 7 || method == 31 || method == 1001;
    }
}
