// Stand-in for Google Mobile Ads (com.google.android.gms.ads): only the members this app calls, written for this project.
package com.google.android.gms.ads;

public class AdError {

    private final int mCode;
    private final String mMessage;

    public AdError(int code, String message) {
        mCode = code;
        mMessage = message;
    }

    public int getCode() {
        return mCode;
    }

    public String getMessage() {
        return mMessage;
    }

    @Override
    public String toString() {
        return "AdError(code=" + mCode + ", message=" + mMessage + ")";
    }
}
