// Stand-in for the payment service's error (outside service, not rebuilt): a code and a message.
package com.talvetro.gamecenter.payment;

public class PaymentError {
    private final int errorCode;
    private final String errorMessage;

    public PaymentError(int errorCode) {
        this(errorCode, "payment error " + errorCode);
    }

    public PaymentError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    @Override
    public String toString() {
        return "PaymentError " + errorCode + ": " + errorMessage;
    }
}
