package com.quarerix.cookierecipes.util;

/**
 * The outcome of a billing operation: a response code (0 is OK) and a message.
 */
public class IabResult {
    int mResponse;
    String mMessage;

    public IabResult(int response, String message) {
        mResponse = response;
        mMessage = message;
    }

    public String getMessage() {
        return mMessage;
    }

    /**
     * Only 0 is success; every other code, BILLING_UNAVAILABLE (3) included, is a failure.
     */
    public boolean isSuccess() {
        return mResponse == 0;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        // Only the message is printed, not the response code.
        return "IabResult: " + getMessage();
    }
}
