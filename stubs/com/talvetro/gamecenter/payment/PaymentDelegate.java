// Stand-in for the payment service's callbacks (outside service, not rebuilt): each does nothing
// unless the game overrides it.
package com.talvetro.gamecenter.payment;

import java.util.List;

public class PaymentDelegate {
    public void onProductsSynced(List<PayableProduct> validProducts) {
    }

    public void onProductsSyncFailed(PaymentError error) {
    }

    public void onProductPurchased(PayableProduct product) {
    }

    public void onProductPurchaseFailed(PayableProduct product, PaymentError error) {
    }

    public void onProductConsumed(PayableProduct product) {
    }

    public void onProductConsumeFailed(PayableProduct product, PaymentError error) {
    }

    public void onOffersPointsGot(int point) {
    }

    public void onOffersPointsGotFailed() {
    }

    public void onPointsSpentOnCustomProduct(String productIdentifier) {
    }

    public void onPointsSpentOnCustomProductFailed(String productIdentifier) {
    }

    public void onCustomProductBought(String productId) {
    }

    public void onCustomProductBoughtFailed(String productId, String message) {
    }

    public void onVirtualMoneyBought(String productId) {
    }

    public void onVirtualMoneyBoughtFailed(String productId, String message) {
    }
}
