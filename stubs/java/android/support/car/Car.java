/*
 * Stand-in for the car support library's Car (android.support.car), which no package registry
 * serves; the car service it talks to is not rebuilt here. connect() and disconnect() report to the
 * callback at once, so a phone-side activity sees a connection as soon as it asks for one.
 */
package android.support.car;

import android.content.Context;

public class Car {
    private final CarConnectionCallback mCallback;
    private boolean mConnected;

    private Car(CarConnectionCallback callback) {
        mCallback = callback;
    }

    public static Car createCar(Context context, CarConnectionCallback callback) {
        return new Car(callback);
    }

    public void connect() {
        if (mConnected) {
            return;
        }
        mConnected = true;
        if (mCallback != null) {
            mCallback.onConnected(this);
        }
    }

    public void disconnect() {
        if (!mConnected) {
            return;
        }
        mConnected = false;
        if (mCallback != null) {
            mCallback.onDisconnected(this);
        }
    }

    public boolean isConnected() {
        return mConnected;
    }
}
