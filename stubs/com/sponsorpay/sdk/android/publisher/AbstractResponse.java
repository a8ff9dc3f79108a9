// Stand-in for the SponsorPay SDK's server answer (an ad and offer-wall service, not rebuilt):
// no error, or the error that the server returned.
package com.sponsorpay.sdk.android.publisher;

public abstract class AbstractResponse {
    public enum RequestErrorType { SERVER_RETURNED_ERROR }

    private RequestErrorType errorType;
    private String errorCode;
    private String errorMessage;

    public void setServerError(String code, String message) {
        errorType = RequestErrorType.SERVER_RETURNED_ERROR;
        errorCode = code;
        errorMessage = message;
    }

    public RequestErrorType getErrorType() {
        return errorType;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
