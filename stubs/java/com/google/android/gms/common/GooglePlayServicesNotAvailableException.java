// Stand-in for Google Play services' GooglePlayServicesNotAvailableException (a client of the
// Google Play services app, which no machine here has): a checked exception carrying a
// ConnectionResult code.
package com.google.android.gms.common;

public final class GooglePlayServicesNotAvailableException extends Exception {
    public final int errorCode;

    public GooglePlayServicesNotAvailableException(int errorCode) {
        super("Google Play services not available: " + errorCode);
        this.errorCode = errorCode;
    }
}
